/*
 * Takes the result of a track info lookup for one item and fills the activity's track fields from
 * the item and that result. It then swaps the progress dialog for the track info dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class TrackInfoLoadListener implements TrackInfoCallback {
    final AudioItem item;
    final AudioplayerActivity outer;

    TrackInfoLoadListener(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.trackTitle = this.item.title;
        // A null result leaves artist, album and year as empty strings, while the title and path
        // still come from the item.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackYear = trackInfo.year;
        }
        else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        // The comment is cleared whatever the lookup returned.
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.url;
        this.outer.updateTrackInfo();
        // Here the flag is set before renewTrackInfoDialog is called. TrackInfoReadyRunnable calls
        // renewTrackInfoDialog first.
        this.outer.trackInfoLoaded = true;
        this.outer.renewTrackInfoDialog();
        this.outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
