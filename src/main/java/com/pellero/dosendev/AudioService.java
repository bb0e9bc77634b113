package com.pellero.dosendev;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The base of the app's players. It plays the queued sources on the platform MediaPlayer and,
 * while it plays, holds the audio focus, a wake lock and a foreground notification whose actions
 * come back to the service. A PLAY intent's source (URL, TITLE and TRACK_TYPE extras) replaces the
 * current one at the head of the queue; a URL intent's source joins its end.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {
  static final String EXTRA_URL = "com.pellero.dosendev.extra.URL";
  static final String EXTRA_TITLE = "com.pellero.dosendev.extra.TITLE";
  static final String EXTRA_TRACK_TYPE = "com.pellero.dosendev.extra.TRACK_TYPE";
  private static final int NOTIFICATION_ID = 1;

  enum PlaybackState { Stopped, Preparing, Playing, Paused }

  enum FocusState { NO_FOCUS, FOCUSED }

  PlaybackState playbackState = PlaybackState.Stopped;
  FocusState focusState = FocusState.NO_FOCUS;
  AudioFocusHelper focusHelper;
  PlaybackController player;
  /** The sources to play, each {url, title, track type}; the first is the current one. */
  private final ArrayList<String[]> queue = new ArrayList<String[]>();
  private PowerManager.WakeLock wakeLock;
  private final Handler handler = new Handler(Looper.getMainLooper());

  private final Runnable progressTick = new Runnable() {
    @Override
    public void run() {
      if (playbackState != PlaybackState.Playing) return;
      onTrackProgress(queue.get(0)[2], player.mediaPlayer.getCurrentPosition());
      handler.postDelayed(this, 1000);
    }
  };

  /** The AudioAttributes usage of the sound played. */
  abstract int getPlayerType();

  /** The AudioAttributes content type of the sound played. */
  abstract int getPlayerKind();

  protected abstract void onQueueChanged();

  protected abstract void onCompleted();

  protected abstract void onStopped();

  protected abstract void onPaused();

  protected abstract void onTrackProgress(String type, long millisecondsElapsed);

  protected abstract void onUrlChanged(String url);

  /** Called before playing; takes the audio focus. */
  abstract void resetState();

  public abstract String getPlayAction();

  public abstract String getPauseAction();

  public abstract String getStopAction();

  public abstract String getSkipAction();

  public abstract String getRewindAction();

  @Override
  public void onCreate() {
    super.onCreate();
    focusHelper = new AudioFocusHelper(this);
    getSystemService(NotificationManager.class).createNotificationChannel(
        new NotificationChannel("audio", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
  }

  @Override
  public void onDestroy() {
    releasePlayer();
    releaseWakelock();
    focusHelper.abandonFocus();
    handler.removeCallbacks(progressTick);
    super.onDestroy();
  }

  void handleSetUrl(Intent intent) {
    String url = intent.getStringExtra(EXTRA_URL);
    if (url == null) return;
    queue.add(source(intent));
    onQueueChanged();
    onUrlChanged(url);
  }

  /**
   * Plays the source the intent carries, or else the current one: a paused player resumes, a
   * stopped one prepares the source asynchronously and onPrepared starts it.
   */
  void handlePlay(Intent intent) {
    String url = intent.getStringExtra(EXTRA_URL);
    if (url != null && (queue.isEmpty() || !url.equals(queue.get(0)[0]))) {
      if (queue.isEmpty()) queue.add(source(intent));
      else queue.set(0, source(intent));
      onQueueChanged();
      onUrlChanged(url);
      releasePlayer();
    }
    if (queue.isEmpty()) return;
    resetState();
    if (playbackState == PlaybackState.Paused) {
      onPrepared(player.mediaPlayer);
    } else if (playbackState == PlaybackState.Stopped) {
      prepare(queue.get(0)[0]);
    }
  }

  void handlePause(boolean releaseWakelock) {
    if (playbackState != PlaybackState.Playing) return;
    player.mediaPlayer.pause();
    setPlaybackState(PlaybackState.Paused);
    updateNotification(getTrackTitle());
    stopForeground(Service.STOP_FOREGROUND_DETACH);
    if (releaseWakelock) releaseWakelock();
    onPaused();
  }

  void handlePauseIfPlaying() {
    handlePause(true);
  }

  void handlePlayIfPaused(Intent intent) {
    if (playbackState == PlaybackState.Paused) handlePlay(intent);
  }

  void handleStop() {
    releasePlayer();
    focusHelper.abandonFocus();
    focusState = FocusState.NO_FOCUS;
    releaseWakelock();
    stopForeground(Service.STOP_FOREGROUND_REMOVE);
    onStopped();
    stopSelf();
  }

  /** Ends the current source and plays the next one queued, or stops when there is none. */
  void handleSkip() {
    if (queue.isEmpty()) return;
    queue.remove(0);
    onQueueChanged();
    releasePlayer();
    if (queue.isEmpty()) {
      handleStop();
    } else {
      onUrlChanged(queue.get(0)[0]);
      prepare(queue.get(0)[0]);
    }
  }

  void handleRewindToCurrent() {
    if ((playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused)
        && player.supports(PlaybackController.MediaCommand.SEEK_TO)) {
      player.seekTo(0);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    onCompleted();
    handleSkip();
  }

  /** Moving to Playing starts the player, and the track's progress is reported every second. */
  void setPlaybackState(PlaybackState state) {
    playbackState = state;
    handler.removeCallbacks(progressTick);
    if (state == PlaybackState.Playing) {
      if (!player.mediaPlayer.isPlaying()) player.mediaPlayer.start();
      handler.post(progressTick);
    }
  }

  String getTrackTitle() {
    if (queue.isEmpty()) return "";
    return queue.get(0)[1] != null ? queue.get(0)[1] : queue.get(0)[0];
  }

  /** Shows the foreground notification with the text and the actions that fit the state. */
  void updateNotification(String text) {
    boolean playing = playbackState == PlaybackState.Playing;
    Notification notification = new Notification.Builder(this, "audio")
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(playing)
        .addAction(action(android.R.drawable.ic_media_rew, getRewindAction()))
        .addAction(playing ? action(android.R.drawable.ic_media_pause, getPauseAction())
            : action(android.R.drawable.ic_media_play, getPlayAction()))
        .addAction(action(android.R.drawable.ic_media_next, getSkipAction()))
        .addAction(action(android.R.drawable.ic_menu_close_clear_cancel, getStopAction()))
        .build();
    startForeground(NOTIFICATION_ID, notification);
  }

  /** A notification action that sends the action back to this service, labelled with its last word. */
  private Notification.Action action(int icon, String action) {
    PendingIntent intent = PendingIntent.getService(this, action.hashCode(),
        new Intent(action).setClass(this, getClass()), PendingIntent.FLAG_IMMUTABLE);
    return new Notification.Action.Builder(Icon.createWithResource(this, icon),
        action.substring(action.lastIndexOf('.') + 1), intent).build();
  }

  void ensureWakelock() {
    if (wakeLock == null) {
      wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.pellero.dosendev:audio");
      wakeLock.setReferenceCounted(false);
    }
    if (!wakeLock.isHeld()) wakeLock.acquire();
  }

  private void releaseWakelock() {
    if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
  }

  private static String[] source(Intent intent) {
    return new String[] {intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_TITLE),
        intent.getStringExtra(EXTRA_TRACK_TYPE)};
  }

  private void prepare(String url) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
        .setUsage(getPlayerType()).setContentType(getPlayerKind()).build());
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    try {
      mediaPlayer.setDataSource(this, Uri.parse(url));
    } catch (IOException e) {
      mediaPlayer.release();
      return;
    }
    player = new PlaybackController(mediaPlayer);
    setPlaybackState(PlaybackState.Preparing);
    mediaPlayer.prepareAsync();
  }

  private void releasePlayer() {
    if (player != null) {
      player.mediaPlayer.release();
      player = null;
    }
    setPlaybackState(PlaybackState.Stopped);
  }

  /** The MediaPlayer, with the commands its source supports. */
  static class PlaybackController {
    enum MediaCommand { SEEK_TO }

    final MediaPlayer mediaPlayer;

    PlaybackController(MediaPlayer mediaPlayer) {
      this.mediaPlayer = mediaPlayer;
    }

    /** SEEK_TO needs a duration to seek in, which a live stream doesn't have. */
    boolean supports(MediaCommand command) {
      return mediaPlayer.getDuration() > 0;
    }

    void seekTo(int milliseconds) {
      mediaPlayer.seekTo(milliseconds);
    }
  }

  /** Asks the AudioManager for the audio focus and keeps the service's focus state. */
  static class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
      this.service = service;
      audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Whether the focus was granted for the stream. */
    boolean requestFocus(int streamType) {
      return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
          == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
      audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
      service.focusState = focusChange == AudioManager.AUDIOFOCUS_GAIN ? FocusState.FOCUSED : FocusState.NO_FOCUS;
    }
  }
}
