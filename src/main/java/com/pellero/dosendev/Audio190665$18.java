package com.pellero.dosendev;

/**
 * Makes the same field updates as a track-info callback with no info. Only the title and stream
 * URL come from item.
 */
final class Audio190665$18 implements Runnable {
	
	Audio190665$18(final Audio190665 screen, final AudioItem audioItem) {
		owner = screen;
		item = audioItem;
	}

	final Audio190665 owner;
	final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio190665.resetTrackInfo(owner);
		Audio190665.showTrackPanel(owner);
		owner.trackTitle = item.title;
		owner.trackAlbum = "";
		owner.trackAuthor = "";
		owner.trackDescription = "";
		owner.trackComment = "";
		owner.trackStreamUrl = item.url;
		Audio190665.updateDisplay(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
