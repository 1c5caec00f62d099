package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Same track update as the info callback, but with all metadata cleared.
 */
final class Audioplayer_1584782115_32f97a30f2_NoTrackInfoRunnable
    implements Runnable
{

    @Override
    public void run() {
        outer.removeDialog( 3 );

        // Here access$5500 runs before the fields are set and before trackInfoLoaded, unlike in
        // the info callback.
        Audioplayer_1584782115_32f97a30f2.access$5300( outer );
        Audioplayer_1584782115_32f97a30f2.access$5500( outer );

        // update the playing item
        outer.trackUrl = item.url;
        outer.trackArtist = "" ;
        outer.trackAlbum = "" ;
        outer.trackYear = "" ;
          outer.trackComment = "";
        outer.trackTitle = item.title ;

        Audioplayer_1584782115_32f97a30f2.access$5100( outer );

        outer.trackInfoLoaded = true;
        outer.showDialog( 2 );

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
