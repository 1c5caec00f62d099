/*
 * Loads, expands and saves playlists on the IntentService worker thread, handling one intent at a
 * time. onHandleIntent picks the work by intent action. Each step records a PlaylistStatus both in
 * a volatile field and in a private SharedPreferences file, so other components can poll it
 * through readStatus and the is… helpers, and each outcome is announced with a local broadcast. A
 * loaded or expanded playlist is kept in a static reference shared across the process and is
 * passed to AudioService. CANCEL requests are caught in onStartCommand on the main thread, which
 * flags the loader or expander that the worker thread checks after each step.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1584782116_d667d491d0_PlaylistManager extends IntentService {
    /**
     * Actions accepted by this service. LOAD, EXPAND and SAVE are handled in onHandleIntent, while
     * CANCEL takes effect in onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent through LocalBroadcastManager, so only receivers registered in this
     * process get them. Each one carries CATEGORY_DEFAULT.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both to read incoming request intents and to fill outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
    /**
     * Read with DAY_IN_MILLIS as the default when the extra is absent. A value of 0 or less turns
     * the staleness check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the four string arrays an EXPAND request adds as tracks. Each defaults to 0
     * when absent.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries PlaylistStatus.name() on NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS =
            "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";

    /**
     * Starting value of the status field, and the value readStatus returns when nothing has been
     * stored.
     */
    private static final PlaylistStatus STATUS_PREF_UNKNOWN = PlaylistStatus.UNKNOWN;

    /**
     * Name of the preferences file that holds the persisted status under the key "STATUS".
     * getActionPrefix also builds on this name.
     */
    private static final String PREFS_NAME =
            "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_d667d491d0.PlaylistManager";

    // Reference to the last loaded or expanded Playlist, shared by all the threads of the process
    private static Playlist currentPlaylist;

    // Field used to store the current loading status and to make it available on all Threads
    private volatile PlaylistStatus status = STATUS_PREF_UNKNOWN;

    /**
     * Assigned in onCreate. Every broadcast helper depends on it, so those helpers only work after
     * onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;

    // Flag set when a cancellation is requested
    private volatile boolean cancelled;

    /**
     * Volatile because the worker thread replaces these objects while onStartCommand and onDestroy
     * read and cancel them on the main thread. Both load and save replace loader, so a cancel
     * reaches whichever operation is current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The name passed to IntentService is used as the name of its worker thread.
     */
    public Audioplayer_1584782116_d667d491d0_PlaylistManager() {
        super("Audioplayer_1584782116_d667d491d0_PlaylistManager");
    }

    /**
     * Creates an intent for the LOAD action
     * @param context the context of the intent
     * @param fileName the file name of the playlist file to load
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // The explicit component routes the intent to this service. Setting the max age to 0 means
        // a load started this way is never reported as STALE.
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1584782116_d667d491d0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when open succeeds, the loader is neither cancelled nor failed, and
     * the file is fresh enough. Otherwise it returns null and leaves the reason in status. For
     * example, with a max age of 86400000 and a loader timestamp two days old, the age is
     * 172800000, which is larger, so the status is STALE and the result is null.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The time is taken before open, so the age is measured from the moment loading
                // began.
                long loadedTimeMillis = System.currentTimeMillis();
                this.loader.open(this, fileName);
                long ageMillis;
                // When the loader was cancelled, no status is set here and null is returned. The
                // caller decides what to report. A stopped (failed) loader sets ERROR_LOADING.
                if(!loader.isCancelled() && !loader.hasFailed()) {   // Not cancelled, not stopped
                    ageMillis = loadedTimeMillis - loader.timestamp;
                    // A negative age, meaning a timestamp in the future, is also treated as STALE,
                    // but only when a positive max age was given.
                    if (maxAgeInMilliseconds > 0 && (ageMillis < 0 || ageMillis > maxAgeInMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is set only after read returns. An IOException thrown by read
                        // therefore ends in ERROR_LOADING, and AudioService is not notified.
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Share the loaded playlist with the AudioService
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if(loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads from a SharedPreferences store the persisted status.
     * @param context a ContextWrapper object used to read from the preferences files
     * @return the status of the last operation saved in the preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the value last written by putStatus from any instance of this service. The value
        // persists in preferences until the next setStatus call.
        PlaylistStatus result = STATUS_PREF_UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", STATUS_PREF_UNKNOWN.name()));

        return result;
    }

    /**
     * Getter for the base name of the SharedPreferences store used to persist the status.
     * @return the name of the SharedPreferences file followed by a dot
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Writes the static reference without synchronization, so the last writer wins. Both
     * broadcastPlaylistLoaded and broadcastPlaylistExpanded call this.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1584782116_d667d491d0_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty file name, is rejected at once with ERROR_SAVING and an
     * ERROR broadcast, without touching the loader. A valid request moves the status to SAVING,
     * then to SAVED or ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);

            return;
        }
        // While the status is SAVING, onDestroy leaves the loader running, so a save is not cut
        // short when the service stops.
        setStatus(PlaylistStatus.SAVING);

        // The save goes through a loader that wraps the given playlist. Storing it in the shared
        // field lets a CANCEL request reach it.
        this.loader = new Playlist.PlaylistLoader(playlist);

        if(this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }

    }

    /**
     * Updates the field first, then the preferences. broadcastError reads the field, so callers
     * set the status before they broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so readStatus sees the new value as soon
     * as this method returns. The boolean result of commit is ignored.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                edit.commit();
            }
        }
    }

    /**
     * The status extra is taken from the current field, so the broadcast reports whatever
     * setStatus stored last.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null)
            intent.putExtra(EXTRA_FILENAME, fileName);
        if(playlistId != null)   // Only put the playlist id when one is given
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() { return Audioplayer_1584782116_d667d491d0_PlaylistManager.currentPlaylist; }

    /**
     * These helpers read the persisted status rather than the live field, so any component can
     * call them with just a ContextWrapper.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each broadcast goes through this process-local manager instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the loader and the expander if they are still working, unless a save is running
        if(status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                // Cancels the loader by setting its state directly, the same way onStartCommand
                // does.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time. Each branch sets a status before it
        // does any work, so pollers see the operation as in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the file name is checked, so isLoadingOrExpanding is
                // already true during validation.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                if(fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);

                    return;
                }

                Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeInMillis);

                // Checked after loadPlaylist returns, so a cancellation overrides whatever status
                // loadPlaylist set. A cancelled loader leaves result null and ends here as
                // CANCELLED_LOADING.
                if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);

                } else if(loadedPlaylist == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // At this point the status is STALE, NOT_FOUND or ERROR_LOADING, the last also
                    // when the loader stopped without being cancelled.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                    broadcastManager.sendBroadcast(broadcastIntent);
                } else if(loadedPlaylist != null) {
                    // This is the only path that publishes the loaded playlist as the current one.
                    broadcastPlaylistLoaded(fileName, loadedPlaylist);
                }
            } else if(ACTION_EXPAND.equals(action)) {
                // If the playlist object is not already in memory, send an error
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = getCurrentPlaylist();
                if(playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }

                // The id is captured here so that both error broadcasts below can report it.
                String playlistId = playlist.id;

                // Get the resource ids out of the intent
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                // Get the flag and the potential file name
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off. A null file name passes this test, but
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = ! "".equals(fileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                // A CANCEL that arrived before expansion starts stops the request here, with no
                // expander created.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist != null ? playlist.id : null);

                    return;
                } else if(playlist != null) {
                    Resources resources = getResources();

                    if(resources != null) {
                        // The expander starts from the current playlist's id, title and metadata,
                        // then appends tracks from the four parallel resource arrays.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if(expander != null) {
                            String[] resFileNames = resources.getStringArray(filesResId);
                            String[] resTitles = resources.getStringArray(titlesResId);
                            String[] resDescriptions = resources.getStringArray(descrResId);
                            String[] resTrackTypes = resources.getStringArray(trackTypesResId);

                            expander.image = playlist.image;
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.category = playlist.category;

                            expandedPlaylist = expander.addTracks(resFileNames, resTitles, resDescriptions, resTrackTypes).build();
                        }
                    }
                }

                // Checked after build, so a cancel that arrives during expansion wins over a built
                // result.
                if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);

                } else if(expandedPlaylist != null) {
                    // The order here is EXPANDED, then notify AudioService, then broadcast, which
                    // also replaces currentPlaylist, then the optional save. A save that follows
                    // overwrites EXPANDED with SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Let the audio service update the currently loaded playlist
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if(expandedPlaylist != null) {
                        broadcastPlaylistExpanded(expandedPlaylist);
                    }

                    if(saveAfterExpanding)
                        savePlaylist(expandedPlaylist, fileName);

                } else {
                    if(expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else if(ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING at once if the current playlist
                // is null or the file name is missing.
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current, meaning the last one loaded or expanded in
                // this process.
                savePlaylist(getCurrentPlaylist(), fileName);

            } else if(ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * The static reference is set before the broadcast is sent, so a receiver that calls
     * getCurrentPlaylist sees the new playlist.
     */
    private void broadcastPlaylistLoaded(String fileName, Playlist loadedPlaylist) {
        if(loadedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Share the playlist too, through this class' static reference
            setCurrentPlaylist(loadedPlaylist);

            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Share the playlist too, through this class' static reference
        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Runs on the main thread, so a CANCEL takes effect while the worker thread is still busy with
     * an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check the CANCEL action on the incoming intent
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                // The worker thread reads this flag after a load, and before an expansion starts.
                cancelled = true;

                // Cancel the current operations on the loader and the expander
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }

                // The CANCEL intent is still passed to super below. It is queued like any other
                // intent and later reaches onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
