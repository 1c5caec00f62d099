package com.elvovex.lagu_dangdut_terbaru_offline;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of one player screen, kept by that screen's playlist manager.
 */
public class Playlist {
    public String id;
    public String title;
    public String description;
    public String author;
    public String category;
    public String image;
    public final List<AudioItem> tracks = new ArrayList<>();
}
