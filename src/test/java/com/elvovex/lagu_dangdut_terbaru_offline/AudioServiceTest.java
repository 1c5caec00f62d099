/*
 * Drives AudioService with start commands on the main thread, with Robolectric's ShadowMediaPlayer
 * in place of real playback. setUpPlayback gives every source a ten-second duration, records each
 * player the service creates in the static player, and loads a two-tone playlist through
 * AudioService.onPlaylistLoaded. Its helpers are static so other tests can reuse them. Each step
 * sends one intent, idles the main looper, then checks the player's shadow state and the
 * foreground notification text.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /** The last player a service made. */
    static MediaPlayer player;

    /** Gives every data source a ten-second sound and keeps each new player; a playlist of the two tones. */
    static void setUpPlayback() {
        // 10000 is the duration in milliseconds and 0 the preparation delay, so prepare completes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        Playlist playlist = new Playlist();
        playlist.tracks.add(new AudioItem("Tone A", "", "tone_a.wav", "audio"));
        playlist.tracks.add(new AudioItem("Tone B", "", "tone_b.wav", "audio"));
        AudioService.onPlaylistLoaded(playlist);
    }

    static void send(ServiceController<? extends AudioService> service, Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowMediaPlayer.State playerState() {
        return shadowOf(player).getState();
    }

    static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * JUnit makes a new test object per test, so each test gets its own created service.
     */
    private final ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();

    @Before
    public void setUp() {
        setUpPlayback();
    }

    @Test
    public void playsPausesResumesRewindsSkipsAndStopsThePlaylistsTracks() {
        send(service, new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0));
        MediaPlayer first = player;
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals("Tone A (playing)", text(shadowOf(service.get()).getLastForegroundNotification()));

        send(service, new Intent(AudioService.ACTION_PAUSE));
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals("Tone A (paused)", text(shadowOf(service.get()).getLastForegroundNotification()));

        // PLAY without a track index resumes the paused player instead of creating a new one.
        send(service, new Intent(AudioService.ACTION_PLAY));
        assertSame(first, player);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        shadowOf(player).setCurrentPosition(3000);
        // From 3000 ms, REWIND returns the position to 0.
        send(service, new Intent(AudioService.ACTION_REWIND));
        assertEquals(0, player.getCurrentPosition());

        // SKIP releases the first player, whose shadow reaches END, and starts a new player on
        // Tone B.
        send(service, new Intent(AudioService.ACTION_SKIP));
        assertNotSame(first, player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals("Tone B (playing)", text(shadowOf(service.get()).getLastForegroundNotification()));

        // STOP releases the player, leaves the foreground and stops the service.
        send(service, new Intent(AudioService.ACTION_STOP));
        assertEquals(ShadowMediaPlayer.State.END, playerState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailingDataSourceRaisesTheErrorNotification() {
        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        String url = "file:///sdcard/missing.mp3";
        // setDataSource on this URL throws the IOException, so playback fails before it starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("no such file"));

        send(service, new Intent(AudioService.ACTION_URL).putExtra(AudioService.EXTRA_URL, url));

        // Failures are shown as notification 12, naming the URL or the track title, and the
        // service keeps no player.
        assertEquals("Could not play " + url, text(shadowOf(notifications).getNotification(12)));
        assertNull(service.get().player);

        // A failure while playing does the same.
        notifications.cancelAll();
        send(service, new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 1));
        // Simulates an error reported by the player during playback; the service ends in the
        // Stopped state.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Could not play Tone B", text(shadowOf(notifications).getNotification(12)));
        assertEquals(AudioService.State.Stopped, service.get().state);
    }
}
