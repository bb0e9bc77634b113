package com.pellero.dosendev;

final class Audio190658$18 implements Runnable {
   
    final Audio190658 outer;
    final AudioItem val$item;
    Audio190658$18(Audio190658 this$0, AudioItem audioItem) {
        outer = this$0;
        val$item = audioItem;
    }

    @Override
    public final void run() {
        // This path fills in only the item's title and description and clears every other info text.
        // Unlike the callback path, showTrackPanel runs before these fields are set.
        outer.removeDialog(3);
        Audio190658.resetTrackInfo(outer);
        Audio190658.showTrackPanel(outer);
        outer.infoTitle = val$item.title;
        outer.infoHeading = "";
        outer.infoSubheading = "";
        outer.infoDetails = "";
        outer.infoNote = "";
        outer.itemDetails = val$item.description;
        Audio190658.updateDisplay(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
