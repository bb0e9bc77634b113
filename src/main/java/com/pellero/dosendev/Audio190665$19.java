package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190665$19 implements Runnable {
	
	Audio190665$19(final Audio190665 this$0) {
		owner = this$0;
	}

	final Audio190665 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Track fields stay unchanged here. A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
