/*
 * Links an audio playlist screen to the playlist reached through Audio190663_PlaylistManager's
 * static getCurrentPlaylist and setCurrentPlaylist. Each factory method returns a new callback
 * bound to this screen and, where given, one item. TrackListener saves the message of error codes
 * -3 and -1 in trackMessage, and handleTrackResult passes it to playTrack with the loaded result.
 * ShowTrackInfo and NoTrackInfo close dialog 3, fill the info fields from the item's url and
 * description and from any tags, send them to showTrackInfo and open dialog 2. TrackInfoFailed
 * closes dialog 3 and shows a toast and leaves the fields as they are.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190663 extends AudioPlaylistActivity {
  /**
   * Stays null until onError sees code -3 or -1; other codes leave it unchanged, so a message can
   * carry over into a later playTrack call.
   */
  String trackMessage;
  /**
   * Set as one group by ShowTrackInfo or NoTrackInfo and passed as one group by updateTrackInfo;
   * infoComment is only ever assigned the empty string.
   */
  String infoUrl, infoTitle, infoArtist, infoAlbum, infoComment, infoDescription;
  /**
   * Becomes true after each fill of the info fields and is not reset by any shown code.
   */
  boolean infoChanged;

  @Override
  Class<?> managerClass() {
    return Audio190663_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    // The manager class keeps the playlist, so this activity holds no playlist field of its own.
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
    // Each load gets its own listener, tied to the item that onTrackLoaded will play.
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
  static void handleTrackResult(Audio190663 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackMessage);
  }

  static void clearPendingTrackInfo(Audio190663 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateTrackInfo(Audio190663 screen) {
    // The positional order is url, title, artist, album, comment, description; showTrackInfo gets
    // the values in exactly this order.
    screen.showTrackInfo(screen.infoUrl, screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoComment, screen.infoDescription);
  }

  static void releaseTrackInfoLoader(Audio190663 screen) {
    screen.releaseTrackInfoLoader();
  }

  static final class TrackListener implements TrackLoader.Listener {
      final Audio190663 activity;
      final AudioItem item;

      TrackListener(Audio190663 audio190663, AudioItem audioItem) {
          this.activity = audio190663;
          this.item = audioItem;
      }

      @Override
      public final void onError(String str, int i) {
          // Only the codes -3 and -1 carry a message worth keeping
          switch (i) {
              case -3:
              case -1:
                  // No break is needed: the fall-through lands on an empty default, so an unlisted
                  // code such as -2 changes nothing.
                  this.activity.trackMessage = str;
              default:
          }
      }

      @Override
      public final void onTrackLoaded(TrackResult trackResult) {
          Audio190663.handleTrackResult(this.activity, this.item, trackResult);
      }
  }

  static final class ShowTrackInfo implements TrackInfoCallback {
      final Audio190663 activity;
      final AudioItem item;

      ShowTrackInfo(Audio190663 audio190663, AudioItem audioItem) {
          this.activity = audio190663;
          this.item = audioItem;
      }

      @Override
      public final void onTrackInfo(TrackInfo trackInfo) {
          // Dialog 3 is removed, not just dismissed, before dialog 2 is shown, so showDialog(3)
          // later creates a fresh one.
          this.activity.removeDialog(3);
          Audio190663.clearPendingTrackInfo(this.activity);
          this.activity.infoUrl = this.item.url;
          // With a null trackInfo, title, artist and album become empty strings, so tags from the
          // previous track do not remain.
          this.activity.infoTitle = trackInfo != null ? trackInfo.title : "";
          this.activity.infoArtist = trackInfo != null ? trackInfo.artist : "";
          this.activity.infoAlbum = trackInfo != null ? trackInfo.album : "";
          this.activity.infoComment = "";
          this.activity.infoDescription = this.item.description;
          // Reads the fields just assigned, so it has to stay after them.
          Audio190663.updateTrackInfo(this.activity);
          this.activity.infoChanged = true;
          // Released after the display update here, while NoTrackInfo releases the loader before
          // it assigns the fields.
          Audio190663.releaseTrackInfoLoader(this.activity);
          this.activity.showDialog(2);
      }
  }

  static final class NoTrackInfo implements Runnable {
      final Audio190663 activity;
      final AudioItem item;

      NoTrackInfo(Audio190663 audio190663, AudioItem audioItem) {
          this.activity = audio190663;
          this.item = audioItem;
      }

      @Override
      public final void run() {
          // Used when no track info is available: only the url and description are kept, and
          // every tag field is left empty.
          this.activity.removeDialog(3);
          Audio190663.clearPendingTrackInfo(this.activity);
          Audio190663.releaseTrackInfoLoader(this.activity);
          this.activity.infoUrl = this.item.url;
          this.activity.infoTitle = "";
          this.activity.infoArtist = "";
          this.activity.infoAlbum = "";
          this.activity.infoComment = "";
          this.activity.infoDescription = this.item.description;
          Audio190663.updateTrackInfo(this.activity);
          this.activity.infoChanged = true;
          this.activity.showDialog(2);
      }
  }

  static final class TrackInfoFailed implements Runnable {
      final Audio190663 activity;

      TrackInfoFailed(Audio190663 audio190663) {
          this.activity = audio190663;
      }

      @Override
      public final void run() {
          // No info field and no infoChanged flag is touched when the lookup fails.
          this.activity.removeDialog(3);
          // Dismisses dialog 3, then shows a long toast.
          Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }
  }
}
