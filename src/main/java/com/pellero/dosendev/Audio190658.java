/*
 * Links AudioPlaylistActivity to a playlist kept statically in Audio190658_PlaylistManager, read
 * and replaced with getCurrentPlaylist and setCurrentPlaylist, and builds the callbacks for track
 * loads and track info. A load error with code -1 or -3 leaves its message in trackErrorMessage,
 * which goes to playTrack with the next loaded track. Both info paths remove dialog 3, clear
 * pending info, fill six info fields, call updateDisplay, set infoReady and show dialog 2.
 * TrackInfoFailed removes dialog 3 and shows a toast only. updateDisplay depends on every field
 * being assigned first.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190658 extends AudioPlaylistActivity {
  /**
   * Only TrackListener.onError writes this in this file, for codes -1 and -3; onTrackResult reads
   * it, and it is null before any such error.
   */
  String trackErrorMessage;
  /**
   * Both info paths set all six; infoNote is always empty and itemDescription always comes from
   * the AudioItem.
   */
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoNote, itemDescription;
  /**
   * Becomes true on both info paths after updateDisplay, just before dialog 2 opens.
   */
  boolean infoReady;

  /**
   * Playlist state belongs to Audio190658_PlaylistManager's static methods, not to this activity
   * instance.
   */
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

  /**
   * Binding the item in a fresh listener pairs each loaded result with the item it was loaded for.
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
  static void onTrackResult(Audio190658 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190658 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190658 screen) {
    // Argument order is title, artist, album, genre, note, description and must match
    // showTrackInfo's parameters.
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoNote, screen.itemDescription);
  }

  static void showTrackPanel(Audio190658 screen) {
    screen.showTrackPanel();
  }

  static final class TrackListener implements TrackLoader.Listener {
   
      final Audio190658 outer;
      final AudioItem item;
      TrackListener(Audio190658 screen, AudioItem audioItem) {
          outer = screen;
          item = audioItem;
      }

      @Override
      public final void onTrackLoaded(TrackResult result) {
          Audio190658.onTrackResult(outer, item, result);
      }

      @Override
      public final void onError(String message, int code) {
          // Example: code -1 stores message; code 0 matches no case and leaves the stored message
          // as it was.
          switch (code) {
          case -1:
          case -3:
              outer.trackErrorMessage = message;
              break;
          }
      }
  }

  static final class ShowTrackInfo implements TrackInfoCallback {
   
      final Audio190658 outer;
      final AudioItem item;
      ShowTrackInfo(Audio190658 screen, AudioItem audioItem) {
          outer = screen;
          item = audioItem;
      }

      @Override
      public final void onTrackInfo(TrackInfo info) {
          // Dialog 3 is removed first on all three info outcomes.
          outer.removeDialog(3);
          Audio190658.resetTrackInfo(outer);
          outer.infoTitle = item.title;
          // A null info still opens dialog 2, with artist, album and genre set to empty
          // strings.
          if (info != null) {
              outer.infoArtist = info.artist;
              outer.infoAlbum = info.album;
              outer.infoGenre = info.genre;
          }
          else {
              outer.infoArtist = "";
              outer.infoAlbum = "";
              outer.infoGenre = "";
          }
          outer.infoNote = "";
          outer.itemDescription = item.description;
          // Every field has been assigned at this point, as updateDisplay reads all six.
          Audio190658.updateDisplay(outer);
          outer.infoReady = true;
          Audio190658.showTrackPanel(outer);
          outer.showDialog(2);
      }
  }

  static final class NoTrackInfo implements Runnable {
   
      final Audio190658 outer;
      final AudioItem item;
      NoTrackInfo(Audio190658 screen, AudioItem audioItem) {
          outer = screen;
          item = audioItem;
      }

      @Override
      public final void run() {
          // This path fills in only the item's title and description and clears every other info text.
          // Unlike the callback path, showTrackPanel runs before these fields are set.
          outer.removeDialog(3);
          Audio190658.resetTrackInfo(outer);
          Audio190658.showTrackPanel(outer);
          outer.infoTitle = item.title;
          outer.infoArtist = "";
          outer.infoAlbum = "";
          outer.infoGenre = "";
          outer.infoNote = "";
          outer.itemDescription = item.description;
          // The fields now hold the same values ShowTrackInfo sets for a null info.
          Audio190658.updateDisplay(outer);
          outer.infoReady = true;
          outer.showDialog(2);
      }
  }

  static final class TrackInfoFailed implements Runnable {
   
      final Audio190658 outer;
      TrackInfoFailed(Audio190658 screen) {
          outer = screen;
      }

      @Override
      public final void run() {
          // Dialog 3 is dismissed before the toast appears.
          outer.removeDialog(3);
          // The info fields and infoReady are left unchanged, and dialog 2 is not shown.
          Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
  }
}
