/*
 * Fills the activity's track fields from an AudioItem alone, blanking artist, album, year and
 * comment, then swaps the progress dialog for the track info dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class ShowTrackRunnable implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    ShowTrackRunnable(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.renewTrackInfoDialog();
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.updateTrackInfo();
        // The track is marked loaded only after updateTrackInfo has run on the new values.
        owner.trackInfoLoaded = true;
        owner.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
