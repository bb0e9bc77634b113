package com.pellero.dosendev;

import android.widget.AdapterView;

/**
 * The dashboard version of the action bar list activity.
 */
public abstract class ActionBarListDashboardActivity extends DashboardActivity implements AdapterView.OnItemClickListener {
}
