package com.pellero.dosendev;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.RuntimeEnvironment;

/** Records the app's broadcasts of the given actions and waits for them on the main looper. */
final class Broadcasts extends BroadcastReceiver {
  private final List<Intent> received = new CopyOnWriteArrayList<>();

  Broadcasts(String... actions) {
    IntentFilter filter = new IntentFilter();
    for (String action : actions) filter.addAction(action);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    RuntimeEnvironment.getApplication().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    received.add(intent);
  }

  /** Returns, and forgets, the first broadcast of the action, idling the main looper until it comes. */
  Intent await(String action) {
    for (int wait = 0; wait < 2000; wait++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent intent : received) {
        if (action.equals(intent.getAction())) {
          received.remove(intent);
          return intent;
        }
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("no broadcast " + action + "; got " + received);
    return null;
  }
}
