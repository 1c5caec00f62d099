/*
 * Receives a track info lookup result for one audio item, copies it into the activity's track
 * fields, then closes the waiting dialog and opens the track info dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_8beb77b544_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1584782115_8beb77b544 activity;
	final AudioItem item;

	Audioplayer_1584782115_8beb77b544_TrackInfoCallback(final Audioplayer_1584782115_8beb77b544 activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		// Title and URL always come from the item; only artist, album and genre depend on the
		// lookup, and they become empty strings when it returned null.
		this.activity.trackTitle = this.item.title;
		if (trackInfo != null)
		{
			this.activity.trackArtist = trackInfo.artist;
			this.activity.trackAlbum = trackInfo.album;
			this.activity.trackGenre = trackInfo.genre;
		}
		else
		{
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackGenre = "";
		}
		this.activity.trackComment = "";
		this.activity.trackUrl = this.item.url;
		// All fields are set before updateTrackInfo runs, and showTrackInfo is set before the
		// dialog is renewed and shown.
		this.activity.updateTrackInfo();
		this.activity.showTrackInfo = true;
		this.activity.renewTrackInfoDialog();
		this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}
}
