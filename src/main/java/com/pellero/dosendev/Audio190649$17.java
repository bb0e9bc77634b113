package com.pellero.dosendev;

final class Audio190649$17 implements TrackInfoCallback {
  final Audio190649 screen;
  final AudioItem audioItem;

  Audio190649$17(Audio190649 screen, AudioItem audioItem) {
    this.screen = screen;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 is dismissed before dialog 2 is shown with the new track details.
    screen.removeDialog(3);
    Audio190649.resetTrackInfo(screen);
    screen.trackName = audioItem.title;
    // Without track info, artist, album and genre become empty strings; title and url always come
    // from the audio item.
    if (trackInfo != null) {
      screen.trackArtist = trackInfo.artist;
      screen.trackAlbum = trackInfo.album;
      screen.trackGenre = trackInfo.genre;
    } else {
      screen.trackArtist = "";
      screen.trackAlbum = "";
      screen.trackGenre = "";
    }
    screen.trackComment = "";
    screen.trackUrl = audioItem.url;
    Audio190649.updateDisplay(screen);
    screen.infoLoaded = true;
    Audio190649.showTrackPanel(screen);
    screen.showDialog(2);
  }
}
