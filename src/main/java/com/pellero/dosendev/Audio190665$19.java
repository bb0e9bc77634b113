package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190665$19 implements Runnable {
	
	Audio190665$19(final Audio190665 screen) {
		owner = screen;
	}

	final Audio190665 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Track fields stay unchanged here.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
