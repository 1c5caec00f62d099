/*
 * Ties one AudioItem to the player activity for a single MediaLoader request. A loaded result goes
 * straight to the activity's onMediaLoaded together with that item. An error only stores its
 * message in the activity's fetchError field, and only for the codes listed below.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_455ee5ea85_ResultListener
    implements MediaLoader.ResultListener
{

    final Audioplayer_1584782115_455ee5ea85 activity;
    final AudioItem item;

    Audioplayer_1584782115_455ee5ea85_ResultListener(Audioplayer_1584782115_455ee5ea85 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(MediaResult result)
    {
        // The stored item is passed along with the result, so the activity gets both in one call.
        activity.onMediaLoaded(item, result);
    }

    @Override
    public final void onError(String error, int errorCode)
    {
        // Only codes -3 and -1 keep the message in fetchError. Every other code, listed or not, is
        // dropped silently.
        switch (errorCode)
        {
        case -10: 
        case -5: 
        case -4: 
        case -2: 
        default:
            return;

        case MediaLoader.ERROR_UNREADABLE: 
        case MediaLoader.ERROR_NOT_FOUND: 
            activity.fetchError = error;
            return;
        }
    }
}
