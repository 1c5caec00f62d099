/*
 * A plain mutable holder, filled by TrackInfoReader with raw tag strings from
 * MediaMetadataRetriever.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * The tags read from a track's media; a tag the media lacks is null.
 */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    public String year;
    public String genre;
}
