package com.pellero.dosendev;

/**
 * The app's session, created once when the app starts.
 */
public class SessionManager {

  static class Holder {
    static final SessionManager INSTANCE = new SessionManager();
  }
}
