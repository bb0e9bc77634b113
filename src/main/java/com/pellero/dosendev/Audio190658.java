package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190658 extends AudioPlaylistActivity {
  String trackErrorMessage;
  String infoTitle, infoHeading, infoSubheading, infoDetails, infoNote, itemDetails;
  boolean infoReady;

  @Override
  Class<?> managerClass() {
    return Audio190658_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190658_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190658_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190658_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190658$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190658$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190658$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190658$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190658 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190658 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190658 screen) {
    screen.showTrackInfo(screen.infoTitle, screen.infoHeading, screen.infoSubheading, screen.infoDetails, screen.infoNote, screen.itemDetails);
  }

  static void showTrackPanel(Audio190658 screen) {
    screen.showTrackPanel();
  }
}
