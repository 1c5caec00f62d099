package com.elvovex.lagu_dangdut_terbaru_offline;

/* Implementations for the track info fetch thread. */

/** Shows information about a track when its track info arrives. */
class AudioTrackInfoCallback implements TrackInfoCallback {

	private AudioItem item;
	final Audioplayer_1584782116_74acbb5ac5 player;
	
	AudioTrackInfoCallback(Audioplayer_1584782116_74acbb5ac5 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void onTrackInfo(TrackInfo info) {
		/* Remove the 'fetching track info' dialog. */
		player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);

		// The track-info lookup is stopped before the info is shown.
		player.stopTrackInfoLookup();
		
		/* Set track info in a member visible to the runnable. */
		player.trackTitle = item.title;
		// Without info, artist, album and genre are cleared, so only the title and URL are shown
		// and no values linger from an earlier track.
		if(info != null) {
			player.trackArtist = info.artist;
			player.trackAlbum = info.album;
			player.trackGenre = info.genre;
		}
		else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackComment = "";
		player.trackUrl = item.url;
		player.updateTrackInfo();
		
		/* Display in dialog box. */
		player.trackInfoRequested = true;
		player.renewTrackInfoDialog();
		
		// Shown last, after the fields and updateTrackInfo() are set, so the dialog reads the
		// current values.
		player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}
	
}
