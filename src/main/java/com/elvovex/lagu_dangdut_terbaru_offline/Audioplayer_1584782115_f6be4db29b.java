/*
 * Binds the shared player screen to PlaylistManager and the playlist_f6be4db29b arrays, and holds
 * the state its callbacks share. The long-press callbacks write the tag fields and call
 * updateTrackInfo to turn them into dialog 2's text. They set tagsDialogPending before showing
 * dialog 2, and dismissing the dialog clears that flag through clearTrackInfoWanted. A tap's
 * listener reports through onMediaLoaded, which plays the result or shows loaderMessage as a
 * toast.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_f6be4db29b extends BasePlayerActivity {

    /**
     * These become dialog 2's lines in the order updateTrackInfo passes them, and empty ones are
     * left out.
     */
    String tagTitle;
    String tagArtist;
    String tagAlbum;
    String tagGenre;
    String tagComment;
    String tagPath;
    /**
     * True from the moment a callback fills the tags until dialog 2 is dismissed; onCreateDialog
     * builds dialog 2 only while it holds.
     */
    boolean tagsDialogPending;
    String loaderMessage;

    /**
     * The item is not used; playback depends only on the result's url and the kept message.
     */
    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, loaderMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(tagTitle, tagArtist, tagAlbum, tagGenre, tagComment, tagPath);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The index order is fixed as files, titles, descriptions, track types, because
        // expandPlaylist reads the arrays in that order.
        return new int[] {R.array.playlist_f6be4db29b_files, R.array.playlist_f6be4db29b_titles,
                R.array.playlist_f6be4db29b_descriptions, R.array.playlist_f6be4db29b_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new MediaLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_f6be4db29b_TrackInfoLoadListener(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ShowTrackDialogRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_f6be4db29b_TrackInfoErrorRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return tagsDialogPending;
    }

    @Override
    protected void clearTrackInfoWanted() {
        tagsDialogPending = false;
    }
}
