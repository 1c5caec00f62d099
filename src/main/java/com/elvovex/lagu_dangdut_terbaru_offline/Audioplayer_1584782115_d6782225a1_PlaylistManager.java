package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A background service that loads, expands or saves a playlist.
 * The status of the last operation is stored in `SharedPreferences`.
 */
public class Audioplayer_1584782115_d6782225a1_PlaylistManager extends IntentService {
	/**
	 * Actions are matched by string equality in onStartCommand and onHandleIntent; an intent with
	 * any other action is queued and does nothing.
	 */
	static private final String ACTION_CANCEL = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.action.CANCEL";
	static private final String ACTION_LOAD = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.action.LOAD";
	static private final String ACTION_SAVE = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.action.SAVE";
	static private final String ACTION_EXPAND = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.action.EXPAND";
	
	/**
	 * Results go out through LocalBroadcastManager, so only receivers registered inside this app
	 * process get them.
	 */
	static public final String BROADCAST_ERROR = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.broadcast.ERROR";
	static public final String BROADCAST_PLAYLIST_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static public final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static public final String BROADCAST_PLAYLIST_SAVED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static public final String BROADCAST_PLAYLIST_EXPANDED = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	static public final String EXTRA_FILENAME = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME";
	/**
	 * Private, so callers outside this class cannot set it; createLoadIntent passes 0, and a
	 * missing extra means DEFAULT_MAX_AGE_MILLISECS.
	 */
	static private final String EXTRA_MAX_AGE_MILLISECS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static public final String EXTRA_PLAYLIST_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID";
	static public final String EXTRA_STATUS = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS";
	static public final String EXTRA_FILES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID";
	static public final String EXTRA_TITLES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID";
	static public final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static public final String EXTRA_TRACK_TYPES_RES_ID = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static public final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/** The name of the preferences file in which the status is stored. */
	static private final String PREFERENCES_NAME = "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager";
	
	/** Maximum age used when the load intent has none: one day. */
	static private final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	
	/** The loaded/saved playlist. */
	static private Playlist current_playlist = null;
	
	/** An object used to load or save the playlist. */
	volatile private Playlist.PlaylistLoader loader = null;
	
	/** The object used to expand the playlist. */
	volatile private Playlist.PlaylistExpander expander = null;
	
	/** Set when the task is cancelled. */	
	volatile private boolean cancelled = false;
	
	/** The local broadcaster of the results. */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/** The status for the last called method. */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	
	/**
	 * Names the worker thread after the service.
	 */
	public Audioplayer_1584782115_d6782225a1_PlaylistManager() {
		// IntentService runs onHandleIntent for one intent at a time on this thread, so LOAD,
		// EXPAND and SAVE never overlap within one instance. onStartCommand and onDestroy run on
		// the main thread meanwhile and reach the worker only through the volatile fields.
		super("Audioplayer_1584782115_d6782225a1_PlaylistManager");
	}

	/**
	 * Creates the intent that starts this service to load a playlist with the specified file name.
	 * @param context The context of the activity that sends the intent.
	 * @param file_name The name of the playlist file.
	 * @return The intent to start the loader.
	 */
	static Intent createLoadIntent(Context context, String file_name) {
		Intent intent = new Intent(ACTION_LOAD,null,context,Audioplayer_1584782115_d6782225a1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME,file_name);
		// no maximum age, ALWAYS load!
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS,0L);
		return intent;		
	}
	
	/**
	 * Tries to load a playlist file. Stores state as one of the statuses and in the `SharedPreferences`.<br/>
	 * Statuses:<br/>
	 * - `FRESH` if there was no error and the list is not stale<br/>
	 * - `STALE` if the list is older than the specified maximum age<br/>
	 * - `NOT_FOUND` if the file was not in place<br/>
	 * - `ERROR_LOADING` any other error
	 * @param file_name The file to load.
	 * @param max_age_millisecs Maximum age of file. A value of `&le;` 0 means everything is always valid.
	 * @return The loaded playlist.
	 */
	private Playlist loadPlaylist( String file_name, long max_age_millisecs ) {
		Playlist playlist = null;
		
		// the loader used to open the playlist
		loader = new Playlist.PlaylistLoader();
		
		if ( loader != null ) {
			try {				
				// Taken before open, so the age is measured from the start of the load.
				long time = System.currentTimeMillis();
				loader.open(this,file_name);

				// Returns null. A failed open stores ERROR_LOADING; a cancelled one sets no status
				// here, and onHandleIntent reports it as CANCELLED_LOADING.
				if ( loader.hasFailed() )
					setStatus(PlaylistStatus.ERROR_LOADING);
				if ( loader.isCancelled() || loader.hasFailed() )
					return playlist;

				// verify if the playlist file is older than specified
				long age = time - loader.timestamp;
				// With the default of 86,400,000 ms, a file stamped 90,000,000 ms before time is
				// STALE. A timestamp in the future gives a negative age and is STALE too. A limit
				// of 0 or less skips the check.
				if ( max_age_millisecs > 0 && ( age < 0 || age > max_age_millisecs) ) {
					setStatus(PlaylistStatus.STALE);					
					return playlist;
				}				

				// An IOException from reading is reported as ERROR_LOADING, the same as one from
				// open.
				playlist = loader.read(this);

				// update the status
				setStatus(PlaylistStatus.FRESH);

				// FRESH is stored before the audio service and the broadcast receivers learn of
				// the playlist.
				AudioService.onPlaylistLoaded(playlist);
				
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, since FileNotFoundException is
				// its subclass. A missing file is not logged.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

    /**
     * Reads and returns the status of a playlist manager assuming the activity context.
     * Doesn't hold any lock on the preferences.
     * @param context Activity's context wrapper.
     * @return The status of the playlist manager.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,MODE_PRIVATE);
	    if ( prefs != null ) {
	    	// valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus
	    	// constant, for example after a constant is renamed. The key must match the one
	    	// setStatus writes.
	    	if ( prefs.contains("STATUS") )
    			status = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));	    	
	    }
	    return status;
    }

    /**
     * Gets the name prefix used by a playlist manager. 
     * @return The name prefix used by a playlist manager.
     */
    static public String getActionPrefix() {
		// This is PREFERENCES_NAME plus a trailing dot. It is a prefix, not the file that
		// readStatus and saveStatus open.
		return "com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_d6782225a1.PlaylistManager.";
	}

    /**
     * Sets the current playlist. Should be only used by other instances of playlist managers!
     * @param playlist The current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	// Changes what later EXPAND and SAVE intents act on. The field is static, so all instances
    	// share it.
    	current_playlist = playlist;
	}

	/**
	 * Saves the playlist into the specified file.
	 * Stores a state, as one of the following statuses, in the playlist manager `SharedPreferences`:<br/>
	 * - `SAVED` if the playlist was saved without error<br/>
	 * - `ERROR_SAVING` any other error and saving a playlist passed as `null`
	 * @param playlist The playlist to be saved. Can be `null` which sets the `ERROR_SAVING` status.
	 * @param file_name The name of the file to where the playlist is saved.  Can be empty or `null` which sets the `ERROR_SAVING` status. 
	 */
	private void savePlaylist(Playlist playlist, String file_name) {		
		// A null playlist, or a null or empty name, goes straight to ERROR_SAVING without storing
		// SAVING here.
		if ( playlist != null && file_name != null && !"".equals(file_name) ) {
			// a new loader is used to save the playlist
			setStatus(PlaylistStatus.SAVING);		
			// Replaces the shared loader. onDestroy does not cancel it while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);		
			if ( loader == null )
				return;

			try {
				loader.save(this,file_name);
				// SAVED is stored before the broadcast, so receivers that read the status see it.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(file_name);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// if no return yet...
		setStatus(PlaylistStatus.ERROR_SAVING);
		// A null file name is left out of the broadcast.
		broadcastError(file_name,null);
	}

    /**
     * Assigns a new status and stores it in the preferences.
     * Doesn't hold any lock on the preferences.
     * @param status The new status to assign.
     */
    private void setStatus(PlaylistStatus status) {
    	// The field is set first because the broadcast helpers send status.name() after this call.
    	this.status = status;
    	saveStatus("STATUS",status);
    }

	/**
     * Broadcasts a successful saving operation.
     * @param file_name Name of the playlist file.
     */
	private void broadcastSaved( String file_name ) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME,file_name);
	    broadcastManager.sendBroadcast(intent);
	}
	
    /**
     * Stores a status in the preferences.
     * Doesn't hold any lock on the preferences.
     * @param name The name of the preference.
     * @param status The status to be stored.
     */
    private void saveStatus(String name, PlaylistStatus status) {
	    // get a the shared preferences for writing
	    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,MODE_PRIVATE);
	    if ( prefs != null ) {
	    	// get a preferences editor and store the status
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if ( editor != null ) {
	    		editor.putString(name,status.name());
	    		// commit() blocks until the value is written. The stored value outlives the
	    		// service and is what readStatus reports.
	    		editor.commit();
	    	}
	    }
	}



	/**
	 * Called by the static methods and the Android system to (re)start the service.
	 * If the intent includes the CANCEL action, the method sets the cancelled flag,
	 * cancels the loader and the expander and stops the service.
	 * @param intent Indicates the action (LOAD, EXPAND, SAVE, CANCEL), the playlist, and the file name.
	 * @param flags Passed on to the inherited method.
	 * @param startId Passed on to the inherited method.
	 * @return The inherited method's result. 
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

	    // Runs on the main thread while onHandleIntent may still be busy. Cancelling works through
	    // the flag and through the loader and expander fields that the worker shares.
	    if ( intent != null && ACTION_CANCEL.equals(intent.getAction() )) {
	    	cancelled = true;
	    	if ( loader != null )
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    	if ( expander != null )
	    		expander.cancel();
	    	// stopSelf() without an id ends the service even when intents are still queued.
	    	// onDestroy then cancels whatever is still running.
	    	stopSelf();
	    }
	    
	    // super queues every intent for onHandleIntent, CANCEL included.
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();        
        // Every broadcast helper needs this, so they can only run after onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);	
	}
	
	@Override
	public void onDestroy() {
		if ( status != PlaylistStatus.SAVING ) {
			// if reading file, try to cancel (SAVING cannot be cancelled)
			if ( loader != null && (loader.isPending() || loader.isRunning()) )
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Only an expander that is still preparing or expanding is cancelled. A finished one is
		// left as is.
		if ( expander != null )
			if ( expander.isPending() || expander.isRunning() )
				expander.cancel();
		
		super.onDestroy();
	}

	/**
	 * The playlist management task runs in the background.
	 * It takes the type of operation (LOAD, EXPAND, SAVE, or CANCEL) from the intent's action
	 * and name of the file to load or to save, or the maximum age, from its extras.
	 * For cancelled tasks, the extras are not needed.
	 * Upon finishing, the service is stopped.
	 * @param intent The intent indicating the action, the file name, and the maximum age.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	    if (intent != null) {
	        final String action = intent.getAction();
	        if ( ACTION_LOAD.equals(action) ) {
	        	// Stored before the file name is checked, so isLoadingOrExpanding reports true for
	        	// the whole load.
	        	setStatus(PlaylistStatus.LOADING);
	            String file_name = intent.getStringExtra(EXTRA_FILENAME);
	            // Without the extra the limit is one day. A limit of 0 or less disables the stale
	            // check.
	            long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,DEFAULT_MAX_AGE_MILLISECS);
	            if ( file_name == null || "".equals(file_name) ) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(file_name,null);
	        	} else {
	        		Playlist playlist = loadPlaylist(file_name,max_age_millisecs);
		        	// Any cancel flag wins over a successful read. The playlist is dropped,
		        	// current_playlist stays unchanged, and CANCELLED_LOADING is reported. The
		        	// expander flag can come from an earlier EXPAND handled by this instance.
		        	if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(file_name,null);
		        	}
		        	else if ( playlist != null )
		            	broadcastLoaded(playlist,file_name);
		        	else
		        		broadcastNotLoaded(file_name);
	        	}
	        } else if ( ACTION_EXPAND.equals(action) ) {
	        	setStatus(PlaylistStatus.EXPANDING);
	            // EXPAND and SAVE act on current_playlist, which only broadcastLoaded,
	            // broadcastExpanded and setCurrentPlaylist set.
	            Playlist playlist = current_playlist;
	            if ( playlist != null ) {
	                String playlist_id = playlist.id;
	                // A missing extra gives 0, which is no valid resource id, so getStringArray
	                // below throws Resources.NotFoundException.
	                int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
	                int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
	                int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
	                int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,0);
	                String file_name = intent.getStringExtra(EXTRA_FILENAME);
	                // An empty name disables saving. A null name passes this test, and
	                // savePlaylist then reports ERROR_SAVING.
	                boolean save_after_expanding = !"".equals(file_name) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false);
		        	if ( cancelled ) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null,playlist.id);
	                	playlist = null;
	                	return;
	                } else {
		                if ( playlist != null ) {    
		                	Resources res = getResources();
		                	if ( res == null )
		                		playlist = null;
		                	else {
		    	                // Stored in the field before expand runs, so a CANCEL or onDestroy
		    	                // can reach it.
		    	                expander = new Playlist.PlaylistExpander(playlist.id,playlist.title);
		    	                if ( expander != null ) {
		    	                	String[] files = res.getStringArray(files_res_id);
		    	                	String[] titles = res.getStringArray(titles_res_id);
		    	                	String[] descriptions = res.getStringArray(descriptions_res_id);
		    	                	String[] track_types = res.getStringArray(track_types_res_id);
		    	                	// Copied so the expanded playlist keeps the description,
		    	                	// author, category and image of the loaded one.
		    	                	expander.author = playlist.author;
		    	                	expander.description = playlist.description;
		    	                	expander.category = playlist.category;
		    	                	expander.image = playlist.image;
		    	                	playlist = expander.addTracks(files,titles, descriptions, track_types).build();
		    	                } else
		    	                	playlist = null;
		                	}
		                }
	                }
	                // if expander was interrupted, stop and broadcast
		        	if ( expander != null && expander.isCancelled() ) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null,playlist_id);
		            	return;
		        	}
		        	if ( playlist != null ) {
		        		// When a save follows, the stored status ends as SAVED or ERROR_SAVING,
		        		// not EXPANDED.
		        		setStatus(PlaylistStatus.EXPANDED);
		                // hand the playlist that was expanded to the audio service
						AudioService.onPlaylistExpanded(playlist);		        	
			            // This also makes the expanded playlist the current one before it is
			            // saved.
			            broadcastExpanded(playlist);
			            if (save_after_expanding)
			        		savePlaylist(playlist,file_name);
		        	} else {
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null,playlist_id);
		        	}		                
	            } else {
	            	// With no current playlist, the error broadcast carries neither a file name
	            	// nor a playlist ID.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null,null);
	            }
	        } else if ( ACTION_SAVE.equals(action) ) {
	        	// On valid input savePlaylist stores SAVING again; otherwise it stores
	        	// ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	            Playlist playlist = current_playlist;
	            String file_name = intent.getStringExtra(EXTRA_FILENAME);
        		savePlaylist(playlist,file_name);
	        }	else if ( ACTION_CANCEL.equals(action) ) {
	        	// only the result of the load or save intents will have effect on the result
	        }
	    }
	}
	
    /**
     * Broadcasts a successful playlist loading operation.
     * @param playlist The new `Playlist`.
     * @param file_name Name of the playlist file.
     */
	private void broadcastLoaded(Playlist playlist, String file_name) {
    	if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver that calls getCurrentPlaylist gets this playlist.
            current_playlist = playlist;
            intent.putExtra(EXTRA_FILENAME,file_name);
            intent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
    	    broadcastManager.sendBroadcast(intent);
    	}
	}

	/**
     * Broadcasts that no playlist was loaded, together with the current status.
     * The file name, if left null, is not broadcast.
     * @param file_name Name of the playlist file.
     */
	private void broadcastNotLoaded(String file_name) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart. A failed loader gives
        // ERROR_LOADING here.
        intent.putExtra(EXTRA_STATUS,status.name());
        if ( file_name != null )
        	intent.putExtra(EXTRA_FILENAME,file_name);
        broadcastManager.sendBroadcast(intent);
	}

	/**
     * Broadcasts a successful playlist expanded operation.
     * @param playlist The new `Playlist`.
     */
	private void broadcastExpanded(Playlist playlist) {
    	if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            current_playlist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID,playlist.id);
    	    broadcastManager.sendBroadcast(intent);
    	}
	}

    /**
     * Broadcasts a checked operation failure.
     * The file name and the playlist ID, if left null are not broadcast.
     * @param file_name Name of the playlist file.
     * @param playlist_id Playlist ID.
     */
	private void broadcastError(String file_name, String playlist_id) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // Carries the status that the caller stored just before.
	    intent.putExtra(EXTRA_STATUS,status.name());
	    if ( file_name != null )
	    	intent.putExtra(EXTRA_FILENAME,file_name);
	    if ( playlist_id != null )
	    	intent.putExtra(EXTRA_PLAYLIST_ID,playlist_id);
	    broadcastManager.sendBroadcast(intent);
	}

    /**
     * Gets the current playlist as known by the class. This is for all intents and purposes the shared playlist.
     * @return The current playlist.
     */
	static Playlist getCurrentPlaylist() {
		return current_playlist;
	}

	/**
	 * These read the stored status, which outlives the service and shows whatever setStatus wrote
	 * last.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return ( readStatus(context) == PlaylistStatus.EXPANDING );
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context); 
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);	    
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}


}
