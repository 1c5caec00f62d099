/*
 * Shows the track-info dialog filled from the item's title and url alone, after closing the
 * progress dialog and stopping the lookup.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Sets the same fields as the track-info callback, but blanks every resolved field, so only title
 * and path come from the item. Here renewTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1584782115_a3e81fbe30_NoTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1584782115_a3e81fbe30 activity;
    final AudioItem item;

    Audioplayer_1584782115_a3e81fbe30_NoTrackInfoRunnable(Audioplayer_1584782115_a3e81fbe30 player, AudioItem item)
    {
        this.activity = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.renewTrackInfoDialog();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.url;
        // updateTrackInfo reads these fields, so it must follow the assignments above.
        activity.updateTrackInfo();
        // Set before showDialog so isTrackInfoWanted reports true until clearTrackInfoWanted
        // resets it.
        activity.trackInfoShown = true;
        activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
