package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190656 extends AudioPlaylistActivity {
  String trackErrorMessage;
  String infoTitle, infoHeading, infoSubheading, infoDetails, infoNote, itemDetails;
  boolean infoReady;

  @Override
  Class<?> managerClass() {
    return Audio190656_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190656_PlaylistManager.getPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190656_PlaylistManager.setPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190656_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190656$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190656$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190656$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190656$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190656 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190656 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190656 screen) {
    screen.showTrackInfo(screen.infoTitle, screen.infoHeading, screen.infoSubheading, screen.infoDetails, screen.infoNote, screen.itemDetails);
  }

  static void showTrackPanel(Audio190656 screen) {
    screen.showTrackPanel();
  }
}
