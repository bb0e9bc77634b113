package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190653 extends AudioPlaylistActivity {
  String errorMessage;
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
  boolean trackInfoReady;

  @Override
  Class<?> managerClass() {
    return Audio190653_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190653_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190653_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190653_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190653$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190653$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190653$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190653$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190653 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190653 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190653 screen) {
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoDescription);
  }

  static void showTrackPanel(Audio190653 screen) {
    screen.showTrackPanel();
  }
}
