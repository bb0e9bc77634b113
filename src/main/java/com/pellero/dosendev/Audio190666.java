package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190666 extends AudioPlaylistActivity {
  String trackErrorMessage;
  String detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsDescription;
  boolean detailsReady;

  @Override
  Class<?> managerClass() {
    return Audio190666_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190666_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190666_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190666_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190666$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190666$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190666$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190666$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190666 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190666 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190666 screen) {
    screen.showTrackInfo(screen.detailsTitle, screen.detailsArtist, screen.detailsAlbum, screen.detailsYear, screen.detailsComment, screen.detailsDescription);
  }

  static void showTrackPanel(Audio190666 screen) {
    screen.showTrackPanel();
  }
}
