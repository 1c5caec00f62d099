package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class AudioplayerActivityTrackInfoFailedRunnable implements Runnable {
    final /* synthetic */ AudioplayerActivity this$0;

    AudioplayerActivityTrackInfoFailedRunnable(AudioplayerActivity audioplayerActivity) {
        this.this$0 = audioplayerActivity;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 and reports the failure. A duration of 1 is Toast.LENGTH_LONG.
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
