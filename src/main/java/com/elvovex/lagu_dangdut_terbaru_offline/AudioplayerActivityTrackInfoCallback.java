package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityTrackInfoCallback implements TrackInfoCallback {
    final /* synthetic */ AudioplayerActivity this$0;
    final /* synthetic */ AudioItem val$audioItem;

    AudioplayerActivityTrackInfoCallback(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$audioItem = audioItem;
    }

    /**
     * Dialog 3 is removed first. The info fields are filled before showDialog(2) so that the
     * dialog reads the values for this item.
     */
    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.this$0.removeDialog(3);
        this.this$0.stopTrackInfoLookup();
        this.this$0.trackTitle = this.val$audioItem.title;
        // With no track info, the artist, album, year and genre fields are cleared so values from
        // an earlier item are not shown.
        if (result != null) {
            this.this$0.trackArtist = result.artist;
            this.this$0.trackAlbum = result.album;
            this.this$0.trackYear = result.year;
            this.this$0.trackGenre = result.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$audioItem.url;
        this.this$0.trackDescription = this.val$audioItem.description;
        this.this$0.updateTrackInfo();
        this.this$0.trackInfoLoaded = true;
        this.this$0.renewTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
