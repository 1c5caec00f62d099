/*
 * Shows the track-info dialog for an item that has no metadata, writing directly into the outer
 * activity's track fields. Only the URL and the title come from the item; artist, album, year and
 * comment are blanked.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Same track update as the info callback, but with all metadata cleared.
 */
final class Audioplayer_1584782115_32f97a30f2_NoTrackInfoRunnable
    implements Runnable
{

    @Override
    public void run() {
        outer.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);

        // Here renewTrackInfoDialog runs before the fields are set and before trackInfoLoaded, unlike in
        // the info callback.
        outer.stopTrackInfoLookup();
        outer.renewTrackInfoDialog();

        // update the playing item
        outer.trackUrl = item.url;
        outer.trackArtist = "" ;
        outer.trackAlbum = "" ;
        outer.trackYear = "" ;
          outer.trackComment = "";
        outer.trackTitle = item.title ;

        outer.updateTrackInfo();

        // Set after updateTrackInfo, so isTrackInfoWanted turns true only once the shown text
        // belongs to this item.
        outer.trackInfoLoaded = true;
        outer.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);

     }

    final Audioplayer_1584782115_32f97a30f2 outer;
    final AudioItem item;

    Audioplayer_1584782115_32f97a30f2_NoTrackInfoRunnable ( Audioplayer_1584782115_32f97a30f2 audioplayer_1584782115_32f97a30f2, AudioItem audioitem )
    {
        super();
        outer = audioplayer_1584782115_32f97a30f2;
        item = audioitem;
    }
}
