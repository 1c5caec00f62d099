/*
 * Immutable holder for one resolved url, with null meaning the media could not be resolved.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * What {@link MediaLoader} resolved for a track: where its media is, or null when it could not be
 * resolved.
 */
public class MediaResult {
    public final String url;

    public MediaResult(String url) {
        this.url = url;
    }
}
