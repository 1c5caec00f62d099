/*
 * Connects a media loader request to the player. onResult hands over the item bound at
 * construction. onError stores selected messages in the activity's errorMessage, which
 * onMediaLoaded later passes to playResolved.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Passes the resolution result for the item captured at construction to the outer player.
 */
final class Audioplayer_1584782115_32f97a30f2_ResultListener
    implements MediaLoader.ResultListener
{

    final Audioplayer_1584782115_32f97a30f2 outer;
    /**
     * Private, unlike the item fields of the other helpers; only onResult reads it.
     */
    private final AudioItem item;

    Audioplayer_1584782115_32f97a30f2_ResultListener ( Audioplayer_1584782115_32f97a30f2 audioplayer_1584782115_32f97a30f2, AudioItem audioitem )
    {
        super();
        outer = audioplayer_1584782115_32f97a30f2;
        item = audioitem;
    }

     // remember the message for result codes -3 and -1
     @Override
     public void onError ( String message, int result_code )
     {
         // Other codes leave errorMessage unchanged, so an earlier message persists.
         if ( result_code == MediaLoader.ERROR_UNREADABLE || result_code == MediaLoader.ERROR_NOT_FOUND )
              outer.errorMessage = message;
     }

    @Override
    public void onResult( MediaResult audioresult ) {
        // Passes the captured item, not whatever is playing now.
        outer.onMediaLoaded(item, audioresult);
    }
}
