package com.pellero.dosendev;

final class Audio190662$17 implements TrackInfoCallback {
    final Audio190662 activity;
    final AudioItem item;

    Audio190662$17(Audio190662 audio190662, AudioItem audioItem) {
        this.activity = audio190662;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is dismissed first, then dialog 2 is shown with the gathered fields.
        this.activity.removeDialog(3);
        Audio190662.clearPendingTrackInfo(this.activity);
        this.activity.infoFileName = this.item.url;
        // A null TrackInfo leaves title, artist and album empty rather than null.
        this.activity.infoTitle = trackInfo != null ? trackInfo.title : "";
        this.activity.infoArtist = trackInfo != null ? trackInfo.artist : "";
        this.activity.infoAlbum = trackInfo != null ? trackInfo.album : "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audio190662.updateTrackInfo(this.activity);
        this.activity.infoChanged = true;
        Audio190662.releaseTrackInfoLoader(this.activity);
        this.activity.showDialog(2);
    }
}
