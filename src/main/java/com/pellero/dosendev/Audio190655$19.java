package com.pellero.dosendev;

import android.widget.Toast;

final class Audio190655$19 implements Runnable {
	final Audio190655 owner;

	Audio190655$19(Audio190655 owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Closes dialog 3 and shows a toast instead of the info dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
