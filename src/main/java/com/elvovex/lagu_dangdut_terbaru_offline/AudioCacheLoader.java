/*
 * Loads a saved cache map on a worker thread. onHandleIntent calls read, which parses the private
 * file through AtomicFile into a new map sized by AudioCacheService's default capacity. Only a map
 * that was read fully, with no stop in the meantime, is registered with AudioCacheService. Each
 * start ends in one local broadcast whose action suffix names the outcome and whose extras are
 * those of the start intent. AudioCacheUpdater reuses read for files that have no registered map.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private cache file of the given name into a new AudioCacheMap, registers it under
 * that name and broadcasts LOADED, or FILE_NOT_FOUND, CANCELLED or ERROR, with the filename and the
 * merge-and-delete flag it was started with.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Set by onDestroy on the main thread and read on the worker thread, so it is volatile.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        // Stays ERROR when read returns null, that is, when the file exists but cannot be parsed.
        String outcome = "ERROR";
        try {
            AudioCacheMap map = read(this, filename);
            // Checked after the read, so a service stopped during the read never registers its
            // map.
            if (cancelled) {
                outcome = "CANCELLED";
            } else if (map != null) {
                AudioCacheService.registerCacheMap(filename, map);
                outcome = "LOADED";
            }
        } catch (FileNotFoundException e) {
            outcome = "FILE_NOT_FOUND";
        }
        AudioCacheSaver.broadcast(this, "com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast." + outcome, intent);
    }

    /** The map kept in the file, or null when it cannot be read; FileNotFoundException when there is none. */
    static AudioCacheMap read(Context context, String filename) throws FileNotFoundException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        // The delete listener is null, so if the file holds more items than the capacity, items
        // evicted during the read still lose their downloaded files and no one is told.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(file.openRead()))) {
            map.read(in);
            return map;
        } catch (FileNotFoundException e) {
            // Rethrown so callers can tell a missing file from a broken one; this catch must come
            // before the IOException catch because FileNotFoundException is a subclass of it.
            throw e;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
