/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. Progress is kept as a PlaylistStatus name in
 * private SharedPreferences, so other components can poll it through the static helpers without a
 * reference to the service. A loaded or expanded playlist is held in a static field that outlives
 * the service instance; expand reads its source from that field and save writes whatever it holds,
 * so expand needs an earlier load or setPlaylist. Cancel requests act in onStartCommand on the
 * main thread, through volatile fields that the worker thread checks after its long steps.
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

public class Audio190656_PlaylistManager extends IntentService {

    /**
     * Preferences file and key under which setStatus stores the status name for getStatus to read
     * back.
     */
    private static final String PREFS = "com.pellero.dosendev.Audio190656.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";
    /**
     * Actions handled by onHandleIntent; CANCEL does its work in onStartCommand, before the intent
     * is queued.
     */
    private static final String ACTION_EXPAND = "com.pellero.dosendev.Audio190656.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.pellero.dosendev.Audio190656.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.pellero.dosendev.Audio190656.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.pellero.dosendev.Audio190656.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, each sent with CATEGORY_DEFAULT; receivers read the FILENAME, STATUS and
     * PLAYLIST_ID extras, where FILENAME and STATUS are written as literals.
     */
    private static final String BROADCAST_ERROR = "com.pellero.dosendev.Audio190656.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.pellero.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.pellero.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.pellero.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.pellero.dosendev.Audio190656.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Request extras; a missing resource id reads as 0, and a missing max age defaults to one day.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.pellero.dosendev.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.pellero.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.pellero.dosendev.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.pellero.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_TITLES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.pellero.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Volatile because onStartCommand and onDestroy write these on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and not volatile, shared by every instance and by callers of getPlaylist and
     * setPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audio190656_PlaylistManager() {
        super("Audio190656_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when no preferences file or no stored key exists; setStatus stores name(),
     * which valueOf maps back to the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * These read the stored value rather than the instance field, so they work from any component.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename check, so an empty name shows LOADING briefly
                // and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                } else {
                    Playlist result = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after the load returns, and includes an expander left by an earlier
                    // request in this instance; a loaded result is dropped, and CANCELLED_LOADING
                    // replaces the FRESH that loadPlaylist set.
                    if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    } else if (result != null) {
                        if (result != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so a receiver calling getPlaylist sees
                            // the new playlist.
                            setPlaylist(result);
                            loadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status sent is whatever loadPlaylist left: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no current playlist the request ends at the else branch below as
                // ERROR_EXPANDING, with no filename or id in the error.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // A missing extra leaves the id at 0, which is no resource, so the request
                    // ends as ERROR_EXPANDING.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so with the flag set savePlaylist
                    // receives null and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Returns before any expansion, leaving the current playlist unchanged.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist == null) {
                        playlist = null;
                    } else {
                        Resources res = getResources();
                        if (res == null || filesId == 0 || titlesId == 0 || descriptionsId == 0 || trackTypesId == 0) {
                            playlist = null;
                        } else {
                            // Kept in the field so onStartCommand and onDestroy can cancel a
                            // running expansion.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (this.expander == null) {
                                playlist = null;
                            } else {
                                // An id that names no string-array resource makes getStringArray
                                // throw Resources.NotFoundException, which nothing here catches.
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                Playlist.PlaylistExpander activeExpander = this.expander;
                                // Id and name pass through the constructor; the remaining metadata
                                // is copied so the expanded playlist keeps it.
                                activeExpander.description = sourcePlaylist.description;
                                activeExpander.artwork = sourcePlaylist.artwork;
                                activeExpander.title = sourcePlaylist.title;
                                activeExpander.author = sourcePlaylist.author;
                                playlist = activeExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A null expander means the resource step never ran, so playlist is null and
                    // the result is ERROR_EXPANDING.
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (playlist != null) {
                            // EXPANDED is set and broadcast before any save, after which
                            // savePlaylist moves the status on to SAVING and then SAVED or
                            // ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                setPlaylist(playlist);
                                sendBroadcast(expandedIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever getPlaylist holds; a null playlist or empty filename ends as
                // ERROR_SAVING with an error broadcast.
                savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy, so a cancel takes effect at once
     * instead of waiting behind queued intents. The loader is cancelled by setting its state, the
     * expander through cancel(); the intent still goes to super, and its onHandleIntent branch
     * does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only when it is pending or running and the status is not SAVING,
        // so a save in progress can finish.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || (!this.loader.isPending() && !this.loader.isRunning()))) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Updates both the field read by sendError and onDestroy and the stored copy read by
     * getStatus; commit writes synchronously on the worker thread.
     */
    private void setStatus(PlaylistStatus ps) {
        this.status = ps;
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, ps.name());
                editor.commit();
            }
        }
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns null on any failure. The status is left at FRESH, STALE, NOT_FOUND or ERROR_LOADING,
     * or left unchanged when the loader reports cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        // A new loader per load replaces the field, so a cancel reaches the current load.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request.
                long currentTime = System.currentTimeMillis();
                // A FileNotFoundException gives NOT_FOUND; any other IOException gives
                // ERROR_LOADING.
                this.loader.load(this, filename);
                // A loader that reports cancelled without failing leaves the status at LOADING and
                // returns null; onHandleIntent then sees isCancelled and sets CANCELLED_LOADING.
                if (!(this.loader.isCancelled() || this.loader.isFailed())) {
                    // A limit of zero or less skips the age test, so any timestamp is accepted as
                    // FRESH.
                    long ageMilliSecs = currentTime - this.loader.timestamp;
                    // Example: with a limit of 86400000 and timestamp three hours back, the age is
                    // 10800000 and the result is FRESH. A timestamp in the future gives a negative
                    // age, which counts as STALE.
                    if (maxAgeMilliSecs <= 0 || (ageMilliSecs >= 0 && ageMilliSecs <= maxAgeMilliSecs)) {
                        // Only a fresh file is converted; a stale one returns null with status
                        // STALE.
                        result = this.loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e2) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e3) {
                e3.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Serves both ACTION_SAVE and the save after expanding.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field now wraps this playlist, and while the status is SAVING, onDestroy
        // leaves it alone.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader == null) {
            return;
        }
        try {
            // An IOException from the save gives ERROR_SAVING and an error broadcast instead of
            // SAVED.
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_SAVED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(i);
        } catch (IOException e2) {
            e2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
        }
    }

    /**
     * The status extra comes from the field, so callers set the status first. Filename and id are
     * added only when non-null, so receivers must treat both as optional; a cancelled expand, for
     * example, sends only the playlist id.
     */
    private void sendError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.pellero.dosendev.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            i.putExtra("com.pellero.dosendev.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }
}
