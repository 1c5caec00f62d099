/*
 * Runs when a track-info lookup fails: it removes the progress dialog and shows the
 * unable_to_get_track_info string as a long toast in the outer activity.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

/**
 * On failure, closes the dialog and shows a long toast. Track fields and trackInfoLoaded stay
 * unchanged.
 */
final class Audioplayer_1584782115_32f97a30f2_TrackInfoFailedRunnable
    implements Runnable
{

    @Override
    public void run() {
        outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);

        Toast.makeText( outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();

     }

    /**
     * Serves both as the owner of the dialog and as the context of the toast.
     */
    final Audioplayer_1584782115_32f97a30f2 outer;

    Audioplayer_1584782115_32f97a30f2_TrackInfoFailedRunnable ( Audioplayer_1584782115_32f97a30f2 audioplayer_1584782115_32f97a30f2 )
    {
        super();
        outer = audioplayer_1584782115_32f97a30f2;
    }
}
