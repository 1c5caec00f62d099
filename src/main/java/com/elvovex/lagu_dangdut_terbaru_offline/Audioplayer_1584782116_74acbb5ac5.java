/*
 * Binds the shared player screen to its playlist manager and the playlist_74acbb5ac5 arrays. Its
 * four outcome objects are AudioFetchCallback, AudioTrackInfoCallback, AudioShowTrackRunnable and
 * AudioToastRunnable, each built for this screen and, where one is given, for the item. The track
 * fields become dialog 2's text in updateTrackInfo's order. trackInfoRequested gates the building
 * of dialog 2 until dismissing the dialog clears it, and onMediaLoaded plays a result's url or
 * toasts fetchErrorMessage.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_74acbb5ac5_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_74acbb5ac5 extends BasePlayerActivity {

    /**
     * These become dialog 2's lines in the order updateTrackInfo passes them, and empty ones are
     * skipped.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    /**
     * onCreateDialog builds dialog 2 only while this is true; clearTrackInfoWanted resets it on
     * dismissal.
     */
    boolean trackInfoRequested;
    String fetchErrorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item is unused; with no url and no kept message, nothing happens.
        playResolved(result, fetchErrorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782116_74acbb5ac5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782116_74acbb5ac5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782116_74acbb5ac5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is fixed as files, titles, descriptions, track types.
        return new int[] {R.array.playlist_74acbb5ac5_files, R.array.playlist_74acbb5ac5_titles,
                R.array.playlist_74acbb5ac5_descriptions, R.array.playlist_74acbb5ac5_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new AudioFetchCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioShowTrackRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new AudioToastRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return trackInfoRequested;
    }

    @Override
    protected void clearTrackInfoWanted() {
        trackInfoRequested = false;
    }
}
