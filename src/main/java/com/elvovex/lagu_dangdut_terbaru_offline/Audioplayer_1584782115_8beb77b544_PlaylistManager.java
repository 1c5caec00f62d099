/*
 * Background IntentService that keeps one current playlist per process. LOAD reads a saved
 * playlist file, checks its age and stores it. EXPAND builds a new playlist from four resource
 * string arrays on top of the current one and may then save it. SAVE writes the current playlist
 * to a file. Every step goes through setStatus, which updates a volatile field and a
 * SharedPreferences copy, so static helpers such as readStatus answer from any component. Outcomes
 * go out as local broadcasts with filename, playlist id and status extras, and CANCEL flips flags
 * on the shared loader and expander.
 */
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
 * Handles LOAD, EXPAND and SAVE one at a time on the IntentService worker thread and reports each
 * outcome through broadcastManager. CANCEL takes effect in onStartCommand instead, so it can reach
 * work that is already running.
 */
public class Audioplayer_1584782115_8beb77b544_PlaylistManager
	extends IntentService {

	/**
	 * Also names the SharedPreferences file that holds the last status under key "STATUS".
	 * Renaming it makes readStatus fall back to UNKNOWN for anything written before.
	 */
	private static final String PREFS_KEY_PREFIX = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager";

	/**
	 * Adds a trailing dot for callers that build names under this prefix. The prefs file itself is
	 * opened with the bare PREFS_KEY_PREFIX.
	 */
	public static String getPrefsKeyPrefix() {
		return PREFS_KEY_PREFIX + ".";
	}	
	
	/**
	 * Actions understood by onHandleIntent and onStartCommand. Any other action is ignored.
	 */
	public final static String ACTION_LOAD = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.action.LOAD",
			ACTION_EXPAND = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.action.EXPAND",
			ACTION_SAVE = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.action.SAVE",
			ACTION_CANCEL = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.action.CANCEL";
	
	/**
	 * LOADED carries filename and playlist id, NOT_LOADED carries status and filename, SAVED
	 * carries filename, and EXPANDED carries playlist id. ERROR carries status plus filename or id
	 * when known.
	 */
	public final static String BROADCAST_PLAYLIST_LOADED = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_SAVED = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.broadcast.PLAYLIST_SAVED",
			BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
			BROADCAST_ERROR = "com.sampledev.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_8beb77b544.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Unlike the actions, these keys do not contain the class-specific segment.
	 */
	public final static String EXTRA_FILENAME = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME",
			EXTRA_MAX_AGE_MILLISECS = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
			EXTRA_FILES_RES_ID = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			EXTRA_PLAYLIST_ID = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID",
			EXTRA_STATUS = "com.sampledev.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
	
	/**
	 * Set in onCreate, which runs before any onHandleIntent call. Every broadcast goes through it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each LOAD and each save replaces loader, and each expansion replaces expander. Neither is
	 * cleared afterwards, so onStartCommand and onDestroy may act on an object from finished work.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only CANCEL sets this, and nothing resets it on this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so other components in the same process can read it through getCurrentPlaylist after
	 * this service instance is gone.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1584782115_8beb77b544_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1584782115_8beb77b544_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent!=null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				// An empty or missing filename fails at once with ERROR_LOADING. No loader is
				// created, so the cancel checks below never run for it.
				if ((filename==null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The result is thrown away if a cancel arrived during loading, seen either
					// through the flag or through the loader's own state. cancelled is never
					// cleared, so later loads on this instance also end as CANCELLED_LOADING.
					if (!cancelled && ((loader==null) || !loader.isCancelled()) && ((expander==null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist!=null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Stored before the broadcast, so receivers calling
								// getCurrentPlaylist already see the new playlist.
								setCurrentPlaylist(playlist);
								// No status extra is sent here. Status is FRESH at this point
								// because loadPlaylist returned a playlist.
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// Status here is whatever loadPlaylist left. It is STALE, NOT_FOUND or
							// ERROR_LOADING.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}					
					} else {
						// CANCELLED_LOADING replaces whatever loadPlaylist wrote, even FRESH. The
						// playlist is not stored, although AudioService was already told about it
						// inside loadPlaylist.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename,null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist stored by the last successful LOAD or EXPAND.
				// Without one it fails with ERROR_EXPANDING.
				final Playlist playlist = getCurrentPlaylist();
				
				if (playlist==null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);					
				} else {
	
					// Kept so that error broadcasts after expansion name the playlist being
					// expanded.
					final String playlistId = playlist.id;
					final Playlist expandedPlaylist;
					// A missing extra defaults to id 0. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so all four
					// arrays must be supplied.
					final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename;
					// A missing filename (null) passes the empty check. With the flag set,
					// savePlaylist then reports ERROR_SAVING.
					final boolean save = !"".equals((filename = intent.getStringExtra(EXTRA_FILENAME)))
								&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
								
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.id);
						return;
					} else {
						final Resources resources;
						// The new expander is stored in the field before addTracks runs, so a
						// CANCEL handled on the main thread can reach it mid-expansion.
						if ((playlist!=null)
									&& ((resources = getResources())!=null)
									&& ((this.expander = new Playlist.PlaylistExpander(playlist.id,playlist.title))!=null)) {
							final String[] filenames = resources.getStringArray(filesArrayId);
							final String[] titles = resources.getStringArray(titlesArrayId);
							final String[] descriptions = resources.getStringArray(descriptionsArrayId);
							final String[] trackTypes = resources.getStringArray(trackTypesArrayId);
							// These copies carry the current playlist's metadata over to
							// the expanded one.
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.category = playlist.category;
							expander.image = playlist.image;
							// The expanded playlist keeps the current playlist's id and title, as
							// passed to the expander.
							expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
						} else {
							expandedPlaylist = null;
						}
					}
					// Checked after expand returns, so an expansion cancelled partway never
					// replaces the current playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else {
						if (expandedPlaylist != null) {
							// AudioService is notified before the playlist becomes current and
							// before the broadcast goes out.
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expandedPlaylist);
		
							if (expandedPlaylist!=null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							// Runs after the EXPANDED broadcast, so status moves on from EXPANDED
							// to SAVING and then to SAVED or ERROR_SAVING.
							if (save) {
									savePlaylist(expandedPlaylist, filename);
							}
						} else {
							// Reached when the expander produced no playlist and was not
							// cancelled.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null,playlistId);
						}					
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is written here and written again inside savePlaylist just before the
				// write.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = getCurrentPlaylist();
				// Saves the in-memory current playlist, not anything carried by the intent. No
				// current playlist gives ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent!=null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread even while onHandleIntent is busy, so a
			// cancel here takes effect during running work instead of waiting in the queue.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader!=null) {
					// The loader is cancelled by writing its state directly, while the expander
					// has its own cancel method.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander!=null) {
					expander.cancel();
				}
				// stopSelf with no start id asks to stop the whole service, which leads to
				// onDestroy below.
				stopSelf();
			}
		}
		// Every intent, CANCEL included, still goes to the superclass and is queued for
		// onHandleIntent, where CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}	

	@Override
	public void onDestroy() {
		// A loader seen during SAVING is the writer, so destroying the service does not mark an
		// in-progress save as cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader!=null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// An expander that is pending or running is cancelled whatever the status is.
		if ((expander!=null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * A max age of 0 skips the staleness check, so the file loads whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// Explicit intent naming this class, so only this service receives it.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782115_8beb77b544_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Without this extra, onHandleIntent would apply its one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}

	/**
	 * Returns null on any failure. Sets status to FRESH, STALE, NOT_FOUND or ERROR_LOADING (also for
	 * a failed loader); a cancelled loader leaves status unchanged for the caller to report.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist;
		
		// Stored in the field before open, so a CANCEL that arrives during open or read can reach
		// this loader.
		loader = new Playlist.PlaylistLoader(); 
		if (loader != null) {
			try {
				// Taken before reading, so time spent reading does not count toward the age.
				final long now = System.currentTimeMillis();
				loader.open(this,filename);
				if (!(loader.isCancelled()) && !(loader.hasFailed())) {
					// With max 86,400,000, a timestamp 1,000 ms ago is fresh. A timestamp in the
					// future gives a negative age and counts as stale.
					final long age = (now-loader.timestamp);
					// A max age of 0 or less accepts any timestamp. Otherwise the age must lie
					// between 0 and the max inclusive, so an age of exactly 86,400,000 with a
					// one-day max is still fresh.
					if ((maxAgeMillisecs<=0)
							|| ((age>=0) && (age<=maxAgeMillisecs))) {
						// If read throws, FRESH is never written and the catches below set the
						// status instead.
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);				
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
				} else {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					playlist = null;
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch has to come
				// first for a missing file to give NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}

		} else {
			playlist = null;
		}
		return(playlist);
	}
	
	/**
	 * Returns null until a LOAD or EXPAND in this process succeeds or setCurrentPlaylist stores a
	 * playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return(currentPlaylist);
	}
	
	/**
	 * Reads the status last written by any instance, so callers need no running service. A stored
	 * name that is not a PlaylistStatus makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		final PlaylistStatus status;
		// Uses the same file and key that writeStatus writes.
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY_PREFIX,Context.MODE_PRIVATE);
		if (prefs!=null) {
			if (prefs.contains("STATUS")) {
				// The default here never applies, because contains was checked first.
				status  = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			} else {
				status = PlaylistStatus.UNKNOWN;
			}
		} else {
			status = PlaylistStatus.UNKNOWN;
		}
		return(status);
	}
	
	/**
	 * The stored value outlives the process, so it stays EXPANDING if work stopped before another
	 * status was written.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return(readStatus(context)==PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return((status==PlaylistStatus.LOADING)
					|| (status==PlaylistStatus.EXPANDING));		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return((status==PlaylistStatus.SAVING)
					|| (status==PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Whatever is stored here is what the next EXPAND or SAVE works on, whether a player or this
	 * service set it.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, fails without creating a writer.
		// EXTRA_FILENAME is added to the error only when filename is not null.
		if ((playlist==null) || (filename==null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from an earlier LOAD, so onDestroy sees the writer while
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader!=null) {
				try {
					// On success, SAVED is written before the SAVED broadcast. An IOException
					// gives ERROR_SAVING and an error broadcast with the filename.
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (final IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename,null);					
				}
			}
		}
	}

	/**
	 * Keeps the field and the stored copy in step. commit() writes synchronously, so readStatus
	 * sees the new value as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		writeStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Both arguments are optional, and a null one is simply left out of the intent.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Uses the current status, so setStatus must run before broadcastError for EXTRA_STATUS to
		// name the failure.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId!=null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
    /**
     * Stores only the enum name, which readStatus turns back into a PlaylistStatus with valueOf.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
    	final SharedPreferences prefs = getSharedPreferences(PREFS_KEY_PREFIX, Context.MODE_PRIVATE);
    	if (prefs!=null) {
    		final SharedPreferences.Editor editor = prefs.edit();
	    	if (editor!=null) {
	    		editor.putString(key,status.name());
	    		editor.commit();
	    	}
    	}
    }
	
}
