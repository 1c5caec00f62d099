package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_501b47005b_TrackInfoCallback implements TrackInfoCallback {
	
	final Audioplayer_1584782116_501b47005b this$0;
	final AudioItem val$item;
	
	Audioplayer_1584782116_501b47005b_TrackInfoCallback(Audioplayer_1584782116_501b47005b this$0, AudioItem item) {
		this.this$0 = this$0;
		val$item = item;
	}

	/**
	 * Fills the online track fields, then swaps dialog 3 for dialog 2.
	 */
	@Override
	public final void onTrackInfo(TrackInfo ti) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.onlineTrackTitle = val$item.title;
		// With no info, the metadata fields are blanked so values from an earlier track are not
		// shown.
		if (ti != null) {
			this$0.onlineTrackArtist = ti.artist;
			this$0.onlineTrackAlbum = ti.album;
			this$0.onlineTrackGenre = ti.genre;
		} else {
			this$0.onlineTrackArtist = "";
			this$0.onlineTrackAlbum = "";
			this$0.onlineTrackGenre = "";
		}
		this$0.onlineTrackDescription = "";
		this$0.onlineTrackUrl = val$item.url;
		this$0.updateTrackInfo();
		// Marked ready only after every field is filled.
		this$0.onlineTrackInfoReady = true;
		this$0.renewTrackInfoDialog();
		this$0.showDialog(2);
	}

}
