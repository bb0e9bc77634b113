package com.pellero.dosendev;

/**
 * The services shared by the whole app, created once when the app starts.
 */
public class SharedServices {

  static class Holder {
    static final SharedServices INSTANCE = new SharedServices();
  }
}
