/*
 * Runs when a track-info lookup yields nothing. It closes the progress dialog and stops the
 * lookup, sets the title and url from the item, and blanks artist, album, genre and comment. It
 * then shows the track-info dialog with infoReady raised.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Fallback that shows dialog 2 with only the item's title and url.
 */
final class Audioplayer_1584782115_84151f9236_NoTrackInfoRunnable implements Runnable {
  final Audioplayer_1584782115_84151f9236 owner;
  final AudioItem item;

  Audioplayer_1584782115_84151f9236_NoTrackInfoRunnable(Audioplayer_1584782115_84151f9236 owner,
      AudioItem item) {
    super();
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    owner.stopTrackInfoLookup();
    // Unlike the TrackInfoCallback path, this runs before the info fields are filled and before
    // infoReady is set.
    owner.renewTrackInfoDialog();
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    owner.infoUrl = item.url;
    // Pushes the blanked fields before infoReady is set and the dialog is shown.
    owner.updateTrackInfo();
    owner.infoReady = true;
    owner.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
