package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190654 extends AudioPlaylistActivity {
  String errorMessage;
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
  boolean trackInfoReady;

  @Override
  Class<?> managerClass() {
    return Audio190654_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190654_PlaylistManager.getPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190654_PlaylistManager.setPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190654_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190654$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190654$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190654$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190654$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190654 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190654 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190654 screen) {
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoDescription);
  }

  static void showTrackPanel(Audio190654 screen) {
    screen.showTrackPanel();
  }
}
