/*
 * Tests one playlist manager service's error and freshness branches by sending it start commands
 * and reading the STATUS extra of the broadcasts a Dispatcher records. setUp clears the class's
 * static current playlist and builds a new service for each test, so results do not carry over.
 * Tests write a playlist file to the app's private storage when a load needs one.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths of a playlist manager, through Audio190649's. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerBranchesTest {
  static final String PREFIX = "com.pellero.dosendev.Audio190649.PlaylistManager.";
  static final String EXTRA = "com.pellero.dosendev.PlaylistManager.extra.";
  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000.
   */
  static final long DAY = 86400000L;

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * As a field initializer, this registers a new receiver for each test instance, before setUp
   * runs.
   */
  private final Dispatcher broadcasts = new Dispatcher(PREFIX + "broadcast.PLAYLIST_LOADED",
      PREFIX + "broadcast.PLAYLIST_NOT_LOADED", PREFIX + "broadcast.ERROR");
  private ServiceController<Audio190649_PlaylistManager> service;

  @Before
  public void setUp() {
    // The current playlist is static and outlives any service instance, so it is cleared before
    // each test.
    Audio190649_PlaylistManager.setCurrentPlaylist(null);
    service = Robolectric.buildService(Audio190649_PlaylistManager.class).create();
  }

  private void send(Intent intent) {
    // Every request uses start id 1.
    service.withIntent(intent).startCommand(0, 1);
  }

  private Intent load(String fileName) {
    return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", fileName);
  }

  private void writeFile(String content) throws IOException {
    try (OutputStream out = app.openFileOutput("test.playlist", Context.MODE_PRIVATE)) {
      out.write(content.getBytes("UTF-8"));
    }
  }

  private String notLoadedStatus() {
    return broadcasts.await(PREFIX + "broadcast.PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS");
  }

  private String errorStatus() {
    return broadcasts.await(PREFIX + "broadcast.ERROR").getStringExtra(EXTRA + "STATUS");
  }

  @Test
  public void aFileOlderThanTheMaxAgeOrFromTheFutureIsStaleUnlessTheAgeCheckIsOff() throws IOException {
    // Timestamp two days in the past. With no MAX_AGE_MILLISECS extra, the test expects STALE, so
    // it relies on a default maximum age shorter than two days.
    writeFile("timestamp=" + (System.currentTimeMillis() - 2 * DAY) + "\nid=old\ntracks=0\n");
    send(load("test.playlist"));
    assertEquals("STALE", notLoadedStatus());

    // A max age of 0 turns the age check off, so the same two-day-old file now loads.
    send(load("test.playlist").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
    broadcasts.await(PREFIX + "broadcast.PLAYLIST_LOADED");
    assertEquals("old", Audio190649_PlaylistManager.getCurrentPlaylist().id);

    // A timestamp one day in the future is also expected to count as stale.
    writeFile("timestamp=" + (System.currentTimeMillis() + DAY) + "\ntracks=0\n");
    send(load("test.playlist"));
    assertEquals("STALE", notLoadedStatus());
  }

  @Test
  public void requestsWithoutWhatTheyNeedEndInErrors() {
    // LOAD with no FILENAME extra.
    send(new Intent(PREFIX + "action.LOAD"));
    assertEquals("ERROR_LOADING", errorStatus());

    send(new Intent(PREFIX + "action.EXPAND"));
    assertEquals("ERROR_EXPANDING", errorStatus());

    // SAVE names a file, but setUp left no current playlist to save. The stored status is then
    // read back through getStatus as well.
    send(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", "test.playlist"));
    assertEquals("ERROR_SAVING", errorStatus());
    assertEquals(PlaylistStatus.ERROR_SAVING, Audio190649_PlaylistManager.getStatus((android.content.ContextWrapper) app));
  }

  @Test
  public void cancelStopsALoadInProgress() throws IOException {
    writeFile("timestamp=" + System.currentTimeMillis() + "\ntracks=0\n");
    // The service's worker looper, read by reflection. While it is paused, the LOAD stays queued
    // until CANCEL has been sent, and the test expects the load to end cancelled with no playlist
    // set.
    Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
    shadowOf(worker).pause();
    send(load("test.playlist"));
    send(new Intent(PREFIX + "action.CANCEL"));
    shadowOf(worker).unPause();
    assertEquals("CANCELLED_LOADING", errorStatus());
    assertNull(Audio190649_PlaylistManager.getCurrentPlaylist());
  }
}
