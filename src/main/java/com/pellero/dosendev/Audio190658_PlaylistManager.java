/*
 * Runs playlist load, expand and save requests as an IntentService: each request is handled in
 * turn on the worker thread by onHandleIntent, while CANCEL is acted on earlier, in onStartCommand
 * on the main thread. The working playlist lives in the static currentPlaylist. LOAD and EXPAND
 * replace it on success, EXPAND and SAVE read it, and other code reaches it through the static
 * getter and setter. Progress is recorded as a PlaylistStatus, both in the status field and in
 * private shared preferences, where the static readStatus helpers can read it from any context.
 * Outcomes go out as broadcasts in the default category, carrying the filename, playlist id or
 * status name as extras.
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

public class Audio190658_PlaylistManager extends IntentService {

	public Audio190658_PlaylistManager() {
		super("Audio190658_PlaylistManager");
	}

	/**
	 * Shared by every instance of the service and by callers of the static accessors; nothing here
	 * synchronizes access to it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * Holds the loader of the current load or save, so that onStartCommand and onDestroy on the
	 * main thread can flag it cancelled while the worker uses it; volatile makes a newly assigned
	 * loader visible across those threads.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by a CANCEL request and never cleared in this class, so any later LOAD or EXPAND handled
	 * by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status set, kept in memory so broadcasts can report it without reading preferences
	 * back.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns the parsed playlist only when the read succeeds and the file is fresh enough; every
	 * other path returns null and leaves the reason in status. now is taken before the read, so
	 * the age is measured from when the request started.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			Playlist.PlaylistLoader loader = (Playlist.PlaylistLoader)this.loader;
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled read leaves the status unchanged, normally LOADING; a failed read
				// that throws nothing gives ERROR_LOADING.
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long lm = loader.timestamp;
					long age = now - lm;
					// A maxAgeMillisecs of zero or less accepts any age. Otherwise, with the
					// default of 86,400,000 ms, a timestamp two hours old gives an age of
					// 7,200,000 and FRESH, while a timestamp in the future gives a negative age
					// and STALE.
					if ((maxAgeMillisecs <= 0L) || ((age >= 0L) && (age <= maxAgeMillisecs))) {
						result = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	/**
	 * Reads the persisted status without needing a service instance, so other components can poll
	 * it; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
 		SharedPreferences preferences = context.getSharedPreferences("com.pellero.dosendev.Audio190658.PlaylistManager", Context.MODE_PRIVATE);
 		if (preferences != null) {
 			if (preferences.contains("STATUS")) {
 				String s = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
 				// valueOf throws IllegalArgumentException if the stored text names no
 				// PlaylistStatus constant.
 				result = PlaylistStatus.valueOf(s);
 			}
 		}
 		
		return result;
	}
	
	/**
	 * Writes the playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException instead ends as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = true;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the shared loader field, so a later cancel or destroy sees this save loader
			// rather than an earlier load loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					success = false;
				}

				if (success) {
					setStatus(PlaylistStatus.SAVED);
					
					Intent playlistSavedIntent = new Intent();
					playlistSavedIntent.setAction("com.pellero.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_SAVED");
					playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					playlistSavedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(playlistSavedIntent);
				}
			} else {
				return;
			}
		} else {
			success = false;
		}
		
		if (! success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the in-memory field first, then the preferences copy; commit stores the value before
	 * returning, so a readStatus call made after this sees it.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
 		
		SharedPreferences preferences = getSharedPreferences("com.pellero.dosendev.Audio190658.PlaylistManager", Context.MODE_PRIVATE);
 		if (preferences != null) {
 			SharedPreferences.Editor editor = preferences.edit();
 			if (editor != null) {
 				editor.putString("STATUS", value.name());
 				editor.commit();
 			}
 		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.pellero.dosendev.Audio190658.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Receivers tell failures apart by this status name, for example NOT_FOUND,
		// CANCELLED_LOADING or ERROR_EXPANDING.
		errorIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
		// Missing values are left out of the intent rather than sent as null extras.
		if (filename != null) errorIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) errorIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These helpers see only the committed preferences value, not the status field of a running
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * An active load is flagged cancelled only when status is not SAVING, so a save in progress
	 * keeps its loader state. An expander that is still pending or running is cancelled whatever
	 * the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				Playlist.PlaylistLoader loader = (Playlist.PlaylistLoader)this.loader;
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Dispatches on the action. LOAD reads a file, EXPAND rebuilds currentPlaylist from four
	 * string-array resources, and SAVE writes currentPlaylist out.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.pellero.dosendev.Audio190658.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
				// default maximum age is one day
				long maxAgeMillisecs = intent.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {
					Playlist result = loadPlaylist(filename, maxAgeMillisecs);

					// The result is used only if no cancel flag, loader cancellation or expander
					// cancellation is seen; any one of these ends as CANCELLED_LOADING with an
					// error broadcast, even when a playlist was read.
					if (! cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (result != null) {
							if (result != null) {
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction("com.pellero.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Assigned before the broadcast is sent, so a receiver that calls
								// getCurrentPlaylist gets the new playlist.
								currentPlaylist = result;
								playlistLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
								
								sendBroadcast(playlistLoadedIntent);
							}
						} else {
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction("com.pellero.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// With no playlist, status holds the reason loadPlaylist left, such as
							// STALE, NOT_FOUND or ERROR_LOADING.
							playlistNotLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
							
							sendBroadcast(playlistNotLoadedIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename fails at once, without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			} else if ("com.pellero.dosendev.Audio190658.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expands whatever playlist is current; with none, the error broadcast carries
				// neither a filename nor an id.
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {
					String playlistId = playlist.id;
					
					// Each id defaults to 0, which names no resource, so a request without all
					// four extras ends as ERROR_EXPANDING.
					int filesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
					// A null filename still passes the empty check, so with the flag set
					// savePlaylist is called and ends as ERROR_SAVING.
					boolean autoSave = !"".equals(filename) && intent.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					
					Playlist result = null;
					
					// A cancel that arrived before the work started returns at once, before any
					// expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null && filesResId != 0 && titlesResId != 0 && descriptionsResId != 0 && trackTypesResId != 0) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								Playlist.PlaylistExpander expander = (Playlist.PlaylistExpander)this.expander;
								// The expander is created with the id and name; artwork, title,
								// description and author are copied across so the rebuilt playlist
								// keeps them.
								expander.artwork = playlist.artwork;
								expander.title = playlist.title;
								expander.description = playlist.description;
								expander.author = playlist.author;
								result = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation is checked before the result, so a playlist built by a
					// cancelled expander is dropped.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, playlistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (result != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.pellero.dosendev.Audio190658.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = result;
							playlistExpandedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", result.id);
							
							sendBroadcast(playlistExpandedIntent);
						}
						
						// Saving happens only after EXPANDED has been set and announced, so a
						// failed save changes the status to ERROR_SAVING afterwards.
						if (autoSave) {
							savePlaylist(result, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
				}
			} else if ("com.pellero.dosendev.Audio190658.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds; if that is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist, intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME"));
			} else if ("com.pellero.dosendev.Audio190658.PlaylistManager.action.CANCEL".equals(action)) {
				// do nothing here - handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.pellero.dosendev.Audio190658.PlaylistManager.action.CANCEL".equals(action)) {
				// Raised before the loader and expander are touched, so the checks onHandleIntent
				// makes after its work also see the cancel.
				cancelled = true;
				
				if (loader != null) {
	 				Playlist.PlaylistLoader loader = (Playlist.PlaylistLoader)this.loader;
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service leads to onDestroy, which repeats the cancellation for any
				// loader or expander still active.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
