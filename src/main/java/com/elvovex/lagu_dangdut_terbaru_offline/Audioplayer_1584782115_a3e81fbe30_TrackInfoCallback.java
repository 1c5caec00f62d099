package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Fills the track fields from the item and, when present, the resolved info. A null result blanks
 * artist, album and genre. trackComment is always cleared before dialog 2 is shown.
 */
final class Audioplayer_1584782115_a3e81fbe30_TrackInfoCallback
    implements TrackInfoCallback
{

    final Audioplayer_1584782115_a3e81fbe30 this$0;
    final AudioItem val$item;

    Audioplayer_1584782115_a3e81fbe30_TrackInfoCallback(Audioplayer_1584782115_a3e81fbe30 player, AudioItem item)
    {
        this$0 = player;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.stopTrackInfoLookup();
        this$0.trackTitle = val$item.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = val$item.url;
        this$0.updateTrackInfo();
        this$0.trackInfoShown = true;
        this$0.renewTrackInfoDialog();
        this$0.showDialog(2);
    }
}
