/*
 * Runs playlist loading, expanding and saving as queued background jobs, and reports each outcome
 * to the app through local broadcasts. Each job records its progress as a PlaylistStatus, both in
 * a field and in private SharedPreferences, so that other components can poll it through the
 * static is... helpers. LOAD reads a file into the static loadedPlaylist, EXPAND builds a larger
 * playlist from that one plus string-array resources and replaces it, and SAVE writes whatever
 * loadedPlaylist currently holds, so SAVE and EXPAND depend on an earlier successful LOAD. CANCEL
 * is acted on in onStartCommand, on the main thread, while a job may still be running on the
 * worker thread.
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

public class Audioplayer_1584782115_12bb077349_PlaylistManager extends IntentService
{
    /**
     * Used in every extra key and action string, and as the SharedPreferences file name through
     * NAME, so senders and receivers must build keys from these same constants.
     */
    private static final String PACKAGE = "com.sampledev.lagu_dangdut_terbaru_offline";
    private static final String SRC = "Audioplayer_1584782115_12bb077349.PlaylistManager";
    private static final String NAME = PACKAGE + "." + SRC;
    private static final String STATUS = "STATUS";

    /**
     * Intent actions accepted by onHandleIntent; all of them begin with getActionPrefix().
     */
    static final String ACTION_LOAD = NAME + ".action.LOAD";
    static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    static final String ACTION_SAVE = NAME + ".action.SAVE";
    static final String ACTION_CANCEL = NAME + ".action.CANCEL";

    // extras are keyed by PACKAGE + one of these suffixes
    static final String EXTRA_FILENAME = ".PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID = ".PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = ".PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    static final String EXTRA_PLAYLIST_ID = ".PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = ".PlaylistManager.extra.STATUS";

    /**
     * Actions of the local broadcasts sent back to receivers; each one carries CATEGORY_DEFAULT.
     */
    static final String BROADCAST_ACTION_PREFIX = NAME + ".broadcast";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + ".PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + ".ERROR";

    private LocalBroadcastManager broadcaster;

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the service's worker thread.
     */
    private  volatile Playlist.PlaylistLoader loader;
    private  volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives this service instance and is shared by later LOAD, EXPAND
     * and SAVE jobs and by callers of getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1584782115_12bb077349_PlaylistManager() {
        super("Audioplayer_1584782115_12bb077349_PlaylistManager");
    }

    static Intent createLoadIntent( Context context, String filename )
    {
        Intent intent = new Intent( ACTION_LOAD, null, context, Audioplayer_1584782115_12bb077349_PlaylistManager.class );
        intent.putExtra( PACKAGE + EXTRA_FILENAME, filename );
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
        // accepted.
        intent.putExtra( PACKAGE + EXTRA_MAX_AGE_MILLISECS, 0L );
        return intent;
    }

    /**
     * Returns UNKNOWN when no status has been written yet; otherwise the stored string must be a
     * PlaylistStatus constant name, which is the only kind of value setStatus writes.
     */
    static PlaylistStatus readStatus( ContextWrapper contextWrapper )
    {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences( NAME, MODE_PRIVATE );
        if (sharedPreferences != null  &&  sharedPreferences.contains( STATUS )) {
            String enumString = sharedPreferences.getString( STATUS, PlaylistStatus.UNKNOWN.name() );
            readStatus = PlaylistStatus.valueOf( enumString );
        }

        return readStatus;
    }

    static boolean isLoadingOrExpanding( ContextWrapper contextWrapper )
    {
        PlaylistStatus readStatus = readStatus( contextWrapper );
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding( ContextWrapper contextWrapper )
    {
        return readStatus( contextWrapper ) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding( ContextWrapper contextWrapper )
    {
        PlaylistStatus readStatus = readStatus( contextWrapper );
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist( Playlist playlist )
    {
        loadedPlaylist = playlist;
    }

    /**
     * Equals NAME plus a trailing dot, the prefix shared by all ACTION_ and BROADCAST_ strings.
     */
    public static String getActionPrefix()
    {
        return PACKAGE + "." + SRC + ".";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance( this );
    }

    @Override
    public void onDestroy()
    {
        // A running save is left alone so the file write is not broken; a pending or running load,
        // or an expander, is cancelled so the worker job ends early.
        if (status != PlaylistStatus.SAVING  &&  loader != null  &&  (loader.isPending()  ||  loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // break it
        }
        if (expander != null  &&  (expander.isPending()  ||  expander.isRunning())) {
            expander.cancel(); // break it
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null )
        {
            String action = intent.getAction();

            if (ACTION_LOAD.equals( action ))
            {
                // Status is set before reading the extras, so pollers see LOADING even when the
                // filename turns out to be empty and the status then becomes ERROR_LOADING.
                setStatus( PlaylistStatus.LOADING );

                String filename = intent.getStringExtra( PACKAGE + EXTRA_FILENAME );
                long oneDay = 24L * 60L * 60L * 1000L;
                // Without the extra the limit is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms;
                // createLoadIntent always sends 0 instead.
                long maxAgeMillisecs = intent.getLongExtra( PACKAGE + EXTRA_MAX_AGE_MILLISECS, oneDay );
                if ( filename != null  &&  ! "".equals( filename ) )
                {
                    Playlist playlist = loadPlaylist( filename, maxAgeMillisecs );

                    // A cancel from onStartCommand may arrive during loadPlaylist; any of the
                    // three signals turns a result into CANCELLED_LOADING, even if a playlist was
                    // read.
                    if (!cancelled  &&  (loader == null  ||  ! loader.isCancelled())  &&  (expander == null  || ! expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction( BROADCAST_PLAYLIST_LOADED );
                                loaded.addCategory( Intent.CATEGORY_DEFAULT );
                                // loadedPlaylist is stored before the broadcast, so receivers can
                                // call getLoadedPlaylist straight away.
                                loadedPlaylist = playlist;
                                loaded.putExtra( PACKAGE + EXTRA_FILENAME, filename );
                                loaded.putExtra( PACKAGE + EXTRA_PLAYLIST_ID, playlist.id );
                                broadcaster.sendBroadcast( loaded );
                            }
                        }
                        else
                        {
                            // This carries the status left by loadPlaylist: NOT_FOUND, STALE or
                            // ERROR_LOADING.
                            Intent notLoaded = new Intent();
                            notLoaded.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                            notLoaded.addCategory( Intent.CATEGORY_DEFAULT );
                            notLoaded.putExtra( PACKAGE + EXTRA_STATUS, status.name() );
                            notLoaded.putExtra( PACKAGE + EXTRA_FILENAME, filename );
                            broadcaster.sendBroadcast( notLoaded );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if ( ACTION_EXPAND.equals( action ) )
            {
                setStatus( PlaylistStatus.EXPANDING );

                String playlistId = null;
                Playlist playlist = null;
                String expandedPlaylistFilename = null;
                boolean saveAfterExpanding = false;

                if ( loadedPlaylist != null )
                {
                    playlistId = loadedPlaylist.id;

                    // Resource IDs default to 0 when an extra is missing; the four arrays are
                    // handed to addTracks together.
                    int filesResId = intent.getIntExtra( PACKAGE + EXTRA_FILES_RES_ID, 0 );
                    int titlesResId = intent.getIntExtra( PACKAGE + EXTRA_TITLES_RES_ID, 0 );
                    int descriptionsResId = intent.getIntExtra( PACKAGE + EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    int trackTypesResId = intent.getIntExtra( PACKAGE + EXTRA_TRACK_TYPES_RES_ID, 0 );
                    expandedPlaylistFilename = intent.getStringExtra( PACKAGE + EXTRA_FILENAME );
                    // A null filename passes the empty-string test, but savePlaylist then rejects
                    // it and reports ERROR_SAVING.
                    saveAfterExpanding = ! "".equals( expandedPlaylistFilename ) &&
                                         intent.getBooleanExtra( PACKAGE + EXTRA_SAVE_AFTER_EXPANDING, false );

                    // A cancel received before this job began stops it before any expander is
                    // built.
                    if (cancelled)
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, loadedPlaylist.id );
                        return;
                    }
                    else if ( loadedPlaylist != null )
                    {
                        Resources resources = getResources();
                        if ( resources != null )
                        {
                            // The expander starts from the loaded playlist's id, title and
                            // metadata, so the expanded playlist keeps them and adds the tracks
                            // from the resources.
                            expander = new Playlist.PlaylistExpander( loadedPlaylist.id, loadedPlaylist.title );
                            if ( expander != null )
                            {
                                String[] files = resources.getStringArray( filesResId );
                                String[] titles = resources.getStringArray( titlesResId );
                                String[] descriptions = resources.getStringArray( descriptionsResId );
                                String[] trackTypes = resources.getStringArray( trackTypesResId );
                                expander.description = loadedPlaylist.description;
                                expander.category = loadedPlaylist.category;
                                expander.author = loadedPlaylist.author;
                                expander.image = loadedPlaylist.image;
                                playlist = expander
                                        .addTracks( files, titles, descriptions, trackTypes )
                                        .build();
                            }
                        }
                    }

                    // The cancel may land while addTracks or build runs; the built result is then
                    // discarded rather than broadcast.
                    if ( expander != null  && expander.isCancelled() )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                        return;
                    }

                } // endof "if there's a loaded playlist"

                // playlist stays null when nothing was loaded, so that case ends as
                // ERROR_EXPANDING with no playlist id in the error broadcast.
                if ( playlist != null )
                {
                    setStatus( PlaylistStatus.EXPANDED );

                    // AudioService receives the expanded playlist; loadedPlaylist is replaced by
                    // it just below.
                    AudioService.onPlaylistExpanded( playlist );

                    if ( playlist != null )
                    {
                        Intent expanded = new Intent();
                        expanded.setAction( BROADCAST_PLAYLIST_EXPANDED );
                        expanded.addCategory( Intent.CATEGORY_DEFAULT );
                        // Replaced before the broadcast so receivers reading getLoadedPlaylist get
                        // the expanded version, and before saving so the optional save writes it.
                        loadedPlaylist = playlist;
                        expanded.putExtra( PACKAGE + EXTRA_PLAYLIST_ID, playlist.id );
                        broadcaster.sendBroadcast( expanded );
                    }

                    if ( saveAfterExpanding )
                        savePlaylist( playlist, expandedPlaylistFilename );
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, playlistId );
                }
            }
            else if ( ACTION_SAVE.equals( action ) )
            {
                setStatus( PlaylistStatus.SAVING );

                String filename = intent.getStringExtra( PACKAGE + EXTRA_FILENAME );

                // Writes the current loadedPlaylist; if no LOAD or EXPAND has set it, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist( loadedPlaylist, filename );
            }
            else if ( ACTION_CANCEL.equals( action ) )
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the file is missing, stale or unreadable, or when the loader is cancelled
     * or failed. A failed loader sets ERROR_LOADING; when cancelled the status stays as the caller
     * set it, and the caller reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist( String filename, long maxAgeMillisecs )
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // if the loaded playlist exists, and it isn't yet stale
                long now_millisecs = System.currentTimeMillis();
                loader.open( this, filename );
                if ( ! loader.isCancelled()  &&  ! loader.hasFailed() )
                {
                    // Example: with the one-day limit and a file stamped two days ago, the age is
                    // 172,800,000 ms, above 86,400,000, so the result is STALE; a stamp in the
                    // future gives a negative age and is also STALE.
                    long playlistAgeMillisecs = now_millisecs - loader.timestamp;
                    if (maxAgeMillisecs <= 0  ||  (playlistAgeMillisecs >= 0  &&  playlistAgeMillisecs <= maxAgeMillisecs))
                    {
                        // Only on this path is a playlist returned, and AudioService is told about
                        // it before the LOADED broadcast goes out.
                        playlist = loader.read( this );
                        setStatus( PlaylistStatus.FRESH );
                        AudioService.onPlaylistLoaded( playlist );
                    }
                    else
                    {
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else if ( loader.hasFailed() )
                    setStatus( PlaylistStatus.ERROR_LOADING );
            }
            catch( FileNotFoundException e )
            {
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    private void savePlaylist( Playlist playlist, String filename )
    {
        // Success returns early; a null playlist, a null or empty filename, or an IOException all
        // fall through to ERROR_SAVING and an error broadcast.
        if ( playlist != null  &&  filename != null  &&  ! "".equals( filename ) )
        {
            setStatus( PlaylistStatus.SAVING );
            // Stored in the loader field so that onDestroy sees SAVING and leaves it running,
            // while a CANCEL in onStartCommand can still mark it cancelled.
            loader = new Playlist.PlaylistLoader( playlist );
            if (loader == null)
                return;
            try
            {
                loader.save( this, filename );
                setStatus( PlaylistStatus.SAVED );
                broadcastPlaylistSaved( filename );
                return;
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }

        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    private void setStatus( PlaylistStatus newStatus )
    {
        // The field is what broadcasts report; the stored copy is what readStatus returns to other
        // components.
        status = newStatus;
        writeStatus( STATUS, status );
    }

    private void writeStatus( String key, PlaylistStatus status )
    {
        SharedPreferences sharedPreferences = getSharedPreferences( NAME, MODE_PRIVATE );
        if ( sharedPreferences != null )
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ( editor != null )
            {
                editor.putString( key, status.name() );
                // commit writes synchronously, so the new status is in the preferences file by the
                // time the following broadcast is sent.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent saved = new Intent();
        saved.setAction( BROADCAST_PLAYLIST_SAVED );
        saved.addCategory( Intent.CATEGORY_DEFAULT );
        saved.putExtra( PACKAGE + EXTRA_FILENAME, filename );
        broadcaster.sendBroadcast( saved );
    }

    private void broadcastError( String filename, String playlistId )
    {
        Intent error = new Intent();
        error.setAction( BROADCAST_ERROR );
        error.addCategory( Intent.CATEGORY_DEFAULT );
        // The receiver learns which failure happened from this status, for example
        // CANCELLED_EXPANDING versus ERROR_EXPANDING; the filename and id are added only when
        // known.
        error.putExtra( PACKAGE + EXTRA_STATUS, status.name() );
        if ( filename != null )
            error.putExtra( PACKAGE + EXTRA_FILENAME, filename );
        if ( playlistId != null )
            error.putExtra( PACKAGE + EXTRA_PLAYLIST_ID, playlistId );
        broadcaster.sendBroadcast( error );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Check if we are being asked to cancel
        if ( intent != null ) {
            String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so it can interrupt a job
            // already running in onHandleIntent instead of waiting behind it.
            if (ACTION_CANCEL.equals( action ))
            {
                // Read by the LOAD and EXPAND branches on the worker thread; the loader and
                // expander are also marked so that code checking their own state stops too.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // break it
                }
                if (expander != null) {
                    expander.cancel(); // break it
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still handed to the superclass, so it later reaches onHandleIntent,
        // where that branch does nothing.
        return super.onStartCommand( intent, flags, startId );
    }
}
