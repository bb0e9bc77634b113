package com.pellero.dosendev;

/**
 * Sends loader messages and the final result for one item back to the activity that created this
 * listener.
 */
final class Audio190663$16 implements TrackLoader.Listener {
    final Audio190663 activity;
    final AudioItem item;

    Audio190663$16(Audio190663 audio190663, AudioItem audioItem) {
        this.activity = audio190663;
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
        Audio190663.handleTrackResult(this.activity, this.item, trackResult);
    }
}
