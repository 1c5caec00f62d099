/*
 * Completes a long-press tag lookup for this screen by replacing the progress dialog with dialog
 * 2, filled from the item and from the TrackInfo that the reader delivered.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/** Waits for the track info before showing the track dialog. */ 
final class Audioplayer_1584782115_f6be4db29b_TrackInfoLoadListener implements TrackInfoCallback {
	/* package */ final Audioplayer_1584782115_f6be4db29b outer;
	/* package */ final AudioItem item;

	/* package */ Audioplayer_1584782115_f6be4db29b_TrackInfoLoadListener(Audioplayer_1584782115_f6be4db29b audioplayer_1584782115_f6be4db29b,
			AudioItem item) {
		outer = audioplayer_1584782115_f6be4db29b;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		
		// Drops the screen's reference to the finished reader.
		outer.stopTrackInfoLookup();
		
		outer.tagTitle = item.title;
		// A null track leaves artist, album and genre empty instead of null. Title and path always
		// come from the item, not from the track.
		if ( track != null ) {
			outer.tagArtist = track.artist;
			outer.tagAlbum = track.album;
			outer.tagGenre = track.genre;
		} else {
			outer.tagArtist = "";
			outer.tagAlbum = "";
			outer.tagGenre = "";
		}
		outer.tagComment = "";
		outer.tagPath = item.url;
		// Builds dialog 2's text only after all six fields are set, because onCreateDialog reads
		// just the finished text.
		outer.updateTrackInfo();
		// This must be true before showDialog, or onCreateDialog builds no dialog 2.
		outer.tagsDialogPending = true;
		
		// Discards the cached dialog 2, so the new text appears instead of the last track's.
		outer.renewTrackInfoDialog();
		
		outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}
}
