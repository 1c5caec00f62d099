/*
 * Binds the shared player screen to its playlist manager and the playlist_d667d491d0 arrays, and
 * holds the fields its callbacks share. The track-info callback and the no-info runnable fill the
 * info fields, taking infoLocation from the item's url. They build dialog 2's text through
 * updateTrackInfo and set trackInfoShown before showing it, and dismissing the dialog clears it.
 * The result listener records errorMessage on not-found or unreadable errors, and onMediaLoaded
 * plays results or toasts that message.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_d667d491d0_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_d667d491d0 extends BasePlayerActivity {

    /**
     * These become dialog 2's lines in updateTrackInfo's order, and empty ones are left out.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoLocation;
    /**
     * Gate for onCreateDialog: dialog 2 is built only while this is true.
     */
    boolean trackInfoShown;
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(infoTitle, infoArtist, infoAlbum, infoGenre,
                infoComment, infoLocation);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782116_d667d491d0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782116_d667d491d0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782116_d667d491d0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is fixed as files, titles, descriptions, track types.
        return new int[] {R.array.playlist_d667d491d0_files, R.array.playlist_d667d491d0_titles,
                R.array.playlist_d667d491d0_descriptions, R.array.playlist_d667d491d0_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782116_d667d491d0_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782116_d667d491d0_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782116_d667d491d0_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782116_d667d491d0_TrackInfoFailedRunnable(this);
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
