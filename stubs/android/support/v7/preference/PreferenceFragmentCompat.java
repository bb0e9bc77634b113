// Stand-in for the support library's PreferenceFragmentCompat: the platform PreferenceFragment,
// whose onCreate calls the abstract onCreatePreferences where the preferences are created.
package android.support.v7.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public abstract class PreferenceFragmentCompat extends PreferenceFragment {
  public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onCreatePreferences(savedInstanceState, null);
  }
}
