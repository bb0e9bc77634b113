/*
 * Runs the same load, expand, save and cancel scenarios against every playlist manager class, one
 * parameterized run per class. Each Manager holds the service class plus method references to its
 * static playlist getter, setter and status reader, because those names differ from class to
 * class. Intent actions and broadcast names are built from the class's simple name. setUp clears
 * the static playlist, registers a Dispatcher for that manager's five broadcasts and creates a new
 * service.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * JUnit builds one test instance per row of managers() and names each run after its Manager's
 * toString.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest {
  static final String EXTRA = "com.pellero.dosendev.PlaylistManager.extra.";

  /** One manager: its class, and its own static members under their own names. */
  static final class Manager {
    /**
     * The IntentService subclass under test, built directly by Robolectric in setUp.
     */
    final Class<? extends IntentService> type;
    /**
     * Reads the class's static playlist. Depending on the class this is getCurrentPlaylist,
     * getPlaylist or getLoadedPlaylist.
     */
    final Supplier<Playlist> current;
    final Consumer<Playlist> setCurrent;
    /**
     * Reads the stored status through a ContextWrapper, using getStatus or readStatus depending on
     * the class.
     */
    final Function<ContextWrapper, PlaylistStatus> status;

    Manager(Class<? extends IntentService> type, Supplier<Playlist> current, Consumer<Playlist> setCurrent,
        Function<ContextWrapper, PlaylistStatus> status) {
      this.type = type;
      this.current = current;
      this.setCurrent = setCurrent;
      this.status = status;
    }

    /**
     * For example, Audio190653_PlaylistManager with "action", "LOAD" gives
     * "com.pellero.dosendev.Audio190653.PlaylistManager.action.LOAD".
     */
    String name(String kind, String what) {
      return "com.pellero.dosendev." + type.getSimpleName().replace("_PlaylistManager", "")
          + ".PlaylistManager." + kind + "." + what;
    }

    @Override
    public String toString() {
      // Becomes the run's display name through the "{0}" pattern.
      return type.getSimpleName();
    }
  }

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static List<Object[]> managers() {
    // Each row is the constructor's only argument. Adding a manager class means adding one row
    // here.
    return Arrays.asList(new Object[][] {
        {new Manager(Audio190649_PlaylistManager.class, Audio190649_PlaylistManager::getCurrentPlaylist, Audio190649_PlaylistManager::setCurrentPlaylist, Audio190649_PlaylistManager::getStatus)},
        {new Manager(Audio190653_PlaylistManager.class, Audio190653_PlaylistManager::getCurrentPlaylist, Audio190653_PlaylistManager::setCurrentPlaylist, Audio190653_PlaylistManager::getStatus)},
        {new Manager(Audio190654_PlaylistManager.class, Audio190654_PlaylistManager::getPlaylist, Audio190654_PlaylistManager::setPlaylist, Audio190654_PlaylistManager::readStatus)},
        {new Manager(Audio190655_PlaylistManager.class, Audio190655_PlaylistManager::getPlaylist, Audio190655_PlaylistManager::setPlaylist, Audio190655_PlaylistManager::readStatus)},
        {new Manager(Audio190656_PlaylistManager.class, Audio190656_PlaylistManager::getPlaylist, Audio190656_PlaylistManager::setPlaylist, Audio190656_PlaylistManager::getStatus)},
        {new Manager(Audio190658_PlaylistManager.class, Audio190658_PlaylistManager::getCurrentPlaylist, Audio190658_PlaylistManager::setCurrentPlaylist, Audio190658_PlaylistManager::readStatus)},
        {new Manager(Audio190659_PlaylistManager.class, Audio190659_PlaylistManager::getCurrentPlaylist, Audio190659_PlaylistManager::setCurrentPlaylist, Audio190659_PlaylistManager::readStatus)},
        {new Manager(Audio190662_PlaylistManager.class, Audio190662_PlaylistManager::getLoadedPlaylist, Audio190662_PlaylistManager::setLoadedPlaylist, Audio190662_PlaylistManager::readStatus)},
        {new Manager(Audio190663_PlaylistManager.class, Audio190663_PlaylistManager::getCurrentPlaylist, Audio190663_PlaylistManager::setCurrentPlaylist, Audio190663_PlaylistManager::readStatus)},
        {new Manager(Audio190665_PlaylistManager.class, Audio190665_PlaylistManager::getCurrentPlaylist, Audio190665_PlaylistManager::setCurrentPlaylist, Audio190665_PlaylistManager::readStatus)},
        {new Manager(Audio190666_PlaylistManager.class, Audio190666_PlaylistManager::getCurrentPlaylist, Audio190666_PlaylistManager::setCurrentPlaylist, Audio190666_PlaylistManager::readStatus)},
    });
  }

  private final Manager manager;
  private final ContextWrapper app = RuntimeEnvironment.getApplication();
  private Dispatcher broadcasts;
  private ServiceController<? extends Service> service;

  public PlaylistManagersTest(Manager manager) {
    this.manager = manager;
  }

  @Before
  public void setUp() {
    // Clears static state left by a previous run or test before the service is created.
    manager.setCurrent.accept(null);
    // Created here rather than as a field, because the broadcast names depend on the manager this
    // run was given.
    broadcasts = new Dispatcher(manager.name("broadcast", "PLAYLIST_LOADED"), manager.name("broadcast", "PLAYLIST_NOT_LOADED"),
        manager.name("broadcast", "PLAYLIST_EXPANDED"), manager.name("broadcast", "PLAYLIST_SAVED"), manager.name("broadcast", "ERROR"));
    service = Robolectric.buildService(manager.type).create();
  }

  private void send(String action, Object... extras) {
    Intent intent = new Intent(manager.name("action", action));
    // Extras come as name/value pairs, for example send("LOAD", "FILENAME", "test.playlist"). A
    // Long value is put as a long extra and any other value is cast to String, so an odd count or
    // any other type throws.
    for (int i = 0; i < extras.length; i += 2) {
      if (extras[i + 1] instanceof Long) intent.putExtra(EXTRA + extras[i], (Long) extras[i + 1]);
      else intent.putExtra(EXTRA + extras[i], (String) extras[i + 1]);
    }
    // Every request sent through send uses start id 1.
    service.withIntent(intent).startCommand(0, 1);
  }

  private Intent await(String broadcast) {
    return broadcasts.await(manager.name("broadcast", broadcast));
  }

  /**
   * A playlist with its descriptive fields set and no tracks assigned here. The test later checks
   * that title and author survive a save and a reload.
   */
  private static Playlist playlist(String id) {
    Playlist playlist = new Playlist();
    playlist.id = id;
    playlist.name = "Name";
    playlist.title = "Title";
    playlist.author = "Author";
    return playlist;
  }

  @Test
  public void loadsExpandsSavesAndLoadsAgain() {
    send("LOAD", "FILENAME", "test.playlist");
    // No playlist file has been written in this test, and the test expects NOT_FOUND.
    assertEquals("NOT_FOUND", await("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

    manager.setCurrent.accept(playlist("p1"));
    // Built inline because it carries int resource ids and a boolean, which send cannot add. It
    // expands from the four string arrays and then saves to test.playlist.
    service.withIntent(new Intent(manager.name("action", "EXPAND"))
        .putExtra(EXTRA + "FILES_RES_ID", R.array.audio_files)
        .putExtra(EXTRA + "TITLES_RES_ID", R.array.audio_titles)
        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.audio_descriptions)
        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.audio_track_types)
        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
        .putExtra(EXTRA + "FILENAME", "test.playlist")).startCommand(0, 2);
    // The test waits for the expanded broadcast before the saved one.
    assertEquals("p1", await("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
    assertEquals("test.playlist", await("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
    assertEquals(PlaylistStatus.SAVED, manager.status.apply(app));
    // The arrays yield two tracks.
    assertEquals(2, manager.current.get().tracks.size());

    // Clears the in-memory playlist, so the next load must rebuild it from the saved file.
    manager.setCurrent.accept(null);
    send("LOAD", "FILENAME", "test.playlist");
    assertEquals("test.playlist", await("PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
    // A file saved moments ago loads as FRESH.
    assertEquals(PlaylistStatus.FRESH, manager.status.apply(app));
    Playlist loaded = manager.current.get();
    assertEquals("p1", loaded.id);
    assertEquals("Title", loaded.title);
    assertEquals("Author", loaded.author);
    assertEquals(2, loaded.tracks.size());
    // Index 1 is the track from the server, and index 0 is the local file.
    AudioItem remote = loaded.tracks.get(1);
    assertEquals("http://localhost:8080/sample.wav", remote.url);
    assertEquals("Remote sample", remote.title);
    assertEquals("A track downloaded from the local server", remote.description);
    assertEquals("url", remote.type);
    assertEquals("file", loaded.tracks.get(0).type);
  }

  @Test
  public void aFailedLoadAnExpandWithoutArraysAndACancelledExpandEachEndInTheirOwnError() throws IOException {
    // Writes content that is not a playlist, so the load fails while parsing rather than finding
    // no file.
    try (OutputStream out = app.openFileOutput("test.playlist", Context.MODE_PRIVATE)) {
      out.write("this is not a playlist".getBytes("UTF-8"));
    }
    send("LOAD", "FILENAME", "test.playlist");
    // Unlike a missing FILENAME, which the branch tests expect to end in an ERROR broadcast, an
    // unreadable file ends in PLAYLIST_NOT_LOADED.
    assertEquals("ERROR_LOADING", await("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
    assertNull(manager.current.get());

    manager.setCurrent.accept(playlist("p1"));
    // EXPAND without any resource-id extras.
    send("EXPAND");
    assertEquals("ERROR_EXPANDING", await("ERROR").getStringExtra(EXTRA + "STATUS"));

    // Pausing the worker keeps the EXPAND queued until CANCEL has been sent.
    Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
    shadowOf(worker).pause();
    send("EXPAND");
    send("CANCEL");
    shadowOf(worker).unPause();
    assertEquals("CANCELLED_EXPANDING", await("ERROR").getStringExtra(EXTRA + "STATUS"));
    // Runs what is left on the worker, so the cancelled expand has stored its status before it is
    // read.
    shadowOf(worker).idle();
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, manager.status.apply(app));
    // A cancelled expand leaves the current playlist in place.
    assertEquals("p1", manager.current.get().id);
  }
}
