/*
 * Drives SoundboardService with soundboard action intents for track 0 and checks the shadowed
 * MediaPlayer, the service's state and its audio focus after each intent. The playback setup, the
 * send helper, the player field and playerState come from AudioServiceTest, so every test here
 * relies on setUpPlayback running first in setUp.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static com.elvovex.lagu_dangdut_terbaru_offline.AudioServiceTest.player;
import static com.elvovex.lagu_dangdut_terbaru_offline.AudioServiceTest.playerState;
import static com.elvovex.lagu_dangdut_terbaru_offline.AudioServiceTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    /**
     * Each test gets its own created service, which is not started until send delivers an intent.
     */
    private final ServiceController<SoundboardService> service = Robolectric.buildService(SoundboardService.class).create();

    /**
     * Every action targets track index 0, and the name prefix is the one the service's soundboard
     * actions use.
     */
    private static Intent action(String name) {
        return new Intent("com.example.lagu_dangdut_terbaru_offline.soundboard.action." + name)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 0);
    }

    @Before
    public void setUp() {
        AudioServiceTest.setUpPlayback();
    }

    @Test
    public void playRestartsThePlayingSoundAndTheIfActionsKeepToTheirState() {
        send(service, action("PLAY"));
        // Keeps the first player so that later assertions can check that PLAY reuses it.
        MediaPlayer sound = player;
        shadowOf(sound).setCurrentPosition(3000);

        // PLAY_IF_PAUSED on a sound that is playing changes nothing, so the position stays at
        // 3000.
        send(service, action("PLAY_IF_PAUSED"));
        assertEquals(3000, sound.getCurrentPosition());
        // PLAY on a sound that is playing restarts it from 0 on the same player instead of
        // creating a new one.
        send(service, action("PLAY"));
        assertSame(sound, player);
        assertEquals(0, sound.getCurrentPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        send(service, action("PAUSE_IF_PLAYING"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        send(service, action("PLAY_IF_PAUSED"));
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        // The noisy broadcast is delivered only when the main looper is idled; after that, both
        // the player and the service state are paused.
        service.get().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals(AudioService.State.Paused, service.get().state);
    }

    @Test
    public void urlPlaysTheGivenUrlAndANullIntentDoesNothing() {
        // A null intent is ignored: no player is created, and the service asks not to be
        // restarted.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 1));
        assertNull(service.get().player);

        String url = "file:///sdcard/bell.mp3";
        send(service, action("URL").putExtra(AudioService.EXTRA_URL, url));
        // The data source is compared through DataSource, the form in which the shadow records the
        // url.
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void grantedFocusIsKeptARefusalLeavesNoFocusAndLosingFocusPauses() {
        AudioManager audio = (AudioManager) service.get().getSystemService(Context.AUDIO_SERVICE);
        // With focus refused, the sound is prepared but never started, and audioFocus stays
        // NoFocus.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        send(service, action("PLAY"));
        assertEquals(AudioService.AudioFocus.NoFocus, service.get().audioFocus);
        assertEquals(ShadowMediaPlayer.State.PREPARED, playerState());

        // STOP comes first so that the next PLAY begins from a stopped service, this time with
        // focus granted.
        send(service, action("STOP"));
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        send(service, action("PLAY"));
        assertEquals(AudioService.AudioFocus.Focused, service.get().audioFocus);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        // The listener is taken from the last focus request so that focus changes can be sent as
        // the system would send them.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback, and the gain that follows resumes it.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        // A full loss pauses playback, sets the state to Paused and drops focus to NoFocus, unlike
        // the transient case.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals(AudioService.State.Paused, service.get().state);
        assertEquals(AudioService.AudioFocus.NoFocus, service.get().audioFocus);
    }
}
