/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll
 * progress through readStatus and the isLoadingOrExpanding-style helpers without binding to the
 * service. The loaded or expanded playlist is kept in a static field that receivers read through
 * getCurrentPlaylist once the matching broadcast arrives. Cancellation arrives through
 * onStartCommand on the main thread and is seen by the worker through the volatile loader,
 * expander and cancelled fields.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584782115_45f1a0ac2f_PlaylistManager extends IntentService {

  private static final String EXTRA_STATUS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
  private static final String EXTRA_FILENAME = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";

  /** The broadcast sent when a playlist was loaded. */
  private static final String BROADCAST_PLAYLIST_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.broadcast.PLAYLIST_LOADED";
  /** The broadcast sent when a playlist could not be loaded from a particular file */
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  /** The broadcast sent to notify error loading or saving or expanding a playlist */
  private static final String BROADCAST_ERROR = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.broadcast.ERROR";

  /** The broadcast sent to notify playlist expanding */
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  private static final String BROADCAST_PLAYLIST_SAVED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.broadcast.PLAYLIST_SAVED";

  private static final String ACTION_CANCEL = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.action.CANCEL";

  private static final String ACTION_LOAD = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.action.LOAD";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String ACTION_EXPAND = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.action.EXPAND";
  private static final String EXTRA_FILES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String PREFS_NAME = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager";
  /**
   * Shared across service instances, so it outlives one run of the service. Expand and save both
   * operate on whatever this holds, which normally means a load or expand must have succeeded
   * first.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private static final String STATUS = "STATUS";
  private static final String ACTION_SAVE = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45f1a0ac2f.PlaylistManager.action.SAVE";

  public Audioplayer_1584782115_45f1a0ac2f_PlaylistManager() {
    super("Audioplayer_1584782115_45f1a0ac2f_PlaylistManager");
  }

  /**
   * Receivers learn which failure happened from the status extra, such as CANCELLED_LOADING,
   * ERROR_EXPANDING or ERROR_SAVING. The filename and playlist id extras are added only when
   * non-null, so a receiver must allow for either being absent.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent result = new Intent();
    result.setAction(BROADCAST_ERROR);
    result.addCategory(Intent.CATEGORY_DEFAULT);
    result.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      result.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(result);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent result = new Intent();
    result.setAction(BROADCAST_PLAYLIST_SAVED);
    result.addCategory(Intent.CATEGORY_DEFAULT);
    result.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(result);
  }

  /**
   * Builds the only load request shown here. It passes a zero age, whereas an intent that omits
   * the extra falls back to the one-day default in onHandleIntent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 means the saved playlist is never treated as stale.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Returns null when the file is missing, unreadable, stale, cancelled or failed to open. A failed
   * open sets ERROR_LOADING; after a cancel the status stays LOADING and the caller reports it.
   */
  private Playlist loadPlaylist(String filename, long lMaxAgeMillis) {
    // The loader is stored in the field rather than a local so that onStartCommand and onDestroy
    // can mark it cancelled while open or read is still running.
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The clock is read before open, so time spent opening the file does not count toward the
        // playlist's age.
        long lCurrentMillis = System.currentTimeMillis();
        loader.open(this, filename);
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          return playlist;
        }
        long lAgeMillis = lCurrentMillis - loader.timestamp;
        // A zero or negative limit turns the check off. With the default limit of 86,400,000 ms, a
        // file stamped 90,000,000 ms ago is STALE. A timestamp in the future gives a negative age
        // and is STALE too.
        if ((lMaxAgeMillis > 0) && (lAgeMillis < 0 || lAgeMillis > lMaxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = loader.read(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is told about the playlist here, before onHandleIntent publishes it and
        // sends the loaded broadcast.
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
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
   * Every status change is written through to preferences with a synchronous commit, so a reader
   * on another thread sees it as soon as this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus(Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(key, status.name());
        edit.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a PlaylistStatus
   * name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains(STATUS)) {
        return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  /**
   * The action and broadcast names above begin with this prefix; the extra names do not.
   */
  public static String getActionPrefix() {
    return PREFS_NAME + '.';
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * These helpers read the persisted status, not the instance field, so they work from any
   * component holding a context, even while no service instance exists.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While a save is in progress the loader field holds the saver, so it is not marked cancelled.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isRunning() || loader.isPending())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    //
    // Note that onHandleIntent executes on a worker thread.
    //
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted before the filename is checked, so pollers see the request as
        // started at once.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // 24 * 3600 * 1000 is 86,400,000 ms, one day, and applies only when the intent has no age
        // extra.
        final long lMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist loadedPlaylist = loadPlaylist(filename, lMaxAgeMillis);

        // A cancel can arrive while loadPlaylist runs, so this is checked even when a playlist
        // came back. A cancellation wins over a successful load.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (loadedPlaylist != null) {
          if (loadedPlaylist != null) {
            // Launch broadcast intent to inform player that playlist was
            // loaded
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is set before the broadcast goes out, so a receiver that calls
            // getCurrentPlaylist gets the new playlist.
            Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcastManager.sendBroadcast(broadcast);
          }
          return;
        }

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell the reason apart by this status: STALE, NOT_FOUND or ERROR_LOADING (also
        // when open failed without throwing).
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
        return;
      }

      if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works from the static current playlist, so a load must have succeeded before
        // this request runs.
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          // The id is captured here so the error broadcasts below still carry it after the
          // expander replaces the playlist.
          String playlist_id = playlist.id;
          Playlist expandedPlaylist = null;
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // With an empty filename the save flag stays false. A null filename still reads the
          // flag, and savePlaylist then rejects the null name with ERROR_SAVING.
          boolean saveAfterExpanding = false;
          if (!"".equals(filename)) {
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }
          // This catches a cancel that arrived before expansion began; one arriving during
          // expansion shows up through expander.isCancelled below.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Assigned to the field before the long-running work, so onStartCommand can cancel
              // it.
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (expander != null) {

                // The four resource ids default to 0 when absent, so callers must supply every one
                // for these lookups to succeed.
                final String[] files = resources.getStringArray(filesResId);
                final String[] titles = resources.getStringArray(titlesResId);
                final String[] descriptions = resources.getStringArray(descriptionsResId);
                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                // Metadata is copied from the source playlist, so the expanded playlist keeps its
                // description, author, category and image.
                expander.author = playlist.author;
                expander.description = playlist.description;
                expander.category = playlist.category;
                expander.image = playlist.image;

                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancelled expander takes priority over any result it returned.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist_id);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is notified before the static playlist is replaced and the broadcast is
            // sent.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              // Launch broadcast intent to inform player that playlist
              // was expanded.
              Intent broadcast = new Intent();
              broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            if (saveAfterExpanding) {
              // The save runs in this same request, on the newly expanded playlist. Its status
              // replaces EXPANDED and it sends its own saved or error broadcast.
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist_id);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves the static current playlist. If that is null or the filename is missing,
        // savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        return;
      }
      if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand.
      }
    }
  }

  /**
   * Any failure path, whether null playlist, null or empty filename, or an IOException from save,
   * falls through to ERROR_SAVING and an error broadcast with the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // The loader field is reused as the saver, which is why onDestroy avoids cancelling it while
      // the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on the main thread before the intent is queued, so a cancel reaches the running
    // loader or expander at once instead of waiting behind the current request.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // The cancel intent is still passed on to the queue below, where onHandleIntent ignores
        // it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
