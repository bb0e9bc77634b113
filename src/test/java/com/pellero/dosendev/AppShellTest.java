/*
 * Robolectric tests of the app's shell: the application class and its process-wide singletons, the
 * launcher list and the screen a tap starts, the About screen's texts and hidden parts, and the
 * fragment on the Settings screen. Each test builds its activity through Robolectric's lifecycle,
 * then reads views or the activity starts the shadow recorded, so nothing runs on a device.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

  @Test
  public void appStartsWithItsSingletons() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof AndromoApplication);
    // Reading each holder's INSTANCE initializes that holder class, so these checks also show the
    // singleton constructors run without throwing.
    assertNotNull(SharedServices.Holder.INSTANCE);
    assertNotNull(SessionManager.Holder.INSTANCE);
    assertNotNull(AppMonitor.getInstance());
  }

  @Test
  public void launcherListsScreensAndStartsTheTappedOne() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = main.findViewById(android.R.id.list);
    // There are 13 rows, at positions 0 to 12, with About at 11 and Settings last at 12.
    assertEquals(13, list.getCount());
    assertEquals("Audio 1", list.getAdapter().getItem(0).toString());
    assertEquals("About", list.getAdapter().getItem(11).toString());
    assertEquals("Settings", list.getAdapter().getItem(12).toString());
    // The tap is checked through the next activity start the shadow recorded, not by actually
    // launching the screen.
    shadowOf(list).performItemClick(12);
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void aboutShowsTheAppsDetails() {
    AndromoAboutActivity about = Robolectric.buildActivity(AndromoAboutActivity.class).setup().get();
    assertEquals("About Dosen Dev", about.getActionBar().getTitle().toString());
    assertEquals("Version 1.0", text(about, R.id.app_version));
    TextView developer = about.findViewById(R.id.app_developer);
    assertEquals(View.VISIBLE, developer.getVisibility());
    // The developer name is the bold run inside the line, and its span bounds select the text
    // compared below.
    StyleSpan[] bold = ((Spanned) developer.getText()).getSpans(0, developer.length(), StyleSpan.class);
    assertEquals(Typeface.BOLD, bold[0].getStyle());
    assertEquals("Sample Developer", developer.getText().subSequence(
        ((Spanned) developer.getText()).getSpanStart(bold[0]), ((Spanned) developer.getText()).getSpanEnd(bold[0])).toString());
    assertEquals("Build 5.0.8/428", text(about, R.id.build_version));
    assertTrue(text(about, R.id.copyright).contains("2017"));
    // Each optional part must be GONE, not just invisible, so it takes no room in the layout.
    for (int id : new int[] {R.id.analytics_notice, R.id.andromo_logo, R.id.andromo_banner, R.id.custom_text}) {
      assertEquals(View.GONE, about.findViewById(id).getVisibility());
    }
    // Pressing the action bar's home button finishes the About screen instead of starting another
    // activity.
    about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    assertTrue(about.isFinishing());
  }

  @Test
  public void settingsAttachesThePreferencesFragment() {
    Activity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.content) instanceof AndromoPreferencesFragment);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
