package com.pellero.dosendev;

/**
 * Fills the info fields from the item and the lookup result, then shows dialog 2.
 */
final class Audio190659$17 implements TrackInfoCallback {

                Audio190659$17(Audio190659 outer, AudioItem item) {
                    this.outer = outer;
                    this.item  = item;
                }

                @SuppressWarnings("synthetic-access")
                @Override
                public final void onTrackInfo(TrackInfo trackInfo) {
                    // close the 'get info' dialog
                    outer.removeDialog(3);
                    Audio190659.resetTrackInfo(outer);

                    // Title and URI always come from the item, not from trackInfo.
                    outer.infoTitle = item.title;
                    
                    // A null trackInfo blanks these three fields instead of leaving the previous
                    // track's values.
                    if (trackInfo != null) {
                        outer.infoArtist = trackInfo.artist;
                        outer.infoAlbum  = trackInfo.album;
                        outer.infoGenre  = trackInfo.genre;
                    } else {
                        outer.infoArtist = "";
                        outer.infoAlbum  = "";
                        outer.infoGenre  = "";
                    }
                    outer.infoComment = "";
                    outer.infoUri     = item.url;
                    
                    Audio190659.updateDisplay(outer);
                    
                    // Set only after every info field is assigned, and before dialog 2 is shown.
                    outer.trackInfoReady = true;
                    
                    Audio190659.showTrackPanel(outer);

                    outer.showDialog(2);
                }

                final Audio190659 outer;
                final AudioItem item;
}
