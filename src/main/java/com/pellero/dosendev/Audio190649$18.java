package com.pellero.dosendev;

final class Audio190649$18 implements Runnable {
  final Audio190649 this$0;
  final AudioItem val$audioItem;

  Audio190649$18(Audio190649 this$0, AudioItem val$audioItem) {
    this.this$0 = this$0;
    this.val$audioItem = val$audioItem;
  }
  
  @Override
  public final void run() { this$0.removeDialog(3);
    Audio190649.access$5000(this$0);
    Audio190649.access$5200(this$0);
    this$0.trackName = val$audioItem.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackUrl = val$audioItem.url;
    Audio190649.access$4800(this$0);
    this$0.infoLoaded = true;
    this$0.showDialog(2);
  }
}
