/*
 * Applies one finished download to a saved cache map. The map comes from AudioCacheService when
 * one is registered, otherwise from the file, otherwise it starts empty when there is no file. The
 * item under KEY then gets PATH, the downloaded flag and DOWNLOADED status. The map is written
 * back through the inherited write, and the broadcast carries the whole start intent.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Intent;

import java.io.FileNotFoundException;

/**
 * SET_DOWNLOADED: records a download that finished for a cache file other than the current one in
 * that file, then broadcasts SAVED, CANCELLED or ERROR with the start intent's extras (KEY, PATH,
 * AUTOPLAY, AUTOPLAY_INTENT). Runs in the foreground, as it is started.
 */
public class AudioCacheUpdater extends AudioCacheSaver {
    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions are ignored, and no broadcast is sent.
        if (!"com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;
        String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.KEY");
        String path = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.PATH");
        // The map registered for the file is brought up to date too; without one the file is read.
        AudioCacheMap map = AudioCacheService.findCacheMap(filename);
        String outcome = "ERROR";
        if (map == null) {
            try {
                map = AudioCacheLoader.read(this, filename);
            } catch (FileNotFoundException e) {
                map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
            }
        }
        // map is null only when the file exists but cannot be read; then nothing is written and
        // ERROR is sent.
        if (map != null) {
            // Path and flag are set before the status, so a status listener on a registered map
            // sees the file already recorded.
            map.setPath(key, path);
            map.setFlag(key, true);
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            if (write(filename, map))
                outcome = "SAVED";
        }
        // CANCELLED overrides both SAVED and ERROR if a stop has been seen by this point.
        if (cancelled)
            outcome = "CANCELLED";
        broadcast(this, "com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast." + outcome, intent);
    }
}
