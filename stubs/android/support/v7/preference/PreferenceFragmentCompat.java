// Stand-in for the support library's PreferenceFragmentCompat: the platform PreferenceFragment,
// whose onCreate calls the abstract a() where the preferences are created.
package android.support.v7.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class PreferenceFragmentCompat extends PreferenceFragment {
  public abstract void a();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a();
  }
}
