/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by intent action and reporting each outcome with a broadcast. Each step
 * records a PlaylistStatus both in a field and in a private SharedPreferences file, so static
 * helpers such as readStatus and isExpanding can query progress from any Context. A loaded or
 * expanded playlist is kept in the static currentPlaylist. EXPAND reads and replaces it and SAVE
 * writes it to a file, so both depend on an earlier LOAD or setCurrentPlaylist. A CANCEL intent is
 * acted on in onStartCommand, which marks the active loader and expander cancelled while the
 * worker thread is busy.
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

public class Audio190663_PlaylistManager extends IntentService
{
	/**
	 * Preference key under which setStatus stores the status name and readStatus reads it back.
	 */
	private static final String STATUS = "STATUS";
	/**
	 * Name of the SharedPreferences file holding the persisted status; readStatus opens it with
	 * any Context, so callers need no service instance.
	 */
	private static final String SYS_PREFS = "com.pellero.dosendev.Audio190663.PlaylistManager";
	/**
	 * Static, so the playlist outlives this service instance and is shared by the static accessors
	 * and by later LOAD, EXPAND and SAVE requests.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * Nothing in this class sets it back to false, so a later LOAD that reaches its cancel check,
	 * or an EXPAND with a current playlist, ends cancelled in this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last setStatus value; broadcastError and the NOT_LOADED broadcast read
	 * it, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and every save, so it refers to whichever file operation ran last;
     * onStartCommand and onDestroy mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Set per EXPAND request; its cancelled flag is checked after build and also by the LOAD
     * cancel check.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Extra keys for request and broadcast intents; FILENAME carries the file path in both
	 * directions, PLAYLIST_ID appears only in broadcasts.
	 */
	private static final String PLAYLIST_ID = "com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID";
	private static final String FILENAME = "com.pellero.dosendev.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE_MILLISECS = "com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String FILES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID";
	private static final String TITLES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String STATUS_EX = "com.pellero.dosendev.PlaylistManager.extra.STATUS";
    private static final String SAVE_AFTER_EXPANDING = "com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * broadcastError builds keys from this prefix; prefix plus STATUS, FILENAME or PLAYLIST_ID
     * gives the same strings as STATUS_EX, FILENAME and PLAYLIST_ID, so receivers read error
     * extras with the same keys as other broadcasts.
     */
    private static final String EXTRA_PREFIX = "com.pellero.dosendev.PlaylistManager.extra.";

	/**
	 * Broadcast actions carry this class's own namespace, so receivers must register for these
	 * exact strings.
	 */
	private static final String BROADCAST_NAMESPACE = "com.pellero.dosendev.Audio190663.PlaylistManager.broadcast.";
	public static final String PLAYLIST_EXPANDED = BROADCAST_NAMESPACE + "PLAYLIST_EXPANDED";
	public static final String PLAYLIST_LOADED = BROADCAST_NAMESPACE + "PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = BROADCAST_NAMESPACE + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = BROADCAST_NAMESPACE + "PLAYLIST_SAVED";
	public static final String ERROR = BROADCAST_NAMESPACE + "ERROR";

	/**
	 * Request actions recognised by onHandleIntent and onStartCommand; an intent with any other
	 * action does nothing.
	 */
	private static final String ACTION_NAMESPACE = "com.pellero.dosendev.Audio190663.PlaylistManager.action.";
	private static final String ACTION_EXPAND = ACTION_NAMESPACE + "EXPAND";
	private static final String ACTION_LOAD = ACTION_NAMESPACE + "LOAD";
	private static final String ACTION_SAVE = ACTION_NAMESPACE + "SAVE";
	private static final String ACTION_CANCEL = ACTION_NAMESPACE + "CANCEL";

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audio190663_PlaylistManager()
	{
		super("Audio190663_PlaylistManager");
	}

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns a Playlist only when the file loads and is fresh, otherwise null with status STALE,
     * NOT_FOUND or ERROR_LOADING. playlistStore is replaced first, so a CANCEL arriving during
     * load reaches this loader.
     */
    private Playlist loadPlaylist(String filepath, long maxAgeInMS)
    {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null)
        {
            try
            {
                // The clock is read before load, so time spent loading does not count toward the
                // age. Example: msNow 90000000 with timestamp 1000000 gives msAge 89000000, which
                // is above the one-day default, so the status is STALE.
                long msNow = System.currentTimeMillis();
                playlistStore.load(this, filepath);
                // A cancelled loader matches neither this test nor the isFailed test below, so the
                // status is left as it was for onHandleIntent to turn into CANCELLED_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed())
                {
                    long msAge = msNow - playlistStore.timestamp;
                    // a non-positive maximum age accepts a playlist of any age
                    if (maxAgeInMS <= 0 || (msAge >= 0 && msAge <= maxAgeInMS))
                    {
                        // toPlaylist runs only for a fresh file, so stale data never becomes a
                        // Playlist.
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }                        
                }
                else if (playlistStore.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e)
            {
                // This catch precedes the IOException one because FileNotFoundException is its
                // subclass and Java rejects a catch made unreachable by an earlier one.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

	/**
	 * Returns UNKNOWN when the key was never written; a stored string matching no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sysPrefs = context.getSharedPreferences(SYS_PREFS, Context.MODE_PRIVATE);
		if (sysPrefs != null && sysPrefs.contains(STATUS))
		{
			result = PlaylistStatus.valueOf(sysPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Lets callers install a playlist that EXPAND and SAVE then use without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
	    currentPlaylist = playlist;
	}
	
    /**
     * A null playlist, or a null or empty path, skips writing and ends in ERROR_SAVING plus an
     * error broadcast. An IOException from save ends the same way.
     */
    private void savePlaylist(Playlist playlist, String filepath)
    {
        if (playlist != null && filepath != null && !"".equals(filepath))
        {
            // Set here as well as by the SAVE action because EXPAND calls this method while the
            // status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null)
            {
                try
                {
                    playlistStore.save(this, filepath);
                    setStatus(PlaylistStatus.SAVED);

                    // Reached only when save returns without throwing; the return below skips the
                    // error path.
                    Intent intent = new Intent();
                    intent.setAction(PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(FILENAME, filepath);
                    sendBroadcast(intent);
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filepath, null);
    }

	/**
	 * commit writes synchronously, so once this returns, readStatus from another component sees
	 * the new value; every caller here runs on the worker thread, where blocking is acceptable.
	 */
	private void setStatus(PlaylistStatus value)
	{
		status = value;
		SharedPreferences sysPrefs = getSharedPreferences(SYS_PREFS, Context.MODE_PRIVATE);
		if (sysPrefs != null)
		{
			SharedPreferences.Editor editor = sysPrefs.edit();
			if (editor != null)
			{
			    editor.putString(STATUS, value.name());
			    editor.commit();
			}
		}		
	}

	/**
	 * Reports the status field, so callers must call setStatus first; filepath and playlistId are
	 * added only when non-null.
	 */
	private void broadcastError(String filepath, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		if (filepath != null)
		{
			intent.putExtra(EXTRA_PREFIX + "FILENAME", filepath);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These read the persisted status, not the running service, so they report the last recorded
	 * step even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
	    PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * A pending or running loader is marked cancelled unless the status is SAVING, so a write in
	 * progress is left to finish; a pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
		{
		    playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
		    playlistExpander.cancel();
		}
	    super.onDestroy();
	}

	/**
	 * IntentService calls this on its worker thread for one queued intent at a time, so LOAD,
	 * EXPAND and SAVE never overlap within an instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
		        // LOADING is persisted before any checks, so isLoadingOrExpanding reports true for
		        // the whole request.
		        Audio190663_PlaylistManager.this.setStatus(PlaylistStatus.LOADING);

		        String filepath = intent.getStringExtra(FILENAME);
                // With no extra the limit is DateUtils.DAY_IN_MILLIS, 86400000 ms.
                long maxAgeInMS = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				// A null or empty path ends at once with ERROR_LOADING and an error broadcast,
				// without creating a loader.
				if (filepath != null && !"".equals(filepath))
				{
                    playlist = loadPlaylist(filepath, maxAgeInMS);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filepath, null);
					return;
				}

				// Checked after loading so a CANCEL that arrived mid-load wins over a loaded
				// result, which is then dropped without becoming current.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filepath, null);
    				return;
				}
				
				// The playlist becomes current before the broadcast is sent, so a receiver calling
				// getCurrentPlaylist finds it.
				if (playlist != null)
				{
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						Audio190663_PlaylistManager.setCurrentPlaylist(playlist);

						broadcastIntent.putExtra(FILENAME, filepath);

						Audio190663_PlaylistManager.this.sendBroadcast(broadcastIntent);
					}
					return;
				}
				else
				{
					// Carries the status loadPlaylist set, such as STALE or NOT_FOUND, telling
					// receivers why no playlist came back.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(STATUS_EX, Audio190663_PlaylistManager.this.status.name());
					broadcastIntent.putExtra(FILENAME, filepath);			
					Audio190663_PlaylistManager.this.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
		        // EXPAND works on whatever playlist is current, so a LOAD or setCurrentPlaylist
		        // must come first; with none it ends in ERROR_EXPANDING.
		        Audio190663_PlaylistManager.this.setStatus(PlaylistStatus.EXPANDING);

		        Playlist playlist = null;
		        Playlist unexpandedPlaylist = getCurrentPlaylist();
		        String playlistId = null;
		        if (unexpandedPlaylist != null)
				{
		        	playlistId = unexpandedPlaylist.id;
					// A missing id reads as 0, which is not a valid resource id, so the request
					// ends in ERROR_EXPANDING. All four ids must be supplied.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					
			        // get the filepath so that the expanded version of the playlist can be persisted
			        String filepath = intent.getStringExtra(FILENAME);	
			        // An empty path turns saving off; a null path leaves the flag as sent, and
			        // savePlaylist then ends in ERROR_SAVING.
			        boolean saveAfterExpanding = "".equals(filepath) ? false : 
			            intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

	                // A CANCEL received before this request started stops it before any resources
	                // are read.
	                if (cancelled)
	                {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, unexpandedPlaylist.id);
	                    return;
	                }
					else if (unexpandedPlaylist != null)
					{
						Resources res = getResources();
						if (res != null && filesResId != 0 && titlesResId != 0 && descResId != 0 && trackTypesResId != 0)
						{
						    // The expander is stored in the field before expand runs, so
						    // onStartCommand can cancel it midway.
						    playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
						    if (playlistExpander != null)
						    {
							    String[] files = res.getStringArray(filesResId);
							    String[] titles = res.getStringArray(titlesResId);
							    String[] description = res.getStringArray(descResId);
							    String [] trackTypes = res.getStringArray(trackTypesResId);
                                // Metadata is copied from the current playlist so the expanded one
                                // keeps its title, author, description and artwork.
                                playlistExpander.title = unexpandedPlaylist.title;
                                playlistExpander.author = unexpandedPlaylist.author;
                                playlistExpander.description = unexpandedPlaylist.description;
                                playlistExpander.artwork = unexpandedPlaylist.artwork;
                                playlist = playlistExpander
							            .expand(files, titles, description, trackTypes)
							            .build();
						    }
						}
					}
					// A cancel that arrives during expand or build discards the result, leaving
					// the unexpanded playlist current.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
					}
					else if (playlist != null)
					{
						// EXPANDED is recorded before any save, which then replaces it with SAVED
						// or ERROR_SAVING.
						Audio190663_PlaylistManager.this.setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the current one before the broadcast,
							// so receivers and a following SAVE see it.
							Audio190663_PlaylistManager.setCurrentPlaylist(playlist);

							broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
							Audio190663_PlaylistManager.this.sendBroadcast(broadcastIntent);
						}
						// Saving follows the broadcast, so receivers get PLAYLIST_EXPANDED first
						// and then PLAYLIST_SAVED or ERROR.
						if (saveAfterExpanding)
						{
						    savePlaylist(playlist, filepath);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No current playlist, so playlistId is still null and the error broadcast
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
			    // SAVE writes whatever playlist is current; savePlaylist sets SAVING again and
			    // handles a null playlist or path.
			    Audio190663_PlaylistManager.this.setStatus(PlaylistStatus.SAVING);

			    String filepath = intent.getStringExtra(FILENAME);
			    savePlaylist(currentPlaylist, filepath);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * IntentService queues intents from here onto the worker thread, so handling CANCEL here
	 * reaches work already in progress instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			if (playlistStore != null)
	        {
                playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	        }
            if (playlistExpander != null)
            {
	            playlistExpander.cancel();
            }

			stopSelf();
		}
		// The CANCEL intent is still passed on and queued, where onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
