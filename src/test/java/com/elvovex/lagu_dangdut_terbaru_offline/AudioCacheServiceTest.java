/*
 * Exercises AudioCacheService and the IntentServices it starts (FileDownloader, AudioCacheLoader,
 * AudioCacheSaver, AudioCacheUpdater) against a local HttpServer on a free port. Each test drives
 * the cache through its bound CacheApi or through start commands. It runs the queued worker
 * intents by hand with run, or lets FileDownloader run on its own thread where timing matters. It
 * then checks item status, files on disk and the local broadcasts collected by receiver. Those
 * broadcasts reach the list only when the main looper is idled, which run, await and the tests do
 * after each step.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by every action and extra name the services send and read.
     */
    private static final String P = "com.appmaker.lagu_dangdut_terbaru_offline.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver got, in arrival order. last searches it from the end, and the
     * cancel test counts it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Cache services built by create; tearDown destroys them.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    /**
     * Counts HTTP requests served, so a second download answered from the cache can be shown to
     * make none.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds the /slow.mp3 response after its first 100 bytes until counted down. tearDown counts
     * it down too, so no handler thread stays blocked when the server stops.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // /page.mp3 is HTML, /missing.mp3 a 404, /slow.mp3 3 MB that wait for the gate after 100 bytes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html" : "audio/mpeg");
            // 3 << 20 is 3,145,728 bytes for /slow.mp3, more than one 2 MB progress step; every
            // other path gets 1000 bytes.
            byte[] body = new byte[path.equals("/slow.mp3") ? 3 << 20 : 1000];
            try (OutputStream out = exchange.getResponseBody()) {
                // The full length is declared up front, also for the 404, so the client knows the
                // total. The first 100 bytes are flushed before any wait on the gate.
                exchange.sendResponseHeaders(path.equals("/missing.mp3") ? 404 : 200, body.length);
                out.write(body, 0, 100);
                out.flush();
                if (path.equals("/slow.mp3"))
                    gate.await();
                out.write(body, 100, body.length - 100);
            } catch (Exception stoppedByTheClient) {
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED"})
            filter.addAction(P + "AudioCache.broadcast." + action);
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        // The filter lists the default category, so broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // The LocalBroadcastManager outlives the test: its receivers go with the services.
        for (ServiceController<?> service : services)
            service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Releases a waiting slow handler before stop, which is given 0 seconds for exchanges to
        // finish.
        gate.countDown();
        server.stop(0);
    }

    private ServiceController<AudioCacheService> create() {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.add(controller);
        return controller;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @SuppressWarnings("unchecked")
    private static CacheApi bind(ServiceController<AudioCacheService> controller) {
        // The service's binder is a LocalBinder whose getService gives the CacheApi the tests call
        // directly.
        return ((LocalBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
    }

    private static void command(ServiceController<AudioCacheService> controller, String action, String extra, String value) {
        // Delivers one start command with flags 0 and start id 1, for an intent with this action
        // and a single string extra.
        controller.withIntent(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value)).startCommand(0, 1);
    }

    /** The next service started of the given class; the services started before it are passed over. */
    private Intent started(Class<?> service) {
        Intent intent;
        // Robolectric keeps started services in a queue. Entries of other classes are taken from
        // it here, so later calls no longer see them.
        do intent = shadowOf(app).getNextStartedService();
        while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the work of the next started service of that class on this thread and delivers its broadcasts. */
    private Intent run(Class<? extends IntentService> service) throws Exception {
        Intent intent = started(service);
        // onHandleIntent is protected, so it is invoked by reflection on a fresh service built
        // with that intent. The work runs on the test thread instead of the IntentService worker,
        // which fixes the order of steps.
        service.getDeclaredMethod("onHandleIntent", Intent.class).invoke(Robolectric.buildService(service, intent).create().get(), intent);
        // Broadcasts the work sent are posted to the main looper and reach receiver only once it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private Intent last(String action) {
        // Searches from the end, so a repeated action yields its latest broadcast; returns null
        // when none arrived.
        for (int i = broadcasts.size() - 1; i >= 0; i--)
            if (broadcasts.get(i).getAction().equals(P + "AudioCache.broadcast." + action))
                return broadcasts.get(i);
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each round so
        // posted broadcasts are delivered. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsOnceIntoTheCacheThenDeletes() throws Exception {
        ServiceController<AudioCacheService> controller = create();
        CacheApi cache = bind(controller);
        String song = url("/song.mp3");
        // The first download goes through a start command, and the FileDownloader intent it queues
        // is run by hand.
        command(controller, "DOWNLOAD", "FROM_URI", song);
        run(FileDownloader.class);
        CacheItem item = cache.getItem(song);
        assertEquals(CacheItem.Status.DOWNLOADED, item.status);
        assertEquals(1000, new File(item.path).length());
        assertEquals(item.path, last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // After the download, the service has left the foreground and no notification remains.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        command(controller, "DOWNLOAD", "FROM_URI", song);
        // A second request for a cached URL is answered from the cache: only an ALREADY_IN_CACHE
        // broadcast, no new service started, and still one HTTP request in all.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item.path, last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, requests.get());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        // Deleting a cached file needs no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        command(controller, "DELETE", "FROM_URI", song);
        // The delete finishes asynchronously. The test waits for its broadcast before checking
        // that the file is gone and the item is back to READY.
        await(() -> last("DELETED") != null);
        assertFalse(new File(item.path).exists());
        assertFalse(cache.hasCachedFile(song));
        assertEquals(CacheItem.Status.READY, cache.getItem(song).status);
    }

    @Test
    public void failedAndCancelledDownloadsEndSo() throws Exception {
        ServiceController<AudioCacheService> controller = create();
        CacheApi cache = bind(controller);
        // Each failure pairs a path with a word its error message must contain: the rejected
        // content type or the 404 status.
        for (String[] failure : new String[][]{{"/page.mp3", "text/html"}, {"/missing.mp3", "404"}}) {
            cache.downloadFile(url(failure[0]));
            run(FileDownloader.class);
            assertEquals(CacheItem.Status.ERROR, cache.getItem(url(failure[0])).status);
            assertTrue(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains(failure[1]));
            // A failed download leaves no file at the item's path.
            assertFalse(new File(cache.getItem(url(failure[0])).path).exists());
        }

        // Cancelled, the download stops at its first progress step (2 MB) and leaves no file.
        String slow = url("/slow.mp3");
        cache.downloadFile(slow);
        // Cleared so the count below sees only this download's broadcasts.
        broadcasts.clear();
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, started(FileDownloader.class));
        // Unlike run, startCommand hands the intent to the IntentService's own worker thread, so
        // the download goes on while the test continues.
        downloader.create().startCommand(0, 1);
        // Waits until the worker has started the response, which the gate holds at 100 bytes.
        await(() -> cache.getItem(slow).status == CacheItem.Status.DOWNLOADING);
        cache.cancelDownload(slow);
        // The cancel that cancelDownload queued is delivered to the same running downloader, which
        // is then destroyed.
        downloader.withIntent(started(FileDownloader.class)).startCommand(0, 2).destroy();
        // Releasing the gate lets the body flow again, so the download can reach its first
        // progress step.
        gate.countDown();
        // Two broadcasts are expected after the clear, the second being the downloader's
        // CANCELLED.
        await(() -> broadcasts.size() == 2);
        assertEquals(P + "FileDownloader.broadcast.CANCELLED", broadcasts.get(1).getAction());
        assertEquals(CacheItem.Status.CANCELLED, cache.getItem(slow).status);
        assertFalse(new File(cache.getItem(slow).path).exists());
    }

    @Test
    public void theDownloaderTakesACancelAloneAndADirectoryAsItsTarget() throws Exception {
        // The receiver also takes FileDownloader errors here, so a cancel treated as a download
        // would add a broadcast.
        IntentFilter errors = new IntentFilter(P + "FileDownloader.broadcast.ERROR");
        errors.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, errors);
        // A cancel with no extras cancels whatever runs, and is no download request once queued.
        Intent cancel = new Intent(P + "FileDownloader.action.CANCEL");
        Robolectric.buildService(FileDownloader.class, cancel).create().startCommand(0, 1).get().onHandleIntent(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast arrives, CANCELLED, and no ERROR.
        assertEquals(1, broadcasts.size());
        assertEquals(P + "FileDownloader.broadcast.CANCELLED", broadcasts.get(0).getAction());

        File directory = app.getCacheDir();
        Intent download = new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", url("/song.mp3"))
                .putExtra(P + "extra.TO_PATH", directory.getPath());
        // With a directory as TO_PATH, the file is named after the URL's last path segment,
        // song.mp3.
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        assertEquals(1000, new File(directory, "song.mp3").length());
    }

    @Test
    public void savesLoadsSwitchesAndMergesCacheFiles() throws Exception {
        ServiceController<AudioCacheService> controller = create();
        CacheApi cache = bind(controller);
        String song = url("/song.mp3"), other = url("/other.mp3");
        cache.switchCacheTo("one");
        // Nothing has been saved as "one" yet, so the loader reports an ERROR whose FILE extra is
        // empty.
        run(AudioCacheLoader.class);
        assertEquals("", last("ERROR").getStringExtra(P + "extra.FILE"));
        cache.downloadFile(song);
        run(FileDownloader.class);
        // The switch saves "one" and selects "two", which is loaded (there is no such file yet).
        cache.switchCacheTo("two");
        // The saver's intent names the file it saved, the previously selected one, and the SAVED
        // broadcast confirms it.
        assertEquals("one", run(AudioCacheSaver.class).getStringExtra(P + "extra.FILENAME"));
        assertEquals("one", last("SAVED").getStringExtra(P + "extra.FILENAME"));
        run(AudioCacheLoader.class);
        // The newly selected "two" starts without the song downloaded under "one".
        assertFalse(cache.hasItem(song));
        cache.setItemValueAndStatus(other, 7, CacheItem.Status.READY);
        command(controller, "SAVE_CACHE", "FILENAME", "");
        // With an empty FILENAME, the save goes to the selected file. The value 7 read back from
        // "two" below comes from this save.
        run(AudioCacheSaver.class);
        // Null is registered for both names before a second service is made, so what that service
        // shows comes from the files the loader reads.
        AudioCacheService.registerCacheMap("one", null);
        AudioCacheService.registerCacheMap("two", null);

        controller = create();
        cache = bind(controller);
        command(controller, "LOAD_CACHE", "FILENAME", "one");
        run(AudioCacheLoader.class);
        cache.switchCacheTo("one");
        assertTrue(cache.hasCachedFile(song));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(song).status);
        // Merging "two" into the current "one" brings in the other URL's value while keeping the
        // song. It deletes the "two" file in the background, hence the wait at the end.
        cache.mergeAndDeleteFile("two");
        run(AudioCacheLoader.class);
        assertEquals(7, cache.getItem(other).value);
        assertTrue(cache.hasCachedFile(song));
        await(() -> !app.getFileStreamPath("two").exists());
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedInThatFile() throws Exception {
        ServiceController<AudioCacheService> controller = create();
        CacheApi cache = bind(controller);
        String song = url("/song.mp3");
        cache.switchCacheTo("before");
        cache.downloadFile(song);
        // The download intent is taken while "before" is selected, then "after" is selected before
        // it runs. This shows the result is recorded in the file selected when the download began.
        Intent download = started(FileDownloader.class);
        cache.switchCacheTo("after");
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        // AudioCacheUpdater writes the result into "before", read back directly with
        // AudioCacheLoader.read, while "after" stays without the song.
        run(AudioCacheUpdater.class);
        assertFalse(cache.hasItem(song));
        assertTrue(AudioCacheLoader.read(app, "before").hasFile(song));
        assertTrue(new File(last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH")).exists());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
