package com.pellero.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages the playlists in the background. This service takes care of loading, expanding and saving
 * playlists.
 */
public class Audio190649_PlaylistManager extends IntentService {

  /**
   * A reference to the currently loaded or active playlist. It is static so that it is
   * available from the static methods of this class.
   */
  private static Playlist currentPlaylist;

  /**
   * The current status of the playlist manager. This is a volatile variable to prevent
   * caching in different threads.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * The playlist file currently being loaded or saved. This is a volatile variable to prevent
   * caching in different threads.
   */
  private volatile Playlist.PlaylistLoader playlistFile;

  /**
   * The currently expanding playlist. This is a volatile variable to prevent
   * caching in different threads.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;

  /**
   * Set once a cancel request has been received. This is a volatile variable to prevent
   * caching in different threads.
   */
  private volatile boolean cancelled;

  /**
   * Construct the playlist manager service. The service runs on its own thread so that its execution
   * does not block the thread running the app's UI.
   */
  public Audio190649_PlaylistManager() {
    // The name labels the IntentService worker thread; requests run one at a time on it, off the
    // UI thread.
    super("Audio190649_PlaylistManager");
  }

  /**
   * Returns the currently available playlist or null if none is available.
   *
   * @return a {@link Playlist}
   */
  static Playlist getCurrentPlaylist() {
    // Written on the worker thread by LOAD and EXPAND; null until one of them succeeds or
    // setCurrentPlaylist is called.
    return currentPlaylist;
  }

  /**
   * Loads a playlist from disk.
   *
   * @param playlistFilename the file containing the playlist
   * @param maxFileAgeMillis the maximum age of the playlist file
   * @return Playlist a {@link Playlist}
   */
  private Playlist loadPlaylist(String playlistFilename, long maxFileAgeMillis) {
    long now;
    Playlist playlist = null;

    // Stored in the field so onStartCommand and onDestroy can cancel the load while it runs.
    if ((playlistFile = new Playlist.PlaylistLoader()) != null) {
      try {
        // Time is taken before loading, so a slow load does not count toward the file's age.
        now = System.currentTimeMillis();

        playlistFile.load(this, playlistFilename);
        // A cancelled load returns null and leaves the status unchanged, LOADING when called
        // from onHandleIntent; a failed one gives ERROR_LOADING. A maxFileAgeMillis of 0 or less
        // skips the age check; otherwise a timestamp in the future, or one older than the limit
        // (e.g. 90,000,000 ms against the 86,400,000 default), gives STALE and null.
        if (playlistFile.isCancelled() || playlistFile.isFailed()) {
// No file was loaded; only a failure is reported
          if (playlistFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        } else if (maxFileAgeMillis > 0 && ((now - playlistFile.timestamp) < 0 || (now - playlistFile.timestamp) > maxFileAgeMillis)) {
// The file is too old
          setStatus(PlaylistStatus.STALE);
        } else {
          playlist = playlistFile.toPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Returns the status of the playlist manager, which is kept in shared preferences.
   *
   * @param context             the context where the request was made
   * @return PlaylistStatus     a {@link PlaylistStatus} value
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    // Read from shared preferences, not the instance field, so static callers see the last stored
    // status; UNKNOWN when nothing was stored.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs;

    prefs = context.getSharedPreferences(
        "com.pellero.dosendev.Audio190649.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      // The stored string must be a PlaylistStatus name; valueOf throws IllegalArgumentException
      // for any other value.
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Sets the current playlist to the specified playlist object parameter.
   *
   * @param playlist the playlist to set as current playlist
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Saves a playlist to disk. If the playlist or file path is missing, or saving fails,
   * an error is broadcast.
   *
   * @param playlist the playlist to save
   * @param filePath the destination file path
   */
  private void savePlaylist(Playlist playlist, String filePath) {
    // A null playlist, or a null or empty path, skips the save and falls through to ERROR_SAVING,
    // as does an IOException.
    if (playlist != null
        && filePath != null
        && !"".equals(filePath)) {
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new Playlist.PlaylistLoader(playlist);
      if (playlistFile == null) {
        return;
      }
      try {
        playlistFile.save(this, filePath);
        setStatus(PlaylistStatus.SAVED);

// Broadcast the fact that the playlist file was saved
        Intent intent = new Intent();
        intent.setAction("com.pellero.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
// This will indicate which playlist file was saved
        intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filePath);
        sendBroadcast(intent);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filePath, null);
  }

  private void setStatus(PlaylistStatus newStatus) {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    // Kept in both the field and preferences; commit writes synchronously, so getStatus sees the
    // value once this returns.
    status = newStatus;
    if ((prefs = getSharedPreferences(
        "com.pellero.dosendev.Audio190649.PlaylistManager",
        Context.MODE_PRIVATE)) != null) {
      if ((prefsEditor = prefs.edit()) != null) {
        prefsEditor.putString("STATUS", newStatus.name());
        prefsEditor.commit();
      }
    }
  }

  private void broadcastError(String fileName, String playlistId) {
    Intent intent = new Intent();

// Set the action to listen for
    intent.setAction("com.pellero.dosendev.Audio190649.PlaylistManager.broadcast.ERROR");
// Set the category to listen for
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // Reports the status field, so callers set the failure status before calling this.
    intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
    {
      intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    sendBroadcast(intent);
  }

  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Called when the service is first created.
   */
  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Called when the service is destroyed; cancels any loading or expanding still in progress.
   */
  @Override
  public void onDestroy() {
    // A save in progress is left to finish; only a started or running load is marked cancelled.
    if (status != PlaylistStatus.SAVING && playlistFile != null) {
      if (playlistFile.isPending() || playlistFile.isRunning()) {
        playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Handles the load, expand and save requests sent to the service.
   *
   * @param intent an {@link Intent} specifying what action should be carried out
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is ignored. CANCEL is acted on in onStartCommand, because requests here only
    // run after the current one finishes.
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.pellero.dosendev.Audio190649.PlaylistManager.action.LOAD".equals(action)) {
// This action tries to retrieve a playlist from disk
        setStatus(PlaylistStatus.LOADING);

        String playlistFilename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
        // Default maximum age is 86,400,000 ms = 24 × 60 × 60 × 1000, one day.
        long maxFileAgeMillis = intent.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS",
            DateUtils.DAY_IN_MILLIS);

        if (playlistFilename != null && !"".equals(playlistFilename)) {
          final Playlist playlist = loadPlaylist(playlistFilename, maxFileAgeMillis);
          // cancelled is never cleared, so once CANCEL arrives every later LOAD or EXPAND handled
          // by this instance reports cancellation.
          if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
              && (playlistExpander == null || !playlistExpander.isCancelled())) {
            if (playlist != null) {
// Broadcast the fact that the playlist file was loaded
              if (playlist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.pellero.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before broadcasting so receivers calling getCurrentPlaylist get the new
                // playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", playlistFilename);
                sendBroadcast(loadedIntent);
              }
            } else {
// Broadcast the fact that the playlist file did not load
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.pellero.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
              notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
              notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", playlistFilename);
              sendBroadcast(notLoadedIntent);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFilename, null);
          }
        } else {
          // A missing or empty filename is an error, not a cancellation.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFilename, null);
        }
      } else if ("com.pellero.dosendev.Audio190649.PlaylistManager.action.EXPAND".equals(action)) {
// This action tries to build a new playlist using details from an existing one
        setStatus(PlaylistStatus.EXPANDING);

        Playlist expandedPlaylist = null;
        String playlistId = null;
        // Expanding needs a loaded or set playlist; without one the request ends in
        // ERROR_EXPANDING with no playlist id.
        final Playlist currentPlaylist = Audio190649_PlaylistManager.currentPlaylist;
        if (currentPlaylist != null) {
          playlistId = currentPlaylist.id;

          // Each array id defaults to 0 when its extra is absent; 0 names no resource, so a
          // request without all four ends in ERROR_EXPANDING.
          int filesResourceId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResourceId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResourceId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResourceId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          // A null filename passes the empty-string test below; with SAVE_AFTER_EXPANDING set,
          // savePlaylist then reports ERROR_SAVING.
          String saveFilename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
          // Optional filename for saving the expanded playlist
          final boolean savePlaylist = !"".equals(saveFilename)
              && intent.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.id);
            return;
          } else if (currentPlaylist != null) {
            final Resources resources = getResources();
            if (resources != null && filesResourceId != 0 && titlesResourceId != 0
                && descriptionsResourceId != 0 && trackTypesResourceId != 0) {
              // Stored in the field so a CANCEL arriving during expand() can stop it.
              if ((playlistExpander = new Playlist.PlaylistExpander(
                  currentPlaylist.id, currentPlaylist.title)) != null) {
// Before expanding the playlist, copy its details from the current playlist
                Playlist.PlaylistExpander expander = playlistExpander;
                expander.title = currentPlaylist.title;
                expander.author = currentPlaylist.author;
                expander.description = currentPlaylist.description;
                expander.artwork = currentPlaylist.artwork;

                expandedPlaylist = expander.expand(
                    resources.getStringArray(filesResourceId),
                    resources.getStringArray(titlesResourceId),
                    resources.getStringArray(descriptionsResourceId),
                    resources.getStringArray(trackTypesResourceId)).build();
              }
            }
          }

          // A cancel during expanding wins over any result already built; the current playlist is
          // left unchanged.
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

// Broadcast the fact that the playlist file was expanded
            if (expandedPlaylist != null) {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.pellero.dosendev.Audio190649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before broadcasting so receivers see the expanded playlist as current.
              Audio190649_PlaylistManager.currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
              sendBroadcast(expandedIntent);
            }

// Save the playlist if doing so was requested
            if (savePlaylist) {
              // Saving afterwards replaces EXPANDED with SAVING, then SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, saveFilename);
            }

          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.pellero.dosendev.Audio190649.PlaylistManager.action.SAVE".equals(action)) {
// This action tries to save the current playlist
        setStatus(PlaylistStatus.SAVING);

        // Saves whatever playlist is current; a null playlist or filename ends in ERROR_SAVING.
        savePlaylist(currentPlaylist,
            intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME"));
      } else if ("com.pellero.dosendev.Audio190649.PlaylistManager.action.CANCEL".equals(action)) {
// Cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread as soon as the intent arrives, ahead of queued work, so it can stop
    // a load or expand in progress.
    if (intent != null && "com.pellero.dosendev.Audio190649.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (playlistFile != null) {
        playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // super still queues the intent; onHandleIntent does nothing for CANCEL.
    return super.onStartCommand(intent, flags, startId);
  }
}
