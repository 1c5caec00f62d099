/*
 * Failure path of a track-info lookup. It closes the progress dialog and shows a long toast with
 * the unable_to_get_track_info string, and leaves showTrackInfo and the info fields as they were.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782115_45f1a0ac2f_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1584782115_45f1a0ac2f player;

    Audioplayer_1584782115_45f1a0ac2f_TrackInfoFailedRunnable(Audioplayer_1584782115_45f1a0ac2f player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
