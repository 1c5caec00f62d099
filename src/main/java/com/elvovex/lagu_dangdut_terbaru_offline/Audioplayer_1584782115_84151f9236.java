/*
 * Player activity bound to its own playlist manager and resource arrays. The factory overrides
 * hand out helpers that fill the info fields and raise infoReady. updateTrackInfo sends the fields
 * to setTrackInfoText, with genre in the fourth slot. infoReady is the flag behind
 * isTrackInfoWanted and clearTrackInfoWanted.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_84151f9236_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_84151f9236 extends BasePlayerActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    /**
     * Used as the track-info wanted flag. The callback and the no-info runnable set it to true,
     * and clearTrackInfoWanted sets it back to false.
     */
    boolean infoReady;
    /**
     * Written by the result listener for codes -3 and -1 only. Nothing here clears it, so each
     * later result is played with the last message recorded.
     */
    String fetchErrorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item is ignored. playResolved gets only the result and the stored message.
        playResolved(result, fetchErrorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(infoTitle, infoArtist, infoAlbum, infoGenre,
                infoComment, infoUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782115_84151f9236_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782115_84151f9236_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782115_84151f9236_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // Four array ids in a fixed order: files, titles, descriptions, track types.
        return new int[] {R.array.playlist_84151f9236_files, R.array.playlist_84151f9236_titles,
                R.array.playlist_84151f9236_descriptions, R.array.playlist_84151f9236_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_84151f9236_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_84151f9236_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_84151f9236_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_84151f9236_TrackInfoFailedRunnable(this);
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
