/*
 * Runs playlist work on a background worker: each queued intent names one action (LOAD, EXPAND or
 * SAVE), handled in onHandleIntent, while CANCEL is caught in onStartCommand so it can reach work
 * already in progress. Loaded or expanded playlists are kept in the static loadedPlaylist. EXPAND
 * reads it as its source and SAVE writes it out, so a LOAD or a setLoadedPlaylist call has to come
 * first. Each status change goes to both a field and shared preferences, where the static readers
 * let other components poll progress. Outcomes are reported as broadcasts with the file name,
 * playlist id or status in extras.
 */
package com.pellero.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.pellero.dosendev.Playlist.PlaylistExpander;
import com.pellero.dosendev.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio190662_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by callers of the static accessors, and it outlives the
     * service, so a playlist loaded by one intent becomes the input of later EXPAND and SAVE
     * intents.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile.
     * Once set in this instance it is never cleared, so later intents handled by the same instance
     * see it too.
     */
    private volatile boolean cancelRequested;
    /**
     * Held in fields so onStartCommand and onDestroy can reach the job in progress and cancel it
     * from another thread.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistLoader loader;
    /**
     * In-memory copy of the last status written by setStatus. broadcastError and the NOT_LOADED
     * broadcast read it to fill the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio190662_PlaylistManager() {
        super("Audio190662_PlaylistManager");
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns the playlist only when the load ends neither cancelled nor failed and is young
     * enough; otherwise returns null. Example: a max age of 86,400,000 ms and a timestamp
     * 3,600,000 ms old gives FRESH. A timestamp two days old, or one later than the start time so
     * that the age is negative, gives STALE.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before load, so the time spent reading the file does not count toward the
                // age.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!(this.loader.isCancelled() || this.loader.isFailed())) {
                    long age = currentTimeMillis - this.loader.timestamp;
                    // A non-positive max age accepts a playlist of any age
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // If the loader is cancelled without throwing, the status set by the caller
                // (LOADING) stays in place.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status stored by setStatus and needs no service instance. It returns UNKNOWN when
     * no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.pellero.dosendev.Audio190662.PlaylistManager", Context.MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains("STATUS")) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or an empty name before touching storage, reporting ERROR_SAVING
     * with an ERROR broadcast. On success it sets SAVED and broadcasts PLAYLIST_SAVED with the
     * file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The new loader wraps the playlist and replaces any loader from an earlier load, so a
        // CANCEL arriving now marks this save's loader.
        this.loader = new PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.pellero.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * commit writes synchronously, so the stored status is in place before any broadcast sent
     * after this call, and receivers that call readStatus see the matching value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        SharedPreferences sharedPreferences = getSharedPreferences("com.pellero.dosendev.Audio190662.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("STATUS", playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers set the failure status before calling. The
     * file name and id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.pellero.dosendev.Audio190662.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers read the stored status, so they report what the last intent wrote even when no
     * service instance is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A loader still pending or running is marked CANCELLED when the service is destroyed,
        // except while the status is SAVING, so a save in progress is left to finish. A pending or
        // running expander is cancelled in every case.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.pellero.dosendev.Audio190662.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the file name is checked, so pollers see the request at
                // once even if it then fails.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
                if (fileName != null && !"".equals(fileName)) {
                    // Default maximum age is one day
                    Playlist loaded = loadPlaylist(fileName, intent.getLongExtra("com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS));
                    // Any cancel signal, from the flag or from either job, takes precedence over
                    // the load result. A playlist loaded just before CANCEL is dropped, and
                    // loadedPlaylist keeps its old value.
                    if (this.cancelRequested || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loaded != null) {
                        if (loaded != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.pellero.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast, so a receiver that calls
                            // getLoadedPlaylist gets the new playlist.
                            loadedPlaylist = loaded;
                            loadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.pellero.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A missing or empty file name is reported as ERROR_LOADING without reading
                    // any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.pellero.dosendev.Audio190662.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied into a local, so a setLoadedPlaylist call during expansion does not
                // switch the source.
                Playlist sourcePlaylist = loadedPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // Each resource id defaults to 0, and any 0 id makes the result null, so the
                    // intent ends as ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty check, because equals with null is false.
                    // Saving may then be requested, and savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFileName) && intent.getBooleanExtra("com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that arrived before expansion starts skips the resource reads
                    // entirely.
                    if (this.cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null && filesResId != 0 && titlesResId != 0 && descriptionsResId != 0 && trackTypesResId != 0) {
                            this.expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The source's metadata is copied onto the expander, so the
                                // rebuilt playlist keeps its description, artwork, title and
                                // author.
                                PlaylistExpander currentExpander = this.expander;
                                currentExpander.description = sourcePlaylist.description;
                                currentExpander.artwork = sourcePlaylist.artwork;
                                currentExpander.title = sourcePlaylist.title;
                                currentExpander.author = sourcePlaylist.author;
                                playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // A cancelled expander takes precedence even when build returned a playlist,
                    // so loadedPlaylist is not replaced.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.pellero.dosendev.Audio190662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source before the broadcast and
                            // before any save, so SAVE intents queued after this one store the
                            // expanded version.
                            loadedPlaylist = playlist;
                            expandedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            sendBroadcast(expandedIntent);
                        }
                        // The save runs in the same worker call after EXPANDED is broadcast, so
                        // the status moves on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, saveFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no loaded playlist there is nothing to expand, and the error carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.pellero.dosendev.Audio190662.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING here lets pollers see it even when savePlaylist then rejects a
                // null playlist or an empty name. Whatever loadedPlaylist holds at this moment is
                // what gets saved.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME"));
            } else if ("com.pellero.dosendev.Audio190662.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL reaches the loader and
        // expander of the intent being handled instead of waiting behind it.
        if (intent != null && "com.pellero.dosendev.Audio190662.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelRequested = true;
            if (this.loader != null) {
                this.loader.state = PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf asks the service to stop. The CANCEL intent is still passed to super and
            // queued, and onHandleIntent ignores it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
