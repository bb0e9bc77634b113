package com.pellero.dosendev;

final class Audio190655$16 implements TrackLoader.Listener {
	final Audio190655 owner;

	final AudioItem item;

	Audio190655$16(Audio190655 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	final public void onTrackLoaded(TrackResult ltrk) {
		// Delegates the loaded track to the owner together with the item it was requested for.
		Audio190655.onTrackResult(owner, item, ltrk);
	}

	@Override
	final public void onError(String message, int status) {
		// Only statuses -3 and -1 store the message; all others are ignored.
		switch(status) {
			case -3:
			case -1:
				owner.errorMessage = message;
				break;
			default:
		}
	}

}
