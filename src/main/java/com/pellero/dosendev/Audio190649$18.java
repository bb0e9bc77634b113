package com.pellero.dosendev;

final class Audio190649$18 implements Runnable {
  final Audio190649 screen;
  final AudioItem audioItem;

  Audio190649$18(Audio190649 screen, AudioItem audioItem) {
    this.screen = screen;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void run() { screen.removeDialog(3);
    Audio190649.resetTrackInfo(screen);
    Audio190649.showTrackPanel(screen);
    screen.trackName = audioItem.title;
    screen.trackArtist = "";
    screen.trackAlbum = "";
    screen.trackGenre = "";
    screen.trackComment = "";
    screen.trackUrl = audioItem.url;
    Audio190649.updateDisplay(screen);
    screen.infoLoaded = true;
    screen.showDialog(2);
  }
}
