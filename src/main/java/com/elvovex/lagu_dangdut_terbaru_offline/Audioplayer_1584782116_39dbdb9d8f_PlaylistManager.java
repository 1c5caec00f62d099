/*
 * Runs playlist load, expand and save requests one at a time on a background worker, keeps the
 * process-wide current playlist, and reports each outcome through local broadcasts. A load intent
 * opens a stored playlist through Playlist.PlaylistLoader, rejects it as stale when it is older
 * than the allowed age, and publishes it as current. An expand intent rebuilds the current
 * playlist with tracks taken from string-array resources and can save it afterwards; a save intent
 * writes the current playlist to a named file. Every step records its PlaylistStatus both in a
 * field and in private shared preferences, so other components can query progress through the
 * static helpers. A cancel intent is handled on the main thread and flags the running loader or
 * expander.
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

public class Audioplayer_1584782116_39dbdb9d8f_PlaylistManager extends IntentService {

	/**
	 * Held statically so it outlives each service instance; broadcastPlaylistLoaded and
	 * broadcastPlaylistExpanded replace it, and the save and expand actions read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because it is written on the worker thread and read by onDestroy on the main
	 * thread; the static queries read the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String prefPrefix = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_39dbdb9d8f.PlaylistManager.";
	private static final String PREFS_NAME = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_39dbdb9d8f.PlaylistManager";
	static final String ACTION_PREFIX = prefPrefix + "action.";
	static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private static final String BROADCAST_PREFIX = prefPrefix + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
 	private static final String EXTRA_PREFIX = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	// must restore playlists loaded in the last 24 hrs unless otherwise specified
	// (zero == infinite age allowed to restore)
	static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;
	/**
	 * Read only by the load action; createLoadIntent sets it to zero, so loads started that way
	 * accept a saved playlist of any age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	private LocalBroadcastManager broadcastManager;

	/**
	 * Assigned by loadPlaylist and savePlaylist on the worker thread and cancelled from the main
	 * thread by onStartCommand or onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Once set by a cancel intent it is not cleared, so later load and expand requests handled by
	 * the same instance report as cancelled.
	 */
	private volatile boolean cancelled;

	public static String getPreferencePrefix() {
		return prefPrefix;
	}

    public Audioplayer_1584782116_39dbdb9d8f_PlaylistManager() {
        super("Audioplayer_1584782116_39dbdb9d8f_PlaylistManager");
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
		// A loader created by savePlaylist is left alone while the status is SAVING, so shutdown
		// does not cut a write short; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Cancel is acted on here on the main thread because onHandleIntent runs queued intents
    	// one at a time, so a cancel would otherwise wait until the current load or expand had
    	// finished.
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
    			if (loader != null) {
    				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (expander != null) {
    				expander.cancel();
    			}
    			stopSelf();
    		}
		}
    	// The cancel intent is still queued; onHandleIntent matches no branch for it and does
    	// nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Playlist resultPlaylist;
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			String filename = intent.getStringExtra(EXTRA_FILENAME);
    			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
    					DEFAULT_MAX_AGE_MILLISECS);
    			// A null or empty filename skips the loader entirely and reports ERROR_LOADING.
    			if (filename != null && !"".equals(filename)) {
    				resultPlaylist = loadPlaylist(filename, maxAgeMillisecs);
    				// Cancellation takes precedence over any result, so a playlist read before the
    				// cancel arrived is not broadcast as loaded.
    				if (cancelled || (loader != null && loader.isCancelled())
    							  || (expander != null && expander.isCancelled())) {
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(filename, null);    				
    				} else {
    	    			if (resultPlaylist != null) {
    	    				broadcastPlaylistLoaded(resultPlaylist, filename);
    	    			} else {
    	    				// The broadcast carries the status loadPlaylist set, such as STALE,
    	    				// NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
    	    				// loaded.
    	    				broadcastPlaylistNotLoaded(filename);
    	    			}
    				}
    			} else {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(filename, null);
    			}
    		} else if (ACTION_EXPAND.equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			Playlist playlist = currentPlaylist;
    			// Captured once so each error broadcast below names the playlist that was being
    			// expanded.
    			String executingPlaylistId = playlist != null
    					? playlist.id : null;
    			resultPlaylist = null;
    			if (playlist != null) {
    				String playlistId = playlist.id;
        			// Missing resource ids default to 0.
        			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        			String filename = intent.getStringExtra(EXTRA_FILENAME);
    				// Saving afterwards needs the flag and a filename other than the empty string;
    				// a null filename passes this test and is then turned into ERROR_SAVING by
    				// savePlaylist.
    				boolean saveAfter = (!"".equals(filename)
    						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
        			if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            			return;
            		} else if (playlist != null) {
            			Resources res = getResources();
            			if (res != null) {
            				// The expander keeps the current playlist's id and title, and the
            				// lines below copy its remaining metadata, so the built playlist
            				// replaces it under the same id.
            				expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            				if (expander != null) {
            					String[] files = res.getStringArray(filesResId);
            					String[] titles = res.getStringArray(titlesResId);
            					String[] descriptions = res.getStringArray(descriptionsResId);
            					String[] trackTypes = res.getStringArray(trackTypesResId);
            					expander.description = playlist.description;
            					expander.author = playlist.author;
            					expander.category = playlist.category;
            					expander.image = playlist.image;
            					resultPlaylist = expander
            							.addTracks(files, titles, descriptions, trackTypes).build();
            				}            				
            			}
            		}
        			// Checked after building because a cancel from the main thread can arrive
        			// while tracks are being added.
        			if (expander != null && expander.isCancelled()) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        				broadcastError(null, executingPlaylistId);
        			} else {
		    			if (resultPlaylist != null) {
		    				setStatus(PlaylistStatus.EXPANDED);
		    				// AudioService is told before the broadcast, and
		    				// broadcastPlaylistExpanded also makes the result the current
		    				// playlist.
		    				AudioService.onPlaylistExpanded(resultPlaylist);
		    				broadcastPlaylistExpanded(resultPlaylist);
		    				if (saveAfter) {
		    					savePlaylist(resultPlaylist, filename);
		    				}
		    			} else {
		    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		    				broadcastError(null, executingPlaylistId);
		    			}
        			}
    			} else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError(null, executingPlaylistId);
    			}
    		} else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			// Saves whatever playlist is current; a null playlist or filename ends in
    			// ERROR_SAVING inside savePlaylist.
    			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    		}
		}
    }

    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    /**
     * Reads the status persisted by setStatus, falling back to UNKNOWN when nothing was written
     * yet, so any component can query it without a reference to the running service.
     */
    static PlaylistStatus getSavedStatus(ContextWrapper ctx) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
    			Context.MODE_PRIVATE);
    	if (prefs != null) {
    		if (prefs.contains("STATUS")) {
    			status = PlaylistStatus.valueOf(
    					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	return status;
    }
    
    static boolean isExpanding(ContextWrapper ctx) {
    	return getSavedStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper ctx) {
    	PlaylistStatus status = getSavedStatus(ctx);
    	// EXPANDING counts as saving because an expand can be followed by a save of its result.
    	return (status == PlaylistStatus.SAVING
    			|| status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper ctx) {
    	PlaylistStatus status = getSavedStatus(ctx);
    	// EXPANDING counts as loading too, since an expand replaces the current playlist.
    	return (status == PlaylistStatus.LOADING
    			|| status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context ctx, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1584782116_39dbdb9d8f_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// Zero disables the age check in loadPlaylist.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
    
   static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
    	Playlist loadedPlaylist = null;
    	loader = new Playlist.PlaylistLoader();
    	if (loader != null) {
    		try {
    			// Taken before open so the age is measured from when the load began.
    			long now = System.currentTimeMillis();
    			loader.open(this, filename);
    			if (loader.isCancelled() || loader.hasFailed()) {
    				// a failed load is ERROR_LOADING, a cancelled one is reported by the caller
    				if (loader.hasFailed()) {
    					setStatus(PlaylistStatus.ERROR_LOADING);
    				}
    			} else {
    				long age = now - loader.timestamp;
    				// A zero maxAge accepts any age, while a timestamp in the future makes age
    				// negative and counts as stale. For example, with the default 86,400,000 ms
    				// and a playlist written 25 hours ago, age is 90,000,000 ms, so the status
    				// becomes STALE and null is returned.
    				if (maxAge > 0 && (age < 0 || age > maxAge)) {
    					setStatus(PlaylistStatus.STALE);
    					// too old
    				} else {
    					// Only this path returns a playlist; every other path leaves null, which
    					// onHandleIntent reports as not loaded.
    					loadedPlaylist = loader.read(this);
        				setStatus(PlaylistStatus.FRESH);
        				AudioService.onPlaylistLoaded(loadedPlaylist);
    				}
    			}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
		return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
    	boolean errorSaving = false;
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
			// Stored in the loader field so onDestroy can see it; the SAVING status set just above
			// keeps onDestroy from cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
				// Reached only when save returned without throwing an IOException.
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					errorSaving = true;
				}
			}
    	} else {
			errorSaving = true;
    	}
		if (errorSaving) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }
    
    /**
     * Every status change is written through to shared preferences with commit, which writes
     * before returning, so a static query made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
		putStatusPref("STATUS", status);
    }

	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(key, status.name());
				prefsEdit.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(Playlist loadedPlaylist, String filename) {
		if (loadedPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so receivers that call getCurrentPlaylist get the new playlist.
			currentPlaylist = loadedPlaylist;
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = expandedPlaylist;
			broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent here is whatever loadPlaylist last set.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Filename and playlist id are each added only when non-null; the load and save paths pass a
	 * filename, the expand paths a playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);		
	}

}
