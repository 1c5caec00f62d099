/*
 * Handles the long-press case where the item's tags cannot be read, replacing the progress dialog
 * with a dialog 2 that shows only what the item itself holds.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_39dbdb9d8f_NoTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1584782116_39dbdb9d8f activity;
  final AudioItem item;

  Audioplayer_1584782116_39dbdb9d8f_NoTrackInfoRunnable(Audioplayer_1584782116_39dbdb9d8f activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Works like the track-info callback but without track data: only title and description come
    // from the item, and the other fields are blanked.
    activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    activity.stopTrackInfoLookup();
    // Dropping the cached dialog this early still works, because its text is read only when
    // showDialog rebuilds it below.
    activity.renewTrackInfoDialog();
    activity.infoTitle = item.title;
    activity.infoArtist = "";
    activity.infoAlbum = "";
    activity.infoGenre = "";
    activity.infoComment = "";
    activity.infoDescription = item.description;
    activity.updateTrackInfo();
    // This must come before showDialog, which builds dialog 2 only while the flag is true.
    activity.infoDialogShown = true;
    activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
  }
}
