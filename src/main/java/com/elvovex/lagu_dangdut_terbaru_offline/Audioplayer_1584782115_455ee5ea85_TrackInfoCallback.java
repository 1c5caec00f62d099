package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_455ee5ea85_TrackInfoCallback
    implements TrackInfoCallback
{

    final Audioplayer_1584782115_455ee5ea85 this$0;
    final AudioItem val$a;

    Audioplayer_1584782115_455ee5ea85_TrackInfoCallback(Audioplayer_1584782115_455ee5ea85 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.infoTitle = val$a.title;
        // When trackInfo is null, artist, album and year become empty strings rather than null.
        // The comment is always cleared.
        if (trackInfo != null)
        {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoYear = trackInfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoComment = "";
        this$0.infoSubtitle = val$a.description;
        this$0.updateTrackInfo();
        // infoReady is set before showDialog(2), after dialog 3 has been removed.
        this$0.infoReady = true;
        this$0.renewTrackInfoDialog();
        this$0.showDialog(2);
    }
}
