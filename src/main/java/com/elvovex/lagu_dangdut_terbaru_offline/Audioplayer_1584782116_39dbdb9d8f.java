/*
 * Binds the shared player screen to its own playlist manager and the playlist_39dbdb9d8f arrays,
 * and keeps the state its callbacks write. The track-info callback and the no-info runnable fill
 * the info fields, taking infoDescription from the item's description. They call updateTrackInfo
 * and set infoDialogShown before showing dialog 2, and dismissing the dialog clears the flag. The
 * result listener stores errorMessage on a not-found or unreadable error, and onMediaLoaded plays
 * a result or toasts that message.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_39dbdb9d8f_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_39dbdb9d8f extends BasePlayerActivity {

    /**
     * These become dialog 2's lines in the order updateTrackInfo passes them, and empty ones are
     * dropped.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    /**
     * Gate for onCreateDialog: dialog 2 is built only while this is true.
     */
    boolean infoDialogShown;
    /**
     * Only the result listener's onError sets this, and it is read when a later result has no url.
     */
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item is not used; with no url and no kept message, nothing happens.
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(infoTitle, infoArtist, infoAlbum, infoGenre,
                infoComment, infoDescription);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782116_39dbdb9d8f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782116_39dbdb9d8f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782116_39dbdb9d8f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is fixed as files, titles, descriptions, track types.
        return new int[] {R.array.playlist_39dbdb9d8f_files, R.array.playlist_39dbdb9d8f_titles,
                R.array.playlist_39dbdb9d8f_descriptions, R.array.playlist_39dbdb9d8f_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782116_39dbdb9d8f_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782116_39dbdb9d8f_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782116_39dbdb9d8f_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782116_39dbdb9d8f_TrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return infoDialogShown;
    }

    @Override
    protected void clearTrackInfoWanted() {
        infoDialogShown = false;
    }
}
