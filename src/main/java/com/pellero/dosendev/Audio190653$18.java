package com.pellero.dosendev;

	/**
	 * Used when no track info is available: only the title and description are filled, and artist,
	 * album, genre and comment stay empty.
	 */
	final class Audio190653$18 implements java.lang.Runnable {
		final com.pellero.dosendev.Audio190653 activity;
		final com.pellero.dosendev.AudioItem item;

		Audio190653$18(com.pellero.dosendev.Audio190653 audio, com.pellero.dosendev.AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void run()
		  {
		    this.activity.removeDialog(3);
		    Audio190653.access$5000(this.activity);
		    Audio190653.access$5200(this.activity);
		    this.activity.infoTitle = this.item.title;
		    this.activity.infoArtist = "";
		    this.activity.infoAlbum = "";
		    this.activity.infoGenre = "";
		    this.activity.infoComment = "";
		    this.activity.infoDescription = this.item.description;
		    Audio190653.access$4800(this.activity);
		    this.activity.trackInfoReady = true;
		    this.activity.showDialog(2);
		  }
}
