/*
 * Handles the long-press case where the item's tags cannot be read, swapping the progress dialog
 * for a dialog 2 that holds only the item's title and url.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_d667d491d0_NoTrackInfoRunnable implements Runnable {
  final AudioItem item;
  final Audioplayer_1584782116_d667d491d0 activity;


  Audioplayer_1584782116_d667d491d0_NoTrackInfoRunnable(Audioplayer_1584782116_d667d491d0 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // This fills the same fields as the callback's null track info path, with artist, album, genre
    // and comment always blank.
    this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    // Drops the screen's reference to the finished reader.
    this.activity.stopTrackInfoLookup();
    // Removing the cached dialog before the fields are set still works, because the text is read
    // only when showDialog rebuilds the dialog.
    this.activity.renewTrackInfoDialog();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.url;
    this.activity.updateTrackInfo();
    // Set before showDialog, matching the order used when track info is delivered.
    this.activity.trackInfoShown = true;
    this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
