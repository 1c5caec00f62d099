/*
 * Saves a registered cache map on a worker thread. onHandleIntent looks the map up in
 * AudioCacheService by filename and passes it to write. write streams the map into an AtomicFile
 * and commits only when the whole map was written and no stop came in. The result goes out as a
 * local broadcast carrying only the filename. AudioCacheUpdater extends this class to reuse write,
 * broadcast and the foreground handling.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap registered under a cache filename to the app's private file of that
 * name, in the foreground as it is started, and broadcasts SAVED, CANCELLED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * The extra that names the private cache file; AudioCacheLoader uses the same key.
     */
    static final String EXTRA_FILENAME = "com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME";

    // Set when the service is stopped while it works; the file is then left as it was.
    volatile boolean cancelled;

    public AudioCacheSaver() {
        this(AudioCacheSaver.class.getSimpleName());
    }

    /**
     * Lets subclasses give their worker thread its own name.
     */
    AudioCacheSaver(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes to the foreground during each start command, before the intent is queued, not only
        // when the worker reaches it.
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        Intent result = new Intent().putExtra(EXTRA_FILENAME, filename);
        AudioCacheMap map = AudioCacheService.findCacheMap(filename);
        // A missing map reports ERROR, or CANCELLED if a stop came in.
        String outcome = map != null && write(filename, map) ? "SAVED" : cancelled ? "CANCELLED" : "ERROR";
        broadcast(this, "com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast." + outcome, result);
    }

    /** Writes the map whole or, on an error or when the service is cancelled, not at all. */
    final boolean write(String filename, AudioCacheMap map) {
        AtomicFile file = new AtomicFile(getFileStreamPath(filename));
        FileOutputStream stream = null;
        try {
            // startWrite writes to a new file; the previous version stays in place until
            // finishWrite commits.
            stream = file.startWrite();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream));
            map.write(out);
            // Flushed but not closed, because finishWrite and failWrite must get the stream still
            // open.
            out.flush();
            // The stop is checked only after the whole map is written, so a cancelled write is
            // discarded as a whole.
            if (!cancelled) {
                file.finishWrite(stream);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // failWrite discards the partial file and keeps the last committed one; stream is still
        // null when startWrite itself failed.
        if (stream != null)
            file.failWrite(stream);
        return false;
    }

    static void broadcast(Context context, String action, Intent extras) {
        // Every category on the intent must appear in a receiver's filter, so receivers must list
        // CATEGORY_DEFAULT. LocalBroadcastManager delivers only within this process.
        Intent intent = new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).putExtras(extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Started with startForegroundService, the service goes into the foreground at once.
    private void startForeground() {
        // All starts share one notification id, so repeated starts update a single notification.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setContentTitle(getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build());
    }
}
