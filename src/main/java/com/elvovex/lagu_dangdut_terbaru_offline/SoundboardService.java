/*
 * A soundboard playback service built on AudioService. onStartCommand matches each intent action
 * string against a fixed set and runs the matching playback command. Audio focus is requested and
 * abandoned through a lazily cached AudioFocusRequest on API 26 and later, and by stream type on
 * older versions. A noisy-audio receiver is registered on the application context in onCreate and
 * unregistered in onDestroy; when it fires, it sends a PAUSE intent back through onStartCommand.
 * onPrepared marks the state Playing, updates the notification and starts the player, while the
 * track and playback hooks do nothing here.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    /**
     * Built once and reused, so abandonAudioFocus passes the same request object that
     * requestAudioFocus used, which AudioManager needs to release the focus.
     */
    protected AudioFocusRequest audioFocusRequest = null;
    // Pauses playback when the audio output becomes noisy (e.g. headphones unplugged).
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
                Intent pauseIntent = new Intent("com.example.lagu_dangdut_terbaru_offline.soundboard.action.PAUSE", null, context, AudioService.class);
                pauseIntent.putExtra("com.example.lagu_dangdut_terbaru_offline.extra.IGNORE_PAUSE_IF_STOPPED", true);
                // Calls onStartCommand directly instead of going through startService, so the
                // pause runs at once on this instance through the same dispatch as external
                // intents.
                SoundboardService.this.onStartCommand(pauseIntent, 0, 0);
            }
        }
    };

    /**
     * These action strings must match the literals compared in onStartCommand; a change to one has
     * to be made in both places.
     */
    @Override
    public final String getPlayAction() {
        return "com.example.lagu_dangdut_terbaru_offline.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.example.lagu_dangdut_terbaru_offline.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.example.lagu_dangdut_terbaru_offline.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.example.lagu_dangdut_terbaru_offline.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.example.lagu_dangdut_terbaru_offline.soundboard.action.REWIND";
    }

    @Override
    final void play(Intent intent) {
        // Restart the current sound from the beginning if it is already playing.
        if (this.state == AudioService.State.Playing && this.player != null && this.player.canPerform(PlayerWrapper.Operation.SEEK_TO)) {
            this.player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    final int getNotificationId() {
        // The playback and error notifications use different ids, 1 and 2, so posting one never
        // replaces the other.
        return 1;
    }

    @Override
    final int getErrorNotificationId() {
        return 2;
    }

    @Override
    final AudioFocusRequest buildAudioFocusRequest() {
        if (this.audioFocusRequest == null) {
            // With setWillPauseWhenDucked(true) the system does not lower the volume on its own;
            // the focus listener receives the loss instead. Delayed gain is accepted, so the
            // request may be granted later rather than at once.
            this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK).setAudioAttributes(getAudioAttributes()).setAcceptsDelayedFocusGain(true).setWillPauseWhenDucked(true).setOnAudioFocusChangeListener(this.audioFocusHelper).build();
        }
        return this.audioFocusRequest;
    }

    @Override
    final void requestAudioFocus() {
        // AudioFocusRequest exists only from API 26, so older versions take the stream-type path
        // below. In both paths the state becomes Focused only when the helper reports success, and
        // no request is made while already Focused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.audioFocus != AudioService.AudioFocus.Focused && this.audioFocusHelper != null && this.audioFocusHelper.requestFocus(buildAudioFocusRequest())) {
                this.audioFocus = AudioService.AudioFocus.Focused;
                return;
            }
            return;
        }
        if (this.audioFocus != AudioService.AudioFocus.Focused && this.audioFocusHelper != null && this.audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            this.audioFocus = AudioService.AudioFocus.Focused;
        }
    }

    @Override
    final void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus is abandoned only while Focused; if the helper reports failure, audioFocus
            // stays Focused.
            if (this.audioFocus == AudioService.AudioFocus.Focused && this.audioFocusHelper != null && this.audioFocusHelper.abandonFocus(buildAudioFocusRequest())) {
                this.audioFocus = AudioService.AudioFocus.NoFocus;
                return;
            }
            return;
        }
        if (this.audioFocus == AudioService.AudioFocus.Focused && this.audioFocusHelper != null && this.audioFocusHelper.abandonFocus()) {
            this.audioFocus = AudioService.AudioFocus.NoFocus;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // Registration and unregistration use the application context, and any exception is
        // swallowed, for example an unregister of a receiver that was never registered.
        try {
            getApplicationContext().registerReceiver(this.noisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
        } catch (Exception e) {
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(this.noisyReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state becomes Playing before the notification text is built and before the player
        // starts.
        setState(AudioService.State.Playing);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    @Override
    protected final void onTrackUrlChanged(String url) {
    }

    @Override
    protected final void onTrackLoaded(String title, long duration) {
    }

    @Override
    protected final void onPlaybackPaused() {
    }

    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    protected final void onPlaybackSkipped() {
    }

    @Override
    protected final void onPlaybackCompleted() {
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing runs. START_NOT_STICKY tells the system not
        // to recreate the service after it kills it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.PLAY".equals(action)) {
            play(intent);
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.PAUSE".equals(action)) {
            pause(true);
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.SKIP".equals(action)) {
            skip();
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.STOP".equals(action)) {
            stop();
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.REWIND".equals(action)) {
            rewind();
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.URL".equals(action)) {
            playFromUrl(intent);
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
            pauseIfPlaying();
        } else if ("com.example.lagu_dangdut_terbaru_offline.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
            playIfPaused(intent);
        }
        return START_NOT_STICKY;
    }
}
