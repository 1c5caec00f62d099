/*
 * Opens every screen listed in MainActivity.SCREENS from the launcher and checks its playlist
 * loading, track taps and long-press info dialog. open clicks the launcher entry, builds the
 * started BasePlayerActivity and calls idle. idle runs each playlist manager intent synchronously
 * on its IntentService looper and records the action's last word in managerActions. It sets every
 * other started service aside in otherServices. Managers may start more intents and post results
 * to the main looper, so idle repeats until no started service is left.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The player screens, each started from the launcher with its playlist manager run as started. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The manager actions the last screen started, and the other services it started. */
    private final List<String> managerActions = new ArrayList<>();
    private final List<Intent> otherServices = new ArrayList<>();
    private BasePlayerActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager keeps a static instance. Clearing it by reflection means receivers
        // registered in earlier tests are not carried into this one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The loader and the tag reader run their background part at once; results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void eachScreenOpensFromTheLauncherExpandsItsPlaylistThenLoadsTheSavedOneAndListsIt() {
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            open(i);
            // On the first open the manager is asked to LOAD, then to EXPAND. The second open only
            // loads, and both times the list shows every title.
            assertEquals(screen + " first run", List.of("LOAD", "EXPAND"), managerActions);
            assertListsItsTracks();
            open(i);
            assertEquals(screen + " next run", List.of("LOAD"), managerActions);
            assertListsItsTracks();
        }
    }

    @Test
    public void tappingATrackPlaysItAndAMediaErrorShowsTheKeptMessage() {
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            open(i);
            // Tapping a playable row starts AudioService with ACTION_URL and the track's url,
            // which idle sets aside in otherServices.
            row(1).performClick();
            idle();
            Intent play = otherServices.remove(0);
            assertEquals(AudioService.ACTION_URL, play.getAction());
            assertEquals(screen.playlist.tracks.get(1).url, play.getStringExtra(AudioService.EXTRA_URL));

            AudioItem missing = screen.playlist.tracks.get(0);
            // An unresolvable url makes the tap start no service and show the media_not_found
            // toast with the track's title.
            missing.url = "missing.wav";
            row(0).performClick();
            idle();
            assertTrue(otherServices.isEmpty());
            assertEquals(app.getString(R.string.media_not_found, missing.title), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void infoShowsTheTagsOrTheTitleAloneAndAFailureOnlyAToast() {
        // Every file-descriptor data source becomes "asset", so the tags added below answer for
        // any track opened from a descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource tagged = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Title");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tagged Album");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_GENRE, "Tagged Genre");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");
        for (int i = 0; i < MainActivity.SCREENS.length; i++) {
            open(i);
            AudioItem first = screen.playlist.tracks.get(0);
            String info = longPress(0);
            // The regex accepts the info if any of the genre, the year or the tagged title appears
            // anywhere across its lines.
            assertTrue(screen + ": " + info, info.startsWith(first.title) && info.contains("Tagged Artist\nTagged Album\n")
                    && info.matches("(?s).*(Tagged Genre|1978|Tagged Title).*"));
            // Last, the item's own field its callbacks read: its url or its description.
            assertTrue(screen + ": " + info, info.endsWith("\n" + first.url) || info.endsWith("\n" + first.description));
            ShadowDialog.getLatestDialog().dismiss();

            AudioItem remote = screen.playlist.tracks.get(1);
            // A remote http url gets an info dialog with the title but none of the tags.
            remote.url = "http://127.0.0.1/remote.mp3";
            info = longPress(1);
            assertTrue(screen + ": " + info, info.contains(remote.title) && !info.contains("Tagged Artist"));
            ShadowDialog.getLatestDialog().dismiss();

            remote.url = "missing.wav";
            // With a missing file no info dialog is built, so longPress returns null and only the
            // unable_to_get_track_info toast is shown.
            assertNull(longPress(1));
            assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens the launcher's entry, runs the playlist manager the screen starts, lays out the track list. */
    private void open(int entry) {
        RecyclerView launcher = MainActivityTest.launch();
        // The click starts the screen's activity; its intent is taken from Robolectric and used to
        // build the screen.
        launcher.findViewHolderForAdapterPosition(entry).itemView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(MainActivity.SCREENS[entry].asSubclass(BasePlayerActivity.class), started)
                .setup().get();
        // Cleared just before idle, so managerActions holds only the actions this open triggered.
        managerActions.clear();
        idle();
        list = screen.findViewById(R.id.tracks);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    /** Runs each playlist manager intent the screen started, as the manager would, until none is left. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().endsWith("PlaylistManager")) {
                otherServices.add(intent);
                continue;
            }
            // Keeps only the text after the action's last dot, such as LOAD or EXPAND.
            managerActions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            try {
                Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(IntentService.class);
                // startCommand queues the intent on the IntentService's own looper. The test then
                // idles that looper through the private mServiceLooper field, so onHandleIntent
                // runs before the test continues.
                IntentService manager = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                looper.setAccessible(true);
                shadowOf((Looper) looper.get(manager)).idle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Results the manager posts to the main looper are delivered before the next started
            // service is looked at.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertListsItsTracks() {
        // Index 1 of the screen's playlist arrays is the resource holding the track titles shown
        // in the rows.
        String[] titles = app.getResources().getStringArray(screen.getPlaylistArrays()[1]);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.track_title)).getText().toString());
        }
    }

    /**
     * Long-presses the row; the text of the info dialog then shown, or null when none was built after
     * dialog 3 (Robolectric's removeDialog leaves dialog 3 showing).
     */
    private String longPress(int position) {
        row(position).performLongClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        // A ProgressDialog as the latest dialog means no AlertDialog was built for this press.
        return shown instanceof ProgressDialog ? null : shadowOf((AlertDialog) shown).getMessage().toString();
    }
}
