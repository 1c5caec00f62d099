/*
 * Runs playlist load, expand and save jobs as an IntentService, one queued intent at a time on its
 * worker thread, and reports each outcome to in-process receivers through LocalBroadcastManager.
 * Each step records a PlaylistStatus both in a field and in a private SharedPreferences file, so
 * the static status queries can read progress from any ContextWrapper without binding to the
 * service. A loaded or expanded playlist is kept in a static field that an expand or save job then
 * works on, so a load or a setCurrentPlaylist call must come first. Cancel requests are acted on
 * in onStartCommand, before queuing, by flagging the active loader and expander.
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

public class Audioplayer_1584782116_aaa4e19806_PlaylistManager extends IntentService {

  /**
   * Name of the SharedPreferences file that holds the persisted status; getPrefix returns it with
   * a trailing dot.
   */
  private static final String PREFERENCES_NAME = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager";
  /**
   * Holds a PlaylistStatus constant name; getStatus parses it with valueOf, so any other string
   * makes that call throw IllegalArgumentException.
   */
  private static final String PREF_STATUS = "STATUS";
  /**
   * Action strings are matched in onHandleIntent and onStartCommand; of these, only the load
   * intent is built by a helper here.
   */
  private static final String ACTION_LOAD = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.action.LOAD";
  private static final String ACTION_CANCEL = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.action.CANCEL";
  private static final String ACTION_EXPAND = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.action.SAVE";
  /**
   * Every broadcast below goes through LocalBroadcastManager, so only receivers in this process
   * see them.
   */
  private static final String BROADCAST_ERROR = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_aaa4e19806.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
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
   * Static, so it outlives each service instance while the process lives; both broadcast helpers
   * and setCurrentPlaylist overwrite it.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced by each load and each save; onStartCommand and onDestroy flag whichever one is
   * current.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander playlistBuilder;
  /**
   * Set only by a cancel request in onStartCommand; nothing here clears it for the life of this
   * instance.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager localBroadcastManager;

  public Audioplayer_1584782116_aaa4e19806_PlaylistManager() {
    // The name passed to IntentService names its worker thread.
    super(Audioplayer_1584782116_aaa4e19806_PlaylistManager.class.getSimpleName());
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782116_aaa4e19806_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 switches off the staleness check in loadPlaylist, which applies only when the
    // age limit is above 0; the 24-hour default is used only when this extra is absent.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
    return intent;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Returns UNKNOWN when the key was never written, so a fresh install reports neither loading nor
   * saving.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREF_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as loading here and also as saving in isSaving.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  public static String getPrefix() {
    return PREFERENCES_NAME + ".";
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  private void setStatus(PlaylistStatus status) {
    // The field is set before the pref so broadcasts built right after read the same status;
    // commit writes synchronously, so getStatus sees it before the broadcast goes out.
    this.status = status;
    putStatusPref(PREF_STATUS, status);
  }

  private void putStatusPref(String key, PlaylistStatus status) {
    SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is ignored.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is recorded before the filename is checked, so an empty name still passes
        // through LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); // default - 24 hours
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        // Checked after the load returns, so a cancel that arrives mid-load discards even a
        // successfully read playlist and reports CANCELLED_LOADING.
        if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (playlist != null) {
          broadcastPlaylistLoaded(filename, playlist);
        } else {
          Intent intentNotLoaded = new Intent();
          intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
          intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
          intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
          localBroadcastManager.sendBroadcast(intentNotLoaded);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();
        String playlistId = playlist != null ? playlist.id : null;
        if (playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(playlistId, null);
          return;
        }
        // Resource ids default to 0 when absent, and getStringArray rejects 0 with
        // Resources.NotFoundException.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving needs the flag and a filename that is not empty; a null filename passes this
        // check, and savePlaylist then rejects it with ERROR_SAVING.
        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist expandedPlaylist = null;
        // The shared flag is checked before building; the expander's own cancel state is checked
        // after build returns.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        } else if (playlist != null) {
          Resources resources = getResources();
          if (resources != null) {
            // The builder takes id and title here; author, description, category and image are
            // copied from the current playlist below.
            playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (playlistBuilder != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              playlistBuilder.author = playlist.author;
              playlistBuilder.description = playlist.description;
              playlistBuilder.category = playlist.category;
              playlistBuilder.image = playlist.image;
              // The four arrays are passed as parallel lists of track files, titles, descriptions
              // and types.
              expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        } else {
          expandedPlaylist = null;
        }
        if (playlistBuilder != null && playlistBuilder.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        } else if (expandedPlaylist != null) {
          // Order matters: the status becomes EXPANDED, AudioService is told, the broadcast makes
          // this the current playlist, and only then is it saved.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expandedPlaylist);
          broadcastPlaylistExpanded(expandedPlaylist);
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlist.id);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever the static current playlist is; a null playlist or filename ends in
        // ERROR_SAVING.
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * Opens the stored playlist, rejects it when it is older than the limit, and otherwise reads it;
   * the result is null on every failure path, with the reason left in status.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist playlist = null;
    playlistStore = new Playlist.PlaylistLoader();
    if (playlistStore != null) {
      try {
        // The time is taken before open, so the age is measured from the start of the load.
        long currentTimeMillisecs = System.currentTimeMillis();
        playlistStore.open(this, filename);
        if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
          // Returns null. A failed open sets ERROR_LOADING; for a cancelled one the caller's
          // cancel check decides what to report.
          if (playlistStore.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        } else {
          // With a limit of 86,400,000 ms and a timestamp 90,000,000 ms old, the age exceeds the
          // limit and gives STALE; a negative age, from a timestamp ahead of the clock, is stale
          // too.
          long ageMillisecs = currentTimeMillisecs - playlistStore.timestamp;
          if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = playlistStore.read(this);
        }
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      } catch (FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Writes the playlist under the filename and broadcasts SAVED; any rejected input or IOException
   * falls through to ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && (filename != null && !"".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces playlistStore, so a cancel or destroy during the save acts on this saver, not on
      // an earlier loader.
      playlistStore = new Playlist.PlaylistLoader(playlist);
      if (playlistStore == null) {
        return;
      }
      try {
        playlistStore.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Handle the communications here so that playlistStore can be marked as cancelled
        cancelled = true;
        if (playlistStore != null) {
          playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null) {
          playlistBuilder.cancel();
        }
        // stopSelf leads to onDestroy, which cancels any loader or expander still running or
        // pending.
        stopSelf();
      }
    }
    // The cancel intent is still queued and does nothing when it reaches onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A store used for saving is left alone while the status is SAVING, so a destroy does not cut
    // off a write in progress.
    if (status != PlaylistStatus.SAVING  && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
      playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
      playlistBuilder.cancel();
    }
    super.onDestroy();
  }

  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status name is always added; filename and playlist id are added only when they are
    // non-null.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before sending so that receivers calling getCurrentPlaylist get the playlist named in
      // the broadcast.
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      localBroadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries only the filename; receivers read the playlist through getCurrentPlaylist.
    intent.putExtra(EXTRA_FILENAME, filename);
    localBroadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist) {
    if (playlist != null) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Makes the expanded playlist current, so a later SAVE action writes the expanded version.
      setCurrentPlaylist(playlist);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      localBroadcastManager.sendBroadcast(intent);
    }
  }
}
