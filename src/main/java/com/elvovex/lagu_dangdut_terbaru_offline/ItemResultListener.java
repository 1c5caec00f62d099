/*
 * Hands a media loader's outcome for one audio item to the activity: a result goes to
 * onMediaLoaded with that item, and some errors leave their message in errorMessage.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class ItemResultListener implements MediaLoader.ResultListener {
    final AudioItem item;
    final AudioplayerActivity outer;

    ItemResultListener(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(final MediaResult mediaResult) {
        this.outer.onMediaLoaded(this.item, mediaResult);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Only these two codes store the message; any other error code is dropped.
        if (code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND) {
            this.outer.errorMessage = message;
        }
    }
}
