package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service that the player screens start.
 */
public class AudioService extends Service {

    public static final String ACTION_PLAY = "com.example.lagu_dangdut_terbaru_offline.action.PLAY";
    public static final String ACTION_PAUSE = "com.example.lagu_dangdut_terbaru_offline.action.PAUSE";
    public static final String ACTION_STOP = "com.example.lagu_dangdut_terbaru_offline.action.STOP";
    public static final String ACTION_SKIP = "com.example.lagu_dangdut_terbaru_offline.action.SKIP";
    public static final String ACTION_REWIND = "com.example.lagu_dangdut_terbaru_offline.action.REWIND";
    public static final String ACTION_URL = "com.example.lagu_dangdut_terbaru_offline.action.URL";
    /** With PLAY: the index, in the kept playlist, of the track to play. */
    public static final String EXTRA_TRACK_INDEX = "com.example.lagu_dangdut_terbaru_offline.extra.TRACK_INDEX";
    /** With URL: the URL to play. */
    public static final String EXTRA_URL = "com.example.lagu_dangdut_terbaru_offline.extra.URL";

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
