package com.pellero.dosendev;

/**
 * Fills the details fields from fetched track info, then shows dialog 2.
 */
final class Audio190666$17 implements TrackInfoCallback {
	
	final Audio190666 audio;
	final AudioItem item;
	
	Audio190666$17(Audio190666 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo aTrackInfo) {
		audio.removeDialog(3);
		Audio190666.resetTrackInfo(audio);

		audio.detailsTitle = item.title;
		if (aTrackInfo != null) {
			audio.detailsArtist = aTrackInfo.artist;
			audio.detailsAlbum = aTrackInfo.album;
			audio.detailsYear = aTrackInfo.year;
		} else {
			audio.detailsArtist = "";
			audio.detailsAlbum = "";
			audio.detailsYear = "";
		}
		audio.detailsComment = "";

		audio.detailsDescription = item.description;
		Audio190666.updateDisplay(audio);
		// detailsReady is set only after every details field has been assigned.
		audio.detailsReady = true;
		Audio190666.showTrackPanel(audio);
		audio.showDialog(2);
	}
	
}
