/*
 * Runs queued file downloads on the IntentService worker thread and reports each stage through
 * local broadcasts. onHandleIntent reads the source URI, target path and options from the intent
 * extras. downloadFile then resolves the target file, holds a Wi-Fi lock and hands the transfer to
 * UrlDownloader with a ProgressListener, and the outcome is broadcast as downloaded, cancelled or
 * error. Cancel requests arrive on the main thread in onStartCommand and set shared cancelled
 * flags, which the listener returns to the downloader on its next progress callback. Each
 * broadcast carries the starting intent's extras plus its own keys.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Broadcast actions sent through broadcastManager, each with CATEGORY_DEFAULT added.
     */
    private final static String BROADCAST_DOWNLOADING = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADING";
    private final static String BROADCAST_CANCELLED = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.CANCELLED";
    private final static String BROADCAST_PROGRESS = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.PROGRESS";
    private final static String BROADCAST_ERROR = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.ERROR";
    private final static String BROADCAST_DOWNLOADED = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.broadcast.DOWNLOADED";

    private final static String ACTION_CANCEL = "com.appmaker.lagu_dangdut_terbaru_offline.FileDownloader.action.CANCEL";

    /**
     * Request extras read by onHandleIntent and onStartCommand; FROM_URI and TO_PATH are also put
     * on outgoing broadcasts.
     */
    private final static String EXTRA_FROM_URI = "com.appmaker.lagu_dangdut_terbaru_offline.extra.FROM_URI";
    private final static String EXTRA_TO_PATH = "com.appmaker.lagu_dangdut_terbaru_offline.extra.TO_PATH";
    private final static String EXTRA_ACCEPT_HEADER = "com.appmaker.lagu_dangdut_terbaru_offline.extra.ACCEPT_HEADER";
    private final static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.appmaker.lagu_dangdut_terbaru_offline.extra.UNACCEPTABLE_MIME_TYPES";
    private final static String EXTRA_OVERWRITE = "com.appmaker.lagu_dangdut_terbaru_offline.extra.OVERWRITE";

    /**
     * These extras are only added to outgoing broadcasts, never read here.
     */
    private final static String EXTRA_ERROR_MESSAGE = "com.appmaker.lagu_dangdut_terbaru_offline.extra.ERROR_MESSAGE";
    private final static String EXTRA_TOTAL_BYTES = "com.appmaker.lagu_dangdut_terbaru_offline.extra.TOTAL_BYTES";
    private final static String EXTRA_PROGRESS_BYTES = "com.appmaker.lagu_dangdut_terbaru_offline.extra.PROGRESS_BYTES";

    /**
     * Request timestamp extra; a missing value reads as 0, which the cancel check treats as
     * matching any time.
     */
    private final static String EXTRA_TIMESTAMP = "com.appmaker.lagu_dangdut_terbaru_offline.extra.TIMESTAMP";

    /**
     * Assigned in onCreate, so no broadcast can be sent before the service is created.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * These fields describe the download in progress. They are written on the worker thread by
     * onHandleIntent and read on the main thread by onStartCommand, hence volatile. cancelled is
     * set by a cancel request or onDestroy and is never cleared in this class.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;

    /**
     * Listener of the current download, replaced for each new download; onStartCommand and
     * onDestroy set its cancelled flag so the running transfer sees the cancel.
     */
    ProgressListener progressListener;

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * Per-download callback that turns UrlDownloader progress into PROGRESS broadcasts and hands
     * its own cancel flag back as the return value.
     */
    final class ProgressListener implements UrlDownloader.ProgressCallback {

        private long totalBytes;
        private String fromUri;
        private Intent originalIntent;

        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public int getProgressStep() {
            // Example: a 100 MB file gives a 5 MB step; a 10 MB file gives 0.5 MB, raised to the 2
            // MB minimum; a total of 0 that was never set also yields 2 MB.
            return Math.max((int) (totalBytes * .05), 1024 * 1024 * 2); //calculate 5% of the file size to determine precision, with a 2MB min
        }

        @Override
        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public boolean onProgress(long progressBytes) {
            // Once cancelled, no further progress is broadcast and every call returns true.
            if (!cancelled) broadcastProgress(fromUri, progressBytes, totalBytes, originalIntent);
            return cancelled;
        }
    }

    /**
     * Returns the written or already present file. It returns null when either argument is null,
     * or when the download throws an IOException, after an ERROR broadcast. An
     * IllegalArgumentException for an unguessable filename is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        if(fromUri == null || toPath == null) return null;
        File targetFile = new File(toPath);

        if(targetFile.isDirectory()) {
            //guess filename from the source URL
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if(filename == null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            targetFile = new File(targetFile, filename);
        }

        // With overwrite off, an existing file is returned at once: there is no DOWNLOADING
        // broadcast and no transfer, and the caller still broadcasts DOWNLOADED for it.
        if(!overwrite && targetFile.exists()) return targetFile;

        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if(lock != null) {
                // Not reference counted, so the single release in finally frees the lock.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                } catch(UnsupportedOperationException ex) {
                    // If acquiring fails this way, the download still goes ahead without the lock.
                    ex.printStackTrace();
                }
            }

            broadcastDownloading(fromUri, targetFile.getAbsolutePath(), originalIntent);

            // The listener gets its own copy of the starting intent and is kept in a field so that
            // a cancel request can reach it.
            progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
            UrlDownloader.download(fromUri, targetFile, acceptHeader, unacceptableMimeTypes, progressListener);

            return targetFile;
        }
        catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), originalIntent);
            return null;
        }
        finally {
            // Runs on every exit path, including the error return.
            if(lock != null && lock.isHeld()) lock.release();
        }
    }

    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The original extras go in first, so the keys put afterwards replace any that have the
        // same name.
        if(originalIntent != null) intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) intent.putExtras(originalIntent);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) intent.putExtras(originalIntent);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) intent.putExtras(originalIntent.getExtras());
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Setting both flags makes a running download's next onProgress return true, and
        // onHandleIntent then broadcasts CANCELLED instead of DOWNLOADED.
        cancelled = true;
        if(progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel request was handled in onStartCommand; it is no download.
        if(ACTION_CANCEL.equals(intent.getAction())) return;
        // These fields are set before downloading so that a cancel arriving meanwhile can compare
        // its URI and timestamp with them.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if(fromUri != null && toPath != null) {
            File resultFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // Checked first, so a cancelled download is reported as cancelled even if a file came
            // back; a null result without a cancel sends nothing more here, since downloadFile
            // already sent the error.
            if(cancelled) broadcastCancelled(fromUri, intent);
            else if(resultFile != null) broadcastDownloaded(fromUri, resultFile.getAbsolutePath(), intent);
        }
        else broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();

            if(action != null && action.equals(ACTION_CANCEL)) {
                String otherFileUrl = intent.getStringExtra(EXTRA_FROM_URI);
                long otherTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                //a cancel request older than the current download is ignored
                boolean matchingTime = otherTimestamp == 0 || timestamp == 0 || otherTimestamp >= timestamp;

                // && binds tighter than ||, so a cancel with no URI stops whatever is running,
                // whatever its timestamp; otherwise the URI must be non-empty, equal the current
                // one and pass the time check. Example: with a current timestamp of 500, a cancel
                // stamped 400 is ignored, and one stamped 600 or 0 cancels.
                boolean cancel = otherFileUrl == null || otherFileUrl.length() > 0 && otherFileUrl.equals(fromUri) && matchingTime;

                if(cancel) {
                    cancelled = true;
                    if(progressListener != null) progressListener.cancelled = true;
                    broadcastCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }

        // A cancel intent is passed on too, so it is also queued for onHandleIntent, which skips it.
        return super.onStartCommand(intent, flags, startId);
    }
}
