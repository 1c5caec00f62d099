/*
 * Runs each player screen through one cycle. onCreate takes the manager's action and extra
 * prefixes from the LOAD intent, listens for the manager's playlist broadcasts and then starts the
 * LOAD. A not-loaded answer makes the screen expand the playlist from its arrays, and a loaded or
 * expanded answer fills the list. Taps start one MediaLoader per tap, and long presses keep one
 * TrackInfoReader at a time. Each reader outcome runs a subclass callback, which fills
 * trackInfoText through setTrackInfoText and sets the subclass flag that onCreateDialog checks
 * before building dialog 2.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * What every player screen does: has its playlist manager load the screen's saved playlist, or
 * expand it from the screen's four string arrays and save it when there is none, then lists its
 * tracks. A tap resolves a track with {@link MediaLoader} and plays it through {@link AudioService};
 * a long press reads the track's tags (dialog 3 meanwhile) and shows them in dialog 2.
 *
 * <p>A screen supplies its manager's LOAD intent and current playlist, its four arrays, its four
 * callbacks and the flag they set before showing dialog 2. The callbacks call
 * {@link #stopTrackInfoLookup} and {@link #renewTrackInfoDialog}, and the screen's own
 * {@code onMediaLoaded} and {@code updateTrackInfo}, which hand its fields to {@link #playResolved}
 * and {@link #setTrackInfoText}.
 */
public abstract class BasePlayerActivity extends Activity {

    /**
     * Dialog ids for showDialog and onCreateDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * A single column, so the tracks form a plain list.
     */
    private static final int TRACK_COLUMNS = 1;

    /** The listed playlist; null until the manager has loaded or expanded it. */
    Playlist playlist;
    /**
     * The one running tag lookup, or null.
     */
    private TrackInfoReader trackInfoReader;
    /**
     * Built by setTrackInfoText and read only when onCreateDialog builds dialog 2, so it must be
     * set before showDialog(2).
     */
    private CharSequence trackInfoText;
    /**
     * The action prefix cut from the LOAD action; the broadcast and EXPAND action names are built
     * by appending to it.
     */
    private String managerActions;
    /**
     * The extra-key prefix cut from the LOAD extra whose key ends in FILENAME.
     */
    private String managerExtras;
    private RecyclerView trackList;
    private ImageView playlistImage;
    private TextView playlistTitle;

    /** The manager's intent to LOAD the playlist saved in the file; its other actions and extras share its prefixes. */
    protected abstract Intent createLoadIntent(String filename);

    /** The manager's current playlist: the one it last loaded or expanded, or the one to expand. */
    protected abstract Playlist getManagerPlaylist();

    /**
     * expandPlaylist uses this to hand the manager the new playlist to expand.
     */
    protected abstract void setManagerPlaylist(Playlist playlist);

    /** The string arrays the playlist expands from: files, titles, descriptions and track types. */
    protected abstract int[] getPlaylistArrays();

    /**
     * A new listener per tap, bound to that item.
     */
    protected abstract MediaLoader.ResultListener createResultListener(AudioItem item);

    /**
     * Receives the reader's TrackInfo for the item; the callbacks shown also accept null.
     */
    protected abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    /** Run when the track's tags cannot be read where it is. */
    protected abstract Runnable createNoTrackInfoRunnable(AudioItem item);

    /** Run when reading the tags fails. */
    protected abstract Runnable createTrackInfoFailedRunnable();

    /** The flag the callbacks set before showDialog(2). */
    protected abstract boolean isTrackInfoWanted();

    /**
     * Called from dialog 2's dismiss listener.
     */
    protected abstract void clearTrackInfoWanted();

    /**
     * The filter lets only the three playlist broadcasts through. Any action other than
     * PLAYLIST_NOT_LOADED is therefore LOADED or EXPANDED, and means the manager now holds the
     * playlist to show.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((managerActions + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                expandPlaylist();
            } else {
                showPlaylist(getManagerPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playlistImage = findViewById(R.id.playlist_image);
        playlistTitle = findViewById(R.id.playlist_title);
        trackList = findViewById(R.id.tracks);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, TRACK_COLUMNS));

        // This intent is used first to read the action and extra names, and is started only at the
        // end of onCreate.
        Intent load = createLoadIntent(getPlaylistFilename());
        // Cuts the trailing action.LOAD off the action, so p.action.LOAD gives p.; an action
        // shorter than action.LOAD throws StringIndexOutOfBoundsException.
        managerActions = load.getAction().substring(0, load.getAction().length() - "action.LOAD".length());
        // The LOAD intent must carry extras with a key ending in FILENAME. With several such keys
        // the last one iterated sets the prefix, and with none managerExtras stays null.
        for (String extra : load.getExtras().keySet()) {
            if (extra.endsWith("FILENAME")) {
                managerExtras = extra.substring(0, extra.length() - "FILENAME".length());
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(managerActions + "broadcast.PLAYLIST_LOADED");
        filter.addAction(managerActions + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(managerActions + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // Started only after the receiver is registered, so a broadcast sent as soon as the
        // manager answers is still received.
        startService(load);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so that no later broadcast reaches the screen, and then any running
        // tag reader is cancelled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        stopTrackInfoLookup();
        super.onDestroy();
    }

    private String getPlaylistFilename() {
        // The simple class name keys both the saved file and the playlist id, so each screen
        // subclass keeps its own playlist.
        return getClass().getSimpleName();
    }

    /** Has the manager build the playlist from the screen's arrays and save it. */
    private void expandPlaylist() {
        // An empty playlist holding only its id and the screen's current title, given to the
        // manager before EXPAND.
        Playlist source = new Playlist();
        source.id = getClass().getSimpleName();
        source.title = getTitle().toString();
        setManagerPlaylist(source);
        // Must hold at least four ids in the order files, titles, descriptions, track types; any
        // further entries are ignored.
        int[] arrays = getPlaylistArrays();
        // Sent to the same component as LOAD, with every extra named by the manager's prefix, and
        // asks the manager to save under the same filename that LOAD reads.
        Intent expand = new Intent(managerActions + "action.EXPAND")
                .setComponent(createLoadIntent(getPlaylistFilename()).getComponent())
                .putExtra(managerExtras + "FILES_RES_ID", arrays[0])
                .putExtra(managerExtras + "TITLES_RES_ID", arrays[1])
                .putExtra(managerExtras + "DESCRIPTIONS_RES_ID", arrays[2])
                .putExtra(managerExtras + "TRACK_TYPES_RES_ID", arrays[3])
                .putExtra(managerExtras + "FILENAME", getPlaylistFilename())
                .putExtra(managerExtras + "SAVE_AFTER_EXPANDING", true);
        startService(expand);
    }

    private void showPlaylist(Playlist shown) {
        // shown must be non-null; the adapter keeps this playlist's own track list.
        playlist = shown;
        playlistTitle.setText(shown.title);
        Glide.with(this).load(shown.image).placeholder(R.drawable.playlist_placeholder).into(playlistImage);
        trackList.setAdapter(new TrackAdapter(shown.tracks));
    }

    void onTrackClick(AudioItem item) {
        // Every tap starts a new loader and none is stopped, so several loads can report back one
        // after another.
        new MediaLoader(this, item, createResultListener(item)).execute();
    }

    @SuppressWarnings("deprecation")
    void onTrackLongClick(AudioItem item) {
        // Cancels the reader left from an earlier long press, so only the newest lookup runs.
        stopTrackInfoLookup();
        // Shown before the reader starts; each outcome runnable and callback removes it.
        showDialog(DIALOG_GETTING_TRACK_INFO);
        trackInfoReader = new TrackInfoReader(this, item, createTrackInfoCallback(item),
                createNoTrackInfoRunnable(item), createTrackInfoFailedRunnable());
        trackInfoReader.execute();
    }

    /** Plays the resolved media of an item, or shows the error message the screen kept. */
    protected void playResolved(MediaResult result, String keptError) {
        // A url is sent to AudioService with ACTION_URL. Without a url the kept error, if there is
        // one, is toasted, and otherwise nothing happens.
        if (result.url != null) {
            startService(new Intent(this, AudioService.class).setAction(AudioService.ACTION_URL)
                    .putExtra(AudioService.EXTRA_URL, result.url));
        } else if (keptError != null) {
            Toast.makeText(this, keptError, Toast.LENGTH_LONG).show();
        }
    }

    /** Stops the running track-info lookup. */
    protected void stopTrackInfoLookup() {
        if (trackInfoReader != null) {
            // false lets a read that has already started run on rather than interrupting it, and
            // nulling the field makes a second call do nothing.
            trackInfoReader.cancel(false);
            trackInfoReader = null;
        }
    }

    /** Has dialog 2 built anew when it is next shown. */
    @SuppressWarnings("deprecation")
    protected void renewTrackInfoDialog() {
        // Activity caches a dialog per id once it is shown, so removing it makes the next
        // showDialog(2) call onCreateDialog and read the current trackInfoText.
        removeDialog(DIALOG_TRACK_INFO);
    }

    /** Puts the screen's info fields, those not empty, one a line, into dialog 2's text. */
    protected void setTrackInfoText(String... fields) {
        List<String> lines = new ArrayList<>();
        for (String field : fields) {
            // Null and empty fields are skipped, so ("Song", "", null, "Pop") gives the two lines
            // Song and Pop, and all-empty fields give an empty string.
            if (!TextUtils.isEmpty(field)) {
                lines.add(field);
            }
        }
        trackInfoText = TextUtils.join("\n", lines);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setIndeterminate(true);
            progress.setMessage(getString(R.string.getting_track_info));
            return progress;
        }
        // Dialog 2 is built only while the subclass flag is set; otherwise the call falls to
        // super, which returns null.
        if (id == DIALOG_TRACK_INFO && isTrackInfoWanted()) {
            Dialog info = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // Dismissing the dialog clears the flag, so dialog 2 is not rebuilt until a callback
            // sets the flag again.
            info.setOnDismissListener(dialog -> clearTrackInfoWanted());
            return info;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Binds each AudioItem to a player_track row and routes taps and long presses back to the
     * activity.
     */
    private class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AudioItem> tracks;

        TrackAdapter(List<AudioItem> tracks) {
            this.tracks = tracks;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_track, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
            // needs no extra fields.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioItem item = tracks.get(position);
            ((TextView) holder.itemView.findViewById(R.id.track_title)).setText(item.title);
            ((TextView) holder.itemView.findViewById(R.id.track_description)).setText(item.description);
            // Listeners are set on every bind because recycled rows are reused for other
            // positions.
            holder.itemView.setOnClickListener(v -> onTrackClick(item));
            holder.itemView.setOnLongClickListener(v -> {
                onTrackLongClick(item);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
