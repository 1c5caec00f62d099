/*
 * The operations a client bound to the audio cache service can call. They cover per-key item state
 * (value, status, flag), lookups of the cached file and its name, starting and cancelling
 * downloads, deleting items, and switching the cache to another file or merging one into it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.PendingIntent;

/**
 * The calls a client bound to AudioCacheService makes on it.
 */
public interface CacheApi {
    void setItemValueAndStatus(String key, int value, CacheItem.Status status);

    void setItemStatus(String key, CacheItem.Status status);

    void setItemValue(String key, int value);

    boolean hasItem(String key);

    void setItemFlag(String key, boolean flag);

    String getCachedFilePath(String key);

    boolean hasCachedFile(String key);

    boolean downloadFile(String key);

    boolean downloadFile(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String key);

    boolean deleteItem(String key);

    String getFileName(String key);

    String getCacheDirectory();

    CacheItem getItem(String key);

    void switchCacheTo(String newFilename);

    void mergeAndDeleteFile(String filename);
}
