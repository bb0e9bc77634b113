package com.pellero.dosendev;

final class Audio190663$17 implements TrackInfoCallback {
    final Audio190663 activity;
    final AudioItem item;

    Audio190663$17(Audio190663 audio190663, AudioItem audioItem) {
        this.activity = audio190663;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is dismissed first, then dialog 2 is shown with the gathered fields.
        this.activity.removeDialog(3);
        Audio190663.clearPendingTrackInfo(this.activity);
        this.activity.infoFileName = this.item.url;
        // A null TrackInfo leaves title, artist and album empty rather than null.
        this.activity.infoTitle = trackInfo != null ? trackInfo.title : "";
        this.activity.infoArtist = trackInfo != null ? trackInfo.artist : "";
        this.activity.infoAlbum = trackInfo != null ? trackInfo.album : "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audio190663.updateTrackInfo(this.activity);
        this.activity.infoChanged = true;
        Audio190663.releaseTrackInfoLoader(this.activity);
        this.activity.showDialog(2);
    }
}
