/*
 * Runs playlist work as an IntentService: loading a saved playlist from a file, expanding the
 * current playlist with tracks from string-array resources, and saving a playlist to a file, with
 * each outcome sent as a local broadcast. Requests run one at a time in onHandleIntent, while a
 * cancel request is caught earlier in onStartCommand, which sets the cancelled flag and marks any
 * running loader or expander cancelled. Each step records a PlaylistStatus in a field and in
 * shared preferences, so the static readStatus helpers can report progress elsewhere. A static
 * field holds the current playlist, which a successful load or expand replaces and expand and save
 * read.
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
 * Load, expand and save requests queue up on the single IntentService worker thread, so they never
 * overlap one another.
 */
public class Audioplayer_1584782115_84151f9236_PlaylistManager extends IntentService {
  /**
   * A string for accessing persistent data in shared preferences.
   */
  private static final String PREFS_NAME = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_84151f9236.PlaylistManager";

  /**
   * Playlist manager actions.
   */
  public static final String ACTION_LOAD =
      "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_84151f9236.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND =
      "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_84151f9236.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE =
      "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_84151f9236.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL =
      "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_84151f9236.PlaylistManager.action.CANCEL";

  /**
   * Intent "extras".
   */
  public static final String EXTRA_FILENAME =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_FILES_RES_ID =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * A value of zero or less turns off the age check in loadPlaylist; when the extra is absent,
   * onHandleIntent uses DEFAULT_MAX_AGE_MILLISECS.
   */
  public static final String EXTRA_MAX_AGE_MILLISECS =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

  /**
   * An empty EXTRA_FILENAME turns this off; a null filename still sets it, and savePlaylist then
   * reports ERROR_SAVING.
   */
  public static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Holds a PlaylistStatus name, as written by status.name(), in error and not-loaded broadcasts.
   */
  public static final String EXTRA_STATUS =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";

  public static final String EXTRA_PLAYLIST_ID =
      "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Intent "extras" values: default maximum playlist age (one day).
   */
  public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

  /**
   * Broadcast types.
   */
  public static final String
      BROADCAST_PLAYLIST_LOADED    = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
  public static final String
      BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String
      BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
  public static final String
      BROADCAST_PLAYLIST_SAVED    = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
  public static final String
      BROADCAST_ERROR             = getActionPrefix() + "broadcast.ERROR";

  // Broadcast intent categories.
  public static final String DEFAULT_CATEGORY = Intent.CATEGORY_DEFAULT;

  /**
   * Returns local broadcast manager action prefix.
   */
  public static String getActionPrefix() {
    // PREFS_NAME is a compile-time constant, so it already has its value when the BROADCAST_ field
    // initializers above call this method.
    return Audioplayer_1584782115_84151f9236_PlaylistManager.PREFS_NAME + ".";
  }

  // Variables
  private volatile Playlist.PlaylistLoader storage = null;
  /**
   * Volatile because onStartCommand and onDestroy read these on the main thread while
   * onHandleIntent replaces them on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander = null;

  /**
   * Set in onCreate; every send method uses it without a null check.
   */
  private LocalBroadcastManager broadcastManager = null;

  /**
   * Kept equal to the value last written to preferences; the broadcasts copy it into EXTRA_STATUS,
   * so setStatus has to run before a send.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives any one service instance; expand and save read it, and the load and
   * expand success broadcasts replace it.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Only onStartCommand sets this, and nothing resets it, so it stays true for the rest of this
   * service instance.
   */
  private volatile boolean cancelled = false;


  public Audioplayer_1584782115_84151f9236_PlaylistManager() {
    // The name is passed to IntentService for its worker thread.
    super("Audioplayer_1584782115_84151f9236_PlaylistManager");
  }


  /**
   * Creates an intent that loads a saved playlist, regardless of its age.
   * */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(
        ACTION_LOAD,
        null,
        context,
        Audioplayer_1584782115_84151f9236_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // Zero makes the maxAgeMillisec > 0L test in loadPlaylist false, which skips the age check.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Sets up the local broadcast manager.
   * */
  @Override
  public void onCreate() {
    super.onCreate();
    // This runs before any intent is handled, so broadcastManager is set by the time a send method
    // uses it.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Stops any and all loading/expanding requests when this service is destroyed.
   * */
  @Override
  public void onDestroy() {
    // While saving, storage holds the saver, so it is left alone and the write can finish.
    if (status != PlaylistStatus.SAVING && storage != null &&
        (storage.isRunning() || storage.isPending())) {
      storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (expander != null &&
        (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Reads and returns persistent status from shared preferences.
   * */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    // Stays UNKNOWN when nothing has been written yet; a stored value is a status name put there
    // by writeStatus under the key "STATUS".
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences settings =
        contextWrapper.getSharedPreferences(PREFS_NAME,
            Context.MODE_PRIVATE);
    if (settings != null && settings.contains("STATUS")) {
      status = PlaylistStatus.valueOf(
          settings.getString("STATUS",
              PlaylistStatus.UNKNOWN.name())
      );
    }
    return status;
  }

  /**
   * Defines what happens when starting the intent service.
   * */
  @Override
  protected void onHandleIntent(Intent intent) {
    Resources resources;

    // A null intent has no action to run.
    if (intent == null) {
      return;
    }
    final String action = intent.getAction();

    if (ACTION_LOAD.equals(action)) {
      // Written first, so isLoadingOrExpanding reports true while the file is read.
      setStatus(PlaylistStatus.LOADING);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
          DEFAULT_MAX_AGE_MILLISECS);
      // Fails before any file is opened; a null filename is left out of the error broadcast.
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }

      Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      // Checked after loading, so a cancel that came in during loadPlaylist drops its result even
      // when a playlist came back.
      boolean didCancel = (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()));

      if (didCancel) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(filename, null);
        return;
      }

      // A null result comes with the status loadPlaylist set, such as STALE or NOT_FOUND, which
      // the not-loaded broadcast carries.
      if (playlist != null) {
        sendSuccessfulLoadBroadcast(playlist, filename);
      }
      else {
        sendLoadFailureBroadcast(filename);
      }

    }
    else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);

      // The local copy shadows the static field and keeps one playlist for the whole expansion.
      final Playlist currentPlaylist = getCurrentPlaylist();
      if (currentPlaylist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }

      final String currentPlaylistId = currentPlaylist.id;

      // A missing id reads as 0, for which Resources.getStringArray throws, so callers must pass
      // all four ids.
      final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Worked example: a null filename gives !"".equals(null) == true, so the flag follows the
      // extra, while "" turns it off.
      final boolean saveAfterExpanding = !"".equals(filename) &&
                                         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

      Playlist expandedPlaylist = null;

      // A cancel that came before this point stops the request before any resources are read.
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, currentPlaylistId);
        expandedPlaylist = null;
        return;
      }
      else if ((currentPlaylist == null) ||
          ((resources = getResources()) == null)) {
        // Reached only when getResources() returns null; the null result leads to ERROR_EXPANDING
        // below.
        expandedPlaylist = null;
      }
      else {
        // The expander is stored in the field before addTracks(), so a cancel request can reach
        // it while it works.
        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
        if (expander != null) {
          final String[] files = resources.getStringArray(filesResId);
          final String[] titles = resources.getStringArray(titlesResId);
          final String[] descriptions = resources.getStringArray(descriptionsResId);
          final String[] trackTypes = resources.getStringArray(trackTypesResId);

          // Copies the playlist-level metadata so that the expanded playlist keeps the description,
          // author, category and image.
          expander.description = currentPlaylist.description;
          expander.author = currentPlaylist.author;
          expander.category = currentPlaylist.category;
          expander.image = currentPlaylist.image;
          expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
        }
        else {
          expandedPlaylist = null;
        }
      }

      // A cancellation arriving during addTracks() discards the result even when build() returned
      // a playlist.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, currentPlaylistId);
        return;
      }

      // The status, the audio service and the current playlist are all updated before saving, so a
      // failed save keeps the expansion and only changes the status to ERROR_SAVING.
      if (expandedPlaylist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(expandedPlaylist);
        sendSuccessfulExpandBroadcast(expandedPlaylist);
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, filename);
        }
      }
      else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, currentPlaylistId);
      }

    }
    else if (ACTION_SAVE.equals(action)) {
      // Saves the static current playlist; savePlaylist rejects a null playlist or an empty
      // filename.
      setStatus(PlaylistStatus.SAVING);

      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      final Playlist currentPlaylist = getCurrentPlaylist();
      savePlaylist(currentPlaylist, filename);
    }
    else if (ACTION_CANCEL.equals(action)) {
      // Cancellation is handled in onStartCommand.
    }
    return;
  }

  /**
   * Loads a stored playlist by filename.
   *
   * @return The loaded Playlist object, or null if one wasn't loaded.
   * */
  private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
    Playlist playlist = null;
    // Used only on the catch paths: stays ERROR_LOADING for an IOException and becomes NOT_FOUND
    // for FileNotFoundException; it shadows the status field.
    PlaylistStatus status = PlaylistStatus.ERROR_LOADING;

    // Kept in the field so onStartCommand or onDestroy can mark it cancelled while it opens or
    // reads.
    storage = new Playlist.PlaylistLoader();
    
    if(storage == null) {
      return null;
    }

    try {
      // Taken before open(), so the age is measured from the moment of the request.
      long now = System.currentTimeMillis();

      storage.open(this, filename);
      // A cancelled loader matches neither branch, so null is returned with the status still
      // LOADING, and onHandleIntent then records CANCELLED_LOADING.
      if (!storage.isCancelled() &&
          !storage.hasFailed()) {

        // Worked example: with the one-day default, a file stamped 25 hours ago has age 90000000 >
        // 86400000 and is STALE; a timestamp in the future gives a negative age and is STALE too.
        long age = now - storage.timestamp;

        if (maxAgeMillisec > 0L &&
            (age < 0L || age > maxAgeMillisec)) {

          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        else {
          // The audio service gets the playlist here, before onHandleIntent checks for
          // cancellation or sends any broadcast.
          playlist = storage.read(this);

          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
      }
      else if (storage.hasFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;

    } catch(FileNotFoundException e) {
      status = PlaylistStatus.NOT_FOUND;

    } catch(IOException e) {
      e.printStackTrace();

    }
    setStatus(status);

    return playlist;
  }

  /**
   * Sets the playlist status and writes it to shared preferences.
   * */
  private void setStatus(PlaylistStatus status) {
    // The field feeds this instance's broadcasts and the preference feeds the static readers, so
    // both are updated together.
    this.status = status;
    writeStatus("STATUS", status);
  }

  /**
   * Writes the status to shared preferences under the given key.
   */
  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences settings =
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings == null) {
      return;
    }
    SharedPreferences.Editor editor = settings.edit();
    if (editor != null) {
      editor.putString(key, status.name());
      // commit() writes synchronously, so a readStatus call made afterwards sees the new value.
      editor.commit();
    }
  }

  /**
   * Broadcasts that a playlist was saved.
   * */
  private void sendSavedBroadcast(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(DEFAULT_CATEGORY);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Saves the playlist to the given file and broadcasts the result.
   * */
  private void savePlaylist(Playlist currentPlaylist, String filename) {
    if ((currentPlaylist == null) ||
        (filename == null) || ("".equals(filename)) ) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);

    // storage now holds the saver, which onDestroy leaves running while status is SAVING.
    storage = new Playlist.PlaylistLoader(currentPlaylist);
    
    if(storage == null) {
      return;
    }
    
    try {
      storage.save(this, filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVED);
    sendSavedBroadcast(filename);
  }

  /**
   * Broadcasts that a playlist was not loaded.
   * */
  private void sendLoadFailureBroadcast(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(DEFAULT_CATEGORY);
    // Reads the field, so it reports whatever status loadPlaylist set last.
    intent.putExtra(EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcasts that a playlist was successfully loaded.
   */
  private void sendSuccessfulLoadBroadcast(Playlist playlist, String filename) {
    if (playlist == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_LOADED);
    intent.addCategory(DEFAULT_CATEGORY);
    // The playlist becomes current before the broadcast goes out, so a receiver calling
    // getCurrentPlaylist gets it.
    setCurrentPlaylist(playlist);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcasts that a playlist was successfully expanded.
   * */
  private void sendSuccessfulExpandBroadcast(Playlist playlist) {
    if (playlist == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(DEFAULT_CATEGORY);
    // The expanded playlist replaces the current one, so a later save or expand works on it.
    setCurrentPlaylist(playlist);
    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcasts an error together with the current status.
   * */
  private void sendErrorBroadcast(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(DEFAULT_CATEGORY);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Handles cancel requests as soon as they arrive, before they are queued.
   * */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread for each start request, before the intent is queued, so a cancel
    // takes effect while earlier work is still running.
    if(intent != null) {
      String action;
      if ((action = intent.getAction()) != null &&
          ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (storage != null) { storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; }
        if (expander != null) { expander.cancel(); }
        stopSelf();
      }
    }
    // The call to super is what queues the intent for onHandleIntent, including a cancel, which
    // onHandleIntent then ignores.
    return super.onStartCommand(intent, flags, startId);
  }

  /* Getter */
  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /* Setter */
  static void setCurrentPlaylist(Playlist currentPlaylist) {
    Audioplayer_1584782115_84151f9236_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * Returns whether the playlist implementation is currently expanding a list of resources into
   * a valid playlist.
   * */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    // Reads the persisted status, so it answers even when no service instance is running.
    return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns whether the playlist implementation is currently loading saved playlist,
   * or if it's expanding a list of resources into a valid playlist.
   * */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns whether the playlist implementation is saving or expanding a playlist.
   * */
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING);
  }
}
