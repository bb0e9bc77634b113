package com.pellero.dosendev;

/**
 * Fills owner's track fields for item once track info arrives, then shows dialog 2.
 */
final class Audio190665$17 implements TrackInfoCallback {
	
	Audio190665$17(final Audio190665 screen, final AudioItem audioItem) {
		owner = screen;
		item = audioItem;
	}

	final Audio190665 owner;
	final AudioItem item;

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audio190665.resetTrackInfo(owner);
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
		Audio190665.updateDisplay(owner);
		owner.trackInfoReady = true;
		Audio190665.showTrackPanel(owner);
		owner.showDialog(2);
	}
}
