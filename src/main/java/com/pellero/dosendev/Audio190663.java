package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190663 extends AudioPlaylistActivity {
  String trackMessage;
  String infoFileName, infoTitle, infoArtist, infoAlbum, infoComment, infoDescription;
  boolean infoChanged;

  @Override
  Class<?> managerClass() {
    return Audio190663_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190663_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190663_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190663_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190663$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190663$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190663$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190663$19(this);
  }

  /** Plays the loaded track. */
  static void handleTrackResult(Audio190663 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackMessage);
  }

  static void clearPendingTrackInfo(Audio190663 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateTrackInfo(Audio190663 screen) {
    screen.showTrackInfo(screen.infoFileName, screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoComment, screen.infoDescription);
  }

  static void releaseTrackInfoLoader(Audio190663 screen) {
    screen.releaseTrackInfoLoader();
  }
}
