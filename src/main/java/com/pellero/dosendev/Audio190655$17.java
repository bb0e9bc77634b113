package com.pellero.dosendev;

final class Audio190655$17 implements TrackInfoCallback {
	final Audio190655 owner;

	final AudioItem item;

	Audio190655$17(Audio190655 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is reopened with the new fields.
		owner.removeDialog(3);
		Audio190655.resetTrackInfo(owner);
		owner.infoTitle = item.title;
		// Null info leaves artist, album and genre empty. The comment is always cleared.
		if(info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoGenre = info.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDetails = item.description;
		Audio190655.updateDisplay(owner);
		owner.trackInfoChanged = true;
		Audio190655.showTrackPanel(owner);
		owner.showDialog(2);
	}
}
