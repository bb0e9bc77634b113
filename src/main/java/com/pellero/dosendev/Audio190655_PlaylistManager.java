/*
 * Runs playlist jobs in the background: each LOAD, EXPAND or SAVE intent is handled in turn on the
 * IntentService worker thread, while CANCEL is caught at once in onStartCommand on the main
 * thread. LOAD reads a file through Playlist.PlaylistLoader, EXPAND rebuilds the current playlist
 * from four string-array resources through Playlist.PlaylistExpander, and SAVE writes it back out.
 * The result lives in one static playlist shared by the process. Each step's status is mirrored
 * into SharedPreferences so static helpers can poll it, and each outcome is announced by a
 * broadcast.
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

public class Audio190655_PlaylistManager extends IntentService {
	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * nothing in this class resets it, so it holds for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status given to setStatus; broadcasts copy its name so receivers can tell outcomes
	 * apart.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander in use are kept in fields so onStartCommand and onDestroy can cancel
	 * them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Process-wide playlist: LOAD and EXPAND replace it on success, EXPAND and SAVE read it, and
	 * other components use getPlaylist and setPlaylist.
	 */
	private static Playlist playlist;
	
	static Playlist getPlaylist() {
		return playlist;
	}
	
	/**
	 * Returns null on cancel, failure or a stale file. A cancel leaves the status unchanged; a
	 * failure without an exception gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename,final long maxAge) {
		Playlist theplaylist = null;
		
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The clock is read before loading, so the load's own duration doesn't add to the
				// file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					// A maxAge of zero or less disables the check; otherwise the stamp must lie
					// between now minus maxAge and now. With the default 86,400,000 ms, a file
					// stamped 90,000,000 ms ago gives age 90,000,000 > maxAge, so STALE; a stamp
					// ahead of the clock gives a negative age and is STALE as well.
					if(maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						theplaylist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return theplaylist;
	}
	
	/**
	 * Lets other components poll without binding: UNKNOWN until a status is stored, otherwise the
	 * enum name that setStatus wrote, parsed back.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus stato = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.pellero.dosendev.Audio190655.PlaylistManager",Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) {
			stato = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		
		return stato;
	}
	
	static void setPlaylist(final Playlist plist) {
		playlist = plist;
	}
	
	/**
	 * Succeeds only with a non-null playlist and a non-empty filename; a null playlist, a missing
	 * name or an IOException all give ERROR_SAVING and an ERROR broadcast with whatever filename
	 * was passed.
	 */
	private void savePlaylist(final Playlist plist,final String filename) {
		if(plist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the field means onDestroy sees this saving loader, which it leaves
			// untouched while the status is SAVING.
			loader = new Playlist.PlaylistLoader(plist);
			if(loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent saveIntent = new Intent();
				saveIntent.setAction("com.pellero.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_SAVED");
				saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
				saveIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(saveIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field changes before the preferences; commit writes synchronously, so readStatus called
	 * right after sees the new value.
	 */
	private void setStatus(final PlaylistStatus newstatus) {
		status = newstatus;
		SharedPreferences prefs = getSharedPreferences("com.pellero.dosendev.Audio190655.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefsedit = prefs.edit();
			if(prefsedit != null) {
				prefsedit.putString("STATUS", newstatus.name());
				prefsedit.commit();
			}
		}
	}
	
	/**
	 * All failures and cancellations share this action; the status extra distinguishes them, and
	 * filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename,String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.pellero.dosendev.Audio190655.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These helpers read the persisted status, so they reflect the latest setStatus call even from
	 * outside the service.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context)==PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus stato = readStatus(context);
		return stato==PlaylistStatus.LOADING || stato==PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus stato = readStatus(context);
		return stato==PlaylistStatus.SAVING || stato==PlaylistStatus.EXPANDING;
	}
	
	public Audio190655_PlaylistManager() {
		super("Audio190655_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Only a pending or running load is marked cancelled; during SAVING the loader is left
		// alone.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override 
	public int onStartCommand(Intent intent,int flags,int startId) {
		// This runs on the main thread before the intent is queued, so CANCEL reaches a job
		// already running on the worker thread; super still queues the cancel intent, which
		// onHandleIntent ignores.
		if(intent != null) {
			final String action = intent.getAction();
			if("com.pellero.dosendev.Audio190655.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if(expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			boolean expand = false;
			final String action = intent.getAction();
			// LOAD ends as CANCELLED_LOADING, as FRESH with a PLAYLIST_LOADED broadcast, or with
			// the status loadPlaylist left and a PLAYLIST_NOT_LOADED broadcast.
			if("com.pellero.dosendev.Audio190655.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
				// Without the extra, files older than one day are refused; zero or less accepts
				// any age.
				final long maxage = intent.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if(filename != null && !"".equals(filename)) {
					Playlist theplaylist = loadPlaylist(filename, maxage);
					// Cancellation is tested first since loadPlaylist returns null on cancel
					// without setting a status, which would otherwise go out as NOT_LOADED with
					// status LOADING.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(theplaylist != null) {
						if(theplaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.pellero.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before broadcasting, so a receiver
							// calling getPlaylist gets the new one.
							playlist = theplaylist;
							broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME",filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.pellero.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// NOT_FOUND, STALE or ERROR_LOADING.
						broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS",status.name());
						broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME",filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			} else if("com.pellero.dosendev.Audio190655.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND needs a playlist already in the static field, from LOAD or setPlaylist;
				// without one it ends in ERROR_EXPANDING and an ERROR broadcast carrying no ids.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist theplaylist = playlist;
				if(theplaylist != null) {
					// The id is read up front so error broadcasts can still name the playlist when
					// expansion produces nothing.
					String playlistId = theplaylist.id;
					// All four ids are required. The default 0 is no valid resource, so a
					// request without one ends in ERROR_EXPANDING.
					int filesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String playlistfilename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
					// The save-after flag is read only when the filename extra isn't the empty
					// string; savePlaylist still turns a null name into ERROR_SAVING.
					if( ! "".equals(playlistfilename)) expand = intent.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel that came before this job started stops it here, before any
					// resources are read.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
						return;
					} else {
						Resources res = getResources();
						if(res != null && filesResId != 0 && titlesResId != 0 && descriptionsResId != 0 && trackTypesResId != 0) {
							// The expander keeps the playlist's id and name and copies its title,
							// author, description and artwork, then builds a new playlist from the
							// four arrays.
							expander = new Playlist.PlaylistExpander(theplaylist.id,theplaylist.name);
							if(expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] tracktypes = res.getStringArray(trackTypesResId);
								
								expander.title = theplaylist.title;
								expander.author = theplaylist.author;
								expander.description = theplaylist.description;
								expander.artwork = theplaylist.artwork;
								theplaylist = expander.expand(files, titles, descriptions, tracktypes).build();
							} else {
								theplaylist = null;
							}
						} else {
							theplaylist = null;
						}
					}
					// A cancel during expansion beats any result, so a playlist built meanwhile is
					// not stored.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else if(theplaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(theplaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.pellero.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the static one before the broadcast
							// and is the one saved below.
							playlist = theplaylist;
							broadcastIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", theplaylist.id);
							sendBroadcast(broadcastIntent);
						}
						// Saving runs right after on the same worker thread, so its SAVING, SAVED
						// or ERROR_SAVING status replaces EXPANDED.
						if(expand) {
							savePlaylist(theplaylist, playlistfilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if("com.pellero.dosendev.Audio190655.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE writes whatever the static field holds; with no playlist there,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist,filename);
			} else if("com.pellero.dosendev.Audio190655.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
}
