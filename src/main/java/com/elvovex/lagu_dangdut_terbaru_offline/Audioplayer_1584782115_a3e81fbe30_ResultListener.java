/*
 * Bridges one MediaLoader request to the a3e81fbe30 screen. A listener is built for each tapped
 * track, so the result comes back together with the item that started it.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Forwards the resolver result with the item captured at creation. Only status codes -3 and -1
 * keep the message in errorMessage.
 */
final class Audioplayer_1584782115_a3e81fbe30_ResultListener
    implements MediaLoader.ResultListener
{

    /**
     * Both are fixed at construction, and nothing here changes them.
     */
    final Audioplayer_1584782115_a3e81fbe30 activity;
    final AudioItem item;

    Audioplayer_1584782115_a3e81fbe30_ResultListener(Audioplayer_1584782115_a3e81fbe30 player, AudioItem item)
    {
        this.activity = player;
        this.item = item;
    }

    @Override
    public final void onResult(MediaResult mediaresult)
    {
        activity.onMediaLoaded(item, mediaresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == MediaLoader.ERROR_UNREADABLE || code == MediaLoader.ERROR_NOT_FOUND)
        {
            // This overwrites any earlier message; any other code leaves the field as it was.
            activity.errorMessage = message;
        }
    }
}
