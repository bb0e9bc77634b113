/*
 * Settings screen whose entire content area is the preferences fragment.
 */
package com.pellero.dosendev;

import android.os.Bundle;

/**
 * The Settings screen: hosts the preferences fragment.
 */
public class PreferencesActivity extends AndromoActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs only on first creation, because on recreation the platform has already restored
    // the fragment and its state.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, new AndromoPreferencesFragment())
          .commit();
    }
  }
}
