/*
 * Dismisses the track info progress dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    TrackInfoErrorRunnable(AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
