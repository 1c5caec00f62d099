/*
 * Completes a track-info lookup for one captured item. It closes the progress dialog, stops the
 * lookup and writes the URL, the title and any artist, album and year from the result into the
 * outer activity. It then refreshes the display and opens the info dialog. The outer activity has
 * no genre field, so genre is not copied even when the result has one.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Fills the outer track fields from the captured item and the received info, then sets
 * trackInfoLoaded.
 */
final class Audioplayer_1584782115_32f97a30f2_TrackInfoCallback
    implements TrackInfoCallback
{

    @Override
    public void onTrackInfo( TrackInfo audioinfo ) {
        outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);

        outer.stopTrackInfoLookup();

        // update the playing item
        outer.trackUrl = item.url;
        // Null info clears artist, album and year instead of leaving the previous track's values.
        if ( audioinfo !=null) {
            outer.trackArtist = audioinfo.artist;
            outer.trackAlbum = audioinfo.album ;
            outer.trackYear = audioinfo.year ;
        }
        else {
            outer.trackArtist = "" ;
            outer.trackAlbum = "" ;
            outer.trackYear = "" ;
        }
        outer.trackComment = "";
        // The title always comes from the item, never from audioinfo.
        outer.trackTitle = item.title ;

        outer.updateTrackInfo();

        // Set before renewTrackInfoDialog and showDialog, the same order the AudioplayerActivity
        // callback uses.
        outer.trackInfoLoaded = true;
        outer.renewTrackInfoDialog();
        outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);

     }

    final Audioplayer_1584782115_32f97a30f2 outer;
    final AudioItem item;

    Audioplayer_1584782115_32f97a30f2_TrackInfoCallback ( Audioplayer_1584782115_32f97a30f2 audioplayer_1584782115_32f97a30f2, AudioItem audioitem )
    {
        super();
        outer = audioplayer_1584782115_32f97a30f2;
        item = audioitem;
    }
}
