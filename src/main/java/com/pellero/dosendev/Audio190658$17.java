package com.pellero.dosendev;

final class Audio190658$17 implements TrackInfoCallback {
   
    final Audio190658 outer;
    final AudioItem item;
    Audio190658$17(Audio190658 screen, AudioItem audioItem) {
        outer = screen;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audio190658.resetTrackInfo(outer);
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
        Audio190658.updateDisplay(outer);
        // infoReady is set only after updateDisplay has run, just before the panel and dialog 2
        // are shown.
        outer.infoReady = true;
        Audio190658.showTrackPanel(outer);
        outer.showDialog(2);
    }
}
