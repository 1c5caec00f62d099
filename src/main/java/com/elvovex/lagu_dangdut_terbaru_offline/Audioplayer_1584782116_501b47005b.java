package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_501b47005b_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_501b47005b extends BasePlayerActivity {

    String onlineTrackTitle;
    String onlineTrackArtist;
    String onlineTrackAlbum;
    String onlineTrackGenre;
    String onlineTrackDescription;
    String onlineTrackUrl;
    boolean onlineTrackInfoReady;
    String lastErrorMessage;

    static void access$3300(Audioplayer_1584782116_501b47005b a, AudioItem item, MediaResult result) {
        a.playResolved(result, a.lastErrorMessage);
    }

    static void access$5300(Audioplayer_1584782116_501b47005b a) {
        a.stopTrackInfoLookup();
    }

    static void access$5500(Audioplayer_1584782116_501b47005b a) {
        a.renewTrackInfoDialog();
    }

    static void access$5100(Audioplayer_1584782116_501b47005b a) {
        a.setTrackInfoText(a.onlineTrackTitle, a.onlineTrackArtist, a.onlineTrackAlbum, a.onlineTrackGenre,
                a.onlineTrackDescription, a.onlineTrackUrl);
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
