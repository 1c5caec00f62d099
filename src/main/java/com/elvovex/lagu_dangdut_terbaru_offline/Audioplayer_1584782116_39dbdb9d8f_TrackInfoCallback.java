/*
 * Completes a successful long-press tag lookup for this screen by turning the reader's TrackInfo
 * and the item into dialog 2.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_39dbdb9d8f_TrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1584782116_39dbdb9d8f activity;
  final AudioItem item;

  Audioplayer_1584782116_39dbdb9d8f_TrackInfoCallback(Audioplayer_1584782116_39dbdb9d8f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Info fields are filled from the item and, when present, its track info. The dialog is then
    // marked shown and dialog 2 opened.
    activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    // Drops the finished reader, so later stopTrackInfoLookup calls do nothing.
    activity.stopTrackInfoLookup();
    activity.infoTitle = item.title;
    if (trackInfo != null)
    {
      activity.infoArtist = trackInfo.artist;
      activity.infoAlbum = trackInfo.album;
      activity.infoGenre = trackInfo.genre;
    }
    else
    {
      // Left blank when no track info came back, so values from an earlier track are not shown.
      activity.infoArtist = "";
      activity.infoAlbum = "";
      activity.infoGenre = "";
    }
    activity.infoComment = "";
    // The sixth line here is the item's description, not its url.
    activity.infoDescription = item.description;
    // The text is built after all fields are set, and dialog 2 reads it only when it is rebuilt
    // below.
    activity.updateTrackInfo();
    activity.infoDialogShown = true;
    // Removing the cached dialog makes showDialog call onCreateDialog again with the new text.
    activity.renewTrackInfoDialog();
    activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
