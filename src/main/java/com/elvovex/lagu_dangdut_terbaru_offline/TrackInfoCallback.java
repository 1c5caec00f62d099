/*
 * Single-method, so a lambda can serve; TrackInfoReader calls it from onPostExecute.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Receives, on the main thread, the tags of a track: null when its media has none.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
