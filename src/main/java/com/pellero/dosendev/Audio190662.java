package com.pellero.dosendev;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190662 extends AudioPlaylistActivity {
  String trackMessage;
  String infoFileName, infoTitle, infoArtist, infoAlbum, infoComment, infoDescription;
  boolean infoChanged;

  @Override
  Class<?> managerClass() {
    return Audio190662_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190662_PlaylistManager.getLoadedPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190662_PlaylistManager.setLoadedPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190662_PlaylistManager.isLoadingOrExpanding(this);
  }

  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new Audio190662$16(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new Audio190662$17(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new Audio190662$18(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new Audio190662$19(this);
  }

  /** Plays the loaded track. */
  static void handleTrackResult(Audio190662 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackMessage);
  }

  static void clearPendingTrackInfo(Audio190662 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateTrackInfo(Audio190662 screen) {
    screen.showTrackInfo(screen.infoFileName, screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoComment, screen.infoDescription);
  }

  static void releaseTrackInfoLoader(Audio190662 screen) {
    screen.releaseTrackInfoLoader();
  }
}
