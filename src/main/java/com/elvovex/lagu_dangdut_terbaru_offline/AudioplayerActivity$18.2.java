package com.elvovex.lagu_dangdut_terbaru_offline;

final class AudioplayerActivity$18
	implements Runnable
{

	final AudioplayerActivity this$0;
	final AudioItem item;
	
	AudioplayerActivity$18(AudioplayerActivity f, AudioItem item) {
		this.this$0 = f;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		this$0.stopTrackInfoLoading();
		this$0.prepareTrackInfoDialog();
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		this$0.updateTrackInfo();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
		
	}
}
