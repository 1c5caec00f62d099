/*
 * Drives every playlist manager IntentService under Robolectric by building its action and extra
 * names, starting it with LOAD, EXPAND, SAVE and CANCEL intents, and recording the result
 * broadcasts it sends through LocalBroadcastManager as "SUFFIX STATUS" strings in heard. start
 * must run first for each manager, because it sets the service, the actions and extras prefixes
 * and the receiver that the other helpers use. send clears heard, then idles the worker looper and
 * the main looper, so every broadcast has arrived before an assertion runs. The current playlist
 * is set and read through each manager's own static methods, which are found by reflection and
 * compared with AudioService.playlist.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The 18 playlist managers, each started by intent as its screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

    /** Each manager, the package its action and extra names start with, its screen, its arrays. */
    private static final Object[][] MANAGERS = {
        {PlaylistManager.class, "com.example", "Audioplayer_1584782115_f6be4db29b", "f6be4db29b"},
        {AudioplayerPlaylistManager.class, "com.elvovex", "Audioplayer_1584782111_6ae35101cf", "audioplayer"},
        {Audioplayer_1584782115_12bb077349_PlaylistManager.class, "com.sampledev", null, "audioplayer"},
        {Audioplayer_1584782115_32f97a30f2_PlaylistManager.class, "com.elvovex", null, "32f97a30f2"},
        {Audioplayer_1584782115_455ee5ea85_PlaylistManager.class, "com.example", null, "455ee5ea85"},
        {Audioplayer_1584782115_45ec4a55ee_PlaylistManager.class, "com.elvovex", null, "audioplayer"},
        {Audioplayer_1584782115_45f1a0ac2f_PlaylistManager.class, "com.example", null, "45f1a0ac2f"},
        {Audioplayer_1584782115_84151f9236_PlaylistManager.class, "com.elvovex", null, "84151f9236"},
        {Audioplayer_1584782115_8beb77b544_PlaylistManager.class, "com.sampledev", null, "8beb77b544"},
        {Audioplayer_1584782115_a182d42f2c_PlaylistManager.class, "com.exampledev", null, "audioplayer"},
        {Audioplayer_1584782115_a3e81fbe30_PlaylistManager.class, "com.elvovex", null, "a3e81fbe30"},
        {Audioplayer_1584782115_d6782225a1_PlaylistManager.class, "com.example", null, "audioplayer"},
        {Audioplayer_1584782116_327fa92f66_PlaylistManager.class, "com.elvovex", null, "audioplayer"},
        {Audioplayer_1584782116_39dbdb9d8f_PlaylistManager.class, "com.example", null, "39dbdb9d8f"},
        {Audioplayer_1584782116_501b47005b_PlaylistManager.class, "com.elvovex", null, "501b47005b"},
        {Audioplayer_1584782116_74acbb5ac5_PlaylistManager.class, "com.elvovex", null, "74acbb5ac5"},
        {Audioplayer_1584782116_aaa4e19806_PlaylistManager.class, "com.example", null, "aaa4e19806"},
        {Audioplayer_1584782116_d667d491d0_PlaylistManager.class, "com.elvovex", null, "d667d491d0"},
    };

    /**
     * Robolectric gives each test a new application, and the shared preferences and resources used
     * below belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per broadcast heard since the last send: the last part of the action and the
     * status extra, for example "PLAYLIST_NOT_LOADED NOT_FOUND", or "PLAYLIST_SAVED null" when no
     * status is attached.
     */
    private final List<String> heard = new ArrayList<>();
    private ServiceController<? extends IntentService> service;
    /**
     * Set by start for the manager under test; actions ends with a dot so that action and
     * broadcast names can be appended to it.
     */
    private String actions;
    private String extras;

    @Before
    public void freshBroadcastManager() throws Exception {
        // LocalBroadcastManager keeps its instance in a static field built from the first context
        // it sees; clearing it makes getInstance build a new one for this test's application, so
        // no receivers are kept from earlier tests.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void eachManagerLoadsExpandsSavesAndLoadsAgain() throws Exception {
        // The managers run one after another in the same test; receivers from earlier iterations
        // stay registered, but their filters name other screens' actions, so only the current
        // manager's broadcasts reach heard.
        for (Object[] m : MANAGERS) {
            start(m);
            String file = ((Class<?>) m[0]).getSimpleName();
            // The file name is the class's simple name, which differs for every manager, so
            // nothing has been saved under it yet and the first load reports NOT_FOUND.
            send("LOAD", file, null, false);
            assertEquals(m[0] + " first load", List.of("PLAYLIST_NOT_LOADED NOT_FOUND"), heard);

            // The expand fills the playlist already held as current; because save is true, the
            // playlist is then written under file, which gives two broadcasts in that order.
            setCurrent(playlist("id_" + m[3]));
            send("EXPAND", file, (String) m[3], true);
            assertEquals(m[0] + " expand", List.of("PLAYLIST_EXPANDED null", "PLAYLIST_SAVED null"), heard);
            assertSame(m[0] + " playlist handed to AudioService", current(), AudioService.playlist);

            // Clearing the current playlist makes the second load's result come only from the
            // saved file.
            setCurrent(null);
            send("LOAD", file, null, false);
            assertEquals(m[0] + " second load", List.of("PLAYLIST_LOADED null"), heard);
            Playlist loaded = current();
            assertSame(loaded, AudioService.playlist);
            assertEquals("id_" + m[3], loaded.id);
            assertEquals("Title", loaded.title);
            assertEquals("Author", loaded.author);
            // The loaded tracks must match the resource arrays item by item: url from files, title
            // from titles and trackType from track_types; descriptions are passed with the intent
            // but not checked.
            String[] files = array(m[3], "files");
            String[] titles = array(m[3], "titles");
            String[] types = array(m[3], "track_types");
            assertEquals(files.length, loaded.tracks.size());
            for (int i = 0; i < files.length; i++) {
                AudioItem track = loaded.tracks.get(i);
                assertEquals(files[i] + titles[i] + types[i], track.url + track.title + track.trackType);
            }
        }
    }

    @Test
    public void eachManagerEndsAnExpandAfterACancelOnce() throws Exception {
        for (Object[] m : MANAGERS) {
            start(m);
            // The cancel uses another start id and is not followed by an idle; the next send runs
            // the worker, and the expand that follows must end in CANCELLED_EXPANDING.
            service.withIntent(intent("CANCEL", null, null, false)).startCommand(0, 9);
            setCurrent(playlist("id_" + m[3]));
            send("EXPAND", "x", (String) m[3], false);
            assertEquals(m[0] + " expand after a cancel", List.of("ERROR CANCELLED_EXPANDING"), heard);
            // The cancelled status is also written to the preferences named after the actions
            // prefix, which stored reads back.
            assertEquals(m[0] + " stored status", "CANCELLED_EXPANDING", stored());
        }
    }

    @Test
    public void loadReportsStaleMissingNameAndCancel() throws Exception {
        start(MANAGERS[0]);
        // Saving directly through PlaylistLoader creates the file old without going through the
        // service.
        new Playlist.PlaylistLoader(playlist("old")).save(app, "old");
        // Sleeping 20 ms makes the file older than the 1 ms MAX_AGE_MILLISECS passed next, so the
        // load reports STALE instead of LOADED.
        Thread.sleep(20);
        Intent stale = intent("LOAD", "old", null, false).putExtra(extras + "MAX_AGE_MILLISECS", 1L);
        send(stale);
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), heard);

        // An empty file name yields an ERROR broadcast with ERROR_LOADING, not NOT_FOUND.
        send("LOAD", "", null, false);
        assertEquals(List.of("ERROR ERROR_LOADING"), heard);

        // After a cancel, even the existing file old is not read, and the load reports
        // CANCELLED_LOADING.
        service.withIntent(intent("CANCEL", null, null, false)).startCommand(0, 9);
        send("LOAD", "old", null, false);
        assertEquals(List.of("ERROR CANCELLED_LOADING"), heard);

        // read on a loader whose state is CANCELLED returns null; this is checked without the
        // service.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(app, "old");
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        assertNull(loader.read(app));
    }

    @Test
    public void expandAndSaveWithoutAPlaylistFail() throws Exception {
        start(MANAGERS[0]);
        // With no current playlist, neither EXPAND nor SAVE has anything to act on, and each ends
        // with an ERROR broadcast carrying its own status.
        setCurrent(null);
        send("EXPAND", "x", "f6be4db29b", true);
        assertEquals(List.of("ERROR ERROR_EXPANDING"), heard);
        send("SAVE", "x", null, false);
        assertEquals(List.of("ERROR ERROR_SAVING"), heard);
    }

    @Test
    public void statusReadersFollowTheStoredStatus() {
        // Before any status is stored, the status reads as UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, PlaylistManager.getStatus(app));
        // Each case pairs a stored status with the expected isLoading, isExpanding and
        // isSavingOrExpanding results; EXPANDING gives true for all three, so isLoading also
        // counts an expand, while SAVED gives false for all three.
        String[][] cases = {{"LOADING", "true false false"}, {"EXPANDING", "true true true"},
                {"SAVING", "false false true"}, {"SAVED", "false false false"}};
        for (String[] c : cases) {
            // The preference file name is the first manager's actions prefix without its trailing
            // dot, the same name that stored reads.
            app.getSharedPreferences("com.example.lagu_dangdut_terbaru_offline.Audioplayer_1584782115_f6be4db29b"
                    + ".PlaylistManager", Context.MODE_PRIVATE).edit().putString("STATUS", c[0]).commit();
            assertEquals(PlaylistStatus.valueOf(c[0]), PlaylistManager.getStatus(app));
            assertEquals(c[0], c[1], PlaylistManager.isLoading(app) + " " + PlaylistManager.isExpanding(app)
                    + " " + PlaylistManager.isSavingOrExpanding(app));
        }
    }

    /** Creates the manager and listens to its five broadcasts. */
    private void start(Object[] m) {
        Class<? extends IntentService> type = (Class<? extends IntentService>) m[0];
        // A null screen is taken from the class name, so
        // Audioplayer_1584782116_d667d491d0_PlaylistManager becomes
        // Audioplayer_1584782116_d667d491d0; only the first two managers name their screen.
        String screen = m[2] != null ? (String) m[2] : type.getSimpleName().replace("_PlaylistManager", "");
        // Action names include the screen and end with a dot, while extra names use only the
        // package prefix, so managers with the same prefix share extra names.
        actions = m[1] + ".lagu_dangdut_terbaru_offline." + screen + ".PlaylistManager.";
        extras = m[1] + ".lagu_dangdut_terbaru_offline.PlaylistManager.extra.";
        service = Robolectric.buildService(type).create();
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(actions + "broadcast." + b);
        }
        // An intent matches only if all of its categories are in the filter, so adding the default
        // category lets broadcasts that carry it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the part of the action after actions plus "broadcast.", which is 10
                // characters, so heard holds names such as "ERROR" without the prefix.
                heard.add(intent.getAction().substring(actions.length() + 10) + " " + intent.getStringExtra(extras + "STATUS"));
            }
        }, filter);
    }

    private Intent intent(String action, String file, String arrays, boolean save) {
        Intent intent = new Intent(actions + "action." + action).putExtra(extras + "FILENAME", file);
        // Resource ids are attached only when an array key is given, as for EXPAND; getIdentifier
        // returns 0 for a missing array.
        if (arrays != null) {
            for (String kind : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                intent.putExtra(extras + kind + "_RES_ID", app.getResources().getIdentifier(
                        "playlist_" + arrays + "_" + kind.toLowerCase(), "array", app.getPackageName()));
            }
            // SAVE_AFTER_EXPANDING is sent only together with the arrays.
            intent.putExtra(extras + "SAVE_AFTER_EXPANDING", save);
        }
        return intent;
    }

    private void send(String action, String file, String arrays, boolean save) throws Exception {
        send(intent(action, file, arrays, save));
    }

    /** Starts the manager with the intent and waits for its worker and the broadcasts. */
    private void send(Intent intent) throws Exception {
        heard.clear();
        service.withIntent(intent).startCommand(0, 1);
        // The worker looper is private to IntentService, so it is read by reflection and idled
        // first; the main looper is idled after it so that broadcasts posted by the worker are
        // delivered before heard is checked.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        shadowOf((Looper) looper.get(service.get())).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String[] array(Object key, String kind) {
        return app.getResources().getStringArray(app.getResources().getIdentifier(
                "playlist_" + key + "_" + kind, "array", app.getPackageName()));
    }

    private static Playlist playlist(String id) {
        Playlist playlist = new Playlist();
        playlist.id = id;
        playlist.title = "Title";
        playlist.author = "Author";
        return playlist;
    }

    /** The manager's own static setter and getter of its current playlist. */
    private Method helper(Class<?>... params) throws Exception {
        // Matches by shape only: a static method taking one Playlist is the setter, and a static
        // method with no parameters returning Playlist is the getter; the first match in
        // getDeclaredMethods order is used.
        for (Method method : service.get().getClass().getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == params.length
                    && (params.length == 1 ? method.getParameterTypes()[0] == Playlist.class
                            : method.getReturnType() == Playlist.class)) {
                method.setAccessible(true);
                return method;
            }
        }
        // A manager without such a method fails the test here.
        throw new AssertionError("no helper");
    }

    private void setCurrent(Playlist playlist) throws Exception {
        helper(Playlist.class).invoke(null, playlist);
    }

    private Playlist current() throws Exception {
        return (Playlist) helper().invoke(null);
    }

    /** The status the manager keeps in its preferences. */
    private String stored() {
        // Returns "-" when no status has been stored.
        return app.getSharedPreferences(actions.substring(0, actions.length() - 1), Context.MODE_PRIVATE).getString("STATUS", "-");
    }
}
