/*
 * Completes a successful long-press tag lookup for this screen. The item and the reader's
 * TrackInfo become dialog 2, which replaces the progress dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_501b47005b_TrackInfoCallback implements TrackInfoCallback {
	
	final Audioplayer_1584782116_501b47005b activity;
	final AudioItem item;
	
	Audioplayer_1584782116_501b47005b_TrackInfoCallback(Audioplayer_1584782116_501b47005b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Fills the online track fields, then swaps dialog 3 for dialog 2.
	 */
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		// Drops the screen's reference to the finished reader.
		activity.stopTrackInfoLookup();
		activity.onlineTrackTitle = item.title;
		// With no info, the metadata fields are blanked so values from an earlier track are not
		// shown.
		if (ti != null) {
			activity.onlineTrackArtist = ti.artist;
			activity.onlineTrackAlbum = ti.album;
			activity.onlineTrackGenre = ti.genre;
		} else {
			activity.onlineTrackArtist = "";
			activity.onlineTrackAlbum = "";
			activity.onlineTrackGenre = "";
		}
		// Always blank here, so dialog 2 shows the title, whichever tags are present, and the url.
		activity.onlineTrackDescription = "";
		activity.onlineTrackUrl = item.url;
		// Builds the text before the dialog is rebuilt, because onCreateDialog only reads it.
		activity.updateTrackInfo();
		// Marked ready only after every field is filled.
		activity.onlineTrackInfoReady = true;
		// Discards the cached dialog 2, so showDialog builds it anew instead of reusing the
		// previous track's.
		activity.renewTrackInfoDialog();
		activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}

}
