/*
 * Builds the launcher list from SCREENS. Each row's text is that activity's label from the
 * manifest. Tapping a row starts the class at the same index.
 */
package com.pellero.dosendev;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's screens under their manifest labels; tapping a row starts it.
 */
public class MainActivity extends ActionBarListDashboardActivity {

  /**
   * Row order follows this array, and onItemClick indexes it by row position.
   */
  static final Class<?>[] SCREENS = {
      Audio190649.class, Audio190653.class, Audio190654.class, Audio190655.class, Audio190656.class,
      Audio190658.class, Audio190659.class, Audio190662.class, Audio190663.class, Audio190665.class,
      Audio190666.class, AndromoAboutActivity.class, PreferencesActivity.class,
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PackageManager pm = getPackageManager();
    ArrayAdapter<CharSequence> rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
    for (Class<?> screen : SCREENS) {
      try {
        rows.add(pm.getActivityInfo(new ComponentName(this, screen), 0).loadLabel(pm));
      } catch (PackageManager.NameNotFoundException e) {
        // A class missing from the manifest fails at startup, so the launcher never shows a row it
        // couldn't start.
        throw new IllegalStateException(screen + " is not in the manifest", e);
      }
    }
    ListView list = new ListView(this);
    list.setId(android.R.id.list);
    list.setAdapter(rows);
    list.setOnItemClickListener(this);
    setContentView(list);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Rows were added in SCREENS order, so the row position is the index into SCREENS.
    startActivity(new Intent(this, SCREENS[position]));
  }
}
