package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190649 extends AudioPlaylistActivity {
  String errorMessage;
  String trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl;
  boolean infoLoaded;

  @Override
  Class<?> managerClass() {
    return Audio190649_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190649_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190649_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190649_PlaylistManager.isLoading(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190649$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190649$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190649$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190649$19(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190649 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190649 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190649 screen) {
    screen.showTrackInfo(screen.trackName, screen.trackArtist, screen.trackAlbum, screen.trackGenre, screen.trackComment, screen.trackUrl);
  }

  static void showTrackPanel(Audio190649 screen) {
    screen.showTrackPanel();
  }
}
