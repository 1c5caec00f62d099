/*
 * Shows the track info dialog for one item with only its title and path, clearing artist, album,
 * year and comment. It first closes the progress dialog and stops the lookup.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class TrackInfoReadyRunnable implements Runnable {
    final AudioItem item;
    final AudioplayerActivity outer;

    TrackInfoReadyRunnable(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.outer.stopTrackInfoLookup();
        this.outer.renewTrackInfoDialog();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.url;
        this.outer.updateTrackInfo();
        // The flag is set only after updateTrackInfo has run with the cleared fields, just before
        // the dialog is shown.
        this.outer.trackInfoLoaded = true;
        this.outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
