package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Sets the same fields as the track-info callback, but blanks every resolved field, so only title
 * and path come from the item. Here renewTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1584782115_a3e81fbe30_NoTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1584782115_a3e81fbe30 this$0;
    final AudioItem val$item;

    Audioplayer_1584782115_a3e81fbe30_NoTrackInfoRunnable(Audioplayer_1584782115_a3e81fbe30 player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.renewTrackInfoDialog();
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = val$item.url;
        this$0.updateTrackInfo();
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
