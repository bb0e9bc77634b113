/*
 * Adapts AudioPlaylistActivity to one playlist whose current Playlist sits in static state of
 * Audio190653_PlaylistManager, and builds the callback objects the inherited hooks ask for.
 * TrackListener saves the message of errors -1 and -3 and hands each loaded track to playTrack
 * along with that saved message. ShowTrackInfo and NoTrackInfo remove dialog 3, fill the info
 * fields, push them to showTrackInfo and open dialog 2, while TrackInfoFailed only removes dialog
 * 3 and shows a toast. Each callback keeps just the activity and item it was built with, and all
 * results land in the activity's fields.
 */
package com.pellero.dosendev;

import android.widget.Toast;

/**
 * An audio screen. Its fields are what its callbacks fill: the error message of the last track
 * load, and the track info that dialog 2 shows.
 */
public class Audio190653 extends AudioPlaylistActivity {
  /**
   * In this file only TrackListener.onError writes this, for codes -1 and -3; onTrackResult passes
   * its value at that moment to playTrack, so it stays null until such an error arrives.
   */
  String errorMessage;
  /**
   * Both info paths assign all six before updateDisplay reads them, and both set infoComment to an
   * empty string.
   */
  String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
  boolean trackInfoReady;

  /**
   * These overrides bind the screen to Audio190653_PlaylistManager, so the current playlist is
   * read and replaced through that class's static methods rather than held by the activity.
   */
  @Override
  Class<?> managerClass() {
    return Audio190653_PlaylistManager.class;
  }

  @Override
  Playlist currentPlaylist() {
    return Audio190653_PlaylistManager.getCurrentPlaylist();
  }

  @Override
  void setCurrentPlaylist(Playlist playlist) {
    Audio190653_PlaylistManager.setCurrentPlaylist(playlist);
  }

  @Override
  boolean isManagerLoading() {
    return Audio190653_PlaylistManager.isLoadingOrExpanding(this);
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
  static void onTrackResult(Audio190653 screen, AudioItem item, TrackResult result) {
    screen.playTrack(item, result, screen.errorMessage);
  }

  static void resetTrackInfo(Audio190653 screen) {
    screen.clearPendingTrackInfo();
  }

  static void updateDisplay(Audio190653 screen) {
    // Arguments follow field order: title, artist, album, genre, comment, description; reordering
    // them would shift every shown value.
    screen.showTrackInfo(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoDescription);
  }

  static void showTrackPanel(Audio190653 screen) {
    screen.showTrackPanel();
  }

	static final class TrackListener implements TrackLoader.Listener {
		final Audio190653 activity;
		final AudioItem item;

		TrackListener(Audio190653 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void onError(String message, int code)
		  {
		    // Example: onError(m, -3) stores m; onError(m, -2) falls to default, so an earlier
		    // message stays unchanged.
		    switch (code)
		    {
		    case -3:
		    case -1:
		      this.activity.errorMessage = message;
		      break;
		    default:
		      break;
		    }
		  }

		@Override
		public final void onTrackLoaded(TrackResult track)
		  {
		    Audio190653.onTrackResult(this.activity, this.item, track);
		  }
	}

	static final class ShowTrackInfo implements TrackInfoCallback {
		final Audio190653 activity;
		final AudioItem item;

		ShowTrackInfo(Audio190653 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void onTrackInfo(TrackInfo info)
		  {
		    this.activity.removeDialog(3);
		    Audio190653.resetTrackInfo(this.activity);
		    this.activity.infoTitle = this.item.title;
		    // A null info does not stop the flow to dialog 2; artist, album and genre become empty
		    // strings instead of being read from info.
		    if (info != null)
		    {
		      this.activity.infoArtist = info.artist;
		      this.activity.infoAlbum = info.album;
		      this.activity.infoGenre = info.genre;
		    }
		    else
		    {
		      this.activity.infoArtist = "";
		      this.activity.infoAlbum = "";
		      this.activity.infoGenre = "";
		    }
		    this.activity.infoComment = "";
		    this.activity.infoDescription = this.item.description;
		    Audio190653.updateDisplay(this.activity);
		    this.activity.trackInfoReady = true;
		    Audio190653.showTrackPanel(this.activity);
		    this.activity.showDialog(2);
		  }
	}

	static final class NoTrackInfo implements Runnable {
		final Audio190653 activity;
		final AudioItem item;

		NoTrackInfo(Audio190653 audio, AudioItem item)
		  {
		    this.activity = audio;
		    this.item = item;
		  }

		@Override
		public final void run()
		  {
		    // Ends with the same field values as ShowTrackInfo given a null info, but
		    // showTrackPanel is called before the fields are filled rather than after
		    // updateDisplay.
		    this.activity.removeDialog(3);
		    Audio190653.resetTrackInfo(this.activity);
		    Audio190653.showTrackPanel(this.activity);
		    this.activity.infoTitle = this.item.title;
		    this.activity.infoArtist = "";
		    this.activity.infoAlbum = "";
		    this.activity.infoGenre = "";
		    this.activity.infoComment = "";
		    this.activity.infoDescription = this.item.description;
		    Audio190653.updateDisplay(this.activity);
		    this.activity.trackInfoReady = true;
		    this.activity.showDialog(2);
		  }
	}

	static final class TrackInfoFailed implements Runnable {
		final Audio190653 activity;

		TrackInfoFailed(Audio190653 audio)
		  {
		    this.activity = audio;
		  }

		@Override
		public final void run()
		  {
		    // Leaves the info fields and trackInfoReady untouched and opens no dialog 2.
		    this.activity.removeDialog(3);
		    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		  }
	}
}
