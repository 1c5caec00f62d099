/*
 * Handles the failed-read outcome of a long-press tag lookup: the progress dialog goes and a long
 * unable_to_get_track_info toast appears, while the track fields and dialog 2 stay as they were.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782116_501b47005b_TrackInfoFailedRunnable implements Runnable {
	
	final Audioplayer_1584782116_501b47005b activity;

	Audioplayer_1584782116_501b47005b_TrackInfoFailedRunnable(Audioplayer_1584782116_501b47005b activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
