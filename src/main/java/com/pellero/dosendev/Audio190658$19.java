package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190658$19 implements Runnable {
   
    final Audio190658 outer;
    Audio190658$19(Audio190658 this$0) {
        outer = this$0;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed before the toast appears. Duration 1 is Toast.LENGTH_LONG.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
