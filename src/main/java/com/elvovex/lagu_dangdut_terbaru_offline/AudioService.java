package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service that the player screens start.
 */
public class AudioService extends Service {

    /** The playlist that playback plays from, kept by the playlist managers' hooks. */
    static Playlist playlist;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
