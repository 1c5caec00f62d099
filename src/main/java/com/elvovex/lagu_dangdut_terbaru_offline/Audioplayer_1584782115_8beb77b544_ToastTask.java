/*
 * When run, closes the getting-track-info dialog and shows a long toast saying track info could
 * not be fetched, so it must run on the UI thread.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782115_8beb77b544_ToastTask implements Runnable
{
	final Audioplayer_1584782115_8beb77b544 activity;
	Audioplayer_1584782115_8beb77b544_ToastTask(final Audioplayer_1584782115_8beb77b544 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
