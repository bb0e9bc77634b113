package com.pellero.dosendev;

	/**
	 * Used when no track info is available: only the title and description are filled, and artist,
	 * album, genre and comment stay empty.
	 */
	final class Audio190654$18 implements Runnable {
		final Audio190654 activity;
		final AudioItem item;

		Audio190654$18(Audio190654 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void run()
		  {
		    this.activity.removeDialog(3);
		    Audio190654.resetTrackInfo(this.activity);
		    Audio190654.showTrackPanel(this.activity);
		    this.activity.infoTitle = this.item.title;
		    this.activity.infoArtist = "";
		    this.activity.infoAlbum = "";
		    this.activity.infoGenre = "";
		    this.activity.infoComment = "";
		    this.activity.infoDescription = this.item.description;
		    Audio190654.updateDisplay(this.activity);
		    this.activity.trackInfoReady = true;
		    this.activity.showDialog(2);
		  }
}
