package com.pellero.dosendev;

final class Audio190649$17 implements TrackInfoCallback {
  final Audio190649 this$0;
  final AudioItem val$audioItem;

  Audio190649$17(Audio190649 this$0, AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 is shown with the new track details.
    this$0.removeDialog(3);
    Audio190649.access$5000(this$0);
    this$0.trackName = val$audioItem.title;
    // Without track info, artist, album and genre become empty strings; title and url always come
    // from the audio item.
    if (trackInfo != null) {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    } else {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackUrl = val$audioItem.url;
    Audio190649.access$4800(this$0);
    this$0.infoLoaded = true;
    Audio190649.access$5200(this$0);
    this$0.showDialog(2);
  }
}
