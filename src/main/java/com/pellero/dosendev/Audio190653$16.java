package com.pellero.dosendev;

	/**
	 * Listener tied to one item; a loaded track is passed back to the activity together with that
	 * item.
	 */
	final class Audio190653$16 implements TrackLoader.Listener {
		final Audio190653 activity;
		final AudioItem item;

		Audio190653$16(Audio190653 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void onError(String message, int code)
		  {
		    // Only codes -3 and -1 store the message; any other code is dropped.
		    switch (code)
		    {
		    case -3:
		    case -1:
		      this.activity.errorMessage = message;
		      break;
		    default:
		      break;
		    }
		  }

		@Override
		public final void onTrackLoaded(TrackResult track)
		  {
		    Audio190653.onTrackResult(this.activity, this.item, track);
		  }
}
