package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioPlayerActivity$17 implements TrackInfoCallback
{

    AudioPlayerActivity$17(AudioPlayerActivity outerthis, AudioItem audioitem)
    {
        this$0 = outerthis;
        
        
        val$a = audioitem; 
    }

    /**
     * Dialog 2 is shown only after all track fields are set. A null trackinfo gives empty artist,
     * album and year rather than nulls. Title and file always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackComment = "";
        this$0.trackFile = val$a.fileName;
        AudioPlayerActivity.access$5100(this$0);
        this$0.trackInfoVisible = true;
        AudioPlayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }

    final AudioItem val$a;
    final AudioPlayerActivity this$0;
}
