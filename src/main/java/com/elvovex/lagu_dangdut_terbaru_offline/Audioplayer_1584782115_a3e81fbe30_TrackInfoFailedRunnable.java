/*
 * Handles the failed-read outcome of a long-press tag lookup: it removes the progress dialog and
 * shows a long unable_to_get_track_info toast, and leaves the track fields and dialog 2 untouched.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782115_a3e81fbe30_TrackInfoFailedRunnable
    implements Runnable
{

    /**
     * Gives both the dialog to remove and the context for the toast.
     */
    final Audioplayer_1584782115_a3e81fbe30 activity;

    Audioplayer_1584782115_a3e81fbe30_TrackInfoFailedRunnable(Audioplayer_1584782115_a3e81fbe30 player)
    {
        this.activity = player;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        // Dismisses dialog 3 first.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
