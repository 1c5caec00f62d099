package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_39dbdb9d8f_NoTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1584782116_39dbdb9d8f this$0;
  final AudioItem val$a;

  Audioplayer_1584782116_39dbdb9d8f_NoTrackInfoRunnable(Audioplayer_1584782116_39dbdb9d8f activity, AudioItem item)
  {
    this$0 = activity;
    val$a = item;
  }
  
  @Override
  public final void run()
  {
    // Works like the track-info callback but without track data: only title and description come
    // from the item, and the other fields are blanked.
    this$0.removeDialog(3);
    this$0.stopTrackInfoLookup();
    this$0.renewTrackInfoDialog();
    this$0.infoTitle = val$a.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$a.description;
    this$0.updateTrackInfo();
    this$0.infoDialogShown = true;
    this$0.showDialog(2);
  }
}
