/*
 * Finishes a track-info lookup for one AudioItem. It closes the progress dialog and stops the
 * lookup, then copies the item's title and description and any artist, album and year into the
 * activity's info fields. It pushes those fields to the screen with updateTrackInfo and opens the
 * track-info dialog.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_455ee5ea85_TrackInfoCallback
    implements TrackInfoCallback
{

    final Audioplayer_1584782115_455ee5ea85 activity;
    final AudioItem item;

    Audioplayer_1584782115_455ee5ea85_TrackInfoCallback(Audioplayer_1584782115_455ee5ea85 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        activity.stopTrackInfoLookup();
        activity.infoTitle = item.title;
        // When trackInfo is null, artist, album and year become empty strings rather than null.
        // The comment is always cleared.
        if (trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        // The subtitle always comes from the item's description and never from trackInfo, even
        // when trackInfo is present.
        activity.infoSubtitle = item.description;
        activity.updateTrackInfo();
        // infoReady is set before showDialog(2), after dialog 3 has been removed.
        activity.infoReady = true;
        // Runs only after the fields are filled and updateTrackInfo has pushed them.
        activity.renewTrackInfoDialog();
        activity.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
