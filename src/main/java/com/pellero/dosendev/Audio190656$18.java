package com.pellero.dosendev;

final class Audio190656$18 implements Runnable {
   
    final Audio190656 outer;
    final AudioItem item;
    Audio190656$18(Audio190656 screen, AudioItem audioItem) {
        outer = screen;
        item = audioItem;
    }

    @Override
    public final void run() {
        // This path fills in only the item's title and description and clears every other info text.
        // Unlike the callback path, showTrackPanel runs before these fields are set.
        outer.removeDialog(3);
        Audio190656.resetTrackInfo(outer);
        Audio190656.showTrackPanel(outer);
        outer.infoTitle = item.title;
        outer.infoHeading = "";
        outer.infoSubheading = "";
        outer.infoDetails = "";
        outer.infoNote = "";
        outer.itemDetails = item.description;
        Audio190656.updateDisplay(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
