package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782116_d667d491d0_TrackInfoFailedRunnable implements Runnable {
  final Audioplayer_1584782116_d667d491d0 activity;

  Audioplayer_1584782116_d667d491d0_TrackInfoFailedRunnable(Audioplayer_1584782116_d667d491d0 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Clears dialog 3 before the toast appears. The value 1 is Toast.LENGTH_LONG.
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
