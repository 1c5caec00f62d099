package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_aaa4e19806ItemDefaultRunnable implements Runnable {
	
	final AudioItem item;
	final Audioplayer_1584782116_aaa4e19806 player;

	Audioplayer_1584782116_aaa4e19806ItemDefaultRunnable(Audioplayer_1584782116_aaa4e19806 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
    	// This fills the same fields as the track-info callback, with every track field empty.
    	player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
    	
    	// Set up the fields without track info
    	player.stopTrackInfoLookup();
    	// Here renewTrackInfoDialog runs before the fields are filled, not after updateTrackInfo.
    	player.renewTrackInfoDialog();
        player.trackUrl = item.url;
        player.tagTitle = "";
    	player.trackArtist = "";
        player.trackAlbum  = "";
        player.trackComment = "";
        player.trackTitle = item.title;
        
        player.updateTrackInfo();

    	player.trackInfoPending = true;
        player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}

}
