/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by action strings built from getActionPrefix(). Each step records a
 * PlaylistStatus through setStatus. setStatus keeps the status in a field and also commits it to
 * private shared preferences under STATUS, so readStatus and the isXxx helpers can check progress
 * from other components. Results go out as local broadcasts, and a successful load or expand also
 * replaces the static current playlist that EXPAND and SAVE read. CANCEL is handled in
 * onStartCommand on the main thread, so it can flag the running job through the volatile
 * cancelled, fileStore and expander fields.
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

import com.elvovex.lagu_dangdut_terbaru_offline.Playlist.PlaylistExpander;
import com.elvovex.lagu_dangdut_terbaru_offline.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1584782116_74acbb5ac5_PlaylistManager extends IntentService {
	
	public Audioplayer_1584782116_74acbb5ac5_PlaylistManager()
	{
		// The name labels the worker thread that IntentService creates.
		super("Audioplayer_1584782116_74acbb5ac5_PlaylistManager");
	}
	
	/**
	 * Used by external activities or services to load a playlist.
	 * @param context
	 * @param filename
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// Builds an explicit LOAD intent for this service, which the caller still has to pass to
		// startService. Without the age extra, onHandleIntent would use its one-day default, so a
		// load started from here never ends as STALE.
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1584782116_74acbb5ac5_PlaylistManager.class);
		intent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME", filename);
		/*
		 * An age of 0 accepts files of any age.
		 */
		intent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	public static String getActionPrefix()
	{
		// Every action and broadcast name is this prefix plus a suffix, such as prefix +
		// "action.LOAD" or prefix + "broadcast.ERROR". Changing the prefix changes the names that
		// senders and receivers must match.
		return "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_74acbb5ac5.PlaylistManager.";
	}  
	
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status;
		
		// UNKNOWN is returned when no status has been stored yet.
		status = PlaylistStatus.UNKNOWN;
		// This must stay equal to the name in saveStatus, or reads and writes go to different
		// preference files.
		final String PREFS = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_74acbb5ac5.PlaylistManager";
		SharedPreferences sp;
		
		sp = context.getSharedPreferences(PREFS, MODE_PRIVATE);
		if (sp != null)
		{
			if (sp.contains("STATUS") == true)
			{
				String statusStr;

				statusStr = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant.
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		// Reads the stored status, so the result reflects the last setStatus call in any instance
		// of the service.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status;
		
		status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}  
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status;
		
		status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Static, so it outlives a service instance. The loaded and expanded broadcast helpers set it,
	 * and EXPAND and SAVE read it.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}	
	
	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Every broadcast helper uses this, so broadcasts only work after onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}  
	
	@Override
	public void onDestroy()
	{
		/*
		 * Cancel a running file load, unless we are saving:
		 */
		if (status != PlaylistStatus.SAVING)
		{
			if (fileStore != null)
			{
				if (fileStore.isPending() == true || fileStore.isRunning() == true)
				{
					fileStore.state = PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		/*
		 * Cancel an expand operation:
		 */
		if (expander != null)
		{
			if (expander.isPending() == true || expander.isRunning() == true)
			{
				expander.cancel();
			}
		}	  
		super.onDestroy();
	}   
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread while onHandleIntent may be busy on the worker thread. That
		// is why CANCEL is acted on here instead of waiting in the queue behind the running job.
		if (intent != null)
		{
			String action = intent.getAction();  
			
			if ((getActionPrefix() + "action.CANCEL").equals(action) == true)
			{
				// cancelled is never reset, so every later check in this instance sees the cancel.
				cancelled = true;
				if (fileStore != null)
				{
					fileStore.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Passing the intent on also queues CANCEL for onHandleIntent, which has no branch for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			/*
			 * Load a playlist file:
			 */
			if ((getActionPrefix() + "action.LOAD").equals(action) == true)
			{
				// LOADING is stored before the filename is checked, so even a request rejected
				// just below briefly counts as loading.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME");
				// Defaults to one day.
				final long MAX_AGE_MILLISECS = intent.getLongExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				// A missing or empty filename fails before any file access. If it is null,
				// broadcastError sends no FILENAME extra.
				if (filename == null || "".equals(filename) == true)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}  
				/*
				 * The resulting status is set by loadPlaylist():
				 */
				playlist = loadPlaylist(filename, MAX_AGE_MILLISECS);  
				/*
				 * A cancel may have arrived during loading:
				 */ 
				if (cancelled == true || 
						(fileStore != null && fileStore.isCancelled() == true) ||
						(expander != null && expander.isCancelled() == true))
				{
					// This replaces whatever status loadPlaylist stored, such as FRESH. The
					// playlist is then not broadcast, even though loadPlaylist has already passed
					// it to AudioService.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}  
				if (playlist != null)
				{
					// This also makes the loaded playlist current; see broadcastPlaylistLoaded.
					broadcastPlaylistLoaded(filename, playlist);
				}
				else
				{       
					// The STATUS extra explains the null result: NOT_FOUND, STALE or
					// ERROR_LOADING.
					broadcastPlaylistNotLoaded(filename);
				}
			}
			
			/*
			 * Expand the current playlist:
			 */
			else if ((getActionPrefix() + "action.EXPAND").equals(action) == true)
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion works on the static current playlist, so a LOAD or an earlier EXPAND
				// must have set it. Otherwise the request ends as ERROR_EXPANDING with no FILENAME
				// or PLAYLIST_ID extra.
				Playlist pl = getCurrentPlaylist();
				String oldId = null;
				
				if (pl != null)
				{
					// oldId goes into the error broadcasts so receivers can tell which playlist
					// the failed expand was for.
					oldId = pl.id;
					
					// Each array id defaults to 0, which is not a valid resource id. If any of the
					// four extras is missing, getStringArray throws Resources.NotFoundException.
					final int FILES_RES_ID = intent.getIntExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID", 0);
					final int TITLES_RES_ID = intent.getIntExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int DESCRIPTIONS_RES_ID = intent.getIntExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int TRACK_TYPES_RES_ID = intent.getIntExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME");
					boolean save = false;

					/*
					 * Save the playlist right after expanding:
					 */
					if ( "".equals(filename) == false && 
							intent.getBooleanExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) == true )
					{
						save = true;
					}     
					/*
					 * A cancel may have arrived before expanding:
					 */ 
					if (cancelled == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldId);
						return;
					}
					else if (pl != null)
					{  
						Resources res = getResources();

						if (res != null)
						{
							// A new expander replaces any earlier one, and onDestroy and CANCEL
							// act on whichever expander is stored here.
							expander = new PlaylistExpander(pl.id, pl.title);
							if (expander != null)
							{
								String[] files, titles, descriptions, trackTypes;

								files = res.getStringArray(FILES_RES_ID);
								titles = res.getStringArray(TITLES_RES_ID);
								descriptions = res.getStringArray(DESCRIPTIONS_RES_ID);        
								trackTypes = res.getStringArray(TRACK_TYPES_RES_ID);
								/*
								 * Copy the playlist's details to the expander:
								 */
								expander.description = pl.description;
								expander.author = pl.author;
								expander.image = pl.image;
								expander.category = pl.category;
								/*
								 * Expand the playlist with the resource arrays:
								 */
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}  
					/*
					 * A cancel may have arrived during the expansion:
					 */
					if (expander != null && expander.isCancelled() == true)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldId);
						return;
					} 
					// playlist stays null if getResources returned null or if build produced no
					// playlist.
					if (playlist != null)
					{
						// EXPANDED is stored first, AudioService gets the expanded playlist, and
						// then the expanded playlist becomes current. Only after
						// that is it saved. With a save, the stored status ends as SAVED or
						// ERROR_SAVING, not EXPANDED.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						/*
						 * Save the expanded playlist if requested:
						 */
						if (save == true)
						{
							// filename comes from this EXPAND intent's FILENAME extra.
							savePlaylist(playlist, filename);      
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldId);
					}
				}     
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}  

			/*
			 * Save the current playlist:
			 */
			else if ((getActionPrefix() + "action.SAVE").equals(action) == true)
			{
				setStatus(PlaylistStatus.SAVING);
				// SAVE carries no playlist in the intent. It writes whichever playlist is current
				// when the worker reaches this intent.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
		}
	}  
	
	/*
	 * Loads the playlist file and checks its age:
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		
		// A new loader is made for each load, so onDestroy and CANCEL act on the loader of the job
		// in progress.
		fileStore = new PlaylistLoader();
		if (fileStore != null)
		{
			try
			{
				// now is read before open(), so the time spent reading the file does not add to
				// the age.
				long now = System.currentTimeMillis();
				
				fileStore.open(this, filename);
				// A load that was cancelled or failed without throwing returns null. A failed
				// one stores ERROR_LOADING; a cancelled one is reported by onHandleIntent.
				if (fileStore.isCancelled() == false && fileStore.hasFailed() == false)
				{
					/*
					 * Check if we have a 'fresh' playlist:
					 */
					long age = now - fileStore.timestamp;
					// Example with a one-day maximum of 86400000 ms: a file stamped 2 hours
					// earlier has age 7200000 and is read. A file stamped 25 hours earlier is
					// STALE, and so is one stamped in the future, because its age is negative.
					if (maxAgeMilliSecs <= 0 || (age >= 0 && age <= maxAgeMilliSecs))
					{
						// read runs only after the age check, so a stale file is opened but never
						// read.
						playlist = fileStore.read(this);
						setStatus(PlaylistStatus.FRESH);   
						// AudioService gets the playlist here, before onHandleIntent checks for a
						// cancel and sends its broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.hasFailed() == true)
				{
					// A cancelled load that has not failed stores no status here. The status stays
					// LOADING until onHandleIntent stores CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// or the code would not compile.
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
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean success = false;
		
		// A null playlist or a null or empty filename skips the write and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && "".equals(filename) == false)
		{
			// SAVING is stored again because an EXPAND with a save arrives here with EXPANDED
			// stored. onDestroy leaves fileStore running only while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistLoader(playlist);
			if (fileStore != null)
			{
				try
				{
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// success is set only after save returns, so an IOException leaves it false
					// and leads to ERROR_SAVING.
					success = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (success == false)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status)
	{
		// The field feeds onDestroy and the STATUS extra of the broadcasts. The stored copy feeds
		// readStatus.
		this.status = status;
		
		saveStatus("STATUS", status);
	} 
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences sp;
		final String PREFS = "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782116_74acbb5ac5.PlaylistManager";
		
		sp = getSharedPreferences(PREFS, MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();  
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously. It runs only on the worker thread here, so
				// readStatus sees the value as soon as setStatus returns.
				editor.commit();
			}  
		}
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		final String LOADED = "PLAYLIST_LOADED";
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		// Receivers registered with LocalBroadcastManager must match prefix +
		// "broadcast.PLAYLIST_LOADED".
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
		/*
		 * Set the current playlist:
		 */
		setCurrentPlaylist(playlist);  
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME", filename);
		// playlist.id is read without a null check; the only caller passes a non-null playlist.
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		final String NOT_LOADED = "PLAYLIST_NOT_LOADED";
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is the value loadPlaylist just stored, for example STALE or NOT_FOUND.
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS", status.name());  
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		final String EXPANDED = "PLAYLIST_EXPANDED";
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		/*
		 * Set the current playlist:
		 */
		setCurrentPlaylist(playlist);
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		final String SAVED = "PLAYLIST_SAVED";
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}   
	
	private void broadcastError(String filename, String playlistId)
	{
		final String ERROR = "ERROR";
		Intent broadcastIntent;
		
		broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + "broadcast." + ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
		// STATUS carries the status stored just before each call, so receivers can tell apart
		// cases such as CANCELLED_LOADING and ERROR_SAVING.
		broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent); 
	}  
	
	/*
	 * Fields:
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    
	
	/*
	 * Set when a cancel request arrives:
	 */
	private volatile boolean cancelled;        
	
	private static Playlist currentPlaylist;
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * the worker thread assigns them.
	 */
	private volatile PlaylistLoader fileStore;
	private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcaster;
}
