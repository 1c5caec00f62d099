/*
 * Manages the playlist of one player screen as a background IntentService. LOAD reads a saved
 * playlist and checks its age, EXPAND builds a new playlist from four string-array resources, and
 * SAVE writes the current playlist to a file. The current playlist lives in a static field that
 * the player reads and writes directly, and the service replaces it only when a load or an
 * expansion succeeds. Each step records a PlaylistStatus in a field and in shared preferences,
 * then sends a local broadcast. A CANCEL intent is acted on in onStartCommand, which flags the
 * running loader or expander and stops the service.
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
 * Runs each queued LOAD, EXPAND or SAVE intent in turn on one worker thread. Progress is stored in
 * shared preferences as well as broadcast, so other components can ask for the status through
 * readStatus without a reference to the service.
 */
public class Audioplayer_1584782115_455ee5ea85_PlaylistManager extends IntentService {
    /**
     * Holds only the STATUS key, which saveStatus writes and readStatus reads.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCE_FILE = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager";
    private static final String PREFERENCE_KEY_STATUS = "STATUS";

    /**
     * The four actions choose the branch taken in onHandleIntent; CANCEL is also checked in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.broadcast.ERROR";

    /**
     * FILENAME is read from incoming intents and is also added to broadcasts; STATUS and
     * PLAYLIST_ID appear only in broadcasts. The other extras are read only in onHandleIntent.
     */
    private static final String EXTRA_FILENAME = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives any one service instance; the player reads and replaces it through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread. cancelled is never reset, so every later
     * intent this instance handles sees it.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Starts as UNKNOWN; broadcasts copy this field, so the status must be set before each
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses the name passed to super for its worker thread.
     */
    public Audioplayer_1584782115_455ee5ea85_PlaylistManager() {
        super("Audioplayer_1584782115_455ee5ea85_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        // The component is set explicitly, so the intent goes only to this service class.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782115_455ee5ea85_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a saved playlist of any age. The one-day
        // default in onHandleIntent applies only when this extra is missing.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the read playlist only when it is fresh enough; every other outcome returns null
     * with a status set. A cancelled open is the exception: it leaves the status at LOADING for
     * onHandleIntent to replace. Intents built by createLoadIntent pass a maxAge of 0.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Stored in the field before open() so that a cancel arriving through onStartCommand can
        // reach this loader while it is reading.
        this.loader = new Playlist.PlaylistLoader();

        try {
            if (this.loader != null) {
                // The time is taken before opening the file, so the age is measured from the start
                // of the request.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.open(this, filename);
                // A cancelled or aborted open returns null. A failed one sets ERROR_LOADING; a
                // cancelled one is reported by onHandleIntent, which checks the cancel flags.
                if (this.loader.isCancelled()) {
                    return playlist;
                }
                if (this.loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: timestamp 2 hours old gives an age of 7200000 ms, which is fresh
                // against a one-day limit of 86400000. When maxAge is positive, a timestamp in the
                // future gives a negative age and counts as stale.
                long playlistAge = currentTimeMillis - this.loader.timestamp;
                // A non-positive maximum age accepts a saved playlist of any age.
                if (maxAge <= 0 || !(playlistAge < 0 || playlistAge > maxAge)) {
                    // The status becomes FRESH only after read returns; an IOException from read
                    // goes to the catch below and becomes ERROR_LOADING.
                    playlist = this.loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is notified here, before onHandleIntent checks the cancel flags
                    // and before broadcastPlaylistLoaded makes the playlist current.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // Must come before the IOException catch, because FileNotFoundException is a subclass
            // and would otherwise be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
        return playlist;
    }

    /**
     * Returns null until a load, an expansion or the player sets a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A stored name that matches no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCE_FILE, Context.MODE_PRIVATE);
        // A missing key returns UNKNOWN without any parsing, so the default passed to getString
        // below is only a fallback.
        if (prefs == null || !prefs.contains(PREFERENCE_KEY_STATUS)) {
            return status;
        }
        return PlaylistStatus.valueOf(prefs.getString(PREFERENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * EXPANDING counts as loading and also as saving in the two checks below.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * This check and the next read the stored status, so they reflect the last step any instance
     * of this service committed.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * This is the preference file name followed by a dot.
     */
    public static String getPreferencePrefix() {
        return "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_455ee5ea85.PlaylistManager.";
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work on; with null, EXPAND reports
     * ERROR_EXPANDING and SAVE reports ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1584782115_455ee5ea85_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, and it is in place before any intent is
        // handled because onCreate runs before onStartCommand.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because onStartCommand runs as soon as the intent arrives.
        // onHandleIntent would reach the cancel intent only after the current job finishes. The
        // intent is still passed to super and is ignored once it is dequeued.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // SAVE ignores this flag, but a LOAD or EXPAND still queued behind the cancel reports
            // a cancelled status.
            this.cancelled = true;
            if (this.loader != null) {
                // The state is set directly. The field may hold a loader created by savePlaylist,
                // because reading and saving share it.
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // onDestroy, which follows stopSelf, cancels again any loader or expander that is
            // still pending or running.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // LOADING is stored before any check, so readStatus and isLoading report it while the
            // file is read.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename is rejected before anything is opened.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The broadcast carries ERROR_LOADING. For an empty name it also carries the
                    // empty filename; for null it has no filename extra.
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation takes priority over a result. A playlist that was already read is
                // then not broadcast, and the current playlist is not replaced.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    // Example: a cancel that arrives while open reads sets the loader to
                    // CANCELLED. loadPlaylist then returns null, and this branch reports
                    // CANCELLED_LOADING instead of sending a not-loaded broadcast.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // This covers STALE, NOT_FOUND and ERROR_LOADING; the status extra tells
                    // receivers which one applies.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before the current playlist is checked, so isLoading and
                // isSaving also report true during expansion.
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist is read once; later changes to the static field do not affect this
                // expansion.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    String[] titles;
                    String[] descriptions;
                    Playlist newPlaylist = null;
                    // All four resource ids must be supplied. The default 0 is not a valid
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, but savePlaylist rejects it later with
                    // ERROR_SAVING.
                    boolean save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename);
                    // A cancel received earlier in this instance's life stops the expansion before
                    // any resource is read.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before addTracks() so that onStartCommand and
                            // onDestroy can cancel it while it runs.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = res.getStringArray(filesResID);
                                titles = res.getStringArray(titlesResID);
                                descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // Metadata is copied from the current playlist, so the expanded
                                // playlist keeps its id, title, description, category, author and
                                // image.
                                this.expander.description = playlist.description;
                                this.expander.category = playlist.category;
                                this.expander.author = playlist.author;
                                this.expander.image = playlist.image;
                                newPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that reaches the expander during addTracks takes priority over a
                    // playlist that was already built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (newPlaylist != null) {
                        // Order: the status becomes EXPANDED, AudioService is notified, then the
                        // broadcast makes newPlaylist current. A requested save comes last and
                        // sets its own SAVING, SAVED or ERROR_SAVING status.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        broadcastPlaylistExpanded(newPlaylist);
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                            return;
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                // Reached only when there is no current playlist to expand.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // No filename or playlist id is attached, because neither has been read at this
                // point.
                broadcastError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null playlist or filename
                // then replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Used by SAVE and by EXPAND when its save flag is set. It replaces the loader field with a
     * writer for this playlist and reports SAVED or ERROR_SAVING by broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Example: a SAVE with no current playlist broadcasts ERROR_SAVING, with the filename
        // attached only if one was given.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field now holds a writer. onDestroy leaves it running while the status is
        // SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field supplies the status extra in broadcasts. The persisted copy is what readStatus
     * sees.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREFERENCE_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // Every call opens the same private file, so all instances of this service in the app
        // share one STATUS value.
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCE_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored, and readStatus turns it back into a constant with
                // valueOf.
                editor.putString(key, status.name());
                // commit() writes synchronously, so the stored status is already updated when the
                // broadcast that follows is delivered.
                editor.commit();
            }
        }
    }

    /**
     * A null playlist sends nothing and leaves the current playlist unchanged.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist changes only here and in broadcastPlaylistExpanded, just before
            // receivers are notified.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Carries no playlist id; the status field at the time of the call tells receivers why nothing
     * was loaded.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Like broadcastPlaylistLoaded, it makes the playlist current before sending; no filename is
     * included.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for every failure and cancellation. Each extra is added only when it is not null, so
     * receivers must expect the filename or the id to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Read the first condition as: the status is not SAVING, a loader exists, and it is pending or
     * running. Example: a load stopped in the middle of reading is flagged CANCELLED, while a save
     * in progress is left alone.
     */
    @Override
    public void onDestroy() {
        // Skipped while a save is in progress. A loader is flagged only if it is still pending or
        // running.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || !(this.loader.isPending() || this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Only an expander that is still pending or running is cancelled.
        if (!(this.expander == null || !(this.expander.isPending() || this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
}
