/*
 * Handles the failed-read outcome of a long-press lookup and leaves the info fields and
 * infoDialogShown untouched.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be obtained.
 */
final class Audioplayer_1584782116_39dbdb9d8f_TrackInfoFailedRunnable
  implements Runnable
{
  final Audioplayer_1584782116_39dbdb9d8f activity;

  Audioplayer_1584782116_39dbdb9d8f_TrackInfoFailedRunnable(Audioplayer_1584782116_39dbdb9d8f activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // Removed before the toast, so no spinner is left waiting.
    activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
