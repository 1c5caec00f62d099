/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: loading a
 * playlist from a file, expanding the current playlist with tracks taken from resource string
 * arrays, and saving a playlist to a file. Each step stores a PlaylistStatus in memory and in
 * private SharedPreferences, so other components can poll progress through readStatus and the is*
 * helpers. Outcomes are sent as local broadcasts carrying the filename, playlist id or status
 * name. The loaded or expanded playlist is kept in a static field, so an EXPAND only succeeds
 * after a LOAD or setCurrentPlaylist has filled it. Cancel intents are handled on the main thread,
 * which raises flags that the worker checks.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584782115_a182d42f2c_PlaylistManager extends IntentService {

    /**
     * Shared by the request actions and the broadcast actions, and returned by getActionPrefix, so
     * receivers can build matching filters from it.
     */
    private static final String ACTION_PREFIX = "com.exampledev.lagu_dangdut_terbaru_offline" + ".Audioplayer_1584782115_a182d42f2c.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_PREFIX = "com.exampledev.lagu_dangdut_terbaru_offline" + ".PlaylistManager.extra.";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Names the private preferences file that holds the last status, stored under STATUS_KEY as
     * the enum constant's name.
     */
    private static final String PREFS_NAME = "com.exampledev.lagu_dangdut_terbaru_offline" + ".Audioplayer_1584782115_a182d42f2c.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it is shared with other classes through the accessors and outlives any single
     * service instance within the process; written on the worker thread by LOAD and EXPAND.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing clears it, so any LOAD or EXPAND handled later by this instance also ends as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader for both loading and saving, so the cancel paths can reach whichever
     * operation is current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status; every broadcast that carries a status reads it from
     * here, so callers set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1584782115_a182d42f2c_PlaylistManager() {
        super("Audioplayer_1584782115_a182d42f2c_PlaylistManager");
    }

    
    	//>>> INTENT CREATORS <<<
    

    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the freshness check in loadPlaylist, which only tests age when
        // maxAge is above 0, so any readable file is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782115_a182d42f2c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    
    	//>>> SERVICE LIFECYCLE <<<
    

    @Override
    public void onCreate() {
        // The broadcast manager is created here because every result path in onHandleIntent sends
        // through it.
        super.onCreate();

        // Use the local (not system-wide) broadcast manager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader is cancelled by writing its state directly, except while the status is SAVING, so a
     * save in progress is not cut off by this path; an expander is cancelled through cancel().
     */
    @Override
    public void onDestroy() {

        // Cancel the loading operation if it is in progress
        if (PlaylistStatus.SAVING != status
                && null != loader
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Cancel the expanding operation if it is in progress
        if (null != expander
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while the
     * worker is still busy with an earlier intent; the cancel intent is still passed on to super
     * and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If the intent is a request to stop the service, stop the current loading or expanding activity
        if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (null != expander) {
                expander.cancel();
            }

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Set the status
                setStatus(PlaylistStatus.LOADING);

                // Get the filename and the max age
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always supplies 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // Load the playlist
                if (null == filename || "".equals(filename)) {

                    // Set the status
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {
                    // loadPlaylist sets the status itself (FRESH, STALE, NOT_FOUND or
                    // ERROR_LOADING), and the broadcasts below report that value.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // The load counts only if no cancel came from the flag, the loader or an
                    // expander left over from an earlier EXPAND in this instance.
                    if (!cancelled
                            && (null == loader || !loader.isCancelled())
                            && (null == expander || !expander.isCancelled())) {

                        if (null != playlist) {

                            // Set the current playlist
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;

                            // Broadcast a message to anyone who has registered for it.
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                            return;
                        }

                        // Tell listeners that no playlist was loaded
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                        return;
                    }

                    // Set the status
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // Set the status
                setStatus(PlaylistStatus.EXPANDING);

                // Copying the static field once keeps the checks and the expansion on the same
                // playlist even if another thread replaces it meanwhile.
                Playlist playlist = currentPlaylist;

                if (null == playlist) {

                    // Set the status
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;

                // Expand the playlist
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only the empty string is excluded here, so a missing filename with the flag set
                // still tries to save, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                if (cancelled) {

                    // Set the status
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlist.id);
                    return;
                } else if (null != playlist) {
                    final Resources resources = getResources();

                    if (null != resources) {
                        // Kept in the field rather than a local so onStartCommand and onDestroy
                        // can cancel it while addTracks runs.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (null != expander) {

                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The expander receives only id and title through its constructor, so
                            // the remaining metadata is copied here.
                            expander.category = playlist.category;
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.image = playlist.image;

                            // build() may return null, which leads to ERROR_EXPANDING below.
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel raised during addTracks takes precedence over any playlist that was
                // built.
                if (null != expander && expander.isCancelled()) {

                    // Set the status
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                } else if (null != expandedPlaylist) {

                    // Set the status
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told before the static playlist is replaced and before the
                    // EXPANDED broadcast goes out.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (null != expandedPlaylist) {

                        // Set the expanded playlist as the current one
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;

                        // Broadcast a message to anyone who has registered for it.
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Check if the expanded playlist needs to be saved
                    if (saveAfter) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {

                    // Set the status
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Set the status
                setStatus(PlaylistStatus.SAVING);

                // Save the playlist
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand
            }
        }
    }

    /**
     * Keeps the field and the preferences in step; other components read only the preferences
     * copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, and its boolean result is not
                // checked.
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must expect either to be
     * absent; the status extra is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    
    	//>>> MEMBER ACCESSORS <<<
    

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. The value persists across runs, so it can
     * show a state such as LOADING left by an earlier process. valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (null != prefs && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == readStatus(contextWrapper);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);

        return (PlaylistStatus.LOADING == status
                || PlaylistStatus.EXPANDING == status);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);

        return (PlaylistStatus.SAVING == status
                || PlaylistStatus.EXPANDING == status);
    }

    
    	//>>> ACTION METHODS <<<
    

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null unless the file was read without failure or cancel and is fresh enough. If
        // the open ends failed without throwing, the status is ERROR_LOADING; if cancelled, it
        // stays LOADING and onHandleIntent reports the cancel.
        Playlist playlist = null;

        // A fresh loader replaces the field on each load, so cancels act on this load only.
        loader = new Playlist.PlaylistLoader();

        if (null != loader) {

            try {
                // The time is taken before open, so the elapsed time is measured from the start of
                // the request.
                final long currentTimestamp = System.currentTimeMillis();

                // Load the playlist from the file
                loader.open(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {

                    // Check whether the playlist is still fresh
                    final long ellapsedTime = (currentTimestamp - loader.timestamp);

                    // With maxAge 86400000 and a loader timestamp 100000000 ms in the past, the
                    // elapsed time exceeds maxAge and the result is STALE with no playlist. A
                    // negative elapsed time, from a timestamp later than now, is also treated as
                    // stale. A maxAge of 0 or below skips the check.
                    if (0 < maxAge && (0 > ellapsedTime || ellapsedTime > maxAge)) {

                        // Set the status
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is read only after the freshness check passes, so a stale
                        // file is opened but never parsed.
                        playlist = loader.read(this);

                        // Set the status
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {

                // Set the status
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();

                // Set the status
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Both the null playlist and the null or empty filename cases end in ERROR_SAVING with an
     * error broadcast, and no file is touched.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (null == playlist || null == filename || "".equals(filename)) {

            // Set the status
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        } else {

            // Set the status
            setStatus(PlaylistStatus.SAVING);

            // The save reuses the loader field. Because the status is already SAVING, onDestroy
            // leaves this loader alone, but a cancel intent still marks it CANCELLED.
            loader = new Playlist.PlaylistLoader(playlist);

            if (null == loader) {
                return;
            }

            try {
                loader.save(this, filename);

                // Set the status
                setStatus(PlaylistStatus.SAVED);
                // The SAVED status is set before the broadcast goes out.
                broadcastSaved(filename);

                // Reaching the lines below means save threw IOException.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Set the status
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Unlike broadcastError, this broadcast carries no status extra, only the filename.
     */
    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
}
