/*
 * Completes a track-info lookup for this player. It closes the progress dialog and stops the
 * lookup, then fills the owner's info fields. It pushes the fields with updateTrackInfo, raises
 * infoReady, and renews and shows the track-info dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Fills the owner's info fields from track info, then shows dialog 2.
 */
final class Audioplayer_1584782115_84151f9236_TrackInfoCallback implements TrackInfoCallback {
  final Audioplayer_1584782115_84151f9236 owner;
  final AudioItem item;

  Audioplayer_1584782115_84151f9236_TrackInfoCallback(Audioplayer_1584782115_84151f9236 owner, AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    // The lookup is stopped before any field is written.
    owner.stopTrackInfoLookup();
    owner.infoTitle = item.title;
    // A null trackInfo leaves artist, album and genre as empty strings. Title and url always come
    // from the item.
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoGenre = trackInfo.genre;
    } else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    // The comment is always blank, whatever trackInfo holds.
    owner.infoComment = "";
    owner.infoUrl = item.url;
    owner.updateTrackInfo();
    // Set before renewTrackInfoDialog and showDialog(2) run.
    owner.infoReady = true;
    owner.renewTrackInfoDialog();
    owner.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
