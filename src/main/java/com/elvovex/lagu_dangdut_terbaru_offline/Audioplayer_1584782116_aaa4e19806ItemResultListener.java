/*
 * Forwards a media load result for one AudioItem to the player's onMediaLoaded, pairing it with
 * the item captured at construction. On error it only records the message in player.errorMessage,
 * and only for the unreadable and not-found codes.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782116_aaa4e19806ItemResultListener implements MediaLoader.ResultListener {
	
	final AudioItem item;
	final Audioplayer_1584782116_aaa4e19806 player;

	Audioplayer_1584782116_aaa4e19806ItemResultListener(Audioplayer_1584782116_aaa4e19806 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
    @Override
	public final void onResult(MediaResult result)
	{
        player.onMediaLoaded(item, result);
	}
	
	@Override
	public final void onError(String message, int code)
	{
        // Remember the message for error codes -3 and -1
        if (code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND)
        {
        	// Other codes leave player.errorMessage unchanged.
        	player.errorMessage = message;
        }
	}

}
