package com.pellero.dosendev;

/**
 * Fills owner's track fields for item once track info arrives, then shows dialog 2.
 */
final class Audio190665$17 implements TrackInfoCallback {
	
	Audio190665$17(final Audio190665 this$0, final AudioItem audioItem) {
		owner = this$0;
		item = audioItem;
	}

	final Audio190665 owner;
	final AudioItem item;

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audio190665.access$5000(owner);
		owner.trackTitle = item.title;
		// A null trackInfo blanks the album, author and description so earlier values do not
		// linger.
		if (trackInfo != null) {
			owner.trackAlbum = trackInfo.album;
			owner.trackAuthor = trackInfo.artist;
			owner.trackDescription = trackInfo.genre;
		} else {
			owner.trackAlbum = "";
			owner.trackAuthor = "";
			owner.trackDescription = "";
		}
		owner.trackComment = "";
		owner.trackStreamUrl = item.url;
		Audio190665.access$4800(owner);
		owner.trackInfoReady = true;
		Audio190665.access$5200(owner);
		owner.showDialog(2);
	}
}
