/*
 * Links an audio playlist screen to the playlist behind Audio190666_PlaylistManager's static
 * accessors, with factory methods that return callbacks bound to this screen. TrackListener keeps
 * the message of error codes -3 and -1 in trackErrorMessage, and onTrackResult passes it to
 * playTrack with the loaded result. ShowTrackInfo and NoTrackInfo close dialog 3, clear pending
 * info, fill the details fields from the item's title and description and any artist, album and
 * year, send them to showTrackInfo, call showTrackPanel and open dialog 2. TrackInfoFailed only
 * closes dialog 3 and shows a toast.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190666 extends AudioPlaylistActivity {
  /**
   * Null until onError sees code -3 or -1; other codes keep the earlier value, which onTrackResult
   * still passes on.
   */
  String trackErrorMessage;
  /**
   * Filled by ShowTrackInfo or NoTrackInfo and read as a group by updateDisplay; detailsComment is
   * always the empty string.
   */
  String detailsTitle, detailsArtist, detailsAlbum, detailsYear, detailsComment, detailsDescription;
  /**
   * Set to true after each fill of the details fields.
   */
  boolean detailsReady;

  @Override
  Class<?> managerClass() {
    return Audio190666_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190666_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190666_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190666_PlaylistManager.isLoadingOrExpanding(this);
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
  static void onTrackResult(Audio190666 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.trackErrorMessage);
  }

  static void resetTrackInfo(Audio190666 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190666 screen) {
    // Positional order title, artist, album, year, comment, description is the order in which
    // showTrackInfo receives the values.
    screen.showTrackInfo(screen.detailsTitle, screen.detailsArtist, screen.detailsAlbum, screen.detailsYear, screen.detailsComment, screen.detailsDescription);
  }

  static void showTrackPanel(Audio190666 screen) {
    screen.showTrackPanel();
  }

	static final class TrackListener implements TrackLoader.Listener {
	
		final Audio190666 audio;
		final AudioItem item;
	
		TrackListener(Audio190666 audio, AudioItem aItem) {
			this.audio = audio;
			item = aItem;
		}
	
		@Override
		public final void onTrackLoaded(TrackResult aTrack) {
			Audio190666.onTrackResult(audio, item, aTrack);
		}

		@Override
		public final void onError(String aErrorStr, int aErrorCode) {
			// Only these error codes keep their message
			switch (aErrorCode) {
			// The switch has no default branch, so any other code, such as -2, returns without a
			// change.
			case -3:
			case -1:
				audio.trackErrorMessage = aErrorStr;
				break;
			}
		}
	
	}

	static final class ShowTrackInfo implements TrackInfoCallback {
	
		final Audio190666 audio;
		final AudioItem item;
	
		ShowTrackInfo(Audio190666 audio, AudioItem item) {
			this.audio = audio;
			this.item = item;
		}
	
		@Override
		public final void onTrackInfo(TrackInfo aTrackInfo) {
			audio.removeDialog(3);
			Audio190666.resetTrackInfo(audio);

			// The title is taken from the item, so it is set even when aTrackInfo is null.
			audio.detailsTitle = item.title;
			// A null aTrackInfo blanks artist, album and year rather than leaving the previous
			// track's values.
			if (aTrackInfo != null) {
				audio.detailsArtist = aTrackInfo.artist;
				audio.detailsAlbum = aTrackInfo.album;
				audio.detailsYear = aTrackInfo.year;
			} else {
				audio.detailsArtist = "";
				audio.detailsAlbum = "";
				audio.detailsYear = "";
			}
			audio.detailsComment = "";

			audio.detailsDescription = item.description;
			// Must follow the assignments above, since updateDisplay reads the fields at call
			// time.
			Audio190666.updateDisplay(audio);
			audio.detailsReady = true;
			// Called after the display update here; NoTrackInfo calls showTrackPanel before it
			// fills the fields.
			Audio190666.showTrackPanel(audio);
			audio.showDialog(2);
		}
	
	}

	/**
	 * Same details fill as ShowTrackInfo, but with no track info, so artist, album, year and comment
	 * are always empty.
	 */
	static final class NoTrackInfo implements Runnable {
	
		final Audio190666 audio;
		final AudioItem item;
	
		NoTrackInfo(Audio190666 audio, AudioItem item) {
			this.audio = audio;
			this.item = item;
		}
	
		@Override
		public final void run() {
			audio.removeDialog(3);
			Audio190666.resetTrackInfo(audio);
			Audio190666.showTrackPanel(audio);
			audio.detailsTitle = item.title;
			audio.detailsArtist = "";
			audio.detailsAlbum = "";
			audio.detailsYear = "";
			audio.detailsComment = "";
			audio.detailsDescription = item.description;
			Audio190666.updateDisplay(audio);
			audio.detailsReady = true;
			audio.showDialog(2);
		}
	
	}

	static final class TrackInfoFailed implements Runnable {
	
		final Audio190666 audio;
	
		TrackInfoFailed(Audio190666 audio) {
			this.audio = audio;
		}
	
		@Override
		public final void run() {
			// The details fields and detailsReady are left unchanged when the lookup fails.
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	
	}
}
