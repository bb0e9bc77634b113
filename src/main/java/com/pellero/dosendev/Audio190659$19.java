package com.pellero.dosendev;

import android.widget.Toast;

/**
 * Failure path: closes the dialog and shows a toast, without setting trackInfoReady or showing
 * dialog 2.
 */
final class Audio190659$19 implements Runnable {

                Audio190659$19(Audio190659 outer) {
                    this.outer = outer;
                }
                
                @SuppressWarnings("synthetic-access")
                @Override
                public final void run() {
                    // close the 'get info' dialog
                    outer.removeDialog(3);
                    // Toast.makeText needs a thread with a Looper, normally the main thread.
                    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                }
                
                final Audio190659 outer;
}
