/*
 * Player activity tied to one playlist: it gives BasePlayerActivity this playlist's manager
 * service, its four string-array resources and its own listener, callback and runnable objects,
 * each built around this activity. Those helper objects write the track fields directly and then
 * call updateTrackInfo to push them to the display. trackInfoShown records that the info dialog
 * was shown, so the base class can query and reset it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_a3e81fbe30_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_a3e81fbe30 extends BasePlayerActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoShown;
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackGenre,
                trackComment, trackPath);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        // Passes a zero max age, so the manager reads the stored playlist file whatever its
        // timestamp.
        return Audioplayer_1584782115_a3e81fbe30_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782115_a3e81fbe30_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782115_a3e81fbe30_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // Order is files, titles, descriptions, track types, the same order as the manager's four
        // resource-id extras for an expand.
        return new int[] {R.array.playlist_a3e81fbe30_files, R.array.playlist_a3e81fbe30_titles,
                R.array.playlist_a3e81fbe30_descriptions, R.array.playlist_a3e81fbe30_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_a3e81fbe30_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_a3e81fbe30_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_a3e81fbe30_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_a3e81fbe30_TrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return trackInfoShown;
    }

    @Override
    protected void clearTrackInfoWanted() {
        trackInfoShown = false;
    }
}
