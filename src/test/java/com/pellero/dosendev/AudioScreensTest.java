/*
 * Parameterized over the launcher's eleven audio rows. Each run opens that row's screen from the
 * launcher, checks that its two tracks list by title, plays the bundled tone and reads its tags
 * into the info dialog. setUp registers the tone's length and tag values with Robolectric's media
 * shadows and starts the cache service before any screen exists. open and infoDialog are also used
 * by the branch tests.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ListView;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each audio screen, opened from the launcher as a user would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreensTest {
  static final String TONE = "android.resource://com.pellero.dosendev/raw/sample_tone";

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static List<Object[]> rows() {
    // The rows run from 0 to 10; launcher rows 11 and 12 are About and Settings, which have no
    // tracks.
    Object[][] rows = new Object[11][];
    for (int row = 0; row < 11; row++) rows[row] = new Object[] {row};
    return Arrays.asList(rows);
  }

  private final int row;
  private final Application app = RuntimeEnvironment.getApplication();
  private final Dispatcher dispatcher = new Dispatcher();

  public AudioScreensTest(int row) {
    this.row = row;
  }

  @Before
  public void setUp() {
    // The shadow player needs media info registered for a source before it can play it, and 5000
    // ms is the tone's length.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE)), new ShadowMediaPlayer.MediaInfo(5000, 0));
    DataSource tone = DataSource.toDataSource(app, Uri.parse(TONE));
    // These are the tag values the info dialog should show, and the assertions below look for the
    // artist and album.
    ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged title");
    ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tagged artist");
    ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tagged album");
    dispatcher.start(new Intent("com.pellero.dosendev.AudioCache.action.START").setClass(app, AudioCacheService.class));
  }

  /** Opens the launcher's row as a tap would, and waits until the screen lists its tracks. */
  static ActivityController<? extends Activity> open(Dispatcher dispatcher, int row, int tracks) throws ClassNotFoundException {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(row);
    Intent intent = shadowOf(main).getNextStartedActivity();
    // The component class is built with the same recorded intent, so the screen receives its
    // launch extras as a real start would.
    ActivityController<? extends Activity> screen = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    ListView list = screen.get().findViewById(android.R.id.list);
    // Tracks list asynchronously, so this polls until the list holds the expected count.
    dispatcher.until("the tracks listed", () -> list.getCount() == tracks);
    return screen;
  }

  /** Dialog 2, the track-info dialog, if it shows. */
  static AlertDialog infoDialog(Activity screen) {
    Dialog dialog = shadowOf(screen).getDialogById(2);
    // It returns null both when dialog 2 was never created and when it exists but is not showing.
    return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
  }

  @Test
  public void listsItsTracksPlaysTheBundledOneAndShowsItsTags() throws Exception {
    Activity screen = open(dispatcher, row, 2).get();
    ListView list = screen.findViewById(android.R.id.list);
    assertEquals("Sample tone", list.getAdapter().getItem(0));
    assertEquals("Remote sample", list.getAdapter().getItem(1));

    shadowOf(list).performItemClick(0);
    dispatcher.until("the tone playing", () -> dispatcher.service(SoundboardService.class) != null
        && dispatcher.service(SoundboardService.class).playbackState == AudioService.PlaybackState.Playing);
    assertEquals("Sample tone", dispatcher.service(SoundboardService.class).getTrackTitle());

    // The dialog appears only after the tags have been read, hence the wait that follows.
    list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
    dispatcher.until("the info dialog", () -> infoDialog(screen) != null);
    CharSequence info = shadowOf(infoDialog(screen)).getMessage();
    // Passing the message text as the failure message shows what the dialog actually held when the
    // check fails.
    assertTrue(info.toString(), info.toString().contains("Tagged artist"));
    assertTrue(info.toString(), info.toString().contains("Tagged album"));
  }
}
