/*
 * Binds the shared player screen to its playlist manager and to the playlist_501b47005b arrays.
 * The manager supplies the LOAD intent through newLoadIntent and the playlist through
 * getLoadedPlaylist and setLoadedPlaylist. The callbacks fill the online track fields, build
 * dialog 2's text through updateTrackInfo and set onlineTrackInfoReady before showing the dialog;
 * dismissing it clears the flag. The result listener keeps lastErrorMessage for not-found or
 * unreadable errors, and onMediaLoaded plays a result or toasts that message.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_501b47005b_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_501b47005b extends BasePlayerActivity {

    /**
     * These become dialog 2's lines in the order updateTrackInfo passes them. The callbacks always
     * set onlineTrackDescription to an empty string, so that line is skipped.
     */
    String onlineTrackTitle;
    String onlineTrackArtist;
    String onlineTrackAlbum;
    String onlineTrackGenre;
    String onlineTrackDescription;
    String onlineTrackUrl;
    /**
     * Gates the building of dialog 2; the callbacks set it and dismissing the dialog clears it.
     */
    boolean onlineTrackInfoReady;
    String lastErrorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // Only the result's url and the kept message decide what happens; the item is unused.
        playResolved(result, lastErrorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(onlineTrackTitle, onlineTrackArtist, onlineTrackAlbum, onlineTrackGenre,
                onlineTrackDescription, onlineTrackUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782116_501b47005b_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782116_501b47005b_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782116_501b47005b_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is fixed as files, titles, descriptions, track types.
        return new int[] {R.array.playlist_501b47005b_files, R.array.playlist_501b47005b_titles,
                R.array.playlist_501b47005b_descriptions, R.array.playlist_501b47005b_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782116_501b47005b_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782116_501b47005b_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782116_501b47005b_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782116_501b47005b_TrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return onlineTrackInfoReady;
    }

    @Override
    protected void clearTrackInfoWanted() {
        onlineTrackInfoReady = false;
    }
}
