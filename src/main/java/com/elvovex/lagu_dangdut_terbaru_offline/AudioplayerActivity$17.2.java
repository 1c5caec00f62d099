package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivity$17
	implements TrackInfoCallback
{
	final AudioplayerActivity this$0;	
	final AudioItem item;
	
	AudioplayerActivity$17(final AudioplayerActivity f, final AudioItem item) {
		this.this$0 = f;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLoading();
		this$0.infoTitle = item.title;
		if (trackInfo!=null) { 
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoYear = trackInfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		this$0.updateTrackInfo();
		// Set after the fields are filled and before showDialog(2).
		this$0.showingTrackInfo = true;
		this$0.prepareTrackInfoDialog();
		this$0.showDialog(2);
	}

}
