package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Does what Audioplayer_1584782115_f6be4db29b_TrackInfoLoadListener does when no track info
 * arrives: only title and path are filled, and the other tags are blank.
 */
final class ShowTrackDialogRunnable implements Runnable {
	/* package */ final Audioplayer_1584782115_f6be4db29b outer;
	/* package */ final AudioItem item;

	/* package */ ShowTrackDialogRunnable(Audioplayer_1584782115_f6be4db29b audioplayer_1584782115_f6be4db29b,
			AudioItem item) {
		outer = audioplayer_1584782115_f6be4db29b;
		this.item = item;
	}

	/** Shows the track dialog. To be called when UI changes are allowed again. */
	@Override
	public final void run() {
		outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
		outer.stopTrackInfoLookup();
		outer.renewTrackInfoDialog();
		outer.tagTitle = item.title;
		outer.tagArtist = "";
		outer.tagAlbum = "";
		outer.tagGenre = "";
		outer.tagComment = "";
		outer.tagPath = item.url;
		outer.updateTrackInfo();
		outer.tagsDialogPending = true;		
		outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
	}
}
