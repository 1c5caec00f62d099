/*
 * Binds BasePlayerActivity to its own playlist. The hooks return this playlist's PlaylistManager
 * intents and current playlist, its four string-array resource ids and its own helper classes.
 * Those helpers write the info fields, updateTrackInfo passes them to setTrackInfoText, and
 * isTrackInfoWanted reports infoReady until clearTrackInfoWanted resets it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_455ee5ea85_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_455ee5ea85 extends BasePlayerActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    /**
     * Holds the item's description and is passed as the last setTrackInfoText argument, where the
     * other player passes a URL.
     */
    String infoSubtitle;
    boolean infoReady;
    /**
     * Written by the result listener and passed unchanged to playResolved with each result.
     */
    String fetchError;

    /**
     * The item argument is not used here.
     */
    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, fetchError);
    }

    void updateTrackInfo() {
        setTrackInfoText(infoTitle, infoArtist, infoAlbum, infoYear,
                infoComment, infoSubtitle);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782115_455ee5ea85_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782115_455ee5ea85_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782115_455ee5ea85_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        return new int[] {R.array.playlist_455ee5ea85_files, R.array.playlist_455ee5ea85_titles,
                R.array.playlist_455ee5ea85_descriptions, R.array.playlist_455ee5ea85_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_455ee5ea85_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_455ee5ea85_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_455ee5ea85_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_455ee5ea85_TrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return infoReady;
    }

    @Override
    protected void clearTrackInfoWanted() {
        infoReady = false;
    }
}
