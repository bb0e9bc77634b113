package com.pellero.dosendev;

final class Audio190656$17 implements TrackInfoCallback {
   
    final Audio190656 outer;
    final AudioItem item;
    Audio190656$17(Audio190656 screen, AudioItem audioItem) {
        outer = screen;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audio190656.resetTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null info still opens dialog 2, with heading, subheading and details set to empty
        // strings.
        if (info != null) {
            outer.infoHeading = info.artist;
            outer.infoSubheading = info.album;
            outer.infoDetails = info.genre;
        }
        else {
            outer.infoHeading = "";
            outer.infoSubheading = "";
            outer.infoDetails = "";
        }
        outer.infoNote = "";
        outer.itemDetails = item.description;
        Audio190656.updateDisplay(outer);
        // infoReady is set only after updateDisplay has run, just before the panel and dialog 2
        // are shown.
        outer.infoReady = true;
        Audio190656.showTrackPanel(outer);
        outer.showDialog(2);
    }
}
