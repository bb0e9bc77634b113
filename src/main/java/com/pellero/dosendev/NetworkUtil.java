/*
 * Tells whether the device has a connected network by asking the platform's connectivity service
 * through the application-wide context.
 */
package com.pellero.dosendev;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

  /**
   * Whether the platform reports a connected network.
   */
  static boolean isNetworkAvailable() {
    ConnectivityManager manager = (ConnectivityManager) AndromoApplication.getAppContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    // Having no active network at all also counts as unavailable.
    return network != null && network.isConnected();
  }
}
