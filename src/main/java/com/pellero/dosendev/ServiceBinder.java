package com.pellero.dosendev;

import android.os.Binder;

/**
 * The binder a service returns to the clients that bind to it; it hands back the service itself.
 */
public class ServiceBinder<T> extends Binder {
  private final T service;

  public ServiceBinder(T service) {
    this.service = service;
  }

  public T getService() {
    return service;
  }
}
