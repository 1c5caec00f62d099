/*
 * Bridges one MediaLoader request to this screen: results go to onMediaLoaded, and errors of the
 * two listed kinds leave a message for that method to show.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Forwards a media load result for one item to the outer activity.
 */
final class Audioplayer_1584782116_501b47005b_ResultListener implements MediaLoader.ResultListener {
	
	final Audioplayer_1584782116_501b47005b activity;
	final AudioItem item;
	
	Audioplayer_1584782116_501b47005b_ResultListener(Audioplayer_1584782116_501b47005b activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(MediaResult result) {
		activity.onMediaLoaded(item, result);
	}

	@Override
	public final void onError(String message, int errorType) {
		// Only error types -3 and -1 keep their message. All other errors are ignored.
		if (errorType == MediaLoader.ERROR_UNREADABLE || errorType == MediaLoader.ERROR_NOT_FOUND) {
			// onMediaLoaded reads this when a later result has no url; nothing else shown sets it.
			activity.lastErrorMessage = message;
		}
	}

}
