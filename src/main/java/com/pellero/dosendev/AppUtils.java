package com.pellero.dosendev;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

  /**
   * Returns the app's versionName from its manifest, or an empty string if the package is unknown.
   */
  static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
