/*
 * Completes a successful long-press tag lookup for the a3e81fbe30 screen. It takes down the
 * progress dialog and drops the finished reader. It then writes the track fields from the item and
 * the TrackInfo, has the screen rebuild its text, sets trackInfoShown and shows dialog 2 anew.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

/**
 * Fills the track fields from the item and, when present, the resolved info. A null result blanks
 * artist, album and genre. trackComment is always cleared before dialog 2 is shown.
 */
final class Audioplayer_1584782115_a3e81fbe30_TrackInfoCallback
    implements TrackInfoCallback
{

    final Audioplayer_1584782115_a3e81fbe30 activity;
    final AudioItem item;

    Audioplayer_1584782115_a3e81fbe30_TrackInfoCallback(Audioplayer_1584782115_a3e81fbe30 player, AudioItem item)
    {
        this.activity = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        // Clears the screen's reference to the reader, which has already delivered its result.
        activity.stopTrackInfoLookup();
        activity.trackTitle = item.title;
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        // The path line always comes from the item's url, never from the track info.
        activity.trackPath = item.url;
        activity.updateTrackInfo();
        activity.trackInfoShown = true;
        // Drops the cached dialog 2, so the showDialog call below runs onCreateDialog again
        // instead of reusing the last track's dialog.
        activity.renewTrackInfoDialog();
        activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
