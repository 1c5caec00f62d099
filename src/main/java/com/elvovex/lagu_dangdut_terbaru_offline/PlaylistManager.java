/*
 * Runs playlist loading, expanding and saving as queued background jobs on IntentService's single
 * worker thread, and reports each outcome through local broadcasts. A load opens a named file,
 * checks its age, reads it and keeps the result in the static current playlist. An expand builds a
 * larger playlist from that current one plus four resource string arrays, and may save it. A save
 * writes the current playlist to a file. Every step records a status both in a field and in
 * private shared preferences, which the static helpers read back from any context; a cancel intent
 * is handled on the calling thread so it can interrupt a running job.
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

public class PlaylistManager extends IntentService {
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy read or touch job state on the main thread
	 * while onHandleIntent writes it on the worker thread; the static getters read the persisted
	 * copy, not this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared prefix of every action and broadcast name below, exposed through getActionPrefix so
	 * receivers can build matching filters.
	 */
	private static final String ACTION_PREFIX = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_f6be4db29b.PlaylistManager."; 

	public static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public static final String PLAYLIST_LOADED_BROADCAST       = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST   = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST     = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST        = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_ERROR_BROADCAST        = ACTION_PREFIX + "broadcast.ERROR";
	
	public static final String EXTRA_FILENAME                  = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS                    = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID               = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID              = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID             = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID        = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Maximum age of the playlist file for a load; zero or negative turns the age check off, and a
	 * missing extra defaults to one day in onHandleIntent.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS         = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
		
	/**
	 * Kept in fields so the main-thread cancel path and onDestroy can reach the job in progress;
	 * each load or save replaces the loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Nothing in this class clears this flag, so after a cancel any later load or expand handled
	 * by the same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so it outlives a service instance; load and expand replace it, save and expand read
	 * it, and other classes reach it through setCurrentPlaylist and getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public PlaylistManager() {
		super("Audioplayer_1584782115_f6be4db29b_PlaylistManager");
	}
	
	/**
	 * Passes a max age of 0, which disables the age check, so any file that opens is read and
	 * marked FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(PlaylistManager.ACTION_LOAD, null, context, PlaylistManager.class);
		loadIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		loadIntent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return loadIntent;
	}
	
	/**
	 * Returns a playlist only when open neither failed nor was cancelled and the age check passes;
	 * otherwise returns null with status NOT_FOUND, STALE or ERROR_LOADING, or unchanged after a
	 * cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before open, so time spent opening the file does not count toward the
				// playlist's age.
				long currentTime = System.currentTimeMillis();
				loader.open(this, filename);
				// If open was cancelled, status is left unchanged and null is returned; if it
				// failed, status becomes ERROR_LOADING.
				if (! (loader.isCancelled() || loader.hasFailed())) {
					long playlistAgeMilliSecs = currentTime - loader.timestamp;
					// Example: max age 86,400,000 (one day) and a file stamped 90,000,000 ms
					// before currentTime gives STALE; a timestamp after currentTime gives a
					// negative age, also STALE unless the check is off.
					if ((maxAgeMilliSecs <= 0) || ((playlistAgeMilliSecs >= 0) && (playlistAgeMilliSecs <= maxAgeMilliSecs))) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent stores it as
						// current and broadcasts.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file yields NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND); 
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast carrying the filename, which may be null; success
	 * returns early after the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (! "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Callers set the status before broadcasting, so the stored value is already current when
	 * receivers query getStatus.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {
		status = playlistStatus;
		saveStatus("STATUS", status);
	}	

	private void broadcastSaved(String filename) {
		// saving the playlist to a file was successful: broadcast the fact
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PlaylistManager.PLAYLIST_SAVED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String key, PlaylistStatus statusEnum) {
		// Must match the preference file name in getStatus. commit()
		// writes synchronously, so the status is stored before any broadcast that follows.
		SharedPreferences sharedPreferences = getSharedPreferences("com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_f6be4db29b.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Stored by enum constant name, which getStatus turns back with valueOf.
				editor.putString(key, statusEnum.name());
				editor.commit();
			}
		}
	}	

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method depends on this, and onCreate runs before any intent reaches
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches the job now
		// running instead of waiting behind it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still handed to the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void broadcastError(String filename, String playlistId) {
		// load, expand or save failed or was cancelled: broadcast the fact (with the status)
		Intent intent = new Intent();
		intent.setAction(PlaylistManager.PLAYLIST_ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status sent is whatever the caller set just before this call.
		intent.putExtra(PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the filename check, so an empty filename moves LOADING to
				// ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; createLoadIntent always sends 0.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); 
				if ((filename != null) && (! "".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// A cancel can show up as the service flag, as the loader state set by
					// onStartCommand, or as a cancelled expander; any of them turns the result
					// into CANCELLED_LOADING.
					if (! cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || ! expander.isCancelled())) {
						if (playlist != null) {
							// if we have a playlist at this point, no errors occurred during loading
							// - broadcast this fact
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PlaylistManager.PLAYLIST_LOADED_BROADCAST);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so receivers calling
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(PlaylistManager.PLAYLIST_NOT_LOADED_BROADCAST);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status here is NOT_FOUND, STALE or ERROR_LOADING, the last also if
							// open reported an error.
							notLoadedIntent.putExtra(PlaylistManager.EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(notLoadedIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the current playlist, so a load or setCurrentPlaylist must
				// come first; otherwise the status ends as ERROR_EXPANDING with no ids.
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					Playlist expandedPlaylist = null;
	
					// Kept for the error broadcasts, which report the playlist that was to be
					// expanded.
					String originalPlaylistId = playlist.id;
					
					// All four ids must name string-array resources; a missing extra leaves 0.
					int filesResId 				= intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId 			= intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId 		= intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId 		= intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
					// Example: save flag true with filename "" gives false here; with no filename
					// extra it stays true, and savePlaylist then reports ERROR_SAVING.
					boolean saveExpandedPlaylist =
						("".equals(filename) ? false : intent.getBooleanExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes id and title; the other metadata is copied over
							// before the tracks are added and build runs.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files        		= resources.getStringArray(filesResId);
								String[] titles       		= resources.getStringArray(titlesResId);
								String[] descriptions 		= resources.getStringArray(descriptionsResId);
								String[] trackTypes   		= resources.getStringArray(trackTypesResId);
								
								expander.description = playlist.description;
								expander.image = playlist.image;
								expander.author = playlist.author;
								expander.category = playlist.category; 
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that lands while build runs makes the result CANCELLED_EXPANDING
					// even if a playlist was built.
					if ((expander == null) || ! expander.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
	
							// AudioService is told before the broadcast and before the current
							// playlist is replaced.
							AudioService.onPlaylistExpanded(expandedPlaylist);
	
							if (expandedPlaylist != null) {
	
								// if we have an expanded playlist at this point, broadcast this fact
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PlaylistManager.PLAYLIST_EXPANDED_BROADCAST);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
								// Replaced so a later ACTION_SAVE writes the expanded playlist.
								currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra(PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	
								broadcastManager.sendBroadcast(broadcastIntent);
							}
	
							// Saving runs after the expanded broadcast, moving the status from
							// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							if (saveExpandedPlaylist) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalPlaylistId);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever is current; with none yet, savePlaylist reports ERROR_SAVING.
				Playlist playlistToSave = currentPlaylist;
				String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// NOP: already handled in onStartCommand
			}
		}
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Reads the persisted status so callers need no service instance; UNKNOWN if none was stored,
	 * and valueOf throws IllegalArgumentException for a stored name that is not a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_f6be4db29b.PlaylistManager", Context.MODE_PRIVATE);
		if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
			playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		// Expanding counts as loading here.
		return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING); 
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING so destroying the service does not cancel a save
		// in progress; a pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
