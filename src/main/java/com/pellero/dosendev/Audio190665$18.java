package com.pellero.dosendev;

/**
 * Makes the same field updates as a track-info callback with no info. Only the title and stream
 * URL come from item.
 */
final class Audio190665$18 implements Runnable {
	
	Audio190665$18(final Audio190665 this$0, final AudioItem audioItem) {
		owner = this$0;
		item = audioItem;
	}

	final Audio190665 owner;
	final AudioItem item;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audio190665.access$5000(owner);
		Audio190665.access$5200(owner);
		owner.trackTitle = item.title;
		owner.trackAlbum = "";
		owner.trackAuthor = "";
		owner.trackDescription = "";
		owner.trackComment = "";
		owner.trackStreamUrl = item.url;
		Audio190665.access$4800(owner);
		owner.trackInfoReady = true;
		owner.showDialog(2);
	}
}
