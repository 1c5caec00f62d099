/*
 * Keeps a map of cached audio items keyed by source URI and drives the services that fill it:
 * FileDownloader fetches files, AudioCacheSaver and AudioCacheLoader write and read whole maps
 * under a cache filename, and AudioCacheUpdater records downloads that finished for a cache file
 * other than the current one. Results from those services arrive as local broadcasts, are matched
 * against the current map and currentFilename, and are re-sent as AudioCache broadcasts for the
 * rest of the app. The static cacheMaps registry is how maps are handed between this service and
 * the others by filename. The pendingDownloads set and the activeDownloads counter decide when the
 * foreground notification ends and when a save is triggered. onCreate must run before any
 * broadcast helper, because it sets broadcastManager and registers the four receivers.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Item calls such as setItemStatus, hasItem and getItem go to whichever map is current; each
 * returns a neutral value (false, "", CacheItem.empty()) or does nothing once cacheMap is null
 * after onDestroy.
 */
public class AudioCacheService extends Service implements CacheApi {
    /**
     * Capacity passed to every AudioCacheMap created here and returned by getDefaultCapacity.
     */
    private static final int defaultCapacity = 1024;
    /**
     * Raised by one in startForegroundNotification for each download that downloadFile starts,
     * lowered when a download counted as ours ends; when it reaches zero, or would go below it, it
     * is reset to zero, unsaved changes are saved and the foreground notification is removed.
     */
    private int activeDownloads;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the cache file whose save is in flight, "" when none; startSaver refuses a second
     * save for the same name and the saver receiver ignores results for any other name.
     */
    private String savingFilename;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the cache file a plain load is running for, "" when none; guards startLoader against
     * repeats and filters loader results the same way savingFilename filters saver results.
     */
    private String loadingFilename;
    private AudioCacheUpdaterReceiver updaterReceiver;
    // Source URIs of the downloads started by this service that have not finished yet
    private Set<String> pendingDownloads;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Together with lastSaveTime decides hasUnsavedChanges; set by every status change and by
     * every completed load or merge.
     */
    private long lastChangeTime;
    /**
     * Set when the saver reports SAVED for savingFilename, not when the save starts.
     */
    private long lastSaveTime;
    /**
     * Cache filename the current map belongs to; "" until selectCache runs. Download and cancel
     * requests carry it as AUDIO_CACHE_FILENAME so their results can be recognised as belonging to
     * this map.
     */
    private String currentFilename = "";
    /**
     * When non-empty, the saver receiver starts a loader for this name after the running save ends
     * in any way, then clears it; startLoader and the loader receiver also clear it once that name
     * is loaded.
     */
    private String queuedFilename = "";
    /**
     * Static, so it outlives a service instance; created lazily as a ConcurrentHashMap keyed by
     * cache filename.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Map that every item operation and every matched broadcast acts on; replaced by selectCache
     * and by a merge-and-delete load, and null after onDestroy.
     */
    private AudioCacheMap cacheMap;
    /**
     * When non-null, receives each status change after the STATUS_CHANGE broadcast has been sent.
     */
    private StatusListener externalListener;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Assigned in onCreate; every broadcast helper and receiver registration uses it, so none of
     * them may run earlier.
     */
    LocalBroadcastManager broadcastManager;

    // Deletion listener
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleted(String fromUri, String path, boolean success) {
            if (success) {
                broadcastDeleted(fromUri, path);
                return;
            }
            broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
        }
    };

    // Status change listener
    private StatusListener broadcastingListener = new StatusListener() {
        @Override
        public final void onStatusChanged(String fromUri, CacheItem.Status status) {
            // Mark the time of the last change
            AudioCacheService.this.lastChangeTime = System.currentTimeMillis();
            AudioCacheService.this.broadcastStatusChange(fromUri, status);
            if (externalListener != null)
                externalListener.onStatusChanged(fromUri, status);
        }
    };

    /**
     * Field initializers run before this body, so deleteListener already exists when the first map
     * receives it; the status listener is attached later in onCreate.
     */
    public AudioCacheService() {
        super();
        cacheMap = new AudioCacheMap(defaultCapacity, deleteListener);
        externalListener = null;
    }

    /**
     * Sent by downloadFile when the requested item already has a file on disk and no download is
     * started.
     */
    private void broadcastAlreadyInCache(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The first argument is the source URI that changed, sent under FILE; the status travels as
     * the enum constant's name.
     */
    private void broadcastStatusChange(String filename, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.STATUS", status.name());
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILE", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE and no ERROR_MESSAGE, used when no specific message is
     * available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Error tied to one item; the message is sent as given.
     */
    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILE", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * LOADED and CANCELLED both carry the cache filename under FILENAME rather than a source URI.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a cached file for fromUri has been removed from disk.
     */
    final void broadcastDeleted(String fromUri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles FileDownloader results. An event concerns this service when its AUDIO_CACHE_FILENAME
     * equals currentFilename or its source URI is already an item of the current map; other events
     * are dropped, except that a DOWNLOADED for another cache file is passed to the updater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            boolean isCurrentCacheFile;
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUDIO_CACHE_FILENAME");
            // A missing filename extra counts as not current.
            if (filename != null && filename.equals(currentFilename))
                isCurrentCacheFile = true;
            else
                isCurrentCacheFile = false;
            // This branch has no return, so control falls to the later checks, which all fail
            // because each tests a different action.
            if ("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI");
                if (fromUri != null
                        && fromUri.length() > 0
                        && (isCurrentCacheFile
                        || AudioCacheService.this.cacheMap.containsItem(fromUri))) {
                    String toPath = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH");
                    cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    // Marks the URI as pending even if this instance did not start it, but does
                    // not raise activeDownloads; the zero clamp on the end paths absorbs the extra
                    // decrement this can cause.
                    addPendingDownload(fromUri);
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrentCacheFile
                            || AudioCacheService.this.cacheMap.containsItem(fromUri)) {
                        String path = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH");
                        // The item is flagged as having a file before its status moves to
                        // DOWNLOADED.
                        cacheMap.setFlag(fromUri, true);
                        cacheMap.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        // Fires the caller-supplied autoplay PendingIntent; a cancelled intent is
                        // silently ignored.
                        if (intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY", false)) {
                            PendingIntent pi = intent.getParcelableExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY_INTENT");
                            if (pi != null) {
                                try {
                                    pi.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Read before the URI is removed from pendingDownloads, since afterwards
                        // isPendingDownload would always be false for it.
                        boolean active = isCurrentCacheFile || isPendingDownload(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            // The set goes back to null when emptied, so null and empty mean the
                            // same thing to isPendingDownload.
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, path);
                        // Only a download counted as ours lowers the counter; the last one to end
                        // saves and drops the foreground state.
                        if (active) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // Runs whether or not the URI was in the current map; a download started for
                    // another cache file is recorded in that file by the updater, and
                    // startCacheUpdater does nothing when filename is null or empty.
                    if (!isCurrentCacheFile) {
                        String path = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH");
                        startCacheUpdater(filename, fromUri, path, intent);
                    }
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI");
                if (fromUri != null
                        && fromUri.length() > 0
                        && (isCurrentCacheFile
                        || AudioCacheService.this.cacheMap.containsItem(fromUri))) {
                    // Both byte counts default to 0 and are cast to int for the progress bar, so
                    // sizes above 2,147,483,647 bytes do not fit.
                    long progress = intent.getLongExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.PROGRESS_BYTES", 0L);
                    long max = intent.getLongExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TOTAL_BYTES", 0L);
                    String toPath = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH");
                    // For example a TO_PATH of "/cache/audio/song.mp3" shows "song.mp3" as the
                    // notification text.
                    String name = toPath != null ? getFileNameFromPath(toPath) : "";
                    Notification notification = getNotificationBuilder().setContentText(name)
                            .setProgress((int) max, (int) progress, false).build();
                    // Uses the same id as the foreground notification, so each update replaces the
                    // one shown by startForeground.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            // A cancelled download is always marked CANCELLED in the map, but only a counted one
            // (current file or pending) lowers activeDownloads.
            if ("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI");
                if (fromUri != null
                        && fromUri.length() > 0
                        && (isCurrentCacheFile
                        || AudioCacheService.this.cacheMap.containsItem(fromUri))) {
                    cacheMap.setStatus(fromUri, CacheItem.Status.CANCELLED);
                    if (isCurrentCacheFile
                            || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                return;
            }
            // A non-empty downloader message is forwarded with the source URI as FILE; otherwise
            // the generic error is sent.
            if ("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI");
                if (fromUri != null
                        && fromUri.length() > 0
                        && (isCurrentCacheFile
                        || AudioCacheService.this.cacheMap.containsItem(fromUri))) {
                    cacheMap.setStatus(fromUri, CacheItem.Status.ERROR);
                    String msg = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.ERROR_MESSAGE");
                    if (msg != null && msg.length() > 0) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.ERROR");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.ERROR_MESSAGE", msg);
                        broadcast.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILE", fromUri);
                        broadcastManager.sendBroadcast(broadcast);
                    } else
                        broadcastError();
                    if (isCurrentCacheFile
                            || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-sent once FileDownloader reports that a transfer for a known item has begun.
     */
    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", fromUri);
        intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    // Hands a download that finished for another cache file over to the updater of that file
    private void startCacheUpdater(String cacheFilename, String key, String path, Intent source) {
        // All three values must be non-empty, otherwise nothing starts.
        if (cacheFilename != null && !cacheFilename.isEmpty() && key != null && !key.isEmpty()
                && path != null && !path.isEmpty()) {
            Intent intent = new Intent("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null, getApplicationContext(), AudioCacheUpdater.class);
            // The original download extras go in first, so the three extras put afterwards win
            // over any of the same name.
            if (source != null)
                intent.putExtras(source.getExtras());
            intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUDIO_CACHE_FILENAME", cacheFilename);
            intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.KEY", key);
            intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.PATH", path);
            ContextCompat.startForegroundService(this, intent);
        }
    }

    // Returns the part of the path after the last '/' or, if there is none, after the last '\'
    private static String getFileNameFromPath(String path) {
        if (path == null)
            return "";
        int index = path.lastIndexOf('/');
        if (index < 0)
            index = path.lastIndexOf('\\');
        if (index >= 0)
            path = path.substring(index + 1);
        return path;
    }

    /**
     * Handles AudioCacheSaver results for savingFilename only; every outcome clears savingFilename
     * so another save of that name may start, and then starts any queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Stamped at completion, so hasUnsavedChanges turns false until the next
                    // status change.
                    lastSaveTime = System.currentTimeMillis();
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcast);
                    savingFilename = "";
                    // The queued load starts only after the save has ended, so a file is not read
                    // while it is still being written.
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results in two modes chosen by MERGE_AND_DELETE: a plain load that
     * makes a file the current cache, or a merge that folds another cache file into the current
     * one and removes that file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.MERGE_AND_DELETE", false);
                    // Example: with currentFilename "a" and a loaded file "b", the current map is
                    // merged into b's map, that map becomes current and is registered as "a", and
                    // file "b" is deleted, marked not found and dropped from the registry.
                    if (mergeAndDelete) {
                        boolean success = false;
                        if (filename.length() > 0
                                && !filename.equals(currentFilename)) {
                            // If no map is registered under the loaded name, nothing changes and
                            // no LOADED broadcast is sent.
                            AudioCacheMap next = findCacheMap(filename);
                            if (next != null) {
                                next.deleteListener = deleteListener;
                                next.statusListener = broadcastingListener;
                                // Merge the currently active map into the loaded one
                                if (next != cacheMap && cacheMap != null)
                                    next.mergeFrom(cacheMap);
                                cacheMap = next;
                                // Registering under currentFilename makes the merged map the one
                                // later saves of the current cache write out.
                                registerCacheMap(currentFilename, cacheMap);
                                File file = getFileStreamPath(filename);
                                String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    // The deletion runs in a DeleteFileTask; its result is not
                                    // checked.
                                    new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                                        @Override
                                        public final void onResult(boolean result) {
                                            // The result is ignored
                                        }
                                    }).execute(new String[]{path});
                                }
                                // Recording the name stops mergeAndDeleteFile from asking for this
                                // file again.
                                markFileNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0 && cacheMaps != null)
                                    cacheMaps.remove(filename);
                                success = true;
                            }
                        }
                        if (success) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                        return;
                    } else {
                        // A plain load only matters if the user has not switched away meanwhile;
                        // selectCache with mergeCurrent folds changes made to the in-memory map
                        // during the load into the loaded map.
                        if (filename.equals(currentFilename)) {
                            selectCache(filename, true);
                            if (filename.equals(queuedFilename))
                                queuedFilename = "";
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            loadingFilename = "";
                        }
                    }
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                if (filename != null
                        && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
                return;
            }
            // In merge mode a missing file is only remembered, so later merge requests skip it; no
            // error is broadcast.
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markFileNotFound(AudioCacheService.this, filename);
                } else if (filename != null
                        && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
                return;
            }
            // Loader errors in merge mode are dropped without a broadcast.
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete
                        && filename != null
                        && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results, keyed by source URI under KEY; a result for a pending
     * download also lowers the counter that controls the foreground state.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            String key = null;
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                key = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY", false);
                    // Autoplay is fired here for downloads that were recorded through the updater
                    // rather than in the current map.
                    if (autoplay) {
                        PendingIntent pi = intent.getParcelableExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY_INTENT");
                        if (pi != null) {
                            try {
                                pi.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // A pending key is removed, reported and counted down; a non-pending key is
                    // still reported as DOWNLOADED but leaves the counter alone.
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        AudioCacheService.this.broadcastDownloaded(key, path);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                        return;
                    }
                    AudioCacheService.this.broadcastDownloaded(key, path);
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                key = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
                return;
            }
            if ("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                key = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /*** filename is generally the Uri of the streaming content ***/
    private void addPendingDownload(String filename) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<String>();
        pendingDownloads.add(filename);
    }

    static int getDefaultCapacity() {
        return defaultCapacity;
    }

    /**
     * Every call adds one active download; the matching decrements are in the receivers, which end
     * the foreground state when the count reaches zero.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Built once and reused, so progress updates change this same builder; the "audio_cache"
     * channel it names is created in onCreate on Android O and later.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * A null map removes the entry; a null or empty filename is ignored.
     */
    public static void registerCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null)
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            if (cacheMaps != null) {
                if (cacheMap != null)
                    cacheMaps.put(filename, cacheMap);
                else
                    cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any map has been registered, or for an unknown
     * name.
     */
    public static AudioCacheMap findCacheMap(String filename) {
        if (filename != null && filename.length() > 0
                && cacheMaps != null)
            return cacheMaps.get(filename);
        else
            return null;
    }

    /**
     * Writes "notfound_" plus the filename as true into the "AudioCacheService" preferences, the
     * flag mergeAndDeleteFile reads; apply() stores it asynchronously.
     */
    private static void markFileNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            // Configure the notification channel.
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The constructor normally supplies a map already; it is replaced only when missing or the
        // shared EMPTY map.
        if (cacheMap == null
                || cacheMap == AudioCacheMap.EMPTY)
            cacheMap = new AudioCacheMap(defaultCapacity, deleteListener);
        cacheMap.statusListener = broadcastingListener;
        IntentFilter filter;
        // Each receiver is created and registered at most once per instance, and onDestroy
        // unregisters each one.
        if (downloaderReceiver == null) {
            filter = new IntentFilter("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            filter = new IntentFilter("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Start with no save or load in flight.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            filter = new IntentFilter("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            filter = new IntentFilter("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.appmaker.lagu_dangdut_terbaru_offline.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * SAVE_CACHE and LOAD_CACHE fall back to currentFilename when no name is given; with
     * ONLY_IF_CHANGED set, a save happens only if a change came after the last completed save.
     * START_NOT_STICKY means the system does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.START")) {
            // Nothing to do besides starting the service
        } else if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;
            boolean onlyIfChanged = intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.ONLY_IF_CHANGED", false);
            if (onlyIfChanged) {
                if (hasUnsavedChanges()) {
                    saveCache(filename);
                }
            } else {
                saveCache(filename);
            }
        } else if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0)
                filename = currentFilename;
            startLoader(filename);
        } else if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.SET_ITEM")) {
            // Nothing to do
        } else if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.DOWNLOAD")) {
            downloadFile(intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI"),
                    intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY_INTENT"));
        } else if (action.equals("com.appmaker.lagu_dangdut_terbaru_offline.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI"));
        }
        return START_NOT_STICKY;
    }

    /**
     * Each bind gets a new LocalBinder wrapping this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioCacheService>(this);
    }

    /**
     * Returning true asks the system to call onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Does nothing while currentFilename is empty, because startSaver rejects an empty name.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFilename, cacheMap);
        }
    }

    /**
     * Example: a change at 5000 ms and a save completed at 4000 ms gives true; once a save
     * completes at 6000 ms it is false.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    final boolean isPendingDownload(String filename) {
        if (pendingDownloads == null
                || filename == null)
            return false;
        return pendingDownloads.contains(filename);
    }

    private void saveCache(String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * The map is registered under the filename before the saver starts, so the registry holds it
     * for the duration of the save.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename != null
                && filename.length() > 0
                && cacheMap != null
                && !filename.equals(savingFilename)    // Ignore a request that is already in progress
        ) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCacheMap(filename, cacheMap);
            intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Loader requests use plain startService, unlike saver and updater requests, which start as
     * foreground services.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0
                && !filename.equals(loadingFilename)    // Ignore a request that is already in progress
        ) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(queuedFilename))
                queuedFilename = "";
        }
    }

    /**
     * Same name: nothing. No current name: the target is selected with the current map merged into
     * it. Otherwise the current map is registered and saved under its old name first, then the
     * target is selected without merging. A null newFilename is not accepted.
     */
    public final void switchCacheTo(String newFilename) {
        if (newFilename.length() > 0) {
            if (cacheMap != null) {
                if (newFilename.equals(currentFilename)) {
                    return;
                } else if (currentFilename == null || currentFilename.length() <= 0) {
                    selectCache(newFilename, true);
                    return;
                } else {
                    // Save current cache
                    registerCacheMap(currentFilename, cacheMap);
                    saveCache(currentFilename);
                }
            }
            selectCache(newFilename, false);
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;
        super.onDestroy();
    }

    /**
     * These setters pass straight to the current map and do nothing after onDestroy.
     */
    public final void setItemValueAndStatus(String key, int value, CacheItem.Status status) {
        if (cacheMap != null)
            cacheMap.setValueAndStatus(key, value, status);
    }

    public final void setItemStatus(String key, CacheItem.Status status) {
        if (cacheMap != null)
            cacheMap.setStatus(key, status);
    }

    public final void setItemValue(String key, int value) {
        if (cacheMap != null)
            cacheMap.setValue(key, value);
    }

    public final boolean hasItem(String key) {
        return (cacheMap != null) ? cacheMap.containsItem(key) : false;
    }

    public final void setItemFlag(String key, boolean flag) {
        if (cacheMap != null)
            cacheMap.setFlag(key, flag);
    }

    /**
     * Returns "" rather than null when there is no current map.
     */
    public final String getCachedFilePath(String key) {
        return cacheMap != null ? cacheMap.getPath(key) : "";
    }

    public final boolean hasCachedFile(String key) {
        return (cacheMap != null) ? cacheMap.hasFile(key) : false;
    }

    /**
     * No overwrite, no autoplay and no autoplay intent.
     */
    public final boolean downloadFile(String key) {
        return downloadFile(key, false, false, null);
    }

    /**
     * Only a QUEUED or DOWNLOADING item is sent a CANCEL; the map changes to CANCELLED when
     * FileDownloader's CANCELLED broadcast comes back.
     */
    public final void cancelDownload(String key) {
        if (cacheMap != null
                && key != null
                && key.length() > 0
        ) {
            CacheItem.Status status = cacheMap.getStatus(key);
            if (status == CacheItem.Status.QUEUED
                    || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", key);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    // Reuses an existing cached file unless overwrite is set, otherwise queues a download when online
    public final boolean downloadFile(String key, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A download already pending for this key counts as success without starting another.
        if (isPendingDownload(key)) {
            return true;
        }
        if (cacheMap != null
                && key != null
                && key.length() > 0
        ) {
            // Returns false when offline, when there is no map, or when the key is null or empty.
            // An entry flagged with a file whose file has vanished falls through to a new
            // download.
            if (!overwrite && cacheMap.hasFile(key)) {
                String path = cacheMap.getPath(key);
                if (new File(path).exists()) {
                    cacheMap.setStatus(key, CacheItem.Status.READY);
                    broadcastAlreadyInCache(key, path);
                    return true;
                }
            }
            if (NetworkUtils.isConnected()) {
                cacheMap.setStatus(key, CacheItem.Status.QUEUED);
                // Makes sure the cache directory exists before a path inside it is handed to the
                // downloader.
                new File(cacheMap.getDirectory()).mkdirs();
                String path = cacheMap.generatePath(key);
                cacheMap.setPath(key, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI", key);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH", cacheMap.getPath(key));
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.AUTOPLAY_INTENT", autoplayIntent);
                // The downloader always gets OVERWRITE false; the overwrite argument only decides
                // whether an existing file is reused above.
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.OVERWRITE", false);
                // An HTML response is listed as unacceptable for an audio download.
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.UNACCEPTABLE_MIME_TYPES",
                        unacceptable);
                // activeDownloads grows only for a download that is started here, which lowers it
                // when it ends.
                startForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());
                startService(intent);
                // The key is marked pending only after the downloader has been asked to start.
                addPendingDownload(key);
                return true;
            }
        }
        return false;
    }

    public final boolean deleteItem(final String key) {
        // Returns true once a deletion is started or the entry is reset, false when any condition
        // fails.
        if (cacheMap != null && key != null && key.length() > 0 && cacheMap.hasFile(key)) {
            final String path = cacheMap.getPath(key);
            if (path != null && path.length() > 0) {
                // When the file is already gone, the entry is reset at once and no DELETED
                // broadcast is sent.
                if (new File(path).exists()) {
                    new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                        @Override
                        public final void onResult(boolean result) {
                            // The service may have been destroyed meanwhile.
                            if (cacheMap == null)
                                return;
                            if (result) {
                                cacheMap.setFlag(key, false);
                                cacheMap.setStatus(key, CacheItem.Status.READY);
                                broadcastDeleted(key, path);
                                return;
                            }
                            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(new String[]{path});
                } else {
                    cacheMap.setFlag(key, false);
                    cacheMap.setStatus(key, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * getFileName, getCacheDirectory and getItem fall back to "" or CacheItem.empty() once the map
     * is gone.
     */
    public final String getFileName(String key) {
        return cacheMap != null ? cacheMap.getFileName(key) : "";
    }

    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    public final CacheItem getItem(String key) {
        return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
    }

    /**
     * Skips the current cache file and any name already marked not found; the merge itself happens
     * when the loader receiver gets LOADED with MERGE_AND_DELETE set. An empty name does nothing.
     */
    public final void mergeAndDeleteFile(String filename) {
        if (filename.length() > 0) {
            // Ignore stale filenames that have already been deemed non-existent
            boolean fileNotFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null)
                    fileNotFound = prefs.getBoolean("notfound_" + filename, false);
            }
            if (!fileNotFound && !filename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.FILENAME", filename);
                intent.putExtra("com.appmaker.lagu_dangdut_terbaru_offline.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    // Makes the named cache the current one: an unknown name gets a fresh map that is then loaded,
    // a registered map is reused and, if mergeCurrent is set, the current map is merged into it.
    private void selectCache(String filename, boolean mergeCurrent) {
        AudioCacheMap next = findCacheMap(filename);
        if (next == null) {
            // The fresh map is registered and becomes current while the load runs; when LOADED
            // comes back for this name, the loader receiver calls selectCache again with
            // mergeCurrent set, folding this map into whatever is then registered under the name.
            cacheMap = new AudioCacheMap(defaultCapacity, deleteListener);
            cacheMap.statusListener = broadcastingListener;
            registerCacheMap(filename, cacheMap);
            startLoader(filename);
        } else {
            next.deleteListener = deleteListener;
            next.statusListener = broadcastingListener;
            // Skipping the merge when both are the same object keeps a map from being merged into
            // itself.
            if (mergeCurrent
                    && cacheMap != null
                    && next != cacheMap)
                next.mergeFrom(cacheMap);
            cacheMap = next;
        }
        // Set for both branches, so download requests made from now on carry the new cache
        // filename.
        currentFilename = filename;
    }

    /**
     * Defers to the base class without freeing anything.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Downloads keep running after the task is removed; only the base class is called.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
