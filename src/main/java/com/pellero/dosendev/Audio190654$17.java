package com.pellero.dosendev;

	final class Audio190654$17 implements TrackInfoCallback {
		final Audio190654 activity;
		final AudioItem item;

		Audio190654$17(Audio190654 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void onTrackInfo(TrackInfo info)
		  {
		    this.activity.removeDialog(3);
		    Audio190654.resetTrackInfo(this.activity);
		    this.activity.infoTitle = this.item.title;
		    // A null result clears artist, album and genre to empty strings so no values from an
		    // earlier track remain.
		    if (info != null)
		    {
		      this.activity.infoArtist = info.artist;
		      this.activity.infoAlbum = info.album;
		      this.activity.infoGenre = info.genre;
		    }
		    else
		    {
		      this.activity.infoArtist = "";
		      this.activity.infoAlbum = "";
		      this.activity.infoGenre = "";
		    }
		    this.activity.infoComment = "";
		    this.activity.infoDescription = this.item.description;
		    Audio190654.updateDisplay(this.activity);
		    // Set only after every info field is assigned, and before dialog 2 is shown.
		    this.activity.trackInfoReady = true;
		    Audio190654.showTrackPanel(this.activity);
		    this.activity.showDialog(2);
		  }
}
