/*
 * Handles the long-press case where tags cannot be read for the item, replacing the progress
 * dialog with dialog 2.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Shows dialog 2 with only the item's title and URL. The other metadata is blank.
 */
final class Audioplayer_1584782116_501b47005b_NoTrackInfoRunnable implements Runnable {
	
	final Audioplayer_1584782116_501b47005b activity;
	final AudioItem item;
	
	Audioplayer_1584782116_501b47005b_NoTrackInfoRunnable(Audioplayer_1584782116_501b47005b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		activity.stopTrackInfoLookup();
		// The cached dialog 2 is dropped first, and the new text is read only when showDialog
		// rebuilds it.
		activity.renewTrackInfoDialog();
		activity.onlineTrackTitle = item.title;
		activity.onlineTrackArtist = "";
		activity.onlineTrackAlbum = "";
		activity.onlineTrackGenre = "";
		activity.onlineTrackDescription = "";
		activity.onlineTrackUrl = item.url;
		activity.updateTrackInfo();
		// Set before showDialog, since onCreateDialog builds dialog 2 only while this is true.
		activity.onlineTrackInfoReady = true;
		activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}

}
