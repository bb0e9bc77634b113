/*
 * Supplies one audio screen's playlist-manager hooks and the callback objects built for each audio
 * item, all overriding hooks of AudioPlaylistActivity. Each callback holds the screen and the item
 * it was made for, and writes its results into the screen's fields. An error message stored by the
 * track listener is later passed to playTrack when a track loads. The two info callbacks close
 * dialog 3, fill six display fields, refresh the display, set infoLoaded, show the track panel and
 * open dialog 2; the failure callback only closes dialog 3 and shows a toast.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190649 extends AudioPlaylistActivity {
  /**
   * Written only by TrackListener.onError and never cleared in this file, so a later successful
   * load passes the last stored message, even one from an earlier item, or null if none arrived.
   */
  String errorMessage;
  String trackName, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl;
  /**
   * Set to true by ShowTrackInfo and NoTrackInfo; nothing in this file sets it back to false.
   */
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

  /**
   * Loading state is read from Audio190649_PlaylistManager, passing this screen.
   */
  @Override
  boolean isManagerLoading() {
    return Audio190649_PlaylistManager.isLoading(this);
  }

  /**
   * A new listener is made per call, so each load reports back with the item it was requested for.
   */
  @Override
  TrackLoader.Listener trackListener(AudioItem item) {
    return new TrackListener(this, item);
  }

  @Override
  TrackInfoCallback trackInfoCallback(AudioItem item) {
    return new ShowTrackInfo(this, item);
  }

  @Override
  Runnable noTrackInfo(AudioItem item) {
    return new NoTrackInfo(this, item);
  }

  @Override
  Runnable trackInfoFailed() {
    return new TrackInfoFailed(this);
  }

  /** Plays the loaded track. */
  static void onTrackResult(Audio190649 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190649 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190649 screen) {
    // Arguments go in the order name, artist, album, genre, comment, url, so the fields must be
    // filled before this is called.
    screen.showTrackInfo(screen.trackName, screen.trackArtist, screen.trackAlbum, screen.trackGenre, screen.trackComment, screen.trackUrl);
  }

  static void showTrackPanel(Audio190649 screen) {
    screen.showTrackPanel();
  }

  /**
   * Forwards loader results to Audio190649 along with the captured audio item.
   */
  static final class TrackListener implements TrackLoader.Listener {
    final Audio190649 screen;
    final AudioItem audioItem;

    TrackListener(Audio190649 screen, AudioItem audioItem) {
      this.screen = screen;
      this.audioItem = audioItem;
    }
  
    @Override
    public final void onTrackLoaded(TrackResult result) {
      Audio190649.onTrackResult(screen, audioItem, result);
    }
  
    @Override
    public final void onError(String loaderMessage, int loaderMessageCode) {
      switch (loaderMessageCode) {
      // Only codes -3 and -1 store the message as errorMessage; every other code is ignored.
      case -3: 
      case -1: 
        screen.errorMessage = loaderMessage;
        break;
      default:
        break;
      }
    }
  }

  static final class ShowTrackInfo implements TrackInfoCallback {
    final Audio190649 screen;
    final AudioItem audioItem;

    ShowTrackInfo(Audio190649 screen, AudioItem audioItem) {
      this.screen = screen;
      this.audioItem = audioItem;
    }
  
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 is dismissed before dialog 2 is shown with the new track details.
      screen.removeDialog(3);
      // Pending info is cleared before the fields are overwritten with the new item's values.
      Audio190649.resetTrackInfo(screen);
      screen.trackName = audioItem.title;
      // Without track info, artist, album and genre become empty strings; title and url always come
      // from the audio item.
      if (trackInfo != null) {
        screen.trackArtist = trackInfo.artist;
        screen.trackAlbum = trackInfo.album;
        screen.trackGenre = trackInfo.genre;
      } else {
        screen.trackArtist = "";
        screen.trackAlbum = "";
        screen.trackGenre = "";
      }
      screen.trackComment = "";
      screen.trackUrl = audioItem.url;
      // updateDisplay reads the fields just assigned, so it must come after every assignment
      // above.
      Audio190649.updateDisplay(screen);
      screen.infoLoaded = true;
      Audio190649.showTrackPanel(screen);
      screen.showDialog(2);
    }
  }

  static final class NoTrackInfo implements Runnable {
    final Audio190649 screen;
    final AudioItem audioItem;

    NoTrackInfo(Audio190649 screen, AudioItem audioItem) {
      this.screen = screen;
      this.audioItem = audioItem;
    }
  
    @Override
    public final void run() {
      // Unlike ShowTrackInfo, the panel is shown before the fields are filled; for an item titled
      // "A" with url "u", dialog 2 gets "A", four empty strings and "u", the same as a null
      // trackInfo.
      screen.removeDialog(3);
      Audio190649.resetTrackInfo(screen);
      Audio190649.showTrackPanel(screen);
      screen.trackName = audioItem.title;
      screen.trackArtist = "";
      screen.trackAlbum = "";
      screen.trackGenre = "";
      screen.trackComment = "";
      screen.trackUrl = audioItem.url;
      Audio190649.updateDisplay(screen);
      screen.infoLoaded = true;
      screen.showDialog(2);
    }
  }

  static final class TrackInfoFailed implements Runnable {
    final Audio190649 screen;

    TrackInfoFailed(Audio190649 screen) {
      this.screen = screen;
    }
  
    @Override
    public final void run() {
      screen.removeDialog(3);
      // Dialog 3 is dismissed first.
      Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  }
}
