package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Result listener bound to one AudioItem. The result is handed back to the activity together with
 * that item.
 */
final class AudioPlayerActivity$16 implements MediaLoader.ResultListener
{
    
    AudioPlayerActivity$16(AudioPlayerActivity outerthis, AudioItem audioitem)
    {
        this$0 = outerthis;
        
        
        val$a = audioitem; 
    }
    
    @Override
    public final void onResult(MediaResult mediaresult)
    {
        AudioPlayerActivity.access$3300(this$0, val$a, mediaresult);
    }
    
    @Override
    public final void onStatus(String s, int i)
    {
        // Only status codes -3 and -1 store the message in errorMessage. All other codes are
        // ignored.
        if (i == -3 || i == -1)
        {
            this$0.errorMessage = s;
        }
    }

    final AudioItem val$a;
    final AudioPlayerActivity this$0;
}
