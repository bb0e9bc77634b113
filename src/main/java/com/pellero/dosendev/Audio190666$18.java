package com.pellero.dosendev;

/**
 * Same details fill as Audio190666$17, but with no track info, so artist, album, year and comment
 * are always empty.
 */
final class Audio190666$18 implements Runnable {
	
	final Audio190666 audio;
	final AudioItem item;
	
	Audio190666$18(Audio190666 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio190666.resetTrackInfo(audio);
		Audio190666.showTrackPanel(audio);
		audio.detailsTitle = item.title;
		audio.detailsArtist = "";
		audio.detailsAlbum = "";
		audio.detailsYear = "";
		audio.detailsComment = "";
		audio.detailsDescription = item.description;
		Audio190666.updateDisplay(audio);
		audio.detailsReady = true;
		audio.showDialog(2);
	}
	
}
