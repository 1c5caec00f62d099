/*
 * Handles a failed track-info lookup by removing the progress dialog and showing a long toast. No
 * track field or loaded flag is touched, so the previous item's info stays as it was.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class AudioplayerActivityTrackInfoFailedRunnable implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivityTrackInfoFailedRunnable(AudioplayerActivity audioplayerActivity) {
        this.activity = audioplayerActivity;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and reports the failure.
        this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
