package com.pellero.dosendev;

/**
 * Relays the track loading result for one item back to owner.
 */
final class Audio190665$16 implements TrackLoader.Listener {
	
	Audio190665$16(final Audio190665 screen, final AudioItem audioItem) {
		owner = screen;
		item = audioItem;
	}

	final Audio190665 owner;
	final AudioItem item;

	@Override
	public final void onTrackLoaded(final TrackResult trackResult) {
		Audio190665.onTrackResult(owner, item, trackResult);
	}

	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -1 and -3 store the message on owner; all other codes are dropped.
		switch (errorCode) {
		default:
			break;
		case -3:
		case -1:
			owner.errorMessage = message;
			break;
		}
	}
}
