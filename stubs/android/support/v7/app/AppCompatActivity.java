// Stand-in for the support library's AppCompatActivity: a platform Activity whose support action
// bar is the activity's own android.app.ActionBar (set from the Toolbar).
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
  public void setSupportActionBar(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  public ActionBar getSupportActionBar() {
    android.app.ActionBar bar = getActionBar();
    return bar != null ? new ActionBar(bar) : null;
  }
}
