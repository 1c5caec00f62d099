/*
 * Fallback for when no track info is available. It closes the progress dialog and stops the
 * lookup, then fills the player's info fields from the AudioItem alone. It opens the track-info
 * dialog with showTrackInfo set.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

final class Audioplayer_1584782115_45f1a0ac2f_NoTrackInfoRunnable implements Runnable {
    final Audioplayer_1584782115_45f1a0ac2f player;
    final AudioItem audioItem;

    Audioplayer_1584782115_45f1a0ac2f_NoTrackInfoRunnable(Audioplayer_1584782115_45f1a0ac2f player, AudioItem audioItem) {
        this.player = player;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Fills the same fields as a successful lookup, but takes only the title and location from
        // the item and leaves the other fields blank.
        this.player.removeDialog(BasePlayerActivity.DIALOG_GETTING_TRACK_INFO);
        this.player.stopTrackInfoLookup();
        // The dialog is renewed before any field changes here, while the callback path renews it
        // after updateTrackInfo.
        this.player.renewTrackInfoDialog();
        this.player.infoTitle = this.audioItem.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoComment = "";
        this.player.infoLocation = this.audioItem.url;
        this.player.updateTrackInfo();
        // Raised before showDialog, so isTrackInfoWanted already reports true once the dialog is
        // requested.
        this.player.showTrackInfo = true;
        this.player.showDialog(BasePlayerActivity.DIALOG_TRACK_INFO);
    }
}
