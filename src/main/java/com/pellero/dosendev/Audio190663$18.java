package com.pellero.dosendev;

final class Audio190663$18 implements Runnable {
    final Audio190663 activity;
    final AudioItem item;

    Audio190663$18(Audio190663 audio190663, AudioItem audioItem) {
        this.activity = audio190663;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Used when no track info is available: only the file name and description are kept, and
        // every tag field is left empty.
        this.activity.removeDialog(3);
        Audio190663.clearPendingTrackInfo(this.activity);
        Audio190663.releaseTrackInfoLoader(this.activity);
        this.activity.infoFileName = this.item.url;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audio190663.updateTrackInfo(this.activity);
        this.activity.infoChanged = true;
        this.activity.showDialog(2);
    }
}
