/*
 * Applies a track-info lookup result for one AudioItem to the player's track fields, then shows
 * the track-info dialog. First it removes the progress dialog and stops the lookup. The URL and
 * title come from the item, while tag title, artist and album come from the lookup, or are blanked
 * when it returned null. The comment is always cleared, and updateTrackInfo runs before the dialog
 * is renewed and shown.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_aaa4e19806ItemTrackInfoCallback implements TrackInfoCallback {
	
	final AudioItem item;
	final Audioplayer_1584782116_aaa4e19806 player;

	Audioplayer_1584782116_aaa4e19806ItemTrackInfoCallback(Audioplayer_1584782116_aaa4e19806 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
    	player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);

    	player.stopTrackInfoLookup();
    	
        player.trackUrl = item.url;
        if (trackInfo != null)
        {
        	player.tagTitle = trackInfo.title;
        	player.trackArtist = trackInfo.artist;
            player.trackAlbum  = trackInfo.album;
        }
        else
        {
        	player.tagTitle = "";
        	player.trackArtist = "";
            player.trackAlbum  = "";
        }
        player.trackComment = "";
        player.trackTitle = item.title;

        player.updateTrackInfo();

    	// trackInfoPending is set before showDialog(2), after dialog 3 is removed and the fields are
    	// applied.
    	player.trackInfoPending = true;
        player.renewTrackInfoDialog();
        player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}

}
