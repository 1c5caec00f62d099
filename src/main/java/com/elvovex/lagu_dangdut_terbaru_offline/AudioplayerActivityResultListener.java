package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityResultListener implements MediaLoader.ResultListener {
    final /* synthetic */ AudioplayerActivity this$0;
    final /* synthetic */ AudioItem val$audioItem;

    AudioplayerActivityResultListener(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$audioItem = audioItem;
    }

    /**
     * Forwards the fetched result for the audio item captured when this callback was created.
     */
    @Override
    public final void onResult(MediaResult result) {
        this.this$0.onMediaLoaded(this.val$audioItem, result);
    }

    @Override
    public final void onError(String err, int num) {
        // Only error codes -3 and -1 record the message; all other codes are ignored.
        if (num == -3 || num == -1) {
            this.this$0.errorMessage = err;
        }
    }
}
