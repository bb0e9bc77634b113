package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190663$19 implements Runnable {
    final Audio190663 activity;

    Audio190663$19(Audio190663 audio190663) {
        this.activity = audio190663;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dismisses dialog 3, then shows a long toast.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
