/*
 * Loads a playlist from a named file, expands the current playlist with tracks from four
 * string-array resources, and saves a playlist to a file. Requests arrive as intents.
 * onStartCommand sees each one first on the main thread and handles a cancel at once by raising a
 * flag and stopping the active loader or expander. Each step records a PlaylistStatus, and the
 * outcome goes out with that status, the filename or the playlist id. The last loaded or expanded
 * playlist lives in a static field that the player reads and replaces through the static
 * accessors.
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

/**
 * Runs load, expand and save requests one at a time on a worker thread. It mirrors each status
 * change into shared preferences so other components can poll it through readStatus, and it
 * reports results as local broadcasts.
 */
public class Audioplayer_1584782115_a3e81fbe30_PlaylistManager extends IntentService {
    private static final String KEY_PREFIX = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager";
    public static final String ACTION_LOAD = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_a3e81fbe30.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a prefix without the class name, unlike the action and broadcast names, so
     * senders must use these constants rather than build the strings.
     */
    public static final String PARAM_FILENAME = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
    public static final String PARAM_MAX_AGE_MILLISECS = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PARAM_FILES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String PARAM_TITLES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PARAM_DESCRIPTIONS_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PARAM_TRACK_TYPES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String PARAM_SAVE_AFTER_EXPANDING = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PARAM_PLAYLIST_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PARAM_STATUS = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
    /**
     * The single preference key under which setStatus stores the status name and readStatus reads
     * it back.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86400000.
     */
    public static final int DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day
    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so the playlist outlives a single service instance. The broadcast helpers replace it
     * after a successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a cancel intent on the main thread and read on the worker thread, hence
     * volatile.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader or writer the worker thread created last; onStartCommand and
     * onDestroy reach it from the main thread to mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced on each expand and never cleared, so its cancelled state persists into later
     * requests handled by this instance.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The player reaches the static playlist through these; ACTION_EXPAND and ACTION_SAVE both act
     * on whatever playlist is set here.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist currentPlaylist) { Audioplayer_1584782115_a3e81fbe30_PlaylistManager.currentPlaylist = currentPlaylist; }
    public static String getKeyPrefix() { return KEY_PREFIX; }

    /**
     * The name passed to super names IntentService's worker thread.
     */
    public Audioplayer_1584782115_a3e81fbe30_PlaylistManager() { super("Audioplayer_1584782115_a3e81fbe30_PlaylistManager"); }

    /**
     * Builds an ACTION_LOAD intent aimed explicitly at this service; the caller still has to start
     * it.
     */
    static Intent createLoadIntent(Context context, String filename){
        Intent intent = new Intent(Audioplayer_1584782115_a3e81fbe30_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1584782115_a3e81fbe30_PlaylistManager.class);
        intent.putExtra(Audioplayer_1584782115_a3e81fbe30_PlaylistManager.PARAM_FILENAME, filename);
        intent.putExtra(Audioplayer_1584782115_a3e81fbe30_PlaylistManager.PARAM_MAX_AGE_MILLISECS, 0L); // this will force reload
        return intent;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading, and isSaving also counts it, because an expand may end with
        // a save.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Because EXPANDING counts, this is true during any expand, even one sent without the save
     * extra.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when nothing is stored. valueOf throws if the stored text is not an enum
     * constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences name and mode as saveStatus, so callers in other components see what
        // the worker thread last committed.
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(preferences != null && preferences.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; every broadcast helper sends through it, so results
        // reach only receivers registered with LocalBroadcastManager in this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field also holds the writer during a save, so it is not marked stopped while
        // SAVING.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // The expander is stopped through its own cancel method rather than by setting a state
        // field.
        if(expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel acts at
        // once instead of waiting behind the request in progress.
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Never cleared for this instance, so every later load or expand still queued also
                // ends as cancelled.
                cancelled = true;
                if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if(expander != null) expander.cancel();
                // stopSelf with no id asks the system to stop the service even while intents may
                // still be queued; onDestroy then marks any running loader or expander as
                // cancelled.
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and so is queued; onHandleIntent does nothing
        // for ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is LOADING before the filename check, so readStatus reports loading even
                // for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // Falls back to one day when the extra is absent.
                final long maxAgeMillisecs = intent.getLongExtra(PARAM_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename fails before any file access. The error broadcast
                // then carries no filename.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist sets its own status, such as FRESH, STALE, NOT_FOUND or
                // ERROR_LOADING, and a non-null result only comes from a read that set FRESH.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loading. A cancelled load reports CANCELLED_LOADING even if a
                // playlist was read, overwriting the status set in loadPlaylist. An expander left
                // from an earlier expand also counts.
                if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null playlist covers STALE, NOT_FOUND and ERROR_LOADING, which includes a
                // failed open. The broadcast's status tells them apart.
                if(playlist != null)
                    broadcastPlaylistLoaded(filename, playlist);
                else
                    broadcastPlaylistNotLoaded(filename);
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the null check, so a missing playlist still moves the status through
                // EXPANDING to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a playlist already set by an earlier load or expand.
                Playlist original = currentPlaylist;
                if(original == null){
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Neither a filename nor a playlist id is known here, so the error carries
                    // only the status.
                    broadcastError(null, null);
                    return;
                }
                // Kept so the error broadcasts below can still name the playlist.
                String playlistId = original.id;
                boolean saveWhenExpanded = false;
                // All four ids default to 0. getStringArray throws Resources.NotFoundException for
                // an id that does not exist, so callers must pass every one.
                int filesResId = intent.getIntExtra(PARAM_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(PARAM_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(PARAM_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(PARAM_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(PARAM_FILENAME);
                // A null filename passes this test. savePlaylist then rejects it and reports
                // ERROR_SAVING.
                if(!"".equals(filename))
                    saveWhenExpanded = intent.getBooleanExtra(PARAM_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;
                // Checks the flag from an earlier cancel before any resources are read.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if(resources != null) {
                        // The expanded playlist keeps the original id and title, and the lines
                        // below copy the rest of its metadata.
                        expander = new Playlist.PlaylistExpander(original.id, original.title);
                        if(expander != null){
                            // The four arrays are read in one step and their lengths are not
                            // compared here, so pairing entries across them is left to addTracks.
                            String[] sources = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = original.description;
                            expander.image = original.image;
                            expander.author = original.author;
                            expander.category = original.category;
                            // build produces the new playlist; a null result falls to
                            // ERROR_EXPANDING below.
                            playlist = expander.addTracks(sources, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // expander.cancel() comes from onStartCommand or onDestroy while tracks are being
                // added.
                if(expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null){
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist before it replaces currentPlaylist in
                    // broadcastPlaylistExpanded.
                    AudioService.onPlaylistExpanded(playlist);
                    // Also replaces currentPlaylist, so a later ACTION_SAVE writes the expanded
                    // playlist.
                    broadcastPlaylistExpanded(playlist);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // Runs only after a successful expand. Failures return above without saving.
                if(saveWhenExpanded)
                    savePlaylist(playlist, filename);
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist checks its arguments, so even a rejected save shows
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(PARAM_FILENAME);
                // A null currentPlaylist or a missing filename ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs){
        Playlist playlist = null;
        // Replaced on every load; onStartCommand may mark this new object cancelled while open or
        // read runs.
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // Taken before open, so the time spent opening does not count toward the age.
                final long now = System.currentTimeMillis();
                // A FileNotFoundException thrown here or by read goes to the NOT_FOUND branch.
                loader.open(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    final long timeElapsed = now - loader.timestamp;
                    // A maxAge of 0 or less skips the check, so the file is read at any age. A
                    // negative elapsed time means the stored timestamp lies in the future, and
                    // that counts as stale. Example: maxAge 86400000 with a file 25 hours old
                    // gives elapsed 90000000 and STALE.
                    if (maxAgeMillisecs > 0 && (timeElapsed < 0 || timeElapsed > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist; // too old
                    }
                    // read may also throw; the IOException branch then reports ERROR_LOADING and
                    // the method returns null.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before currentPlaylist changes, which happens only
                    // later in broadcastPlaylistLoaded.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every path that does not write successfully, including a null playlist or empty filename,
     * ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            // After an expand this moves the status from EXPANDED to SAVING, so isSaving stays
            // true through the write.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees the writer here, and the SAVING status
            // keeps it from being marked stopped.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null)
                return;
            try {
                // An IOException from save skips SAVED and falls through to the error tail below.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached by invalid arguments and by a failed write alike; the broadcast carries the
        // filename when there is one.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every path in onHandleIntent calls this before broadcasting, because broadcastError and
     * broadcastPlaylistNotLoaded read the status field when they build their intent.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        // The in-memory value feeds the broadcasts, and the stored copy feeds readStatus in other
        // components.
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status){
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum name, which readStatus turns back with valueOf, so renaming a
                // PlaylistStatus constant breaks reading a value stored under the old name.
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus right after this sees the new
                // value. Blocking is acceptable on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        // A null playlist sends nothing, so no receiver learns of the load.
        if(playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so receivers calling getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(PARAM_FILENAME, filename);
            broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            // LocalBroadcastManager delivers on the main thread after this call returns, so
            // receivers run apart from the worker thread.
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the reason the load gave no playlist, such as STALE or NOT_FOUND.
        broadcastIntent.putExtra(PARAM_STATUS, status.name());
        broadcastIntent.putExtra(PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries only the playlist id; receivers get the playlist itself from getCurrentPlaylist,
     * which is set just before sending.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if(playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Sent only after save returns without throwing.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * filename and playlistId are each added only when non-null, so receivers must allow for
     * either extra being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Read at send time, so the caller must set the final status first.
        broadcastIntent.putExtra(PARAM_STATUS, status.name());
        if(filename != null)
            broadcastIntent.putExtra(PARAM_FILENAME, filename);
        if(playlistId != null)
            broadcastIntent.putExtra(PARAM_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
