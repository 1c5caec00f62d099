/*
 * Reports one MediaLoader request back to this screen, with the item fixed at creation so the
 * result arrives for the tapped track.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_d667d491d0_ResultListener implements MediaLoader.ResultListener {
  final AudioItem item;
  final Audioplayer_1584782116_d667d491d0 activity;


  Audioplayer_1584782116_d667d491d0_ResultListener(Audioplayer_1584782116_d667d491d0 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override	  
public final void onResult(MediaResult result) {
    this.activity.onMediaLoaded(this.item, result);
  }

  @Override	  
public final void onError(String message, int code) {
    // Only codes -3 and -1 record a message. Any other error code is dropped with nothing kept.
    if(code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND) {
      // Kept on the screen, and onMediaLoaded reads it when a later result has no url.
      this.activity.errorMessage = message;
    }

  }
}
