package com.elvovex.lagu_dangdut_terbaru_offline;

class AudioFetchCallback implements MediaLoader.ResultListener {
	private AudioItem item;
	final Audioplayer_1584782116_74acbb5ac5 player;
	
	AudioFetchCallback(Audioplayer_1584782116_74acbb5ac5 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	/* Result from the fetcher. */
	@Override
	public final void onResult(MediaResult result) {
		// Passes on the item this callback was created for, so the player can tell which request
		// finished.
		player.onMediaLoaded(item, result);
	}

	/* State update from fetcher. */
	@Override
	public final void onError(String message, int cause) {
		/* Keep the message for the causes -3 and -1. */
		if((cause == MediaLoader.ERROR_UNREADABLE)||(cause == MediaLoader.ERROR_NOT_FOUND)) {
			// Messages with other cause values are dropped. Only the most recent kept message
			// remains.
			player.fetchErrorMessage = message;
		}
	}
	
}
