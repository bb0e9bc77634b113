/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * selected by the intent action. A static current playlist carries data between requests: LOAD
 * fills it, EXPAND replaces it with a built, expanded copy, and SAVE writes it out. Each step
 * records a PlaylistStatus in private SharedPreferences so that other components can poll it
 * through the static is* helpers, and reports its outcome as a broadcast. CANCEL is acted on in
 * onStartCommand on the main thread, which sets flags that the worker checks once its current step
 * returns.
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

public class Audio190666_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns these tasks while onStartCommand and onDestroy
	 * read and cancel them on the main thread; load and save both use fileTask.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	public Audio190666_PlaylistManager() {
		super("Audio190666_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the loaded playlist only when it is fresh; on stale, missing, failed or cancelled
	 * loads it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String aFilename, long aMaxAgeMilliSecs) {
		
		/* Called from onHandleIntent, which already runs on a worker
		 * thread, so the load is done directly in that thread.
		 */

		Playlist rslt = null;

		fileTask = new Playlist.PlaylistLoader();

		if (fileTask != null) {
			try {
				// The start time is taken before loading so that the age is measured against when
				// the request began.
				long startmilliSecs = System.currentTimeMillis();
				
				fileTask.load(this, aFilename);
				
				if (fileTask.isCancelled() || fileTask.isFailed()) {
					// Load was cancelled or failed; only a failure is an error here
					if (fileTask.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					// Loaded successfully - but, is it stale?
					long timeSinceLoaded = startmilliSecs - fileTask.timestamp;
					// A maxAge of zero or less turns the check off. With the one-day default of
					// 86,400,000 ms, a file stamped two days earlier gives 172,800,000 and is
					// STALE; a timestamp in the future gives a negative age and is also STALE.
					if (aMaxAgeMilliSecs > 0
							&& (timeSinceLoaded < 0 || timeSinceLoaded > aMaxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Loaded AND not stale
						rslt = fileTask.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return (rslt);
	}

	/**
	 * Reads the persisted status rather than the field, so it works without a service instance;
	 * the stored string is a constant name written by setStatus, and UNKNOWN is returned when
	 * nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper aContext) {
		PlaylistStatus rslt = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = aContext.getSharedPreferences("com.pellero.dosendev.Audio190666.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			rslt = PlaylistStatus.valueOf(prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name()));
		}

		return rslt;
	}
	
	static void setCurrentPlaylist(final Playlist aPlaylist) {
		currentPlaylist = aPlaylist;
	}
	
	/**
	 * On success it ends in SAVED plus a PLAYLIST_SAVED broadcast; a null playlist, null or empty
	 * filename, or IOException ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist aPlaylist, String aFilename) {
		if (aPlaylist == null
				|| aFilename == null
				|| "".equals(aFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFilename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Assigning fileTask here is why onDestroy skips cancelling it while the status is
			// SAVING.
			fileTask = new Playlist.PlaylistLoader(aPlaylist);

			if (fileTask == null) {
				return;
			}

			try {
				// Save synchronously, within the current (non-UI) thread
				fileTask.save(this, aFilename);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();				
				broadcastIntent.setAction("com.pellero.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);				
				broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", aFilename);
				sendBroadcast(broadcastIntent);
				
				// Returning here keeps the success path from falling through to the ERROR_SAVING
				// steps below.
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFilename, null);
		}
	}

	/**
	 * Keeps the field and the stored value in step; commit() writes before returning, so
	 * readStatus sees the new status as soon as this call ends.
	 */
	private void setStatus(PlaylistStatus aStatus) {
		status = aStatus;
		SharedPreferences prefs = getSharedPreferences("com.pellero.dosendev.Audio190666.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEd = prefs.edit();
			if (prefsEd != null) {
				prefsEd.putString("STATUS", aStatus.name());
				prefsEd.commit();
			}
		}
	}
	
	/**
	 * Sends the current status, so callers set the error status first and then broadcast; the
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String aFilename, String aPlaylistId) {
		Intent broadcastIntent = new Intent();				
		broadcastIntent.setAction("com.pellero.dosendev.Audio190666.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
		if (aFilename != null) {
			broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", aFilename);
		}
		if (aPlaylistId != null) {
			broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", aPlaylistId);
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper aContext) {
		return (readStatus(aContext) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These checks let callers tell whether a request is still in progress without binding to the
	 * service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper aContext) {
		PlaylistStatus status = readStatus(aContext);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper aContext) {
		PlaylistStatus status = readStatus(aContext);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A running save also uses fileTask, so it is left to finish; only a pending or running
		// load is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
				fileTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}

		super.onDestroy();
	}

	/**
	 * IntentService calls this on its worker thread, one queued intent at a time, so load, expand
	 * and save never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent ai) {
		
		// Ensure not null
		if (ai == null) {
			return;
		}
		
		final String action = ai.getAction();
		if ("com.pellero.dosendev.Audio190666.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = ai.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
			// Default maximum age is one day
			final long maxAgeMillis = ai.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				// After the load returns, a cancel recorded by onStartCommand overrides any status
				// loadPlaylist set and is reported as CANCELLED_LOADING.
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// Broadcast load complete
				if (cancelled 
						|| (fileTask != null && fileTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);	
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						currentPlaylist = playlist;
						
						// Load complete
						if (playlist != null) {									
							Intent broadcastIntent = new Intent();				
							broadcastIntent.setAction("com.pellero.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);				
							broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Error occurred loading
						Intent broadcastIntent = new Intent();				
						broadcastIntent.setAction("com.pellero.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);				
						// status here is STALE, NOT_FOUND or ERROR_LOADING, as set inside
						// loadPlaylist.
						broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);							
					}
				}
			}
		} else if ("com.pellero.dosendev.Audio190666.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Expansion works on a local copy of the reference, so a concurrent setCurrentPlaylist
			// cannot change which playlist is expanded.
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				String playlistId = playlist.id;
				
				// The resource ids default to 0, which names no resource, so a request without
				// all four ends in ERROR_EXPANDING.
				final int trackFilesResId = ai.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
				int trackTitlesResId = ai.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
				int trackDescriptionsResId = ai.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = ai.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = ai.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
				// A null filename also passes the empty test; savePlaylist then reports
				// ERROR_SAVING for it.
				final boolean saveAfterExpanding = (!"".equals(filename))
						&& ai.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
								
				Playlist expandedPlaylist = null;
				// A cancel that arrived before expansion started ends the request here without
				// touching the resources.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {				
					Resources resources = getResources();

					if (resources != null && trackFilesResId != 0 && trackTitlesResId != 0
							&& trackDescriptionsResId != 0 && trackTypesResId != 0) {
						// Expand...
						expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						
						if (expandTask != null) {
							String[] trackFiles = resources.getStringArray(trackFilesResId);
							String[] trackTitles = resources.getStringArray(trackTitlesResId);
							String[] trackDescriptions = resources.getStringArray(trackDescriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// Transfer the playlist's attributes to the expander
							Playlist.PlaylistExpander expander = expandTask;
							expander.author = playlist.author;
							expander.title = playlist.title;
							expander.description = playlist.description;
							expander.artwork = playlist.artwork;
							
							// The four resource arrays are passed together, and build() produces
							// the playlist that replaces the current one below.
							expandedPlaylist = expander.expand(trackFiles, trackTitles, 
									trackDescriptions, trackTypes).build();
						}
					}
				}
				
				// Broadcast expand complete
				if (expandTask != null && expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);	
					broadcastError(null, playlistId);
				} else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						currentPlaylist = expandedPlaylist;
						
						// Expand complete
						if (expandedPlaylist != null) {									
							Intent broadcastIntent = new Intent();				
							broadcastIntent.setAction("com.pellero.dosendev.Audio190666.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);				
							broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							sendBroadcast(broadcastIntent);
						}

						// Save, if requested
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// Error occurred expanding
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);							
					}
				}
			}
		} else if ("com.pellero.dosendev.Audio190666.PlaylistManager.action.SAVE".equals(action)) {
			// savePlaylist sets the final status; with no current playlist it reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			final Playlist playlist = currentPlaylist;
			String filename = ai.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
			savePlaylist(playlist, filename);
		} else if ("com.pellero.dosendev.Audio190666.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while an earlier request is still running instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {

			final String action = intent.getAction();
			if ("com.pellero.dosendev.Audio190666.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if (fileTask != null) {
					fileTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				
				if (expandTask != null) {
					expandTask.cancel();
				}
				
				// Stopping the service also triggers onDestroy, which cancels any task that is
				// still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}	

}
