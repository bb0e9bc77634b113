/*
 * Drives one audio screen's rules and error paths end to end. Before the screen opens, setUp saves
 * a three-track playlist file under that screen's id: the bundled tone, a served wav and a url the
 * server answers with 404. It then starts the cache service and opens launcher row 0, waiting
 * until three tracks list. Each test taps or long-presses rows, then polls through the dispatcher
 * until the player, a toast or a dialog reaches the expected state.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The rules and error paths of an audio screen, through Audio190649 and a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioScreenBranchesTest {
  /**
   * The screen's playlist manager uses this name as its action prefix and as the name of its
   * shared preferences.
   */
  static final String MANAGER = "com.pellero.dosendev.Audio190649.PlaylistManager";
  static final String LOADER_LOADED = "com.pellero.dosendev.AudioCacheLoader.broadcast.LOADED";

  private final Application app = RuntimeEnvironment.getApplication();
  private final Dispatcher dispatcher = new Dispatcher(LOADER_LOADED);
  private AudioServer server;
  private ActivityController<? extends Activity> controller;
  private Activity screen;
  private ListView list;

  @Before
  public void setUp() throws Exception {
    server = new AudioServer();
    // Every media source reports a 5000 ms length with no preparation delay, so any resolved track
    // can play.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    Playlist playlist = new Playlist();
    playlist.id = "Audio190649";
    playlist.tracks.add(new AudioItem("sample_tone", "Tone", "bundled", "file"));
    playlist.tracks.add(new AudioItem(server.base + "/sample.wav", "Remote", "served", "url"));
    playlist.tracks.add(new AudioItem(server.base + "/missing", "Missing", "not served", "url"));
    // The file is saved before the screen opens, so row 0 lists these three tracks instead of its
    // usual two.
    new Playlist.PlaylistLoader(playlist).save(app, "Audio190649.playlist");
    dispatcher.start(new Intent("com.pellero.dosendev.AudioCache.action.START").setClass(app, AudioCacheService.class));
    controller = AudioScreensTest.open(dispatcher, 0, 3);
    screen = controller.get();
    list = screen.findViewById(android.R.id.list);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private SoundboardService player() {
    return dispatcher.service(SoundboardService.class);
  }

  private void untilPlayer(AudioService.PlaybackState state) {
    // player() is null until the service exists, so the null check must come before reading its
    // state.
    dispatcher.until("the player " + state, () -> player() != null && player().playbackState == state);
  }

  private void untilToast(String text) {
    dispatcher.until("a toast " + text, () -> ShadowToast.getTextOfLatestToast() != null
        && ShadowToast.getTextOfLatestToast().contains(text));
  }

  private void longPress(int position) {
    // This calls the listener directly with a null view, so the screen's handler can rely only on
    // the position.
    list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
  }

  @Test
  public void aRemoteTrackShowsItsSourceUntilCachedThenPlaysFromTheCache() throws Exception {
    String url = server.base + "/sample.wav";
    longPress(1);
    // Before caching, the info dialog shows the title and the remote url as the track's source.
    assertEquals("Remote\n" + url, shadowOf(AudioScreensTest.infoDialog(screen)).getMessage().toString());

    shadowOf(list).performItemClick(1);
    untilPlayer(AudioService.PlaybackState.Playing);
    assertEquals("Remote", player().getTrackTitle());
    AudioCacheService cache = dispatcher.service(AudioCacheService.class);
    assertTrue(cache.isCached(url));
    // Playback must come from the cached file's path, not from the url.
    assertEquals(DataSource.toDataSource(app, Uri.parse(cache.getPath(url))),
        shadowOf(player().player.mediaPlayer).getDataSource());

    // Another screen opens; the cache loader answers in order, so once it answers a probe load,
    // any reload of the cache file that the screen asked for has reached the cache.
    AudioScreensTest.open(dispatcher, 1, 2);
    // The probe file name only marks a point in the loader's queue.
    app.startService(new Intent(app, AudioCacheLoader.class).putExtra("com.pellero.dosendev.extra.FILENAME", "probe"));
    // Earlier LOADED broadcasts, such as the new screen's own reload, are skipped until the
    // probe's answer arrives.
    while (!"probe".equals(dispatcher.await(LOADER_LOADED).getStringExtra("com.pellero.dosendev.extra.FILENAME"))) { }
    assertTrue(cache.isCached(url));
  }

  @Test
  public void aFailedDownloadShowsTheCachesMessage() {
    shadowOf(list).performItemClick(2);
    // The toast text comes from the cache's ERROR broadcast, and no player is ever created for the
    // failed track.
    untilToast("HTTP 404");
    assertNull(player());
  }

  @Test
  public void aFailedInfoReadShowsTheToast() {
    // This makes reading the bundled tone's tags throw, so the long press must end in the error
    // toast with neither dialog 3 nor the info dialog showing.
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(app,
        Uri.parse("android.resource://com.pellero.dosendev/raw/sample_tone")), new IllegalArgumentException("unreadable"));
    longPress(0);
    untilToast(screen.getString(R.string.unable_to_get_track_info));
    assertNull(shadowOf(screen).getDialogById(3));
    assertNull(AudioScreensTest.infoDialog(screen));
  }

  @Test
  public void theTrackPanelPausesResumesAndStops() {
    // Row 0 is the bundled tone, so playback starts without any download.
    shadowOf(list).performItemClick(0);
    untilPlayer(AudioService.PlaybackState.Playing);
    View panel = screen.findViewById(R.id.track_panel);
    View playPause = screen.findViewById(R.id.play_pause);
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals("Tone", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    assertTrue(playPause.isSelected());

    playPause.performClick();
    untilPlayer(AudioService.PlaybackState.Paused);
    assertFalse(playPause.isSelected());
    playPause.performClick();
    untilPlayer(AudioService.PlaybackState.Playing);
    assertTrue(playPause.isSelected());

    screen.findViewById(R.id.stop).performClick();
    untilPlayer(AudioService.PlaybackState.Stopped);
    // The panel hides only after a delay, so advancing the main looper 400 ms lets that run before
    // the check.
    shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void managerErrorsAreShownAndClosingWhileLoadingCancels() {
    // An ERROR broadcast on the manager's action is shown as a toast containing the status name it
    // carries.
    app.sendBroadcast(new Intent(MANAGER + ".broadcast.ERROR").addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", "ERROR_SAVING"));
    untilToast("ERROR_SAVING");

    // With the manager marked LOADING in its preferences, destroying the screen must request
    // CANCEL from the manager.
    app.getSharedPreferences(MANAGER, Context.MODE_PRIVATE).edit().putString("STATUS", "LOADING").commit();
    controller.destroy();
    Intent cancel = shadowOf(app).getNextStartedService();
    assertEquals(MANAGER + ".action.CANCEL", cancel.getAction());
  }
}
