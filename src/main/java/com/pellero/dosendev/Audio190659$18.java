package com.pellero.dosendev;

/**
 * Fallback that shows dialog 2 with only the item's title and URI; every other field is blank.
 */
final class Audio190659$18 implements Runnable {

                Audio190659$18(Audio190659 outer, AudioItem item) {
                    this.outer = outer;
                    this.item  = item;
                }

                @SuppressWarnings("synthetic-access")
                @Override
                public final void run() {
                    // close the 'get info' dialog
                    outer.removeDialog(3);
                    Audio190659.resetTrackInfo(outer);

                    Audio190659.showTrackPanel(outer);

                    outer.infoTitle   = item.title;
                    outer.infoArtist  = "";
                    outer.infoAlbum   = "";
                    outer.infoGenre   = "";
                    outer.infoComment = "";
                    outer.infoUri     = item.url;
                    Audio190659.updateDisplay(outer);
                    
                    // Set after all fields are assigned, before dialog 2 is shown.
                    outer.trackInfoReady = true;
                    
                    outer.showDialog(2);
                }

                final Audio190659 outer;
                final AudioItem item;
}
