/*
 * Checks in the background that a track's media can be opened, and returns where to play it from.
 * A url without "://" is treated as an asset path and must open as an asset file descriptor. Any
 * other url is opened as a URLConnection and its input stream started. doInBackground stores
 * failures in errorMessage and errorCode, and onPostExecute reports them on the main thread.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Resolves the media of a track off the main thread: an asset file name or a URL that can be
 * opened. On the main thread it then tells its listener the error, if any, and the result.
 */
public class MediaLoader extends AsyncTask<Void, Void, MediaResult> {

    /** The media is not there. */
    public static final int ERROR_NOT_FOUND = -1;
    /** The media is there but cannot be opened. */
    public static final int ERROR_UNREADABLE = -3;

    public interface ResultListener {
        void onResult(MediaResult result);

        void onError(String message, int code);
    }

    private final Context context;
    private final AudioItem item;
    private final ResultListener listener;
    private String errorMessage;
    private int errorCode;

    public MediaLoader(Context context, AudioItem item, ResultListener listener) {
        // The application context is kept so the running task does not hold on to the calling
        // Activity.
        this.context = context.getApplicationContext();
        this.item = item;
        this.listener = listener;
    }

    @Override
    protected MediaResult doInBackground(Void... params) {
        try {
            if (!item.url.contains("://")) {
                context.getAssets().openFd(item.url).close();
                return new MediaResult(item.url);
            }
            URLConnection connection = new URL(item.url).openConnection();
            connection.getInputStream().close();
            // Asked after the stream has opened, getURL() gives the URL actually reached, which
            // for HTTP can differ from item.url after a redirect.
            return new MediaResult(connection.getURL().toString());
        } catch (FileNotFoundException e) {
            errorCode = ERROR_NOT_FOUND;
            errorMessage = context.getString(R.string.media_not_found, item.title);
        } catch (IOException e) {
            errorCode = ERROR_UNREADABLE;
            errorMessage = context.getString(R.string.media_unreadable, item.title);
        }
        // Every failure returns a result whose url is null.
        return new MediaResult(null);
    }

    @Override
    protected void onPostExecute(MediaResult result) {
        // onError, if there was an error, comes first. onResult is then called on every path, with
        // a null url after an error, so a listener must handle both calls.
        if (errorMessage != null) {
            listener.onError(errorMessage, errorCode);
        }
        listener.onResult(result);
    }
}
