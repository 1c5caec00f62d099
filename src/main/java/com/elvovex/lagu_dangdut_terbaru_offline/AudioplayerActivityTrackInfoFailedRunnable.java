package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class AudioplayerActivityTrackInfoFailedRunnable implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivityTrackInfoFailedRunnable(AudioplayerActivity audioplayerActivity) {
        this.activity = audioplayerActivity;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and reports the failure. A duration of 1 is Toast.LENGTH_LONG.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
