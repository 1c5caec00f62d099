/*
 * Binds BasePlayerActivity to one playlist. Every hook leads to this playlist's PlaylistManager
 * service, to its four string-array resources and to the four helper classes that write back into
 * this activity's track fields. Those fields are shared state: the helpers fill them,
 * updateTrackInfo passes them to the display, and isTrackInfoWanted reports trackInfoLoaded until
 * clearTrackInfoWanted resets it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_32f97a30f2_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_32f97a30f2 extends BasePlayerActivity {

    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    /**
     * This is the last value passed to setTrackInfoText, so this player shows the item URL where
     * the other player shows a description.
     */
    String trackUrl;
    boolean trackInfoLoaded;
    String errorMessage;

    /**
     * The item argument is not used; the result is played together with whatever errorMessage the
     * result listener stored last.
     */
    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(trackTitle, trackArtist, trackAlbum, trackYear,
                trackComment, trackUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782115_32f97a30f2_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782115_32f97a30f2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782115_32f97a30f2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // Order of the array: files, titles, descriptions, track types.
        return new int[] {R.array.playlist_32f97a30f2_files, R.array.playlist_32f97a30f2_titles,
                R.array.playlist_32f97a30f2_descriptions, R.array.playlist_32f97a30f2_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_32f97a30f2_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_32f97a30f2_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_32f97a30f2_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_32f97a30f2_TrackInfoFailedRunnable(this);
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
