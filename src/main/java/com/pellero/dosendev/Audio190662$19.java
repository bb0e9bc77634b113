package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190662$19 implements Runnable {
    final Audio190662 activity;

    Audio190662$19(Audio190662 audio190662) {
        this.activity = audio190662;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dismisses dialog 3, then shows a long toast.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
