/*
 * Passes MediaLoader outcomes back to the activity: a result goes to onMediaLoaded along with the
 * item it was fetched for, and some errors leave their message in errorMessage.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class TrackFetchListener implements MediaLoader.ResultListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    TrackFetchListener(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(MediaResult fetchResult) { owner.onMediaLoaded(item, fetchResult); }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 update the error message. All other codes are ignored.
        if(code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND)
            owner.errorMessage = message;
    }
}
