/*
 * Completes a successful long-press tag lookup: the item's title and url and the reader's
 * TrackInfo fill the info fields, and dialog 2 replaces the progress dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_d667d491d0_TrackInfoCallback implements TrackInfoCallback {
  final AudioItem item;
  final Audioplayer_1584782116_d667d491d0 activity;


  Audioplayer_1584782116_d667d491d0_TrackInfoCallback(final Audioplayer_1584782116_d667d491d0 activity, final AudioItem item) {
    this.item = item;
    this.activity = activity;
  }

  @Override	  
public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is removed before dialog 2 is shown, so both never appear together.
    this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    // Drops the finished reader, so later stop calls do nothing.
    this.activity.stopTrackInfoLookup();
    this.activity.infoTitle = this.item.title;
    if(trackInfo != null) {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoGenre = trackInfo.genre;
    } else {
      // Blanked when no info came, so an earlier track's tags do not linger.
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    }

    this.activity.infoComment = "";
    this.activity.infoLocation = this.item.url;
    // The text is built after all fields are set, since dialog 2 reads it only when it is rebuilt.
    this.activity.updateTrackInfo();
    // Set before showDialog so the flag is already true while dialog 2 is being built.
    this.activity.trackInfoShown = true;
    // Drops the cached dialog 2, so showDialog builds it anew.
    this.activity.renewTrackInfoDialog();
    this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
