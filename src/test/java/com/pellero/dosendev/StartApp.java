package com.pellero.dosendev;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity as a device would and
 * prints what its screen shows. Not a test; run only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
    System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName());
    System.out.println("== " + screen.getTitle() + " ==");
    ListView rows = screen.findViewById(android.R.id.list);
    for (int i = 0; i < rows.getAdapter().getCount(); i++) {
      System.out.println("  " + rows.getAdapter().getItem(i));
    }
  }
}
