/*
 * Handles the failed-read outcome of a long-press tag lookup: it removes the progress dialog and
 * shows a long unable_to_get_track_info toast, leaving the info fields and dialog 2 untouched.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class Audioplayer_1584782116_d667d491d0_TrackInfoFailedRunnable implements Runnable {
  /**
   * The screen whose dialog is removed and whose context shows the toast.
   */
  final Audioplayer_1584782116_d667d491d0 activity;

  Audioplayer_1584782116_d667d491d0_TrackInfoFailedRunnable(Audioplayer_1584782116_d667d491d0 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Clears dialog 3 before the toast appears.
    this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
