/*
 * Listener created per AudioItem by this player. Results go to onMediaLoaded. Errors with code -3
 * or -1 leave their message in fetchErrorMessage for the next playResolved call.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Forwards fetch results to the owner. Errors update the owner only for selected codes.
 */
final class Audioplayer_1584782115_84151f9236_ResultListener implements MediaLoader.ResultListener {
  final Audioplayer_1584782115_84151f9236 owner;
  final AudioItem item;

  Audioplayer_1584782115_84151f9236_ResultListener(Audioplayer_1584782115_84151f9236 owner, AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onResult(MediaResult fetchResult) {
    // The item is forwarded, but the player's onMediaLoaded does not use it.
    owner.onMediaLoaded(item, fetchResult);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // Only codes -3 and -1 record the message. Other codes are ignored.
    if (errorCode == MediaLoader.ERROR_UNREADABLE || errorCode == MediaLoader.ERROR_NOT_FOUND) {
      // Replaces any earlier message. There is no path here that clears it.
      owner.fetchErrorMessage = message;
    }
  }
}
