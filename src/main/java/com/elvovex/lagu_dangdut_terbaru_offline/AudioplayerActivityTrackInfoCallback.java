/*
 * Takes the result of a track metadata lookup for one captured item, turns it into the activity's
 * info fields and shows the track-info dialog. Title, path and description always come from the
 * item. Artist, album, year and genre come from the result when there is one. The callback stays
 * bound to the item it was created for, whatever is playing when it fires.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivityTrackInfoCallback implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    AudioplayerActivityTrackInfoCallback(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.audioItem = audioItem;
    }

    /**
     * Dialog 3 is removed first. The info fields are filled before showDialog(2) so that the
     * dialog reads the values for this item.
     */
    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.activity.stopTrackInfoLookup();
        this.activity.trackTitle = this.audioItem.title;
        // With no track info, the artist, album, year and genre fields are cleared so values from
        // an earlier item are not shown.
        if (result != null) {
            this.activity.trackArtist = result.artist;
            this.activity.trackAlbum = result.album;
            this.activity.trackYear = result.year;
            this.activity.trackGenre = result.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
            this.activity.trackGenre = "";
        }
        // The comment field is always cleared; no value from the result is used for it.
        this.activity.trackComment = "";
        this.activity.trackPath = this.audioItem.url;
        this.activity.trackDescription = this.audioItem.description;
        this.activity.updateTrackInfo();
        this.activity.trackInfoLoaded = true;
        this.activity.renewTrackInfoDialog();
        this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
