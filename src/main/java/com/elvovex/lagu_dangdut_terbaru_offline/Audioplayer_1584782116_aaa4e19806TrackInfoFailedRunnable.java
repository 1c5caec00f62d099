/*
 * Handles a failed track-info lookup by removing the progress dialog and showing a long toast from
 * the player's string resources. It changes no track fields.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782116_aaa4e19806TrackInfoFailedRunnable implements Runnable {
	
	final Audioplayer_1584782116_aaa4e19806 player;

	Audioplayer_1584782116_aaa4e19806TrackInfoFailedRunnable(Audioplayer_1584782116_aaa4e19806 player)
	{
		this.player = player;
	}
	
    @Override
	public final void run()
    {
    	player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    	Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
