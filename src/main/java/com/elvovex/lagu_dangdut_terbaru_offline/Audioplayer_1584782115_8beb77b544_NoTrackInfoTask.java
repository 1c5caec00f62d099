/*
 * Fallback when no track info is available. It closes the progress dialog and stops the lookup,
 * then builds the track fields from the AudioItem alone. It pushes them with updateTrackInfo and
 * shows the track-info dialog with showTrackInfo raised.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_8beb77b544_NoTrackInfoTask implements Runnable
{
	final Audioplayer_1584782115_8beb77b544 activity;
	final AudioItem item;
	Audioplayer_1584782115_8beb77b544_NoTrackInfoTask(final Audioplayer_1584782115_8beb77b544 activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		// This matches the track-info callback when no info arrives: metadata is cleared, and
		// title and URL come from the item. Here the dialog is renewed before the fields are set.
		this.activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		this.activity.stopTrackInfoLookup();
		this.activity.renewTrackInfoDialog();
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackGenre = "";
		this.activity.trackComment = "";
		this.activity.trackUrl = this.item.url;
		this.activity.updateTrackInfo();
		// Raised only after updateTrackInfo and before showDialog, so the flag is true by the time
		// the dialog is requested.
		this.activity.showTrackInfo = true;
		this.activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}
}
