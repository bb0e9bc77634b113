package com.pellero.dosendev;

final class Audio190655$18 implements Runnable {
	final Audio190655 owner;
	final AudioItem item;

	Audio190655$18(Audio190655 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		// Fallback without track info: fills the same fields as the null-info case of
		// Audio190655$17, then shows dialog 2.
		owner.removeDialog(3);
		Audio190655.resetTrackInfo(owner);
		Audio190655.showTrackPanel(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoDetails = item.description;
		Audio190655.updateDisplay(owner);
		owner.trackInfoChanged = true;
		owner.showDialog(2);
	}
}
