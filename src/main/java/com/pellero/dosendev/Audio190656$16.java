package com.pellero.dosendev;

final class Audio190656$16 implements TrackLoader.Listener {
   
    final Audio190656 outer;
    final AudioItem item;
    Audio190656$16(Audio190656 screen, AudioItem audioItem) {
        outer = screen;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(TrackResult result) {
        Audio190656.onTrackResult(outer, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -1 and -3 store the message in trackErrorMessage; every other error code is
        // ignored.
        switch (code) {
        case -1:
        case -3:
            outer.trackErrorMessage = message;
            break;
        }
    }
}
