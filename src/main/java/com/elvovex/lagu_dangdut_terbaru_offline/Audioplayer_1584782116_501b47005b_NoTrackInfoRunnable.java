package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Shows dialog 2 with only the item's title and URL. The other metadata is blank.
 */
final class Audioplayer_1584782116_501b47005b_NoTrackInfoRunnable implements Runnable {
	
	final Audioplayer_1584782116_501b47005b this$0;
	final AudioItem val$item;
	
	Audioplayer_1584782116_501b47005b_NoTrackInfoRunnable(Audioplayer_1584782116_501b47005b this$0, AudioItem item) {
		this.this$0 = this$0;
		val$item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLookup();
		this$0.renewTrackInfoDialog();
		this$0.onlineTrackTitle = val$item.title;
		this$0.onlineTrackArtist = "";
		this$0.onlineTrackAlbum = "";
		this$0.onlineTrackGenre = "";
		this$0.onlineTrackDescription = "";
		this$0.onlineTrackUrl = val$item.url;
		this$0.updateTrackInfo();
		this$0.onlineTrackInfoReady = true;
		this$0.showDialog(2);
	}

}
