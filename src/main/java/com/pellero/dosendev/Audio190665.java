/*
 * Links an audio playlist screen to the playlist behind Audio190665_PlaylistManager's static
 * accessors and hands out callbacks bound to this screen. TrackListener stores the message of
 * error codes -3 and -1 in errorMessage, and onTrackResult later passes it to playTrack.
 * ShowTrackInfo and NoTrackInfo close dialog 3, clear pending info, fill the track fields from the
 * item's title and url and from any album, artist and genre, send them to showTrackInfo, call
 * showTrackPanel and open dialog 2. TrackInfoFailed closes dialog 3 and shows a toast.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190665 extends AudioPlaylistActivity {
  /**
   * Null until a -3 or -1 error arrives; other codes leave it as it was, so a message can reach a
   * later playTrack call.
   */
  String errorMessage;
  /**
   * Written by ShowTrackInfo or NoTrackInfo and read by updateDisplay; trackComment is always
   * assigned the empty string.
   */
  String trackTitle, trackAlbum, trackArtist, trackGenre, trackComment, trackStreamUrl;
  /**
   * Becomes true after every fill of the track fields.
   */
  boolean trackInfoReady;

  @Override
  Class<?> managerClass() {
    return Audio190665_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190665_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190665_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190665_PlaylistManager.isLoadingOrExpanding(this);
  }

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
  static void onTrackResult(Audio190665 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190665 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190665 screen) {
    // Positional order is title, album, artist, genre, comment, stream url, which differs from the
    // field declaration order; showTrackInfo receives them in this order.
    screen.showTrackInfo(screen.trackTitle, screen.trackAlbum, screen.trackArtist, screen.trackGenre, screen.trackComment, screen.trackStreamUrl);
  }

  static void showTrackPanel(Audio190665 screen) {
    screen.showTrackPanel();
  }

	static final class TrackListener implements TrackLoader.Listener {
	
		TrackListener(final Audio190665 screen, final AudioItem audioItem) {
			owner = screen;
			item = audioItem;
		}

		final Audio190665 owner;
		final AudioItem item;

		@Override
		public final void onTrackLoaded(final TrackResult trackResult) {
			Audio190665.onTrackResult(owner, item, trackResult);
		}

		@Override
		public final void onError(final String message, final int errorCode) {
			// Codes other than -3 and -1 hit the empty default, so for example -2 leaves
			// errorMessage untouched.
			switch (errorCode) {
			default:
				break;
			case -3:
			case -1:
				owner.errorMessage = message;
				break;
			}
		}
	}

	static final class ShowTrackInfo implements TrackInfoCallback {
	
		ShowTrackInfo(final Audio190665 screen, final AudioItem audioItem) {
			owner = screen;
			item = audioItem;
		}

		final Audio190665 owner;
		final AudioItem item;

		@Override
		public final void onTrackInfo(final TrackInfo trackInfo) {
			owner.removeDialog(3);
			Audio190665.resetTrackInfo(owner);
			// The title comes from the playlist item, not from trackInfo, so it is filled even
			// when trackInfo is null.
			owner.trackTitle = item.title;
			// A null trackInfo blanks the album, artist and genre so earlier values do not
			// linger.
			if (trackInfo != null) {
				owner.trackAlbum = trackInfo.album;
				owner.trackArtist = trackInfo.artist;
				owner.trackGenre = trackInfo.genre;
			} else {
				owner.trackAlbum = "";
				owner.trackArtist = "";
				owner.trackGenre = "";
			}
			owner.trackComment = "";
			owner.trackStreamUrl = item.url;
			// Placed after every field is set, because updateDisplay reads the fields when it
			// runs.
			Audio190665.updateDisplay(owner);
			owner.trackInfoReady = true;
			// Here showTrackPanel follows the display update, whereas NoTrackInfo calls it before
			// filling the fields.
			Audio190665.showTrackPanel(owner);
			owner.showDialog(2);
		}
	}

	static final class NoTrackInfo implements Runnable {
	
		NoTrackInfo(final Audio190665 screen, final AudioItem audioItem) {
			owner = screen;
			item = audioItem;
		}

		final Audio190665 owner;
		final AudioItem item;

		@Override
		public final void run() {
			owner.removeDialog(3);
			Audio190665.resetTrackInfo(owner);
			Audio190665.showTrackPanel(owner);
			owner.trackTitle = item.title;
			owner.trackAlbum = "";
			owner.trackArtist = "";
			owner.trackGenre = "";
			owner.trackComment = "";
			// Stream url is the item's url, and title is the item's title, the same as in
			// ShowTrackInfo.
			owner.trackStreamUrl = item.url;
			Audio190665.updateDisplay(owner);
			owner.trackInfoReady = true;
			owner.showDialog(2);
		}
	}

	static final class TrackInfoFailed implements Runnable {
	
		TrackInfoFailed(final Audio190665 screen) {
			owner = screen;
		}

		final Audio190665 owner;

		@Override
		public final void run() {
			owner.removeDialog(3);
			// Track fields stay unchanged here.
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
}
