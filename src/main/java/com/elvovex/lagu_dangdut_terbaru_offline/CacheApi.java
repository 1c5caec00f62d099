package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.PendingIntent;

/**
 * The calls a client bound to AudioCacheService makes on it.
 */
public interface CacheApi {
    void setItemValueAndStatus(String filename, int value, CacheItem.Status status);

    void setItemStatus(String filename, CacheItem.Status status);

    void setItemValue(String key, int value);

    boolean hasItem(String key);

    void setItemFlag(String key, boolean flag);

    String getCachedFilePath(String filename);

    boolean hasCachedFile(String key);

    boolean downloadFile(String filename);

    boolean downloadFile(String filename, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String filename);

    boolean deleteItem(String key);

    String getFileName(String key);

    String getCacheDirectory();

    CacheItem getItem(String key);

    void switchCacheTo(String newFilename);

    void mergeAndDeleteFile(String filename);
}
