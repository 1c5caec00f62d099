/*
 * Applies a finished track-info lookup to the player. The title and location come from the
 * AudioItem, and artist, album and year come from trackInfo when it is present. The filled fields
 * are pushed with updateTrackInfo before the track-info dialog opens.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_45f1a0ac2f_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1584782115_45f1a0ac2f player;
    final AudioItem audioItem;

    Audioplayer_1584782115_45f1a0ac2f_TrackInfoCallback(Audioplayer_1584782115_45f1a0ac2f player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.player.stopTrackInfoLookup();
        this.player.infoTitle = this.audioItem.title;
        // With no track info, artist, album and year are cleared so values from an earlier lookup
        // are not shown. The comment is always cleared.
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoYear = trackInfo.year;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoComment = "";
        // The location is always the item's url, even when trackInfo is present.
        this.player.infoLocation = this.audioItem.url;
        this.player.updateTrackInfo();
        // Raised before the dialog is renewed and shown, so isTrackInfoWanted already answers true
        // at that point.
        this.player.showTrackInfo = true;
        this.player.renewTrackInfoDialog();
        this.player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
