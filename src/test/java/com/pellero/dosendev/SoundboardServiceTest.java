/*
 * Tests SoundboardService by calling onStartCommand directly with action intents, then idling the
 * main looper so work the service posts has run before assertions. setUp registers a 5-second
 * media entry for a raw tone, because Robolectric's shadow MediaPlayer needs info for each data
 * source it plays. Assertions read the service's fields, its last foreground notification, the
 * latest wake lock and the shadow service's stop flags.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** SoundboardService started by intents, its MediaPlayer under Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
  static final String ACTION = "com.pellero.dosendev.soundboard.action.";
  /**
   * A raw resource URI in the app's own package. It is used as the play URL and as the key of its
   * media info.
   */
  static final String TONE = "android.resource://com.pellero.dosendev/raw/sample_tone";

  private final Application app = RuntimeEnvironment.getApplication();
  private SoundboardService service;

  @Before
  public void setUp() {
    // Registers 5000 ms of duration with no preparation delay for this data source.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(5000, 0));
    // Created once through the controller. Later requests skip the controller and call
    // onStartCommand on the instance.
    service = Robolectric.buildService(SoundboardService.class).create().get();
  }

  private void send(String action) {
    send(new Intent(ACTION + action));
  }

  private void send(Intent intent) {
    service.onStartCommand(intent, 0, 1);
    // Runs anything the service posted to the main looper, such as player callbacks, before the
    // caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void play() {
    send(new Intent(ACTION + "PLAY").putExtra(AudioService.EXTRA_URL, TONE).putExtra(AudioService.EXTRA_TITLE, "Tone"));
  }

  private static boolean wakeLockHeld() {
    // Reads the most recently created wake lock that the shadow PowerManager recorded.
    return ShadowPowerManager.getLatestWakeLock().isHeld();
  }

  @Test
  public void playPlaysTheSourceWithFocusNotificationAndWakeLock() {
    play();
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    assertTrue(service.player.mediaPlayer.isPlaying());
    assertEquals(AudioService.FocusState.FOCUSED, service.focusState);
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertEquals("Tone (Playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertTrue(wakeLockHeld());
  }

  @Test
  public void playWhilePlayingStartsTheSoundAgain() {
    play();
    // Advances two seconds, and the shadow player advances its position with the looper's clock.
    shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    assertTrue(service.player.mediaPlayer.getCurrentPosition() >= 2000);
    play();
    // A second PLAY restarts the tone from position 0 rather than ignoring the request.
    assertEquals(0, service.player.mediaPlayer.getCurrentPosition());
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
  }

  @Test
  public void pauseResumeAndStopMoveTheStateAndReleaseWhatTheyHeld() {
    play();
    send("PAUSE");
    assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
    assertFalse(service.player.mediaPlayer.isPlaying());
    assertFalse(wakeLockHeld());
    Notification paused = shadowOf(service).getLastForegroundNotification();
    assertEquals("Tone", paused.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // While paused, the test expects the notification's second action to be titled PLAY.
    assertEquals("PLAY", paused.actions[1].title.toString());

    // Resumes only because the service is paused. The wake lock is taken again.
    send("PLAY_IF_PAUSED");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    assertTrue(service.player.mediaPlayer.isPlaying());
    assertTrue(wakeLockHeld());

    send("PAUSE_IF_PLAYING");
    assertEquals(AudioService.PlaybackState.Paused, service.playbackState);

    send("STOP");
    assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
    // STOP releases the player, and the service drops its reference.
    assertNull(service.player);
    assertEquals(AudioService.FocusState.NO_FOCUS, service.focusState);
    assertFalse(wakeLockHeld());
    assertTrue(shadowOf(service).isForegroundStopped());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void aNullIntentOrAnUnknownActionChangesNothing() {
    play();
    // Called directly so the return value can be checked: a null intent gives START_NOT_STICKY.
    assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(null, 0, 2));
    send("UNKNOWN");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    assertTrue(service.player.mediaPlayer.isPlaying());
  }

  @Test
  public void deniedFocusLeavesTheFocusStateAsItWas() {
    // Makes the next focus request fail before PLAY asks for focus.
    shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
        .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
    play();
    assertEquals(AudioService.FocusState.NO_FOCUS, service.focusState);
  }

  @Test
  public void skipPlaysTheNextQueuedSourceThenStops() {
    // The query suffix makes a separate data source, so it needs its own media info.
    String next = TONE + "?next";
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(next)), new ShadowMediaPlayer.MediaInfo(5000, 0));
    play();
    // URL queues the next source. The title check that follows shows the current track keeps
    // playing.
    send(new Intent(ACTION + "URL").putExtra(AudioService.EXTRA_URL, next).putExtra(AudioService.EXTRA_TITLE, "Next"));
    assertEquals("Tone", service.getTrackTitle());
    send("SKIP");
    assertEquals("Next", service.getTrackTitle());
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    // With the queue now empty, a second SKIP stops playback and the service stops itself.
    send("SKIP");
    assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
