package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_39dbdb9d8f_TrackInfoCallback
  implements TrackInfoCallback
{
  final Audioplayer_1584782116_39dbdb9d8f this$0;
  final AudioItem val$a;

  Audioplayer_1584782116_39dbdb9d8f_TrackInfoCallback(Audioplayer_1584782116_39dbdb9d8f activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Info fields are filled from the item and, when present, its track info. The dialog is then
    // marked shown and dialog 2 opened.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.infoTitle = val$a.title;
    if (trackInfo != null)
    {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    }
    else
    {
      // Left blank when no track info came back, so values from an earlier track are not shown.
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoDescription = val$a.description;
    this$0.updateTrackInfo();
    this$0.infoDialogShown = true;
    this$0.renewTrackInfoDialog();
    this$0.showDialog(2);
  }
}
