package com.pellero.dosendev;

/**
 * Sends loader messages and the final result for one item back to the activity that created this
 * listener.
 */
final class Audio190662$16 implements TrackLoader.Listener {
    final Audio190662 activity;
    final AudioItem item;

    Audio190662$16(Audio190662 audio190662, AudioItem audioItem) {
        this.activity = audio190662;
        this.item = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        // Only the codes -3 and -1 carry a message worth keeping
        switch (i) {
            case -3:
            case -1:
                this.activity.trackMessage = str;
            default:
        }
    }

    @Override
    public final void onTrackLoaded(TrackResult trackResult) {
        // The item this listener was built with goes along with the result.
        Audio190662.handleTrackResult(this.activity, this.item, trackResult);
    }
}
