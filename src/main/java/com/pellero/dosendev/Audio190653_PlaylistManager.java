/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through broadcasts. The working playlist lives in a static field that LOAD
 * and a successful EXPAND replace, and that EXPAND and SAVE read, so a playlist must be loaded or
 * set before it can be expanded or saved. Each step writes a PlaylistStatus both to a field and to
 * private SharedPreferences, which is how the static query methods answer for other components. A
 * CANCEL intent is caught on the main thread in onStartCommand, where it flags the loader, the
 * expander and the service while the worker runs.
 */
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

public class Audio190653_PlaylistManager extends IntentService
{
  /**
   * Shared by every instance and by callers of the static accessors, and read by EXPAND and SAVE
   * as their input.
   */
  private static com.pellero.dosendev.Playlist currentPlaylist;
  /**
   * The volatile fields are written on the main thread in onStartCommand and onDestroy, and read
   * on the worker thread in onHandleIntent.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audio190653_PlaylistManager()
  {
    super("Audio190653_PlaylistManager");
  }

  /**
   * Sends the ERROR broadcast with the current status name, so receivers tell failures apart, such
   * as ERROR_SAVING or CANCELLED_EXPANDING, by the STATUS extra. A null file name or id is left
   * out rather than sent.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.pellero.dosendev.Audio190653.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Reads the status stored by setStatus rather than the instance field, so any component with a
   * context can call it. It returns UNKNOWN when nothing is stored yet. The stored text goes
   * through valueOf, so it has to be a constant name.
   */
  static PlaylistStatus getStatus(android.content.ContextWrapper wrapper)
  {
    PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.pellero.dosendev.Audio190653.PlaylistManager", Context.MODE_PRIVATE);
    return (preferences != null) && (preferences.contains("STATUS"))
        ? PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : defaultStatus;
  }

  static boolean isExpanding(android.content.ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(android.content.ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(android.content.ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = getStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns a playlist only when loading finished, was not cancelled and the data is young enough,
   * and then sets FRESH. Other paths return null with STALE, NOT_FOUND or ERROR_LOADING, or leave
   * the status unchanged if the loader was cancelled. The loader is kept in a field so CANCEL and
   * onDestroy can reach it.
   */
  private com.pellero.dosendev.Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader != null)
    {
      try
      {
        // The clock is read before loading, so the age is measured from the start of the request.
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, fileName);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.isFailed()))
        {
          // With the default maxAgeMillis of 86400000 (one day) and a timestamp 25 hours before
          // now, age is 90000000, so the result is STALE and null is returned. A maxAgeMillis of
          // zero or less turns the age check off.
          long age = now - this.playlistLoader.timestamp;
          // A stored playlist older than the allowed age (or dated in the future) is not used
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = this.playlistLoader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (this.playlistLoader.isFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException notFound)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Broadcasts PLAYLIST_SAVED only for a non-null playlist and a non-empty file name. A missing
   * argument or an IOException falls through to ERROR_SAVING plus an ERROR broadcast carrying the
   * file name.
   */
  private void savePlaylist(com.pellero.dosendev.Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // SAVING is set before this loader is stored, so onDestroy sees SAVING and does not cancel
      // the write.
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader == null)
        return;
      try
      {
        this.playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction("com.pellero.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(intent);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  /**
   * commit blocks until the value is stored, so a receiver that calls getStatus after any later
   * broadcast reads the new value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    SharedPreferences preferences = getSharedPreferences("com.pellero.dosendev.Audio190653.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("STATUS", newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * Lets other code supply the playlist that EXPAND and SAVE will use, without going through LOAD.
   */
  static void setCurrentPlaylist(com.pellero.dosendev.Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.pellero.dosendev.Audio190653.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
      // Without this extra, stored playlists older than one day count as stale.
      long maxAgeMillis = intent.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
      if ((fileName != null) && (!"".equals(fileName)))
      {
        com.pellero.dosendev.Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
        // A CANCEL that arrived during loading wins over the result. The service flag, a cancelled
        // loader or a cancelled expander each end as CANCELLED_LOADING, even when a playlist was
        // read.
        if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled()))
            && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled())))
        {
          if (playlist != null)
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.pellero.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The static playlist is replaced before the broadcast, so receivers can fetch it
              // with getCurrentPlaylist.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
              sendBroadcast(loadedIntent);
            }
          }
          else
          {
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.pellero.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The STATUS extra gives the reason set by loadPlaylist, such as STALE, NOT_FOUND or
            // ERROR_LOADING.
            notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(notLoadedIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
      }
    }
    else if ("com.pellero.dosendev.Audio190653.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // With no current playlist the request ends as ERROR_EXPANDING, and the error broadcast
      // carries no id.
      com.pellero.dosendev.Playlist source = currentPlaylist;
      if (source != null)
      {
        // The id is captured here so cancel and error broadcasts name the source playlist.
        String playlistId = source.id;
        // Resource ids default to 0, which is not a valid id, so a request without all four
        // arrays ends as ERROR_EXPANDING.
        int filesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // A null file name passes this test, since "".equals(null) is false, and the later
        // savePlaylist call then ends as ERROR_SAVING.
        if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
          saveAfterExpanding = true;
        com.pellero.dosendev.Playlist expanded;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, source.id);
          return;
        }
        else if (source != null)
        {
          Resources resources = getResources();
          if ((resources != null) && (filesResId != 0) && (titlesResId != 0) && (descriptionsResId != 0) && (trackTypesResId != 0))
          {
            // The source's author, title, description and artwork are set on the expander before
            // expand runs, so expansion starts from the current playlist's metadata.
            this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.title);
            if (this.playlistExpander != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander expander = this.playlistExpander;
              expander.author = source.author;
              expander.title = source.title;
              expander.description = source.description;
              expander.artwork = source.artwork;
              expanded = expander.expand(files, titles, descriptions, trackTypes).build();
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
        }
        else
        {
          expanded = null;
        }
        // Cancellation is checked before success, so a CANCEL during expand reports
        // CANCELLED_EXPANDING even if a playlist was built.
        if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else if (expanded != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          if (expanded != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.pellero.dosendev.Audio190653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = expanded;
            expandedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            sendBroadcast(expandedIntent);
          }
          // Saving runs after the EXPANDED broadcast, so listeners get PLAYLIST_EXPANDED first and
          // then either PLAYLIST_SAVED or an ERROR broadcast.
          if (saveAfterExpanding)
            savePlaylist(expanded, fileName);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    else if ("com.pellero.dosendev.Audio190653.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // The current playlist is saved as it stands. If none is set, savePlaylist reports
      // ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME"));
    }
    else if ("com.pellero.dosendev.Audio190653.PlaylistManager.action.CANCEL".equals(action))
    {
      // CANCEL is handled in onStartCommand
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // While a save is in progress the loader is left running so shutdown does not cut the write
    // short. Otherwise a running or pending loader is marked CANCELLED, and a running or pending
    // expander is cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isRunning()) || (this.playlistLoader.isPending())))
      this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isRunning()) || (this.playlistExpander.isPending())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread, so it can flag work while onHandleIntent is busy on the
    // worker. The intent still goes through super, where onHandleIntent does nothing with it. The
    // cancelled flag is not cleared anywhere in this class, so it stays set for the rest of this
    // instance.
    if ((intent != null) && ("com.pellero.dosendev.Audio190653.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null)
        this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (this.playlistExpander != null)
        this.playlistExpander.cancel();
      // Stopping the service leads to onDestroy, which repeats the cancellation checks for
      // anything still running or pending.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
