package com.pellero.dosendev;

import android.widget.Toast;

	final class Audio190653$19 implements Runnable {
		final Audio190653 activity;

		Audio190653$19(Audio190653 audio)
		  {
		    this.activity = audio;
		  }

		@Override
		public final void run()
		  {
		    // Closes dialog 3 and reports the failure with a long toast; dialog 2 is not shown.
		    this.activity.removeDialog(3);
		    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		  }
}
