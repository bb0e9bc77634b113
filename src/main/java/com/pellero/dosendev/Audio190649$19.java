package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190649$19 implements Runnable {
  final Audio190649 screen;

  Audio190649$19(Audio190649 screen) {
    this.screen = screen;
  }
  
  @Override
  public final void run() { screen.removeDialog(3);
    // Dialog 3 is dismissed first.
    Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
