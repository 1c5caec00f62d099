/*
 * Player activity bound to its own playlist manager and its own four playlist resource arrays. The
 * overridden factory methods create listeners and runnables that write straight into this class's
 * package-private info fields. updateTrackInfo then passes those fields to setTrackInfoText.
 * showTrackInfo is the flag read through isTrackInfoWanted and reset through clearTrackInfoWanted.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782115_45f1a0ac2f_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782115_45f1a0ac2f extends BasePlayerActivity {

    /**
     * The track-info helpers write these fields, and updateTrackInfo passes them on in this order,
     * with infoYear in the fourth slot.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoLocation;
    boolean showTrackInfo;
    /**
     * Set by the result listener only for codes -3 and -1, then passed along with every later
     * loaded result. Nothing here clears it, so an old message stays until another such error
     * replaces it.
     */
    String fetchErrorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        // The item argument is unused. Only the result and the last recorded error message reach
        // playResolved.
        playResolved(result, fetchErrorMessage);
    }

    void updateTrackInfo() {
        setTrackInfoText(infoTitle, infoArtist, infoAlbum, infoYear,
                infoComment, infoLocation);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is files, titles, descriptions, track types, and each array is specific to
        // this player.
        return new int[] {R.array.playlist_45f1a0ac2f_files, R.array.playlist_45f1a0ac2f_titles,
                R.array.playlist_45f1a0ac2f_descriptions, R.array.playlist_45f1a0ac2f_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782115_45f1a0ac2f_ResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782115_45f1a0ac2f_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782115_45f1a0ac2f_NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782115_45f1a0ac2f_TrackInfoFailedRunnable(this);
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
