/*
 * Per-item MediaLoader listener for this player. Results are forwarded with the item to
 * onMediaLoaded. Errors only leave a message in fetchErrorMessage, which onMediaLoaded hands to
 * playResolved with the next result.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_45f1a0ac2f_ResultListener implements MediaLoader.ResultListener {
    final Audioplayer_1584782115_45f1a0ac2f player;
    final AudioItem audioItem;

    Audioplayer_1584782115_45f1a0ac2f_ResultListener(Audioplayer_1584782115_45f1a0ac2f player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(MediaResult result) {
        this.player.onMediaLoaded(this.audioItem, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only codes -3 and -1 record the message on the player. All other codes are ignored.
        switch (errorCode) {
            case MediaLoader.ERROR_UNREADABLE:
            case MediaLoader.ERROR_NOT_FOUND:
                // Overwrites any earlier message. An error with another code leaves the earlier
                // message in place.
                this.player.fetchErrorMessage = message;
                break;
            default:
                break;
        }
    }
}
