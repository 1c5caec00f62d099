package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service for loading, expanding and saving playlists, which performs work off a background
 * thread executing a queue of requests received via intents.
 */
public class AudioplayerPlaylistManager extends IntentService {

    // IntentActions

    private static final String ACTION_PM_LOAD
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.action.LOAD";
    private static final String ACTION_PM_EXPAND
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.action.EXPAND";
    private static final String ACTION_PM_SAVE
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.action.SAVE";
    private static final String ACTION_PM_CANCEL
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.action.CANCEL";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR
            = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.broadcast.ERROR";

    // Extra data labels

    private static final String EXTRA_FILENAME
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default play list expiry time
    // Note: Currently this is not used with expansion

    public static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;


    /**
     * Builds an Intent to LOAD a playlist from the given file, with no limit on its age.
     *
     * @param inContext Context used to address this service
     * @param inFilename Name of the file from which to load the playlist items
     * @return Intent enclosing properties of the playlist to be loaded
     */

    static Intent buildLoadIntent(final Context inContext, final String inFilename) {
        Intent result = new Intent(ACTION_PM_LOAD, null, inContext,
                AudioplayerPlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, inFilename);
        // Zero means no age limit, because loadPlaylist accepts any file when the limit is zero or
        // less. An intent without this extra falls back to DEFAULT_MAX_AGE_MILLISECS instead.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread. A new loader is created for every load
     * and every save.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Always equals the value last persisted by setStatus. Every broadcast that carries a status
     * takes its name from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared in this class, so later LOAD and EXPAND requests
     * handled by the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * The audio playlist most recently loaded or expanded by this playlist manager.
     */
    private static Playlist loadedPlaylist;

    /**
     * Local broadcasts reach only receivers registered inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public AudioplayerPlaylistManager() {
        // IntentService handles queued intents one at a time, in arrival order, on a single worker
        // thread named here.
        super("Audioplayer_1584782111_6ae35101cf_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If playlist manager is being destroyed while still working, set a state in the loader
        // and cancel the expander so that they may terminate gracefully.
        if ( status != PlaylistStatus.SAVING ) {
            // Reached only when the status is not SAVING, so a write already under way is not
            // cancelled by destruction.
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status is, including SAVING.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }


    /**
     * Loads, expands or saves a playlist as specified by the intent passed.  Successful loads and
     * expansions are broadcasted. Errors and cancellation also result in a broadcast of the status
     * with relevant details.
     *
     * @param intent The Intent triggering this method to run.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored and leaves the status unchanged.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PM_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If this extra is absent, the limit is one day. buildLoadIntent always sets it to
                // 0, which means no limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename is reported as ERROR_LOADING without any file being
                // read.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist records FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, the
                    // last also after a failed read. A cancelled read is reported below.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // If cancelled, report the cancellation instead of the result.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Cancellation takes precedence over a playlist that was read
                        // successfully. loadedPlaylist is left unchanged, because only
                        // broadcastPlaylistLoaded assigns it.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // This call also stores the playlist as loadedPlaylist, which later
                            // EXPAND and SAVE requests use.
                            broadcastPlaylistLoaded(playlist, filename);
                        } else {
                            // Sent for stale, missing, unreadable, failed and cancelled-by-loader
                            // reads alike. The status extra tells these cases apart.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_PM_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so a concurrent setLoadedPlaylist cannot switch the
                // source partway through.
                final Playlist sourcePlaylist = loadedPlaylist;
                if (sourcePlaylist != null) {
                    // Kept so the error broadcasts below can still name the source playlist.
                    final String originalId = sourcePlaylist.id;
                    // Each of the four ids must name a string-array resource. Otherwise
                    // getStringArray throws Resources.NotFoundException, and this method does not
                    // catch it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveAfterExpandingFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the emptiness test. savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(saveAfterExpandingFilename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist playlist;
                    // A CANCEL received before this point skips the expansion entirely.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts with the source id and title. The remaining
                            // metadata is copied over below.
                            expander = new Playlist.PlaylistExpander(
                                    sourcePlaylist.id,
                                    sourcePlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // These copies let the expanded playlist keep the source's
                                // description, author, category and image.
                                expander.author = sourcePlaylist.author;
                                expander.description = sourcePlaylist.description;
                                expander.category = sourcePlaylist.category;
                                expander.image = sourcePlaylist.image;

                                playlist = expander.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Cancellation overrides a playlist that was already built. In that case
                    // nothing is stored or saved.
                    if ( expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist here, not the source one.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            // This call also replaces loadedPlaylist with the expanded playlist,
                            // so a later SAVE writes the expanded version.
                            broadcastPlaylistExpanded(playlist);
                        }
                        if (saveAfterExpanding) {
                            // The save runs on the same worker thread, so EXPANDED is followed by
                            // SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, saveAfterExpandingFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }
                } else {
                    // No playlist has been loaded yet, so the error carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_PM_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Writes whatever loadedPlaylist holds at this moment. If it is null, the result
                // is ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_PM_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles a CANCEL event generated by a client of this service, so that loading operations
     * can be cancelled.
     *
     * @param intent The Intent triggering the start of this service.
     * @param flags Intent flags
     * @param startId The service startup ID.
     * @return The result of the superclass implementation.
     */

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each intent arrives. A CANCEL therefore takes effect while
        // the worker is still busy, instead of waiting its turn in the queue.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PM_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // Unlike onDestroy, this sets the loader state without checking whether the
                    // loader is pending, running or saving.
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent still reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a playlist from the given file, recording the outcome in the status.
     *
     * @param inFilename Filename used to load the playlist
     * @param inMaxAgeMillisecs Maximum number of milliseconds since the playlist was last modified,
     * after which it is deemed to be out of date, and so not loaded; zero or less for no limit.
     * @return Playlist as Java objects, or null if one could not be obtained.
     */

    private Playlist loadPlaylist(final String inFilename, final long inMaxAgeMillisecs) {

        Playlist result = null;

        // Stored in the field so onStartCommand and onDestroy can cancel it while read is in
        // progress.
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before reading, so the age is measured from the start of the
                // read.
                long now = System.currentTimeMillis();
                storage.open(this, inFilename);
                // A cancelled or failed read leaves the result null. A failed one sets
                // ERROR_LOADING; a cancelled one leaves the status for the caller to report.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    final long fileAgeMillisecs = now - storage.timestamp;

                    // If maxAge was specified, then check that playlist isn't too old to be loaded
                    if (inMaxAgeMillisecs <= 0
                            || (fileAgeMillisecs >= 0 && fileAgeMillisecs <= inMaxAgeMillisecs)) {
                        // Example: with a limit of 86400000 ms, a file modified 90000000 ms ago is
                        // STALE. A modification time in the future gives a negative age, which is
                        // also STALE unless the limit is zero or less.
                        result = storage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        result = null;
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException must stay before IOException, because a catch for a
                // subclass cannot follow a catch for its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }

        return result;
    }

    public static String getActionPrefix() {
        return "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager.";
    }

    /**
     * Reads the persisted status, so callers see the last value written even after the service has
     * stopped.
     */
    static PlaylistStatus readStatus(final ContextWrapper inContext) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = inContext.getSharedPreferences(
                "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager", Context.MODE_PRIVATE);
        if ( prefs != null ) {
            if (prefs.contains("STATUS")) {
                String statusString = prefs
                        .getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a stored name that no longer matches
                // a constant. Renaming a PlaylistStatus constant breaks this lookup.
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    private void setStatus(final PlaylistStatus inStatus) {
        status = inStatus;
        persistStatus("STATUS", inStatus);
    }

    private void persistStatus(final String inKey, final PlaylistStatus inStatus) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782111_6ae35101cf.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(inKey, inStatus.name());
                // commit writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as setStatus returns.
                ed.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(final Playlist inPlaylist, final String inFilename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The only place a loaded file becomes loadedPlaylist.
        loadedPlaylist = inPlaylist;
        intent.putExtra(EXTRA_FILENAME, inFilename);
        intent.putExtra(EXTRA_PLAYLIST_ID, inPlaylist.id);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String inFilename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell stale, missing and unreadable playlists apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, inFilename);
        broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        // A null playlist or a null or empty filename falls through to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field. While the status is SAVING, onDestroy leaves this loader
            // alone.
            storage = new Playlist.PlaylistLoader(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Set only after write returns without throwing.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null, in which case broadcastError omits it.
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(final String inFilename) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, inFilename);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist expandedPlaylist) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String inFilename, final String inPlaylistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is always sent. The filename and playlist id are added only when they
        // are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (inFilename != null) {
            intent.putExtra(EXTRA_FILENAME, inFilename);
        }
        if (inPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, inPlaylistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING also counts as saving.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
