package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190656$19 implements Runnable {
   
    final Audio190656 outer;
    Audio190656$19(Audio190656 screen) {
        outer = screen;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before the toast appears.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
