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

/*
 * The PlaylistManager Intent Service.
 * Loads and expands playlists in a background thread.
 * Reports the results of playlist loading or expanding to the application
 * using local Broadcasts.
 */
public class Audioplayer_1584782116_501b47005b_PlaylistManager extends IntentService {
	// Constants
	private static final String tag = "Audioplayer_1584782116_501b47005b_PlaylistManager";
	/**
	 * Every action and broadcast name below is this prefix plus a suffix. Receivers can match on
	 * getActionPrefix() without listing each name.
	 */
	private static final String actionPrefix = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_501b47005b.PlaylistManager.";
	static final String actionLoad = actionPrefix + "action.LOAD";
	static final String actionCancel = actionPrefix + "action.CANCEL";
	static final String actionSavePlaylist = actionPrefix + "action.SAVE";
	static final String actionExpandPlaylist = actionPrefix + "action.EXPAND";
	static final String actionPlaylistLoaded = actionPrefix + "broadcast.PLAYLIST_LOADED";
	static final String actionPlaylistNotLoaded = actionPrefix + "broadcast.PLAYLIST_NOT_LOADED";
	static final String actionPlaylistSaved = actionPrefix + "broadcast.PLAYLIST_SAVED";
	static final String actionPlaylistExpanded = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
	static final String actionError = actionPrefix + "broadcast.ERROR";
	static final String statusKey = "STATUS";
	/**
	 * Name of the preferences file that holds the status. readStatus() reads it from outside the
	 * service, so the status outlives a service instance.
	 */
	static final String preference = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_501b47005b.PlaylistManager";
	static final String extraFileName = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
	static final String extraMaxAgeMillisecs = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String extraFilesResId = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
	static final String extraTitlesResId = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
	static final String extraDescriptionsResId = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String extraTrackTypesResId = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String extraSaveAfterExpanding = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String extraStatus = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
	static final String extraPlaylistId = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
	// Fields
	private volatile boolean cancelled;
	/**
	 * Holds the same value as the last setStatus() call. broadcastError() reads it, so the status
	 * must be set before an error is broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static so the playlist outlives each service instance. An expand request works on whatever
	 * the last load, expand or setLoadedPlaylist left here.
	 */
	private static Playlist loadedPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	// The default maximum playlist age in milliseconds
	static final long defaultMaxAgeMillisecs = 86400000; // 24 hours
	
	public Audioplayer_1584782116_501b47005b_PlaylistManager() {
		super(tag);
	}
	
	// Creates a request to load a playlist from a file, whatever its age
	static Intent newLoadIntent(Context context, String filename) {
		Intent intent = new Intent(actionLoad, null, context, Audioplayer_1584782116_501b47005b_PlaylistManager.class);
		intent.putExtra(extraFileName, filename);
		// A maximum age of 0 turns off the staleness check in loadPlaylist(), which only applies
		// when the age is greater than 0.
		intent.putExtra(extraMaxAgeMillisecs, 0L);
		return intent;
	}
	
	// Sets the loaded Playlist
	static void setLoadedPlaylist(Playlist p) {
		loadedPlaylist = p;
	}
	
	// Gets the loaded Playlist
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	// Tells if the PlaylistManager is expanding a playlist.
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
			
		return result;
	}
	
	// Tells if the PlaylistManager is loading or expanding a playlist
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
			
		return result;
	}
	
	// Tells if the PlaylistManager is saving or expanding a playlist
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean result = false;
		
		PlaylistStatus status = readStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			result = true;
		}
			
		return result;
	}
	
	// Returns the prefix of the PlaylistManager actions
	public static String getActionPrefix() {
		return actionPrefix;
	}
	
	// Reads the status of the PlaylistManager
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(preference, Context.MODE_PRIVATE);
		if (prefs != null) {
			// If no status has ever been written, the result stays UNKNOWN.
			if (prefs.contains(statusKey)) {
				String statusName = prefs.getString(statusKey, PlaylistStatus.UNKNOWN.name());
				// The stored string must be a PlaylistStatus constant name. valueOf throws
				// IllegalArgumentException for any other string, for example after a constant is
				// renamed.
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}

	// onCreate
	@Override
	public void onCreate() {
		super.onCreate();
		// Create the local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	// All requests for the PlaylistManager are directed here
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService runs requests one at a time on a worker thread. Cancel requests are seen
		// first in onStartCommand on the main thread, so the shared fields are volatile.
		if (intent != null) {
			final String action = intent.getAction();
			if (actionLoad.equals(action)) {
				// Pass the file name to loadPlaylist
				
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(extraFileName);
				
				// Pass the maximum age to loadPlaylist
				final long maxAgeMillisecs = intent.getLongExtra(extraMaxAgeMillisecs, defaultMaxAgeMillisecs);
				
				// Load the playlist
				if ((filename != null) && !"".equals(filename)) {
					// When the max-age extra is missing, it defaults to defaultMaxAgeMillisecs, which
					// is 86,400,000 ms (24 hours).
					Playlist p = loadPlaylist(filename, maxAgeMillisecs);
					
					// A cancel can arrive while loadPlaylist() runs, so all three cancel sources are
					// checked after it returns.
					if ((cancelled == false)
							&& ((loader == null) || (loader.isCancelled() == false))
							&& ((playlistExpander == null) || (playlistExpander.isCancelled() == false))) {
						if (p != null) {
							// Successfully loaded the playlist
							// Broadcast the playlist
							if (p != null) {
								Intent i = new Intent();
								i.setAction(actionPlaylistLoaded);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Store the Playlist in the PlaylistManager
								loadedPlaylist = p;
								
								// Add the filename
								i.putExtra(extraFileName, filename);
								// Add the PlaylistId
								i.putExtra(extraPlaylistId, p.id);
								broadcastManager.sendBroadcast(i);
							}
						} else {
							Intent i = new Intent();
							i.setAction(actionPlaylistNotLoaded);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist(): STALE, NOT_FOUND or
							// ERROR_LOADING, the last also if the loader failed without an
							// exception.
							i.putExtra(extraStatus, status.name());
							i.putExtra(extraFileName, filename);
							broadcastManager.sendBroadcast(i);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (actionExpandPlaylist.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a playlist already in loadedPlaylist. Without one, the request
				// ends in ERROR_EXPANDING.
				Playlist pl = loadedPlaylist;
				String playlistId = null;
				
				Playlist expandedPlaylist = null;
				
				if (pl != null) {
					playlistId = pl.id;
					// Get the resource ids from the extras
					int filesResId = intent.getIntExtra(extraFilesResId, 0);
					int titlesResId = intent.getIntExtra(extraTitlesResId, 0);
					int descriptionsResId = intent.getIntExtra(extraDescriptionsResId, 0);
					int trackTypesResId = intent.getIntExtra(extraTrackTypesResId, 0);
					
					// Read the filename, which is used to save the expanded playlist
					final String filename = intent.getStringExtra(extraFileName);
					
					// Read the extraSaveAfterExpanding extra
					boolean save = false;
					// A null filename passes this test, but savePlaylist() then rejects it and
					// broadcasts ERROR_SAVING.
					if ("".equals(filename) == false) {
						save = intent.getBooleanExtra(extraSaveAfterExpanding, false);
					}
					
					// Expand the playlist
					if (cancelled == false) {
						final Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(pl.id, pl.title);
							
							if (playlistExpander != null) {
							
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
							
								// This playlist-level metadata is copied before build() so the
								// expanded playlist keeps them.
								playlistExpander.description = pl.description;
								playlistExpander.author = pl.author;
								playlistExpander.category = pl.category;
								playlistExpander.image = pl.image;
								
								expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						expandedPlaylist = null;
						return;
					}
					
					// The expander can be cancelled from onStartCommand while addTracks() or
					// build() runs.
					if ((playlistExpander == null) || (playlistExpander.isCancelled() == false)) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
						
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
							if (expandedPlaylist != null) {
								// Broadcast the expanded playlist using the local broadcast manager
								Intent i = new Intent();
								i.setAction(actionPlaylistExpanded);
								i.addCategory(Intent.CATEGORY_DEFAULT);
							
								// Store the Playlist in the PlaylistManager
								loadedPlaylist = expandedPlaylist;
							
								i.putExtra(extraPlaylistId, expandedPlaylist.id);
							
								broadcastManager.sendBroadcast(i);
							}
						
							// Saving happens after the EXPANDED broadcast. The status then moves
							// on to SAVING and then to SAVED or ERROR_SAVING.
							if (save) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (actionSavePlaylist.equals(action)) {
				// Set the status to SAVING
				setStatus(PlaylistStatus.SAVING);
				
				// Save the loaded playlist to the given file
				String filename = intent.getStringExtra(extraFileName);
				// Saves whatever loadedPlaylist holds. If it is null, the result is an
				// ERROR_SAVING broadcast.
				savePlaylist(loadedPlaylist, filename);
			}
			// Cancel requests are handled in onStartCommand
		}
	}

	// Sets the cancelled flag
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (actionCancel.equals(action)) {
				// Cancel the loader, the expander, and stop the service
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				stopSelf();
			}
		}
		
		// The cancel intent is still queued for onHandleIntent, which matches no branch for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while saving so that a save in progress can finish.
		if (status != PlaylistStatus.SAVING) {
			// Cancel the loader if it exists
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					// Cancel the loader
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		// Cancel the expander if it exists
		if (playlistExpander != null) {
			if (playlistExpander.isRunning() || playlistExpander.isPending()) {
				// Cancel the expander
				playlistExpander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	// Loads the data for the playlist from a file
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;
		
		// The field is replaced so that a cancel or onDestroy reaches the loader that is running
		// now.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Load the playlist
				long requestLoadTime = System.currentTimeMillis();
				loader.open(this, filename);
				
				if ((loader.isCancelled() == false) && (loader.hasFailed() == false)) {
			
					// Get the file age
					long fileAge = requestLoadTime - loader.timestamp;
					
					// If the fileAge is negative or more than maxAgeMillisecs, then return null and set the PlaylistStatus to STALE
					if ((maxAgeMillisecs > 0) && ((fileAge < 0) || (fileAge > maxAgeMillisecs))) {
						p = null;
						setStatus(PlaylistStatus.STALE);
					} else {
						// Convert the data into a Playlist
						p = loader.read(this);
					
						// If the playlist was loaded:
						// Set the status to FRESH
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is only told about playlists that passed the age check.
						AudioService.onPlaylistLoaded(p);
					}
				} else {
					// A failed load sets ERROR_LOADING here; a cancelled one is reported by the
					// caller.
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					p = null;
				}
			} catch (FileNotFoundException e) {
				// This catch must come before IOException, because FileNotFoundException is a
				// subclass and Java rejects the reverse order.
				p = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				p = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} else {
			p = null;
		}
		
		
		return p;
	}
	
	// Saves the playlist to a file
	private void savePlaylist(Playlist p, final String filename) {
		if ((p != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Saving reuses the loader field, so the onDestroy check for the SAVING status
			// protects this loader.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast the file was saved
					broadcastPlaylistSaved(filename);
					
					// Return here.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Error Saving
		setStatus(PlaylistStatus.ERROR_SAVING);
		// Broadcast the error
		broadcastError(filename, null);
	}
	
	// Sets the status of the PlaylistManager
	private void setStatus(PlaylistStatus s) {
		status = s;
		// The field is for this instance and the preferences are for other components. Both must
		// change together.
		saveStatus(statusKey, s);
	}
	
	// Saves the status to SharedPreferences
	private void saveStatus(String statusKey, PlaylistStatus s) {
		SharedPreferences prefs = getSharedPreferences(preference, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, s.name());
				// commit() writes synchronously, so a readStatus() call right afterwards sees the
				// new value.
				editor.commit();
			}
		}
	}

	// Broadcast the error
	private void broadcastError(final String filename, final String playlistId) {
		Intent i = new Intent();
		i.setAction(actionError);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status, which is why callers set the status before calling this.
		i.putExtra(extraStatus, status.name());
		if (filename != null) {
			i.putExtra(extraFileName, filename);
		}
		if (playlistId != null) {
			i.putExtra(extraPlaylistId, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	// Broadcast that the playlist was saved
	private void broadcastPlaylistSaved(final String filename) {
		Intent i = new Intent();
		i.setAction(actionPlaylistSaved);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(extraFileName, filename);
		broadcastManager.sendBroadcast(i);
	}
}
