package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Sets the same fields as the track-info callback, but blanks every resolved field, so only title
 * and path come from the item. Here access$5500 runs before the fields are set.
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
        Audioplayer_1584782115_a3e81fbe30.access$5300(this$0);
        Audioplayer_1584782115_a3e81fbe30.access$5500(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = val$item.url;
        Audioplayer_1584782115_a3e81fbe30.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
