/*
 * Holds the four strings for one track. AudioService passes url to its player, which treats a
 * value without "://" as an asset file name, and shows title in its notifications.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * A track of a playlist: what the player screens list and the playback service plays.
 */
public class AudioItem {
    public String title;
    public String description;
    /** Where the track's media is: an asset file name or a URL. */
    public String url;
    public String trackType;

    public AudioItem(String title, String description, String url, String trackType) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.trackType = trackType;
    }
}
