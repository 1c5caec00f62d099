/*
 * Failure path of a track-info lookup. It closes the progress dialog and tells the user with the
 * unable_to_get_track_info string.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1584782115_84151f9236_TrackInfoFailedRunnable implements Runnable {
  final Audioplayer_1584782115_84151f9236 owner;

  Audioplayer_1584782115_84151f9236_TrackInfoFailedRunnable(Audioplayer_1584782115_84151f9236 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    // The info fields and infoReady are left untouched here.
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
