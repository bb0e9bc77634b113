/*
 * Ties AudioPlaylistActivity to a playlist held statically by Audio190655_PlaylistManager and
 * provides one callback per track-load and track-info outcome. TrackListener keeps the message of
 * errors -1 and -3 and passes it with each loaded track to playTrack. ShowTrackInfo copies title
 * and description from the item and artist, album and genre from TrackInfo when present, then
 * refreshes the display, sets trackInfoChanged and opens dialog 2. TrackInfoFailed removes dialog
 * 3 and shows a toast without touching the fields.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190655 extends AudioPlaylistActivity {
  /**
   * Written only by TrackListener.onError in this file, and only for codes -1 and -3; read by
   * onTrackResult.
   */
  String errorMessage;
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
  /**
   * Set to true by both ShowTrackInfo and NoTrackInfo after updateDisplay; no code in this file
   * sets it false.
   */
  boolean trackInfoChanged;

  @Override
  Class<?> managerClass() {
    return Audio190655_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190655_PlaylistManager.getPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190655_PlaylistManager.setPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190655_PlaylistManager.isLoadingOrExpanding(this);
  }

  /**
   * Each call builds a new listener bound to the given item, so results are never matched to
   * another item.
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
  static void onTrackResult(Audio190655 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190655 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190655 screen) {
    // Field order here decides which text goes to which showTrackInfo parameter.
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoDescription);
  }

  static void showTrackPanel(Audio190655 screen) {
    screen.showTrackPanel();
  }

	static final class TrackListener implements TrackLoader.Listener {
		final Audio190655 owner;

		final AudioItem item;

		TrackListener(Audio190655 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		final public void onTrackLoaded(TrackResult ltrk) {
			Audio190655.onTrackResult(owner, item, ltrk);
		}

		@Override
		final public void onError(String message, int status) {
			// Example: status -3 or -1 stores message; any other status hits the empty default and
			// changes nothing.
			switch(status) {
				case -3:
				case -1:
					owner.errorMessage = message;
					break;
				default:
			}
		}

	}

	static final class ShowTrackInfo implements TrackInfoCallback {
		final Audio190655 owner;

		final AudioItem item;

		ShowTrackInfo(Audio190655 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo info) {
			owner.removeDialog(3);
			Audio190655.resetTrackInfo(owner);
			owner.infoTitle = item.title;
			// Without info the three TrackInfo-backed fields become empty strings, and dialog 2 is
			// still shown.
			if(info != null) {
				owner.infoArtist = info.artist;
				owner.infoAlbum = info.album;
				owner.infoGenre = info.genre;
			} else {
				owner.infoArtist = "";
				owner.infoAlbum = "";
				owner.infoGenre = "";
			}
			owner.infoComment = "";
			owner.infoDescription = item.description;
			// Runs only after all six fields are assigned, as updateDisplay reads every one.
			Audio190655.updateDisplay(owner);
			owner.trackInfoChanged = true;
			Audio190655.showTrackPanel(owner);
			owner.showDialog(2);
		}
	}

	static final class NoTrackInfo implements Runnable {
		final Audio190655 owner;
		final AudioItem item;

		NoTrackInfo(Audio190655 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}

		@Override
		public void run() {
			// Fallback without track info: fills the same fields as the null-info case of
			// ShowTrackInfo, then shows dialog 2.
			owner.removeDialog(3);
			Audio190655.resetTrackInfo(owner);
			// showTrackPanel is called here before any field is set, whereas ShowTrackInfo calls
			// it after updateDisplay.
			Audio190655.showTrackPanel(owner);
			owner.infoTitle = item.title;
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
			owner.infoComment = "";
			owner.infoDescription = item.description;
			Audio190655.updateDisplay(owner);
			owner.trackInfoChanged = true;
			owner.showDialog(2);
		}
	}

	static final class TrackInfoFailed implements Runnable {
		final Audio190655 owner;

		TrackInfoFailed(Audio190655 owner) {
			this.owner = owner;
		}
	
		@Override
		public void run() {
			owner.removeDialog(3);
			// The info fields and trackInfoChanged stay as they were on this path.
			Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	
	}
}
