/*
 * Reports one MediaLoader request back to this screen, bound to the item that was tapped.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_39dbdb9d8f_ResultListener
  implements MediaLoader.ResultListener
{
  /**
   * There is one listener per tap, so this item is always the one the request was started for.
   */
  final Audioplayer_1584782116_39dbdb9d8f activity;
  final AudioItem item;

  Audioplayer_1584782116_39dbdb9d8f_ResultListener(Audioplayer_1584782116_39dbdb9d8f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep their message on the activity; other errors are ignored here.
    if (code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND) {
      // Stays on the activity until the next such error, and onMediaLoaded toasts it when a result
      // has no url.
      activity.errorMessage = message;
    }
  }
  
  @Override
  public final void onResult(MediaResult result)
  {
    // The result goes back to the activity together with the item it was requested for.
    activity.onMediaLoaded(item, result);
  }
}
