/*
 * Handles a failed track-info lookup by closing the progress dialog and showing a long toast. None
 * of the activity's info fields are touched, so values from an earlier lookup stay as they were.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782115_455ee5ea85_TrackInfoFailedRunnable
    implements Runnable
{

    final Audioplayer_1584782115_455ee5ea85 activity;

    Audioplayer_1584782115_455ee5ea85_TrackInfoFailedRunnable(Audioplayer_1584782115_455ee5ea85 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
