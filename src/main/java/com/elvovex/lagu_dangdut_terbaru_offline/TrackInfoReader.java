/*
 * Works out in doInBackground which of three outcomes applies and returns it as a Runnable, which
 * onPostExecute runs on the main thread. A url with a scheme other than file yields noInfo. A url
 * with no scheme is an asset path opened through the AssetManager, and a file url is read from its
 * path. The retriever is released in the finally block on every path that creates it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a track off the main thread, then on the main thread hands them to the info
 * callback (null when the media has none), runs the no-info runnable when the track is where its
 * tags cannot be read (a remote URL), or the failure runnable when reading fails.
 */
final class TrackInfoReader extends AsyncTask<Void, Void, Runnable> {
    private final Context context;
    private final AudioItem item;
    private final TrackInfoCallback callback;
    private final Runnable noInfo;
    private final Runnable failure;

    TrackInfoReader(Context context, AudioItem item, TrackInfoCallback callback, Runnable noInfo, Runnable failure) {
        this.context = context.getApplicationContext();
        this.item = item;
        this.callback = callback;
        this.noInfo = noInfo;
        this.failure = failure;
    }

    @Override
    protected Runnable doInBackground(Void... params) {
        Uri uri = Uri.parse(item.url);
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return noInfo;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null) {
                // Assets live inside the APK file, so the retriever is given the descriptor with
                // the asset's offset and length. openFd throws for an asset stored compressed,
                // which ends in failure.
                AssetFileDescriptor asset = context.getAssets().openFd(item.url);
                try {
                    retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } finally {
                    // The descriptor can be closed once setDataSource returns.
                    asset.close();
                }
            } else {
                retriever.setDataSource(uri.getPath());
            }
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            // A track with no tags at all is reported as null, not as an empty TrackInfo.
            boolean none = info.title == null && info.artist == null && info.album == null
                    && info.year == null && info.genre == null;
            TrackInfo result = none ? null : info;
            // Wrapping the call in a Runnable defers it to onPostExecute, so the callback runs on
            // the main thread.
            return () -> callback.onTrackInfo(result);
        } catch (IOException | RuntimeException e) {
            return failure;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onPostExecute(Runnable result) {
        // Runs whichever Runnable doInBackground chose; noInfo and failure must therefore not be
        // null.
        result.run();
    }
}
