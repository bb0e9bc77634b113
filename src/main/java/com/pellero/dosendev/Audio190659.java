/*
 * Binds AudioPlaylistActivity to a playlist held in static state of Audio190659_PlaylistManager
 * and supplies the callbacks for loading a track and fetching its info. TrackListener saves the
 * message of errors -3 and -1 in trackErrorMessage, and onTrackResult passes it with each loaded
 * track to playTrack. ShowTrackInfo and NoTrackInfo remove dialog 3, clear pending info, set six
 * info fields, push them through updateDisplay, set trackInfoReady and open dialog 2; unlike the
 * neighbouring screens, the sixth field holds the item's url rather than its description.
 * TrackInfoFailed removes dialog 3 and shows a toast. The callbacks keep only the activity and
 * item they were built with, and all results go into the activity's fields.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190659 extends AudioPlaylistActivity {
  /**
   * Assigned only in TrackListener.onError in this file, for codes -3 and -1; null until such an
   * error, and read by onTrackResult.
   */
  String trackErrorMessage;
  /**
   * infoUri is filled from item.url on both info paths, and infoComment is always an empty string.
   */
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoUri;
  /**
   * Set true by both info paths after updateDisplay and before dialog 2.
   */
  boolean trackInfoReady;

  /**
   * The playlist overrides delegate to static methods of Audio190659_PlaylistManager, so the
   * activity keeps no playlist of its own.
   */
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

  /**
   * A new listener per item keeps each load result bound to the item it was started for.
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
  static void onTrackResult(Audio190659 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190659 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190659 screen) {
    // The sixth argument is infoUri, passed in the slot the other screens fill with a description.
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoUri);
  }

  static void showTrackPanel(Audio190659 screen) {
    screen.showTrackPanel();
  }

  static final class TrackListener implements TrackLoader.Listener {

              TrackListener(Audio190659 outer, AudioItem item) {
                  this.outer = outer;
                  this.item  = item;
              }

              @SuppressWarnings("synthetic-access")
              @Override
              public final void onTrackLoaded(TrackResult result) {
                  Audio190659.onTrackResult(outer, item, result);
              }
            
              @SuppressWarnings("synthetic-access")
              @Override
              public final void onError(String message, int status) {
                  // only these status codes keep their message
                  switch (status) {
                  // Example: status -1 stores message; status -2 matches no case and leaves
                  // trackErrorMessage unchanged.
                  case -3:
                  case -1:
                      outer.trackErrorMessage = message;
                      break;
                  }
              }
            
              /**
               * Final and set in the constructor, so a listener stays tied to one screen and one
               * item for its whole life.
               */
              final Audio190659 outer;
              final AudioItem item;
  }

  static final class ShowTrackInfo implements TrackInfoCallback {

                  ShowTrackInfo(Audio190659 outer, AudioItem item) {
                      this.outer = outer;
                      this.item  = item;
                  }

                  @SuppressWarnings("synthetic-access")
                  @Override
                  public final void onTrackInfo(TrackInfo trackInfo) {
                      // close the 'get info' dialog
                      outer.removeDialog(3);
                      Audio190659.resetTrackInfo(outer);

                      outer.infoTitle = item.title;
                    
                      // A null trackInfo still leads to dialog 2, with artist, album and genre as
                      // empty strings.
                      if (trackInfo != null) {
                          outer.infoArtist = trackInfo.artist;
                          outer.infoAlbum  = trackInfo.album;
                          outer.infoGenre  = trackInfo.genre;
                      } else {
                          outer.infoArtist = "";
                          outer.infoAlbum  = "";
                          outer.infoGenre  = "";
                      }
                      outer.infoComment = "";
                      // Only this field comes from item.url; the title comes from the item and the
                      // rest from trackInfo or empty strings.
                      outer.infoUri     = item.url;
                    
                      // All six fields are set by now, which updateDisplay needs because it reads
                      // every one.
                      Audio190659.updateDisplay(outer);
                    
                      outer.trackInfoReady = true;
                    
                      Audio190659.showTrackPanel(outer);

                      outer.showDialog(2);
                  }

                  final Audio190659 outer;
                  final AudioItem item;
  }

  static final class NoTrackInfo implements Runnable {

                  NoTrackInfo(Audio190659 outer, AudioItem item) {
                      this.outer = outer;
                      this.item  = item;
                  }

                  @SuppressWarnings("synthetic-access")
                  @Override
                  public final void run() {
                      // close the 'get info' dialog
                      outer.removeDialog(3);
                      Audio190659.resetTrackInfo(outer);

                      // Here showTrackPanel runs before any field is set, whereas ShowTrackInfo
                      // calls it after updateDisplay.
                      Audio190659.showTrackPanel(outer);

                      outer.infoTitle   = item.title;
                      outer.infoArtist  = "";
                      outer.infoAlbum   = "";
                      outer.infoGenre   = "";
                      outer.infoComment = "";
                      // The resulting field values match ShowTrackInfo with a null trackInfo,
                      // including the url in infoUri.
                      outer.infoUri     = item.url;
                      Audio190659.updateDisplay(outer);
                    
                      outer.trackInfoReady = true;
                    
                      outer.showDialog(2);
                  }

                  final Audio190659 outer;
                  final AudioItem item;
  }

  static final class TrackInfoFailed implements Runnable {

                  TrackInfoFailed(Audio190659 outer) {
                      this.outer = outer;
                  }
                
                  @SuppressWarnings("synthetic-access")
                  @Override
                  public final void run() {
                      // close the 'get info' dialog
                      outer.removeDialog(3);
                      // Neither the info fields nor trackInfoReady change here, and dialog 2 is
                      // not opened.
                      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                  }
                
                  final Audio190659 outer;
  }
}
