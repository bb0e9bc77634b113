package com.pellero.dosendev;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class AndromoActivity extends AppCompatActivity {
}
