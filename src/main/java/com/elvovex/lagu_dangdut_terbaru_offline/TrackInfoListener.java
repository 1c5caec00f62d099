/*
 * Shows the result of a track info lookup for one AudioItem: title and description come from the
 * item, artist, album and year from the result, and the track info dialog is then renewed and
 * shown.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class TrackInfoListener implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    TrackInfoListener(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        owner.stopTrackInfoLookup();
        owner.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set blank so no
        // earlier track's values remain.
        if(trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        }
        else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackDescription = item.description;
        owner.updateTrackInfo();
        owner.trackInfoLoaded = true;
        owner.renewTrackInfoDialog();
        owner.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
