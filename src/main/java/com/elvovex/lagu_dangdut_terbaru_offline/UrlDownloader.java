/*
 * Fetches one URL into a file in a single pass. download opens the connection and rejects error
 * statuses and listed content types before the file is opened. It then tells the callback the
 * expected size and copies the body in 8 KB reads. Whenever at least the callback's step has
 * arrived since the last report, it reports progress, and onProgress's result can stop the copy.
 * The completion flag and the two finally blocks then delete an unfinished file and disconnect, in
 * that order.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads an HTTP(S) URL into a file, reporting progress in steps the callback chooses.
 */
public final class UrlDownloader {
    public interface ProgressCallback {
        int getProgressStep();

        void setTotalBytes(long totalBytes);

        // Returns true when the download is to stop.
        boolean onProgress(long progressBytes);
    }

    private UrlDownloader() {
    }

    /**
     * Throws an IOException that tells why when the server answers with an error or with one of
     * the unacceptable content types. A download that is stopped or fails leaves no file behind.
     */
    public static void download(String fromUri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null)
                connection.setRequestProperty("Accept", acceptHeader);
            // Reading the status sends the request, so the Accept header has to be set before this
            // call. A status of 400 or more throws before the output file is opened.
            int code = connection.getResponseCode();
            if (code >= 400)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            String type = connection.getContentType();
            // Only the media type is compared: parameters after ';' are dropped and the rest is
            // trimmed and lowercased. So "text/HTML; charset=UTF-8" is checked as "text/html", and
            // the collection's entries must be lowercase to match.
            if (type != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase()))
                throw new IOException("Unacceptable content type " + type + ": " + fromUri);
            // An unknown length, which getContentLength reports as -1, is passed on as 0.
            callback.setTotalBytes(Math.max(connection.getContentLength(), 0));
            boolean complete = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long progress = 0, reported = 0;
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                    progress += n;
                    // Reports are spaced by the step, not by reads. With a 2 MB step, the first
                    // report comes at the first read that brings the total to 2 MB or more, and
                    // reported jumps to that exact count. A step of 0 or less reports after every
                    // read.
                    if (progress - reported >= callback.getProgressStep()) {
                        reported = progress;
                        // Returning here leaves complete false, so the inner finally deletes the
                        // partly written file. Try-with-resources has already closed both streams
                        // by the time its finally runs.
                        if (callback.onProgress(progress))
                            return;
                    }
                }
                complete = true;
            } finally {
                if (!complete)
                    file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
