package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190659 extends AudioPlaylistActivity {
  String trackErrorMessage;
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUri;
  boolean trackInfoReady;

  @Override
  Class<?> managerClass() {
    return Audio190659_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190659_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190659_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190659_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190659$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190659$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190659$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190659$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190659 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190659 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190659 screen) {
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoUri);
  }

  static void showTrackPanel(Audio190659 screen) {
    screen.showTrackPanel();
  }
}
