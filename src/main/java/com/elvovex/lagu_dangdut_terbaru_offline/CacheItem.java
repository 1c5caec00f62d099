/*
 * A mutable record with public fields. A new one is READY with an empty path, value 0 and
 * downloaded false; empty() just returns such a fresh instance.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * One entry of an AudioCacheMap: a client's value, the flag that the file is downloaded, the
 * download status and the path of the cached file.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public int value;
    public boolean downloaded;
    public Status status = Status.READY;
    public String path = "";

    public static CacheItem empty() {
        return new CacheItem();
    }
}
