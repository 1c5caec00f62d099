/*
 * Runs as the failed-read outcome that a long press hands to the TrackInfoReader for this screen:
 * it drops the progress dialog and then reports the failure with a long toast.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

/**
 * Closes dialog 3 without opening dialog 2 or touching any of the tag fields.
 */
final class Audioplayer_1584782115_f6be4db29b_TrackInfoErrorRunnable implements Runnable {
	/* package */ final Audioplayer_1584782115_f6be4db29b outer;

	/* package */ Audioplayer_1584782115_f6be4db29b_TrackInfoErrorRunnable(Audioplayer_1584782115_f6be4db29b audioplayer_1584782115_f6be4db29b) {
		outer = audioplayer_1584782115_f6be4db29b;
	}
	/** Shows the error message. To be called when UI changes are allowed again. */
	@Override
	public final void run() {
		// Removed first, so the spinner does not stay up behind the toast.
		outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
