package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioPlayerActivity$18
    implements Runnable
{

    AudioPlayerActivity$18(AudioPlayerActivity outerthis, AudioItem audioitem)
    {
        this$0 = outerthis;
        
        
        val$a = audioitem; 
    }
    
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioPlayerActivity.access$5300(this$0);
        AudioPlayerActivity.access$5500(this$0);
        this$0.trackTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackComment = "";
        this$0.trackFile = val$a.fileName;
        AudioPlayerActivity.access$5100(this$0);
        this$0.trackInfoVisible = true;
        this$0.showDialog(2);
    }

    final AudioItem val$a;
    final AudioPlayerActivity this$0;
}
