package com.pellero.dosendev;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.a.a;

/**
 * The Application class, which sets up state shared by the entire application when it starts.
 */
public class AndromoApplication extends AirBopApplication {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can load.
    MultiDex.install(this);
  }

  private static Resources resources;

  private static Context appContext;
    
  private a eventBus;

  static Context getAppContext() {
    return appContext;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Set up the event bus.
    eventBus = a.a;

    // These static copies stay null until this onCreate runs.
    resources = getResources();
    appContext = getApplicationContext();

    // Create the shared singletons at startup: reading INSTANCE initializes the holder class.
    SharedServices services = SharedServices.Holder.INSTANCE;

    AppMonitor.getInstance();

    SessionManager sessionManager = SessionManager.Holder.INSTANCE;
  }
}
