package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityNoTrackInfoRunnable implements Runnable {
    final /* synthetic */ AudioplayerActivity this$0;
    final /* synthetic */ AudioItem val$audioItem;

    AudioplayerActivityNoTrackInfoRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$audioItem = audioItem;
    }

    /**
     * Shows the info dialog for this item with only the title, description and path. Every other field is
     * blanked so values from an earlier item are not shown.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.renewTrackInfoDialog();
        this.this$0.trackTitle = this.val$audioItem.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.url;
        this.this$0.trackDescription = this.val$audioItem.description;
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoLoaded = true;
        // Fields and the request flag are set first because dialog 2 reads them when it is built.
        this.this$0.showDialog(2);
    }
}
