/*
 * Runs playback as a started, unbound service driven by action intents. onStartCommand dispatches
 * each action, and play, skip and playFromUrl all lead into load, which builds a PlayerWrapper and
 * prepares it asynchronously. The wrapper's onPrepared calls back into the service, which sets
 * State to Playing, enters the foreground and starts the player once audio focus is held.
 * Completion stops the service, and an error stops it and posts an error notification. State
 * records what the service intends, while PlayerWrapper separately tracks what MediaPlayer allows;
 * the static playlist is shared by all instances.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;

/**
 * The playback service that the player screens start.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * The first five actions are matched through getters that subclasses can override; ACTION_URL
     * is always compared directly.
     */
    public static final String ACTION_PLAY = "com.example.lagu_dangdut_terbaru_offline.action.PLAY";
    public static final String ACTION_PAUSE = "com.example.lagu_dangdut_terbaru_offline.action.PAUSE";
    public static final String ACTION_STOP = "com.example.lagu_dangdut_terbaru_offline.action.STOP";
    public static final String ACTION_SKIP = "com.example.lagu_dangdut_terbaru_offline.action.SKIP";
    public static final String ACTION_REWIND = "com.example.lagu_dangdut_terbaru_offline.action.REWIND";
    public static final String ACTION_URL = "com.example.lagu_dangdut_terbaru_offline.action.URL";
    /** With PLAY: the index, in the kept playlist, of the track to play. */
    public static final String EXTRA_TRACK_INDEX = "com.example.lagu_dangdut_terbaru_offline.extra.TRACK_INDEX";
    /** With URL: the URL to play. */
    public static final String EXTRA_URL = "com.example.lagu_dangdut_terbaru_offline.extra.URL";

    /**
     * Created in onCreate on Android O and later, and used by both the playing and the error
     * notifications.
     */
    private static final String NOTIFICATION_CHANNEL = "audio_playback";

    /** The playlist that playback plays from, kept by the playlist managers' hooks. */
    static Playlist playlist;

    /**
     * Both hooks only replace the shared playlist; the current trackIndex is not checked against
     * the new list.
     */
    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /**
     * Preparing lasts from prepareAsync until the wrapper reports it is prepared.
     */
    enum State { Stopped, Preparing, Playing, Paused }

    enum AudioFocus { NoFocus, Focused }

    State state = State.Stopped;
    AudioFocus audioFocus = AudioFocus.NoFocus;
    AudioFocusHelper audioFocusHelper;
    /** The player of the current track; null while stopped. */
    PlayerWrapper player;
    /** The current track's index in the playlist, -1 for a URL. */
    private int trackIndex = -1;
    /**
     * For a URL this holds the URL itself; it is used in notifications and in the error text.
     */
    private String trackTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL, getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and gives up focus so a destroyed service holds neither; both steps
        // do nothing if stop already ran.
        super.onDestroy();
        releasePlayer();
        abandonAudioFocus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY everywhere: the system does not recreate the service after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getSkipAction().equals(action)) {
            skip();
        } else if (getRewindAction().equals(action)) {
            rewind();
        } else if (ACTION_URL.equals(action)) {
            playFromUrl(intent);
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    /**
     * The error notification has its own id, so stopForeground in stop removes only the playing
     * notification and not an error shown afterwards.
     */
    int getNotificationId() {
        return 11;
    }

    int getErrorNotificationId() {
        return 12;
    }

    void setState(State state) {
        this.state = state;
    }

    String getTrackTitle() {
        return trackTitle;
    }

    /**
     * Plays the track the intent names (the current one when it names none) from its start, or
     * resumes the current track when it is paused; a track already playing goes on.
     */
    void play(Intent intent) {
        // Example: paused on track 3, an intent with no index gives 3 and resumes, while index 5
        // loads track 5. When stopped after a URL, trackIndex -1 is raised to 0 by Math.max. While
        // playing, the same index does nothing.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, trackIndex);
        if (state == State.Stopped || index != trackIndex) {
            playTrack(Math.max(index, 0));
        } else if (state == State.Paused) {
            setState(State.Playing);
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
            startPlayer();
        }
    }

    /** Pauses the playing track; a pause asked for by the user also gives up the audio focus. */
    void pause(boolean abandonFocus) {
        if (state == State.Playing) {
            // player is set whenever the state is Playing, since load creates it before
            // prepareAsync.
            player.pause();
            setState(State.Paused);
            updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            onPlaybackPaused();
        }
        // Focus is given up even when nothing was playing.
        if (abandonFocus) {
            abandonAudioFocus();
        }
    }

    void pauseIfPlaying() {
        if (state == State.Playing) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (state == State.Paused) {
            play(intent);
        }
    }

    void stop() {
        // The order matters: the state goes to Stopped first, then the player and focus are
        // released and the notification removed before the hook runs and stopSelf ends the
        // service.
        setState(State.Stopped);
        releasePlayer();
        abandonAudioFocus();
        stopForeground(true);
        onPlaybackStopped();
        stopSelf();
    }

    /** Plays the next track of the playlist, the first after the last. */
    void skip() {
        if (playlist != null && !playlist.tracks.isEmpty()) {
            // Wraps around: with 4 tracks, index 3 goes to 0, and -1 after a URL also goes to 0.
            playTrack((trackIndex + 1) % playlist.tracks.size());
            onPlaybackSkipped();
        }
    }

    void rewind() {
        if (player != null) {
            // seekTo is ignored in states that do not allow it, such as while preparing.
            player.seekTo(0);
        }
    }

    void playFromUrl(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        // With -1, a later skip starts the playlist from its first track.
        trackIndex = -1;
        load(url, url);
    }

    /** Starts the prepared player once the audio focus is held. */
    void startPlayer() {
        requestAudioFocus();
        // If focus is refused, the state is already Playing but the player is not started; an
        // AUDIOFOCUS_GAIN through the helper starts it later.
        if (audioFocus == AudioFocus.Focused) {
            player.start();
        }
    }

    private void playTrack(int index) {
        // A missing playlist or an index past its end does nothing, so the current track keeps
        // going.
        if (playlist != null && index < playlist.tracks.size()) {
            AudioItem track = playlist.tracks.get(index);
            trackIndex = index;
            load(track.url, track.title);
        }
    }

    /** Drops the current track and prepares the one at url; onPrepared starts it. */
    private void load(String url, String title) {
        // The old player is released first, so at most one MediaPlayer exists.
        releasePlayer();
        trackTitle = title;
        onTrackUrlChanged(url);
        player = new PlayerWrapper(this);
        try {
            player.setDataSource(this, url);
            setState(State.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            showError();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Stops playback and tells that the current track could not be played. */
    private void showError() {
        // stop runs before the error is posted, so stopForeground cannot remove it.
        stop();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(getErrorNotificationId(),
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.audio_notification_error, getTrackTitle()))
                        .setAutoCancel(true)
                        .build());
    }

    /** Shows the playing notification with this text and keeps the service in the foreground. */
    void updateNotification(String text) {
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
        // Each call replaces the notification under the same id and keeps the service in the
        // foreground.
        startForeground(getNotificationId(), notification);
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    AudioFocusRequest buildAudioFocusRequest() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(getAudioAttributes())
                .setOnAudioFocusChangeListener(audioFocusHelper)
                .build();
    }

    void requestAudioFocus() {
        // AudioFocusRequest exists only from Android O; older versions use the stream-type request
        // with the helper as listener. A refused request leaves the focus at NoFocus.
        if (audioFocus != AudioFocus.Focused && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? audioFocusHelper.requestFocus(buildAudioFocusRequest())
                : audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))) {
            audioFocus = AudioFocus.Focused;
        }
    }

    void abandonAudioFocus() {
        if (audioFocus == AudioFocus.Focused && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? audioFocusHelper.abandonFocus(buildAudioFocusRequest())
                : audioFocusHelper.abandonFocus())) {
            // The focus is marked as given up only when the system confirms it.
            audioFocus = AudioFocus.NoFocus;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reached through PlayerWrapper.onPrepared, which has already marked the player Prepared,
        // so START is allowed. The duration is in milliseconds.
        onTrackLoaded(getTrackTitle(), mediaPlayer.getDuration());
        setState(State.Playing);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayer();
    }

    private void onCompletion() {
        // The hook runs before stop; a finished track does not advance to the next one.
        onPlaybackCompleted();
        stop();
    }

    /** Hooks for subclasses: the current track changed, was loaded, paused, stopped, skipped or ended. */
    protected void onTrackUrlChanged(String url) {
    }

    protected void onTrackLoaded(String title, long duration) {
    }

    protected void onPlaybackPaused() {
    }

    protected void onPlaybackStopped() {
    }

    protected void onPlaybackSkipped() {
    }

    protected void onPlaybackCompleted() {
    }

    /**
     * Asks for and gives up the audio focus, and follows its changes: a loss for good pauses, a
     * passing loss holds the player until the focus comes back.
     */
    class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Taken from the enclosing service, so the helper must be built once the service has a
         * context, as onCreate does.
         */
        private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        boolean requestFocus(AudioFocusRequest request) {
            return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean requestFocus(int streamType) {
            return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus(AudioFocusRequest request) {
            return audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus() {
            return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // AUDIOFOCUS_GAIN resumes only when the service state is still Playing, which is the
            // case after a passing loss but not after pause.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                audioFocus = AudioFocus.Focused;
                if (state == State.Playing) {
                    startPlayer();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss pauses the service and gives up focus, so a later gain does not
                // resume playback.
                pause(true);
            } else {
                // Passing losses, including duckable ones, pause only the player and leave State
                // at Playing so a later gain restarts it.
                audioFocus = AudioFocus.NoFocus;
                if (player != null) {
                    player.pause();
                }
            }
        }
    }

    /** A MediaPlayer that knows its own state and so which operations it allows. */
    static class PlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        /**
         * A START in Preparing or a PAUSE in Prepared is ignored rather than sent to MediaPlayer;
         * after Released or Error no operation is allowed.
         */
        private enum PlayerState { Idle, Initialized, Preparing, Prepared, Started, Paused, Completed, Error, Released }

        enum Operation {
            START(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Completed),
            PAUSE(PlayerState.Started, PlayerState.Paused),
            SEEK_TO(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.Completed);

            private final EnumSet<PlayerState> allowedIn;

            Operation(PlayerState... states) {
                allowedIn = EnumSet.copyOf(Arrays.asList(states));
            }
        }

        private final AudioService service;
        /**
         * Each wrapper owns one MediaPlayer; load makes a new wrapper for every track.
         */
        private final MediaPlayer mediaPlayer = new MediaPlayer();
        private PlayerState playerState = PlayerState.Idle;

        PlayerWrapper(AudioService service) {
            this.service = service;
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // MediaPlayer.setAudioAttributes exists only from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(service.getAudioAttributes());
            }
        }

        boolean canPerform(Operation operation) {
            return operation.allowedIn.contains(playerState);
        }

        /** An http(s) or file URL, or else the name of a file in the app's assets. */
        void setDataSource(Context context, String url) throws IOException {
            if (url.contains("://")) {
                mediaPlayer.setDataSource(url);
            } else {
                AssetFileDescriptor asset = context.getAssets().openFd(url);
                try {
                    mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } finally {
                    // MediaPlayer does not need the asset descriptor after setDataSource returns,
                    // so it is closed right away.
                    asset.close();
                }
            }
            playerState = PlayerState.Initialized;
        }

        void prepareAsync() {
            mediaPlayer.prepareAsync();
            playerState = PlayerState.Preparing;
        }

        void start() {
            if (canPerform(Operation.START)) {
                mediaPlayer.start();
                playerState = PlayerState.Started;
            }
        }

        void pause() {
            if (canPerform(Operation.PAUSE)) {
                mediaPlayer.pause();
                playerState = PlayerState.Paused;
            }
        }

        void seekTo(int millis) {
            if (canPerform(Operation.SEEK_TO)) {
                mediaPlayer.seekTo(millis);
            }
        }

        void release() {
            mediaPlayer.release();
            playerState = PlayerState.Released;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            playerState = PlayerState.Prepared;
            service.onPrepared(mp);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            playerState = PlayerState.Completed;
            service.onCompletion();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playerState = PlayerState.Error;
            service.showError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }
    }
}
