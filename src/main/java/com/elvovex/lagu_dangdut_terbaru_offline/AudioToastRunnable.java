package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

/** Display a toast message when called. */
class AudioToastRunnable implements Runnable {
	final Audioplayer_1584782116_74acbb5ac5 player;
	
	AudioToastRunnable(Audioplayer_1584782116_74acbb5ac5 player) {
		this.player = player;
	}
	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		/* Remove the 'fetching track info' dialog. */
		player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		
		// The player is the Context for the toast. This only replaces the fetching dialog with a
		// message and changes no track fields.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
