// Stand-in for AirBopApplication, the push-messaging client's application base: a plain
// Application, as no push service is reached here.
package com.pellero.dosendev;

import android.app.Application;

public class AirBopApplication extends Application {
}
