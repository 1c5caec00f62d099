/*
 * Binds the shared player screen to its playlist manager and the playlist_aaa4e19806 arrays, and
 * its four outcome objects are the aaa4e19806 Item and TrackInfoFailed classes built for this
 * screen. updateTrackInfo turns the six string fields into dialog 2's text, one non-empty field
 * per line. trackInfoPending gates the building of dialog 2 until dismissing the dialog clears it,
 * and onMediaLoaded plays a result's url or toasts errorMessage.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

/**
 * The player screen of {@link Audioplayer_1584782116_aaa4e19806_PlaylistManager}'s playlist.
 */
public class Audioplayer_1584782116_aaa4e19806 extends BasePlayerActivity {

    String trackUrl;
    String tagTitle;
    String trackArtist;
    String trackAlbum;
    String trackComment;
    String trackTitle;
    /**
     * onCreateDialog builds dialog 2 only while this holds.
     */
    boolean trackInfoPending;
    /**
     * Passed to playResolved as the kept message for results that have no url.
     */
    String errorMessage;

    void onMediaLoaded(AudioItem item, MediaResult result) {
        playResolved(result, errorMessage);
    }

    void updateTrackInfo() {
        // Lines appear in argument order: trackTitle, tagTitle, trackArtist, trackAlbum,
        // trackComment, trackUrl. For example, with only trackTitle and trackUrl set, dialog 2
        // shows just those two lines.
        setTrackInfoText(trackTitle, tagTitle, trackArtist, trackAlbum, trackComment, trackUrl);
    }

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1584782116_aaa4e19806_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected Playlist getManagerPlaylist() {
        return Audioplayer_1584782116_aaa4e19806_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setManagerPlaylist(Playlist playlist) {
        Audioplayer_1584782116_aaa4e19806_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected int[] getPlaylistArrays() {
        // The order is fixed as files, titles, descriptions, track types.
        return new int[] {R.array.playlist_aaa4e19806_files, R.array.playlist_aaa4e19806_titles,
                R.array.playlist_aaa4e19806_descriptions, R.array.playlist_aaa4e19806_track_types};
    }

    @Override
    protected MediaLoader.ResultListener createResultListener(AudioItem item) {
        return new Audioplayer_1584782116_aaa4e19806ItemResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1584782116_aaa4e19806ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1584782116_aaa4e19806ItemDefaultRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoFailedRunnable() {
        return new Audioplayer_1584782116_aaa4e19806TrackInfoFailedRunnable(this);
    }

    @Override
    protected boolean isTrackInfoWanted() {
        return trackInfoPending;
    }

    @Override
    protected void clearTrackInfoWanted() {
        trackInfoPending = false;
    }
}
