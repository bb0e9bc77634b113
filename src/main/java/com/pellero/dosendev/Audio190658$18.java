package com.pellero.dosendev;

final class Audio190658$18 implements Runnable {
   
    final Audio190658 outer;
    final AudioItem item;
    Audio190658$18(Audio190658 screen, AudioItem audioItem) {
        outer = screen;
        item = audioItem;
    }

    @Override
    public final void run() {
        // This path fills in only the item's title and description and clears every other info text.
        // Unlike the callback path, showTrackPanel runs before these fields are set.
        outer.removeDialog(3);
        Audio190658.resetTrackInfo(outer);
        Audio190658.showTrackPanel(outer);
        outer.infoTitle = item.title;
        outer.infoHeading = "";
        outer.infoSubheading = "";
        outer.infoDetails = "";
        outer.infoNote = "";
        outer.itemDetails = item.description;
        Audio190658.updateDisplay(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
