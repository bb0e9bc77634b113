package com.pellero.dosendev;

/**
 * Forwards the loaded track together with the item it was requested for.
 */
final class Audio190659$16 implements TrackLoader.Listener {

            Audio190659$16(Audio190659 outer, AudioItem item) {
                this.outer = outer;
                this.item  = item;
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public final void onTrackLoaded(TrackResult result) {
                Audio190659.onTrackResult(outer, item, result);
            }
            
            @SuppressWarnings("synthetic-access")
            @Override
            public final void onError(String message, int status) {
                // only these status codes keep their message
                switch (status) {
                case -3:
                case -1:
                    // Any other code leaves trackErrorMessage holding its earlier value.
                    outer.trackErrorMessage = message;
                    break;
                }
            }
            
            final Audio190659 outer;
            final AudioItem item;
}
