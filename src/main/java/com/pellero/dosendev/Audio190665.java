package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190665 extends AudioPlaylistActivity {
  String errorMessage;
  String trackTitle, trackAlbum, trackAuthor, trackDescription, trackComment, trackStreamUrl;
  boolean trackInfoReady;

  @Override
  Class<?> managerClass() {
    return Audio190665_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190665_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190665_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190665_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190665$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190665$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190665$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190665$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190665 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190665 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190665 screen) {
    screen.showTrackInfo(screen.trackTitle, screen.trackAlbum, screen.trackAuthor, screen.trackDescription, screen.trackComment, screen.trackStreamUrl);
  }

  static void showTrackPanel(Audio190665 screen) {
    screen.showTrackPanel();
  }
}
