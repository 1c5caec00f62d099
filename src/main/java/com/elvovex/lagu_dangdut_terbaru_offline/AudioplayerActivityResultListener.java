/*
 * Adapts the media loader's callbacks to the player. A result goes to onMediaLoaded together with
 * the item captured at construction, not the item that is current when the callback fires.
 * Selected error messages are stored on the activity instead of being shown.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityResultListener implements MediaLoader.ResultListener {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    AudioplayerActivityResultListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.audioItem = audioItem;
    }

    /**
     * Forwards the fetched result for the audio item captured when this callback was created.
     */
    @Override
    public final void onResult(MediaResult result) {
        this.activity.onMediaLoaded(this.audioItem, result);
    }

    @Override
    public final void onError(String err, int num) {
        // Only error codes -3 and -1 record the message; all other codes are ignored.
        if (num == MediaLoader.ERROR_UNREADABLE || num == MediaLoader.ERROR_NOT_FOUND) {
            this.activity.errorMessage = err;
        }
    }
}
