/*
 * Opens the track-info dialog for an item without metadata. It fills the outer activity's info
 * fields with the item's title and description and blanks the rest. infoReady is set only after
 * updateTrackInfo, so isTrackInfoWanted reports true once the display shows this item.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_455ee5ea85_NoTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1584782115_455ee5ea85 activity;
    final AudioItem item;

    Audioplayer_1584782115_455ee5ea85_NoTrackInfoRunnable(Audioplayer_1584782115_455ee5ea85 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        // Unlike the track-info callback, renewTrackInfoDialog runs here before the info fields are filled.
        // Artist, album and year are always blank.
        activity.renewTrackInfoDialog();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        // The description goes into the subtitle; the item URL is not stored.
        activity.infoSubtitle = item.description;
        activity.updateTrackInfo();
        activity.infoReady = true;
        activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
