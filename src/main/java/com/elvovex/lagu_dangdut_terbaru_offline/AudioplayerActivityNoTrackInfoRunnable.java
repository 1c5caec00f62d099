/*
 * Fills the player's info fields for one item when no track metadata is available, then opens the
 * track-info dialog. The runnable captures the activity and the item at construction and writes
 * straight into the activity's fields. Unlike the track-info callback, it renews the dialog before
 * the fields are filled.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityNoTrackInfoRunnable implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    AudioplayerActivityNoTrackInfoRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.audioItem = audioItem;
    }

    /**
     * Shows the info dialog for this item with only the title, description and path. Every other field is
     * blanked so values from an earlier item are not shown.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.renewTrackInfoDialog();
        this.activity.trackTitle = this.audioItem.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.url;
        this.activity.trackDescription = this.audioItem.description;
        // updateTrackInfo runs only after every field has been written, so the shown text never
        // mixes this item with the previous one.
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        // Fields and the request flag are set first because dialog 2 reads them when it is built.
        this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
