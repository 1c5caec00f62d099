/*
 * Passes the outcome of a MediaLoader request for one audio item back to the activity: a result
 * goes to onMediaLoaded with the item, and an unreadable or not-found error stores its message in
 * errorMessage.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_8beb77b544_ResultCallback implements MediaLoader.ResultListener
{
	final Audioplayer_1584782115_8beb77b544 activity;
	final AudioItem item;

	Audioplayer_1584782115_8beb77b544_ResultCallback(final Audioplayer_1584782115_8beb77b544 activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(MediaResult fetchResult)
	{
		this.activity.onMediaLoaded(this.item, fetchResult);
	}

	@Override
	public final void onError(String errorMsg, int errorCode)
	{
		// Any other error code is dropped and leaves errorMessage unchanged.
		if (errorCode == MediaLoader.ERROR_UNREADABLE)
		{
		    this.activity.errorMessage = errorMsg;
		}
		else if (errorCode == MediaLoader.ERROR_NOT_FOUND)
		{
		    this.activity.errorMessage = errorMsg;
		}
	}
}
