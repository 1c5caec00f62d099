/*
 * Fills in BasePlayerActivity's hooks for one playlist. The load intent, the loaded playlist and
 * its setter all go through AudioplayerPlaylistManager's static methods. The playlist resources
 * come as four array ids. Each track's media result and track info are handled by helper objects
 * built around this activity. trackInfoLoaded answers isTrackInfoWanted until clearTrackInfoWanted
 * resets it to false.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link AudioplayerPlaylistManager}'s playlist.
 */
public class AudioplayerActivity extends BasePlayerActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackYear;
    String trackComment;
    String trackPath;
    String trackDescription;
    boolean trackInfoLoaded;
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item is not used; the current errorMessage is passed along with the result.
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        // The year is passed before the genre, so the order differs from the field order.
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackYear, trackGenre,
                trackComment, trackDescription, trackPath);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return AudioplayerPlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The ids are given in this order: file names, titles, descriptions, track types.
        return new int[] {R.array.playlist_audioplayer_files, R.array.playlist_audioplayer_titles,
                R.array.playlist_audioplayer_descriptions, R.array.playlist_audioplayer_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new AudioplayerActivityResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerActivityTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerActivityNoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new AudioplayerActivityTrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return trackInfoLoaded;
    }

    @Override
    protected void clearTrackInfoWanted() {
        trackInfoLoaded = false;
    }
}
