package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final AudioplayerActivity outer;

    ToastErrorRunnable(final AudioplayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        // Dialog 3 is removed first, so it does not stay open behind the toast.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
