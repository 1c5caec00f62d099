package com.elvovex.lagu_dangdut_terbaru_offline;

/** The handler of events sent by the media loader. */
final class MediaLoadListener implements MediaLoader.ResultListener {
	/* package */ final Audioplayer_1584782115_f6be4db29b outer;
	/* package */ final AudioItem item;

	/* package */ MediaLoadListener(Audioplayer_1584782115_f6be4db29b audioplayer_1584782115_f6be4db29b,
			AudioItem item) {
		outer = audioplayer_1584782115_f6be4db29b;
		this.item = item;
	}

	/** Passes control to the main player. */
	@Override
	public final void onResult(MediaResult result) {
		outer.onMediaLoaded(item,result);
	}

	/** Keeps the message when the code is -3 or -1. */
	@Override
	public final void onError(String msg, int code) {
		// Messages with any other code are dropped. A later -3 or -1 message replaces the
		// earlier one.
		switch ( code ) {
		case MediaLoader.ERROR_UNREADABLE: case MediaLoader.ERROR_NOT_FOUND: 
			outer.loaderMessage  = msg;
			break;
		}
	}
}
