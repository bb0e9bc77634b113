package com.pellero.dosendev;

/**
 * Watches the app while it runs; created once when the app starts.
 */
public class AppMonitor {

  private static final AppMonitor instance = new AppMonitor();

  static AppMonitor getInstance() {
    return instance;
  }
}
