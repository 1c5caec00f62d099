package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_455ee5ea85_NoTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1584782115_455ee5ea85 this$0;
    final AudioItem val$a;

    Audioplayer_1584782115_455ee5ea85_NoTrackInfoRunnable(Audioplayer_1584782115_455ee5ea85 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        // Unlike the track-info callback, renewTrackInfoDialog runs here before the info fields are filled.
        // Artist, album and year are always blank.
        this$0.renewTrackInfoDialog();
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoSubtitle = val$a.description;
        this$0.updateTrackInfo();
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
