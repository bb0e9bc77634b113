package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190649$19 implements Runnable {
  final Audio190649 this$0;

  Audio190649$19(Audio190649 this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run() { this$0.removeDialog(3);
    // Dialog 3 is dismissed first; duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
