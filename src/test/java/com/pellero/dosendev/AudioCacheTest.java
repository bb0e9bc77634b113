/*
 * Tests the cache service through the same intents the app sends, against a server started before
 * and stopped after each test. Each test starts the service through the dispatcher, which is built
 * with the cache broadcasts the tests wait on. It then awaits the reply broadcast and checks its
 * extras, the file on disk and the service's own record of the uri. The paths covered are
 * download, repeat download, delete, save and reload, offline, failing responses, cancellation and
 * stray broadcasts.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioCacheService as the app starts it, downloading from an HTTP server on the loopback address. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
  /**
   * These prefixes must match the action and extra keys the service uses, the same strings
   * TrackLoader builds its intents from.
   */
  static final String CACHE = "com.pellero.dosendev.AudioCache.";
  static final String EXTRA = "com.pellero.dosendev.extra.";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * This is every cache broadcast that a test below waits for or steps past.
   */
  private final Dispatcher dispatcher = new Dispatcher(CACHE + "broadcast.DOWNLOADED", CACHE + "broadcast.DOWNLOADING",
      CACHE + "broadcast.ALREADY_IN_CACHE", CACHE + "broadcast.DELETED", CACHE + "broadcast.ERROR",
      CACHE + "broadcast.SAVED", CACHE + "broadcast.LOADED", CACHE + "broadcast.STATUS_CHANGE");
  private AudioServer server;
  private String base;

  @Before
  public void startServer() throws IOException {
    server = new AudioServer();
    base = server.base;
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Naming the service class in the app's package makes the intent explicit, so no intent filter
   * has to match it.
   */
  private static Intent cacheAction(String action, String uri) {
    return new Intent(CACHE + "action." + action).setClassName("com.pellero.dosendev", AudioCacheService.class.getName())
        .putExtra(EXTRA + "FROM_URI", uri);
  }

  private AudioCacheService download(String uri) {
    return dispatcher.start(cacheAction("DOWNLOAD", uri));
  }

  @Test
  public void downloadsKeepsAndDeletesAFile() throws IOException {
    String uri = base + "/sample.wav";
    AudioCacheService cache = download(uri);
    Intent downloaded = dispatcher.await(CACHE + "broadcast.DOWNLOADED");
    assertEquals(uri, downloaded.getStringExtra(EXTRA + "FROM_URI"));
    File file = new File(downloaded.getStringExtra(EXTRA + "TO_PATH"));
    assertArrayEquals(AudioServer.AUDIO, Files.readAllBytes(file.toPath()));
    assertTrue(cache.isCached(uri));
    assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getStatus(uri));

    // A second download of a cached uri answers ALREADY_IN_CACHE with the same path instead of
    // fetching again.
    download(uri);
    assertEquals(file.getPath(), dispatcher.await(CACHE + "broadcast.ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));

    dispatcher.start(cacheAction("DELETE", uri));
    assertEquals(uri, dispatcher.await(CACHE + "broadcast.DELETED").getStringExtra(EXTRA + "FROM_URI"));
    assertFalse(file.exists());
    assertFalse(cache.isCached(uri));
    // Deleting resets the entry to READY rather than dropping it, while isCached turns false.
    assertEquals(CacheItem.CacheStatus.READY, cache.getStatus(uri));
  }

  @Test
  public void aSavedCacheLoadsBackIntoANewService() {
    String uri = base + "/sample.wav";
    AudioCacheService cache = download(uri);
    dispatcher.await(CACHE + "broadcast.DOWNLOADED");
    dispatcher.start(new Intent(CACHE + "action.SAVE_CACHE").setClass(app, AudioCacheService.class));
    assertEquals("com.pellero.dosendev_cache.dat", dispatcher.await(CACHE + "broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));

    // A fresh service instance is fed LOAD_CACHE by hand and must restore the entry with exactly
    // the same path.
    AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
    restarted.onStartCommand(new Intent(CACHE + "action.LOAD_CACHE"), 0, 1);
    dispatcher.await(CACHE + "broadcast.LOADED");
    assertTrue(restarted.isCached(uri));
    assertEquals(cache.getPath(uri), restarted.getPath(uri));
  }

  @Test
  public void nothingIsQueuedOffline() {
    // With no active network the request is dropped: no service start is recorded and the uri's
    // status stays NONE.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    AudioCacheService cache = download(base + "/sample.wav");
    assertNull(shadowOf(app).getNextStartedService());
    assertEquals(CacheItem.CacheStatus.NONE, cache.getStatus(base + "/sample.wav"));
  }

  @Test
  public void anHtmlPageOrAnHttpErrorFailsTheDownload() {
    // A text/html body fails even on a successful response, and the reason arrives in the ERROR
    // broadcast's FILE extra; a 404 fails the same way, with the code in that extra.
    AudioCacheService cache = download(base + "/page");
    assertTrue(dispatcher.await(CACHE + "broadcast.ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));
    assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(base + "/page"));
    assertFalse(cache.isCached(base + "/page"));

    download(base + "/missing");
    assertTrue(dispatcher.await(CACHE + "broadcast.ERROR").getStringExtra(EXTRA + "FILE").contains("404"));
    assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(base + "/missing"));
  }

  @Test
  public void aCancelledDownloadLeavesNoFile() {
    String uri = base + "/slow";
    AudioCacheService cache = download(uri);
    String path = dispatcher.await(CACHE + "broadcast.DOWNLOADING").getStringExtra(EXTRA + "TO_PATH");
    // The order matters: cancel, deliver pending broadcasts, and only then release slowRest, so
    // the cancel reaches a download that has not finished.
    cache.cancelDownload(uri);
    dispatcher.deliver();
    server.slowRest.countDown();
    // Other status changes can arrive first, so the loop keeps waiting until one reports
    // CANCELLED.
    while (!"CANCELLED".equals(dispatcher.await(CACHE + "broadcast.STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"))) {
    }
    assertFalse(new File(path).exists());
    assertFalse(cache.isCached(uri));
  }

  @Test
  public void deletingAFileAlreadyGoneResetsTheItem() {
    String uri = base + "/sample.wav";
    AudioCacheService cache = download(uri);
    // The file is removed behind the service's back, yet deleteCachedFile still returns true and
    // resets the entry to READY.
    new File(dispatcher.await(CACHE + "broadcast.DOWNLOADED").getStringExtra(EXTRA + "TO_PATH")).delete();
    assertTrue(cache.deleteCachedFile(uri));
    assertFalse(cache.isCached(uri));
    assertEquals(CacheItem.CacheStatus.READY, cache.getStatus(uri));
  }

  @Test
  public void resultsForAnotherFileAreIgnored() {
    String uri = base + "/sample.wav";
    AudioCacheService cache = download(uri);
    dispatcher.await(CACHE + "broadcast.DOWNLOADED");
    // Two foreign broadcasts follow, a loader result for another cache file and a downloader
    // result for a uri never requested; once the main looper runs them, the entry must still be
    // cached and no other uri added.
    app.sendBroadcast(new Intent("com.pellero.dosendev.AudioCacheLoader.broadcast.LOADED").addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(EXTRA + "FILENAME", "other.dat").putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap()));
    app.sendBroadcast(new Intent("com.pellero.dosendev.FileDownloader.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT)
        .putExtra(EXTRA + "FROM_URI", base + "/other.wav"));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(cache.isCached(uri));
    assertFalse(cache.contains(base + "/other.wav"));
  }
}
