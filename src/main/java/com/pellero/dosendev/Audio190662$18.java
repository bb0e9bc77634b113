package com.pellero.dosendev;

final class Audio190662$18 implements Runnable {
    final Audio190662 activity;
    final AudioItem item;

    Audio190662$18(Audio190662 audio190662, AudioItem audioItem) {
        this.activity = audio190662;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Used when no track info is available: only the file name and description are kept, and
        // every tag field is left empty.
        this.activity.removeDialog(3);
        Audio190662.clearPendingTrackInfo(this.activity);
        Audio190662.releaseTrackInfoLoader(this.activity);
        this.activity.infoFileName = this.item.url;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audio190662.updateTrackInfo(this.activity);
        this.activity.infoChanged = true;
        this.activity.showDialog(2);
    }
}
