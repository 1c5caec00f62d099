/*
 * A single-method callback, so a lambda can implement it; it receives the item's key and its new
 * status.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Told of each status an AudioCacheMap sets on an item.
 */
public interface StatusListener {
    void onStatusChanged(String fromUri, CacheItem.Status status);
}
