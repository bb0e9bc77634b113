package com.pellero.dosendev;

/**
 * Passes a loaded track back to Audio190666 together with the item it was requested for.
 */
final class Audio190666$16 implements TrackLoader.Listener {
	
	final Audio190666 audio;
	final AudioItem item;
	
	Audio190666$16(Audio190666 audio, AudioItem aItem) {
		this.audio = audio;
		item = aItem;
	}
	
	@Override
	public final void onTrackLoaded(TrackResult aTrack) {
		Audio190666.onTrackResult(audio, item, aTrack);
	}

	@Override
	public final void onError(String aErrorStr, int aErrorCode) {
		// Only these error codes keep their message
		switch (aErrorCode) {
		case -3:
		case -1:
			// Any other code leaves trackErrorMessage as it was.
			audio.trackErrorMessage = aErrorStr;
			break;
		}
	}
	
}
