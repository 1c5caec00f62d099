/*
 * Runs playlist loading, saving and expanding as queued background work, and reports each outcome
 * through local broadcasts. Work intents are handled one at a time in onHandleIntent. A cancel
 * intent is acted on at once in onStartCommand, which sets flags that the running load or expand
 * checks afterwards. The static currentPlaylist is set by successful loads and expands, and it is
 * the input for saves and expands. Every status change is written to private shared preferences,
 * so the static query methods can read progress from any context.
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

public class Audioplayer_1584782116_327fa92f66_PlaylistManager extends IntentService
{
	/**
	 * Shared prefix for the action and broadcast names below, and the value getPrefix returns.
	 */
	private static final String        NS_PREFIX = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_327fa92f66.PlaylistManager.";

	/**
	 * Name of the preferences file that holds the last status under the STATUS key.
	 */
	private static final String        PREFS_NAME = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_327fa92f66.PlaylistManager";

	private static final String		   STATUS    = "STATUS";

	private static final String        PREFIX    = "com.elvovex.lagu_dangdut_terbaru_offline.";

	/**
	 * Intent actions for PlaylistManager's responsibilities
	 */
	// Load a playlist
	private static final String        ACTION_LOAD = NS_PREFIX + "action.LOAD";

	// Save a playlist
	private static final String        ACTION_SAVE = NS_PREFIX + "action.SAVE";

	// Expand the current playlist with tracks from resource arrays
	private static final String        ACTION_EXPAND = NS_PREFIX + "action.EXPAND";

	// Cancel a request to load or expand a playlist
	private static final String        ACTION_CANCEL = NS_PREFIX + "action.CANCEL";

	/**
	 * Extra(s) passed through with intent
	 */
	 // Filename of the playlist to load or save
	private static final String 	   EXTRA_FILENAME   = PREFIX + "PlaylistManager.extra.FILENAME";

	 // Playlist max age in milliseconds
	private static final String 	   EXTRA_MAX_AGE_MILLISECS = PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";

	 // PlaylistId
	private static final String 	   EXTRA_PLAYLIST_ID = PREFIX + "PlaylistManager.extra.PLAYLIST_ID";

	 // Save flag
	private static final String 	   EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Files res id
	private static final String 	   EXTRA_FILES_RES_ID 		  = PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	// Titles res id
	private static final String 	   EXTRA_TITLES_RES_ID		  = PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	// Descriptions res id
	private static final String 	   EXTRA_DESCRIPTIONS_RES_ID  = PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	// Track types res id
	private static final String 	   EXTRA_TRACK_TYPES_RES_ID	  = PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Carries status.name() in not-loaded and error broadcasts, so receivers can tell which
	 * failure happened.
	 */
	private static final String 	   EXTRA_STATUS  = PREFIX + "PlaylistManager.extra.STATUS";


	/**
	 * Components of intents broadcast by PlaylistManager
	 */
	// Prefix for intents broadcast by PlaylistManager
	private static final String 	   BROADCAST_NS_PREFIX = NS_PREFIX + "broadcast.";

	// Broadcast intent triggered when a playlist has been loaded
	private static final String 	   BROADCAST_PLAYLIST_LOADED = BROADCAST_NS_PREFIX + "PLAYLIST_LOADED";

	// Broadcast intent triggered when a playlist failed to load
	private static final String 	   BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_NS_PREFIX + "PLAYLIST_NOT_LOADED";

	// Broadcast intent triggered when a playlist has been expanded
	private static final String 	   BROADCAST_PLAYLIST_EXPANDED = BROADCAST_NS_PREFIX + "PLAYLIST_EXPANDED";

	// Broadcast intent triggered when a playlist has been saved
	private static final String 	   BROADCAST_PLAYLIST_SAVED = BROADCAST_NS_PREFIX + "PLAYLIST_SAVED";

	// Broadcast intent triggered when a playlist load/save error occurred
	private static final String 	   BROADCAST_ERROR = BROADCAST_NS_PREFIX + "ERROR";


	/**
	 * Static so the playlist outlives one service instance and can be reached through the static
	 * accessors; replaced only by successful load or expand broadcasts and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile so that a cancel set from onStartCommand on the main thread is seen by the worker
	 * thread; the same field also holds the loader used for saving.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Only ever set to true, so once a cancel arrives it stays in force for every later load or
	 * expand handled by this instance.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1584782116_327fa92f66_PlaylistManager()
	{
		super("Audioplayer_1584782116_327fa92f66_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file loaded through this intent
	 * is accepted however old its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1584782116_327fa92f66_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the worker thread, one intent at a time, so a save or expand queued after a load
	 * sees the playlist that load set.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String   filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent the limit is 24 hours, which is 86,400,000 ms.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);


				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Any of the three cancel signals counts, because a cancel can arrive from
					// onStartCommand while loadPlaylist is still running.
					if (!cancelled && (playlistLoader == null ||  !playlistLoader.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						if (playlist != null)
						{
							broadcastLoaded(filename, playlist);
						}
						else
						{
							// Status here is STALE, NOT_FOUND or ERROR_LOADING (also when the
							// loader reported failure on open). The broadcast carries it.
							broadcastNotLoaded(filename);
						}

					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename fails before any loader is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				String filename  = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static current playlist is at this moment; savePlaylist
				// reports ERROR_SAVING if it is null.
				Playlist playlist = currentPlaylist;

				savePlaylist(playlist, filename);
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = currentPlaylist;
				
				if (playlist != null)
				{
					Playlist expandedPlaylist = null;
					
					String playlistId = playlist.id;

					// Each of the four resource ids defaults to 0 when its extra is missing.
					final int filesResId  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// "".equals(null) is false, so a null filename passes this test; savePlaylist
					// then rejects it and reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) 
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));		

					// A cancel received earlier stops the expand before any resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						
						expandedPlaylist = null;
						return;
					}
					else
					{
						if (playlist != null)
						{				
							Resources resources = getResources();
		
							if (resources != null)
							{
								// The expander starts from the current id and title; the other
								// metadata is copied next, so the expanded playlist keeps them.
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								
								if (playlistExpander != null)
								{			
									String[] files 		   = resources.getStringArray(filesResId);
									String[] titles 	   = resources.getStringArray(titlesResId);
									String[] descriptions  = resources.getStringArray(descriptionsResId);
									String[] trackTypes    = resources.getStringArray(trackTypesResId);
		
									playlistExpander.description = playlist.description;
									playlistExpander.author = playlist.author;
									playlistExpander.category = playlist.category;
									playlistExpander.image = playlist.image;
		
									// The four arrays are passed as parallel lists, one entry per
									// track.
									expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
								}
								else
								{
									expandedPlaylist = null;
								}
							}
							else
							{
								expandedPlaylist = null;
							}
		
						}
						else
						{
							expandedPlaylist = null;
						}
					}
				
					// Cancellation is checked before the result, so a cancelled expand reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told before the broadcast goes out; broadcastExpanded
						// also makes the expanded playlist the current one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						broadcastExpanded(expandedPlaylist);

						// Status then moves from EXPANDED to SAVING, and ends at SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while earlier
	 * work is still running rather than waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if (playlistLoader != null)
				{
					// The loader is cancelled by setting its state directly, which its isCancelled
					// check in loadPlaylist then reports.
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;		
				}

				if (playlistExpander != null)
				{
					playlistExpander.cancel();				
				}

				// The cancel intent is still passed to super below and queued, where
				// onHandleIntent ignores it.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The loader is left alone while SAVING, because savePlaylist reuses the same field and
	 * cancelling it could cut a save short.
	 */
	@Override
	public void onDestroy()
	{	
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistLoader != null)
			{
				if (playlistLoader.isRunning() || playlistLoader.isPending())
				{
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null)
		{
			if (playlistExpander.isRunning() || playlistExpander.isPending())
			{
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Records p as the current playlist before sending; a null p sends nothing.
	 */
	private void broadcastLoaded(String filename, final Playlist p)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		if (p != null)
		{
			currentPlaylist = p;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
	
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Reads the status field, so the caller must set the failure status before calling.
	 */
	private void broadcastNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Like broadcastLoaded, makes p the current playlist and sends only when p is not null.
	 */
	private void broadcastExpanded(final Playlist p)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		if (p != null)
		{
			currentPlaylist = p;
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
	
			localBroadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Status comes from the field; filename and id are added only when given, so receivers must
	 * allow for either one to be missing.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		localBroadcastManager.sendBroadcast(intent);
	}


	/**
	 * The field and the stored preference are always updated together, so getStatus in other
	 * components matches what the service last set.
	 */
	private void setStatus(PlaylistStatus s)
	{
		status = s;

		saveStatus(STATUS, s);
	}

	private void saveStatus(final String key, PlaylistStatus s)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
	        	editor.putString(key, s.name());
	        	// commit writes synchronously, so the value is stored before the next step of the
	        	// work runs.
	        	editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored name is turned back into the enum
	 * with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Ends with FRESH and a playlist, or with STALE, ERROR_LOADING or NOT_FOUND and null. If the
	 * loader is cancelled without failing, status stays LOADING and null is returned.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
	{
		playlistLoader = new Playlist.PlaylistLoader();
		
		Playlist playlist = null;
		
		if (playlistLoader != null)
		{
			try
			{
				final long currentTime = System.currentTimeMillis();
				
				playlistLoader.open(this, filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed())
				{
					// With the default limit, a playlist saved 2 hours ago gives 7,200,000 <=
					// 86,400,000 and is FRESH. A timestamp in the future gives a negative age and
					// counts as STALE.
					final long playlistAge = currentTime - playlistLoader.timestamp;
						
					// A limit of 0 or less accepts any age; otherwise the age must lie between 0
					// and the limit.
					if (maxAgeMillisecs <= 0L || (playlistAge >= 0L && playlistAge <= maxAgeMillisecs))
					{
						// The playlist is read only after the age check passes, so stale files are
						// never parsed.
						playlist = playlistLoader.read(this);	
						
						setStatus(PlaylistStatus.FRESH);
						
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught before IOException because it is a subclass, so a missing file is
				// reported as NOT_FOUND rather than as a generic error.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();			
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
				
		return playlist;
	}
	
	/**
	 * Every path ends either in SAVED with a saved broadcast or in ERROR_SAVING with an error
	 * broadcast, including a null playlist or an empty filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Wraps the playlist in a loader so the same class writes the file; stored in the
			// field so onDestroy can see a save in progress.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, filename);			
					setStatus(PlaylistStatus.SAVED);
	
					broadcastSaved(filename);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();			
				}
			}		
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Reads the stored status, so it can be called from any context without binding to the
	 * service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.EXPANDING)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * EXPANDING also counts as saving, since an expand may be followed by a save.
	 */
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = getStatus(contextWrapper);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Lets other components build names that match this service's actions and broadcasts.
	 */
	public static String getPrefix()
	{
		return NS_PREFIX;
	}
}
