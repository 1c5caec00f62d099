package com.elvovex.lagu_dangdut_terbaru_offline;

/** Display information about the current item in a dialog, without fetched track info. */
class AudioShowTrackRunnable implements Runnable {

	private AudioItem item;
	final Audioplayer_1584782116_74acbb5ac5 player;
	
	AudioShowTrackRunnable(Audioplayer_1584782116_74acbb5ac5 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
		/* Remove the 'fetching track info' dialog. */
		player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		
		player.stopTrackInfoLookup();
		// Unlike AudioTrackInfoCallback, this runs before the track fields are set.
		player.renewTrackInfoDialog();
		
		/* Set track info in a member visible to the runnable. */
		player.trackTitle = item.title;
		// Cleared so values from an earlier track do not appear, because there is no fetched info
		// here.
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackUrl = item.url;
		player.updateTrackInfo();
		
		/* Display in dialog box. */
		player.trackInfoRequested = true;
		
		// Shown after all fields are set.
		player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}

}
