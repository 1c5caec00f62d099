package com.elvovex.lagu_dangdut_terbaru_offline;

import android.widget.Toast;

final class AudioPlayerActivity$19
    implements Runnable
{

    AudioPlayerActivity$19(AudioPlayerActivity outerthis)
    {
        this$0 = outerthis;
    }
    
    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Removes dialog 3 first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioPlayerActivity this$0;
}
