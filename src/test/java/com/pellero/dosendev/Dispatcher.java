package com.pellero.dosendev;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the system's part under Robolectric: hands each intent the app starts to its service
 * (created once), records the app's broadcasts of the given actions and waits for them.
 */
final class Dispatcher extends BroadcastReceiver {
  private final List<Intent> received = new CopyOnWriteArrayList<>();
  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
  private int startId;

  Dispatcher(String... actions) {
    IntentFilter filter = new IntentFilter();
    for (String action : actions) filter.addAction(action);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    RuntimeEnvironment.getApplication().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    received.add(intent);
  }

  /** Starts the intent's service, as startService on a device would, and returns it. */
  @SuppressWarnings("unchecked")
  <T extends Service> T start(Intent intent) {
    String name = intent.getComponent().getClassName();
    ServiceController<? extends Service> service = services.get(name);
    if (service == null) {
      try {
        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
      } catch (ClassNotFoundException e) {
        throw new AssertionError(e);
      }
      services.put(name, service);
      // A bind with the bare intent of this service gets this service's binder.
      shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
          new Intent().setComponent(intent.getComponent()), intent.getComponent(), service.get().onBind(intent));
    }
    // Robolectric lists bindService's intents with the started ones. The app binds with a bare
    // intent, no action and no extras, which creates the service without starting it.
    if (intent.getAction() != null || intent.getExtras() != null) service.withIntent(intent).startCommand(0, ++startId);
    return (T) service.get();
  }

  /** Starts each service the app has asked for since the last call. */
  void deliver() {
    for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      start(intent);
    }
  }

  /** The running service of the class, if started. */
  <T extends Service> T service(Class<T> type) {
    ServiceController<? extends Service> service = services.get(type.getName());
    return service != null ? type.cast(service.get()) : null;
  }

  /** Runs the app (its started services, its main looper) until the condition holds. */
  void until(String what, BooleanSupplier done) {
    for (int wait = 0; wait < 2000; wait++) {
      deliver();
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("never " + what);
  }

  /** Returns, and forgets, the first broadcast of the action, running the app until it comes. */
  Intent await(String action) {
    Intent[] found = new Intent[1];
    until("a broadcast " + action, () -> {
      for (Intent intent : received) {
        if (action.equals(intent.getAction())) {
          received.remove(intent);
          found[0] = intent;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }
}
