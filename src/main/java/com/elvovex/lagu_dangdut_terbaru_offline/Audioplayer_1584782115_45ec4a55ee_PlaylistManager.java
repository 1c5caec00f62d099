/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. A LOAD reads a file through
 * Playlist.PlaylistLoader and rejects it as STALE when it is older than the requested age. EXPAND
 * rebuilds the shared current playlist from four string-array resources through
 * Playlist.PlaylistExpander and can then save the result; SAVE writes the current playlist to a
 * file. The static currentPlaylist is the state these actions share: LOAD and EXPAND replace it on
 * success, and EXPAND and SAVE read it. Every status change is committed to private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding checks can read progress
 * from any context. A CANCEL request takes effect in onStartCommand, before it is queued.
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

//
// Loads a playlist from the given file (FILENAME), expands the current
// playlist from resource arrays, or saves the current playlist. Results
// are reported as local broadcasts.
//
public class Audioplayer_1584782115_45ec4a55ee_PlaylistManager extends IntentService {

	public Audioplayer_1584782115_45ec4a55ee_PlaylistManager() {
		super("Audioplayer_1584782115_45ec4a55ee_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(context, Audioplayer_1584782115_45ec4a55ee_PlaylistManager.class);
		i.setAction(Audioplayer_1584782115_45ec4a55ee_PlaylistManager.getActionPrefix() + "action.LOAD");
		i.putExtra(PLAYLIST_FILENAME, filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, so any readable file loads.
		// A LOAD intent that lacks this extra gets one day instead.
		i.putExtra(PLAYLIST_MAX_AGE_MILLISECS, 0L);

		return i;
	}

	public static String getActionPrefix() {
		return "com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45ec4a55ee.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Intent extra keys shared by the request intents and the outgoing broadcasts.
	 */
	static final String
		PLAYLIST_FILENAME = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILENAME",
		PLAYLIST_DESCRIPTIONS_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		PLAYLIST_FILES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.FILES_RES_ID",
		PLAYLIST_TITLES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TITLES_RES_ID",
		PLAYLIST_TRACK_TYPES_RES_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		PLAYLIST_ID = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.PLAYLIST_ID",
		PLAYLIST_SAVE_AFTER_EXPANDING = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		PLAYLIST_STATUS = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.STATUS",
		PLAYLIST_MAX_AGE_MILLISECS = "com.elvovex.lagu_dangdut_terbaru_offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
	 * broadcast read their STATUS extra from here, so setStatus must run before either one.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Shared by all instances and callers. It is set by setCurrentPlaylist, by a successful LOAD
	 * or by a successful EXPAND, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as both loading and saving, because an expand can end with a save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. A failed load
	 * sets ERROR_LOADING; a cancelled one leaves the status unchanged for the caller to report.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlistFromFile = null;

		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				long timeNow = System.currentTimeMillis();
				this.loader.open(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					// A timestamp later than timeNow gives a negative age, which the next test
					// also treats as stale. For example, with a max age of 86,400,000 ms, a file
					// written two days ago has an age of 172,800,000 ms and becomes STALE.
					long fileAge = timeNow - this.loader.timestamp;
					if (maxAgeMillis > 0
							&& (fileAge < 0
									|| fileAge > maxAgeMillis)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlistFromFile = this.loader.read(this);
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED
						// and replaces currentPlaylist.
						AudioService.onPlaylistLoaded(playlistFromFile);
					}
				} else if (this.loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlistFromFile;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips the save and falls through
		// to ERROR_SAVING with an error broadcast.
		if (playlist != null
				&& filename != null
				&& !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, filename);
				this.setStatus(PlaylistStatus.SAVED);
				// On success the method returns here, so the error path below runs only after a
				// rejected argument or an IOException.
				this.broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
				"com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45ec4a55ee.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null
				&& prefs.contains("STATUS")) {

			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(
					prefs.getString("STATUS",
							PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	private void setStatus(PlaylistStatus status) {
		// The field and the preference are updated together. The field serves this instance's
		// broadcasts and onDestroy, and the preference serves the static status checks.
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = this.getSharedPreferences(
				"com.elvovex.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_45ec4a55ee.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a later getStatus call from another context
				// already sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1584782115_45ec4a55ee_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(PLAYLIST_FILENAME, filename);

		this.broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1584782115_45ec4a55ee_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status extra tells receivers which failure happened, for example NOT_FOUND,
		// CANCELLED_LOADING or ERROR_SAVING.
		intent.putExtra(PLAYLIST_STATUS, this.status.name());

		if (filename != null) {
			intent.putExtra(PLAYLIST_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}

		this.broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any broadcast, since every broadcast helper uses this manager.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is not cancelled, so a save in progress runs on. A
		// running or pending expander is always cancelled.
		if (this.status != PlaylistStatus.SAVING
				&& this.loader != null
				&& (this.loader.isRunning() || this.loader.isPending())) {
			this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.expander != null
				&& (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			//
			// Load playlist
			//
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;
				String filename = intent.getStringExtra(PLAYLIST_FILENAME);
				long maxAgeMillis = intent.getLongExtra(PLAYLIST_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename != null
						&& !"".equals(filename)) {

					playlist = loadPlaylist(filename, maxAgeMillis);

					// cancelled is set by a CANCEL in onStartCommand and is never cleared, so
					// every LOAD that this instance handles afterwards also ends as
					// CANCELLED_LOADING.
					if (!this.cancelled
							&& (this.loader == null || !this.loader.isCancelled())
							&& (this.expander == null || !this.expander.isCancelled())
					) {
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(this.getActionPrefix()
										+ "broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast is sent, so a
								// receiver that calls getCurrentPlaylist sees the newly loaded
								// playlist.
								currentPlaylist = playlist;
								loadedIntent.putExtra(PLAYLIST_FILENAME, filename);
								loadedIntent.putExtra(PLAYLIST_ID, playlist.id);
								this.broadcastManager.sendBroadcast(loadedIntent);
							}
						} else {
							// The status extra tells receivers why loading failed: STALE,
							// NOT_FOUND or ERROR_LOADING.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(this.getActionPrefix()
									+ "broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(PLAYLIST_STATUS, this.status.name());
							notLoadedIntent.putExtra(PLAYLIST_FILENAME, filename);
							this.broadcastManager.sendBroadcast(notLoadedIntent);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				} else {
					// A missing or empty filename is reported as ERROR_LOADING without touching
					// the loader.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}

			}

			//
			// Expand the current playlist from resource arrays
			//
			else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					String playlistId = playlistToExpand.id;
					boolean saveAfterExpanding = false;
					// An absent resource extra defaults to 0. That is not a valid resource ID, so
					// the matching getStringArray call below throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra(PLAYLIST_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(PLAYLIST_FILENAME);
					// A null filename passes this test, so with the flag set, savePlaylist later
					// rejects it and reports ERROR_SAVING.
					if (!"".equals(filename)
							&& intent.getBooleanExtra(PLAYLIST_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}

					Playlist playlist = null;
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander keeps the current playlist's id and title, and the next
							// lines copy its description, author, category and image, so only the
							// tracks come from the resource arrays.
							this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if (this.expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								this.expander.description = playlistToExpand.description;
								this.expander.author = playlistToExpand.author;
								this.expander.category = playlistToExpand.category;
								this.expander.image = playlistToExpand.image;
								playlist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked before the result, so a playlist built after a
					// CANCEL arrived is thrown away and currentPlaylist stays as it was.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist before currentPlaylist is
						// replaced and PLAYLIST_EXPANDED is sent.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(this.getActionPrefix()
									+ "broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(expandedIntent);
						}
						if (saveAfterExpanding) {
							// The save runs only after the EXPANDED broadcast, and it moves the
							// status on to SAVING and then to SAVED or ERROR_SAVING, each with its
							// own broadcast.
							this.savePlaylist(playlist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}

			}

			//
			// Save playlist
			//
			else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// If no playlist is current, savePlaylist receives null and reports ERROR_SAVING.
				this.savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_FILENAME));

			}

			//
			// Cancelling is handled in onStartCommand
			//
			else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a CANCEL reaches
		// a loader or expander that the worker thread is still running. The volatile fields make
		// these writes visible to that thread.
		if (intent != null
				&& (Audioplayer_1584782115_45ec4a55ee_PlaylistManager.getActionPrefix() + "action.CANCEL")
						.equals(intent.getAction())) {
			this.cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}
		// A CANCEL is still passed on and queued, and it reaches the empty CANCEL branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
