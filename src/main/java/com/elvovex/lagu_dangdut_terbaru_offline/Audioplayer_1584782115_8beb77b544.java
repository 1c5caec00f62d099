/*
 * Player activity tied to the playlist manager of the same id. The load intent, the current
 * playlist and its replacement all go through that service's static methods. The factory overrides
 * supply helpers that fill the track* fields and raise showTrackInfo. updateTrackInfo sends those
 * fields to setTrackInfoText in one fixed order.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_8beb77b544_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_8beb77b544 extends BasePlayerActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean showTrackInfo;
    /**
     * Handed to playResolved with every loaded result. The result callback is the only thing that
     * sets it, and nothing here clears it.
     */
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item is unused. Only the result and the last stored message reach playResolved.
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        // The manager builds an ACTION_LOAD intent with a max age of 0, so a saved playlist loads
        // whatever its timestamp.
        return Audioplayer_1584782115_8beb77b544_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        // Returns the manager's static current playlist. It stays null until a LOAD or EXPAND
        // succeeds or setManagerPlaylist stores one.
        return Audioplayer_1584782115_8beb77b544_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        // The playlist stored here is the one that a later EXPAND or SAVE in the manager works on.
        Audioplayer_1584782115_8beb77b544_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // Four array ids in the order files, titles, descriptions, track types.
        return new int[] {R.array.playlist_8beb77b544_files, R.array.playlist_8beb77b544_titles,
                R.array.playlist_8beb77b544_descriptions, R.array.playlist_8beb77b544_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_8beb77b544_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_8beb77b544_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_8beb77b544_NoTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_8beb77b544_ToastTask(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return showTrackInfo;
    }

    @Override
    protected void clearTrackInfoWanted() {
        showTrackInfo = false;
    }
}
