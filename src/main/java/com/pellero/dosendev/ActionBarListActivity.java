package com.pellero.dosendev;

import android.widget.AdapterView;

/**
 * The non-dashboard version of the action bar list activity.
 */
public abstract class ActionBarListActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
}
