/*
 * Holds a playlist's metadata and tracks, plus two ways to fill one. PlaylistLoader saves a
 * playlist to a private app file and reads it back in two steps: open() reads the header and
 * read() reads the tracks, so open() must succeed first. PlaylistExpander builds a playlist from
 * parallel string arrays, with metadata fields that must be set before build(). Both track
 * progress in a volatile LoaderState, which another thread can set to CANCELLED to stop the work
 * between tracks.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of one player screen, kept by that screen's playlist manager.
 */
public class Playlist {
    public String id;
    public String title;
    public String description;
    public String author;
    public String category;
    public String image;
    /**
     * Final, so tracks are appended to this list in place and the list itself is never replaced.
     */
    public final List<AudioItem> tracks = new ArrayList<>();

    /**
     * Saves a playlist to the app's private file of a given name, or reads one back. The file starts
     * with a header (the time it was saved, the playlist's id, title and metadata, the track count),
     * then the tracks. A cancel (state set to CANCELLED) stops a read between tracks.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Public and volatile so another thread can set CANCELLED while a read runs; the read loop
         * checks it before each track.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the opened file was saved, in milliseconds since the epoch. */
        public long timestamp;
        /**
         * The playlist to write in save(), or after open() the playlist being filled by read().
         */
        private Playlist playlist;
        private DataInputStream in;
        /**
         * The track count read from the header; read() uses it as its loop bound.
         */
        private int trackCount;

        public PlaylistLoader() {
        }

        /** A loader that saves the given playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Opens the saved file and reads its header. No such file is FileNotFoundException. */
        public void open(Context context, String filename) throws IOException {
            // A loader already cancelled returns without opening anything and stays CANCELLED.
            if (state == LoaderState.CANCELLED) {
                return;
            }
            state = LoaderState.RUNNING;
            try {
                in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
                // Fields must be read in the order save() writes them: timestamp, six nullable
                // strings, then the track count.
                timestamp = in.readLong();
                playlist = new Playlist();
                playlist.id = readString(in);
                playlist.title = readString(in);
                playlist.description = readString(in);
                playlist.author = readString(in);
                playlist.category = readString(in);
                playlist.image = readString(in);
                trackCount = in.readInt();
            } catch (IOException e) {
                // The state is recorded before rethrowing, so hasFailed() agrees with the
                // exception the caller sees.
                fail();
                throw e;
            }
        }

        /** Reads the tracks of the opened file; null when cancelled meanwhile. */
        public Playlist read(Context context) throws IOException {
            try {
                // Java evaluates the four readString calls left to right, so they fill title,
                // description, url and track type in the order save() wrote them.
                for (int i = 0; i < trackCount; i++) {
                    if (state == LoaderState.CANCELLED) {
                        // Tracks read so far are discarded with this null return.
                        return null;
                    }
                    playlist.tracks.add(new AudioItem(readString(in), readString(in), readString(in), readString(in)));
                }
            } catch (IOException e) {
                fail();
                throw e;
            } finally {
                // Closed on every outcome: success, cancel or error.
                in.close();
            }
            // Checked again because a cancel may arrive after the last track; with 0 tracks this
            // is the only check.
            if (state == LoaderState.CANCELLED) {
                return null;
            }
            state = LoaderState.DONE;
            return playlist;
        }

        /** Writes the playlist, stamped with the current time, to the app's private file. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            // try-with-resources closes, and so flushes, the buffered stream before DONE is set.
            // An IOException thrown while closing is also caught below.
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                // This is the time open() later reads back into timestamp.
                out.writeLong(System.currentTimeMillis());
                writeString(out, playlist.id);
                writeString(out, playlist.title);
                writeString(out, playlist.description);
                writeString(out, playlist.author);
                writeString(out, playlist.category);
                writeString(out, playlist.image);
                // The count written before the tracks tells read() how many to expect.
                out.writeInt(playlist.tracks.size());
                for (AudioItem track : playlist.tracks) {
                    writeString(out, track.title);
                    writeString(out, track.description);
                    writeString(out, track.url);
                    writeString(out, track.trackType);
                }
            } catch (IOException e) {
                fail();
                throw e;
            }
            state = LoaderState.DONE;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Never overwrites CANCELLED, so an error during or after a cancel still reads as
         * cancelled.
         */
        private void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }

        private static String readString(DataInputStream in) throws IOException {
            // A false flag stands for null, so null strings round-trip as null.
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeString(DataOutputStream out, String s) throws IOException {
            out.writeBoolean(s != null);
            if (s != null) {
                // writeUTF stores modified UTF-8 behind a two-byte length and throws
                // UTFDataFormatException for a string over 65535 encoded bytes.
                out.writeUTF(s);
            }
        }
    }

    /**
     * Builds the expanded playlist: the given id, title and metadata, with one track per entry of
     * the four string arrays (file, title, description and track type of each track).
     */
    public static class PlaylistExpander {
        public String description;
        public String author;
        public String category;
        public String image;
        private final Playlist playlist = new Playlist();
        /**
         * Volatile so that cancel() from another thread stops addTracks between tracks.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String title) {
            playlist.id = id;
            playlist.title = title;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // Only PENDING moves to RUNNING, so a cancel made before the first call stays in force
            // and no track is added.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            // The arrays are parallel and indexed up to files.length. Three files with three
            // entries in each other array add three tracks; any shorter array throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < files.length && state != PlaylistLoader.LoaderState.CANCELLED; i++) {
                playlist.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            }
            // Returns this so calls can be chained, each one appending to the same playlist.
            return this;
        }

        /** The expanded playlist; null when cancelled. */
        public Playlist build() {
            if (state == PlaylistLoader.LoaderState.CANCELLED) {
                return null;
            }
            // Metadata is copied from the public fields only here, so it must be set before
            // build(); later changes do not reach the playlist.
            playlist.description = description;
            playlist.author = author;
            playlist.category = category;
            playlist.image = image;
            state = PlaylistLoader.LoaderState.DONE;
            return playlist;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }
    }
}
