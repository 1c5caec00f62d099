/*
 * Keeps per-URL download records in an access-ordered LinkedHashMap whose removeEldestEntry hook
 * enforces the capacity. Setters create a record on first use through item. Getters hand back a
 * throwaway empty item for unknown keys, so reading never adds entries. All access to items is
 * synchronized on the map, and the status listener is called only after that lock is released.
 * write and read share one binary layout.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache items by source URL, at most capacity of them: adding one more drops the least recently
 * used item and deletes its file. The listeners are told of deleted files and of each status set.
 */
public class AudioCacheMap {
    public interface DeleteListener {
        void onDeleted(String fromUri, String path, boolean success);
    }

    /**
     * With capacity 0, every item is evicted by the same put that adds it, so setters keep nothing
     * and getters always return empty items.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public DeleteListener deleteListener;
    public StatusListener statusListener;
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The true flag gives access order: each get or put moves an entry to the end, so eldest
        // is the least recently used. Example with capacity 2: put A, put B, get A, put C drops B.
        items = new LinkedHashMap<String, CacheItem>(16, .75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after every insertion, and one put adds at most one entry, so a single
                // eviction keeps size at or below capacity.
                if (size() <= capacity)
                    return false;
                CacheItem item = eldest.getValue();
                // Only a finished download with a path owns a file to delete; other items are just
                // dropped.
                if (item.downloaded && item.path.length() > 0) {
                    boolean success = new File(item.path).delete();
                    DeleteListener listener = AudioCacheMap.this.deleteListener;
                    if (listener != null)
                        listener.onDeleted(eldest.getKey(), item.path, success);
                }
                return true;
            }
        };
    }

    /**
     * Callers must hold the lock. A lookup counts as a use and moves the item to the recent end,
     * and an insertion may evict the eldest item.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null)
            items.put(key, item = CacheItem.empty());
        return item;
    }

    public synchronized boolean containsItem(String key) {
        return items.containsKey(key);
    }

    /**
     * An absent key gives a new empty item that is not stored, so changes made to it are lost.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    public String getPath(String key) {
        return getItem(key).path;
    }

    public boolean hasFile(String key) {
        CacheItem item = getItem(key);
        return item.downloaded && item.path.length() > 0;
    }

    public synchronized void setValue(String key, int value) {
        item(key).value = value;
    }

    public synchronized void setFlag(String key, boolean flag) {
        item(key).downloaded = flag;
    }

    public synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    public void setStatus(String key, CacheItem.Status status) {
        synchronized (this) {
            item(key).status = status;
        }
        if (statusListener != null)
            statusListener.onStatusChanged(key, status);
    }

    /**
     * Takes the lock twice, separately, so another thread may see the new value before the new
     * status.
     */
    public void setValueAndStatus(String key, int value, CacheItem.Status status) {
        setValue(key, value);
        setStatus(key, status);
    }

    public String getDirectory() {
        return new File(AppContext.get().getFilesDir(), "audio_cache").getAbsolutePath();
    }

    public String getFileName(String key) {
        return URLUtil.guessFileName(key, null, null);
    }

    // The hash keeps apart the files of URLs that end in the same name.
    public String generatePath(String key) {
        // Example: a key whose hashCode is 255, if guessFileName yields song.mp3, gives
        // ff_song.mp3 under getDirectory(); a negative hash gives eight hex digits.
        return new File(getDirectory(), Integer.toHexString(key.hashCode()) + "_" + getFileName(key)).getAbsolutePath();
    }

    // Takes over the other map's items, replacing this map's items under the same URLs.
    public void mergeFrom(AudioCacheMap other) {
        // The other map is copied under its own lock, which is released before this map's lock is
        // taken. The two locks are never held together, so two maps merging into each other cannot
        // deadlock.
        Map<String, CacheItem> copy;
        synchronized (other) {
            copy = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Fields are copied into this map's own item, so the two maps never share
                // CacheItem objects; each item call may evict this map's least recently used
                // entry.
                CacheItem from = entry.getValue(), item = item(entry.getKey());
                item.value = from.value;
                item.downloaded = from.downloaded;
                item.status = from.status;
                item.path = from.path;
            }
        }
    }

    /**
     * Layout: the item count, then for each item the URL, value, downloaded flag, status name and
     * path. Entries go out least recently used first, and writeUTF requires a non-null path.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.value);
            out.writeBoolean(item.downloaded);
            out.writeUTF(item.status.name());
            out.writeUTF(item.path);
        }
    }

    /**
     * Merges into the existing items without clearing them. Each item call marks a use, so entries
     * end up in file order, which restores the recency order that write saved. A count of zero or
     * less reads nothing.
     */
    synchronized void read(DataInputStream in) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = item(in.readUTF());
            item.value = in.readInt();
            item.downloaded = in.readBoolean();
            item.status = CacheItem.Status.valueOf(in.readUTF());
            item.path = in.readUTF();
        }
    }
}
