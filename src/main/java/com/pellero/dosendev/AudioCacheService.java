/*
 * Keeps an in-memory audio cache of per-uri download state and sits between clients and three
 * helper services that save the cache, load it and download files. Work is started with
 * startService, and each result comes back as a broadcast. One of three inner receivers catches
 * that broadcast, updates the cache and sends an AudioCache broadcast of its own. Switching cache
 * files goes through pendingFileName: requestCache saves the loaded file first, and the saver
 * receiver then loads the pending one. Status changes are sent both as STATUS_CHANGE broadcasts
 * and to an optional listener.
 */
package com.pellero.dosendev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each AudioCacheStore method delegates to the current cache map, with fallbacks (empty item, NONE
 * status, empty string or false) when cache is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Name of the file whose contents are in cache; empty until the first LOADED result arrives.
	 */
	private String loadedFileName = "";
	/**
	 * File to load after the current save finishes; an empty string means nothing is pending.
	 */
	private String pendingFileName = "";
	private boolean saving;
	private boolean loading;
	/**
	 * Name of the save in flight; saver results for any other name are ignored, and saveCache
	 * refuses to start a second save under the same name.
	 */
	private String savingFileName;
	private String loadingFileName;
	/**
	 * Starts as an empty map so the delegates work before any file is loaded; a LOADED result
	 * replaces it wholesale.
	 */
	private AudioCacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	/**
	 * Kept on the service rather than on the map, so it still receives changes after a load swaps
	 * in a new map.
	 */
	private AudioCacheStore.CacheListener listener;
	
	/**
	 * All three saver results clear the saving state and start any pending load, so a cancelled or
	 * failed save still switches files. Example: with a.dat loaded, requestCache("b.dat") sets
	 * pending to b.dat and saves a.dat; SAVED for a.dat then calls loadCache("b.dat").
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.pellero.dosendev.AudioCacheSaver.broadcast.SAVED".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(savingFileName))return ;
				broadcastSaved(filename);
				saving = false;
				savingFileName = "";
				if(pendingFileName != null && pendingFileName.length() > 0){
					loadCache(pendingFileName);
					// loadCache already clears a matching pending name; this reset also covers its
					// early returns, such as when the same name is already loading.
					pendingFileName = "";
				}
			}else if("com.pellero.dosendev.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(savingFileName))return ;
				broadcastCancelled(filename);
				saving = false;
				savingFileName = "";
				if(pendingFileName != null && pendingFileName.length() > 0){
					loadCache(pendingFileName);
					pendingFileName = "";
				}
			}else if("com.pellero.dosendev.AudioCacheSaver.broadcast.ERROR".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(savingFileName))return ;
				broadcastError();
				saving = false;
				savingFileName = "";
				if(pendingFileName != null && pendingFileName.length() > 0){
					loadCache(pendingFileName);
					pendingFileName = "";
				}
			}
		}
		
	}
	
	/**
	 * Loader results are accepted only for loadingFileName; CANCELLED and ERROR leave
	 * loadedFileName and the cache untouched, so the previous cache stays active.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.pellero.dosendev.AudioCacheLoader.broadcast.LOADED".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(loadingFileName))return ;
				loadedFileName = filename;
				// The parcel must hold an AudioCacheMap; it replaces the previous map, and that
				// map's listener is no longer reached.
				cache = (AudioCacheMap) intent.getParcelableExtra("com.pellero.dosendev.extra.AUDIO_CACHE");
				// The file just loaded was the pending one, so nothing is left to load afterwards.
				if(filename.equals(pendingFileName))
					pendingFileName = "";
				// The new map needs its own listener, the same forwarding one that onCreate
				// attaches: a broadcast first, then the external listener.
				cache.setListener(new AudioCacheStore.CacheListener() {

					@Override
					public void onStatusChanged(String fileName, CacheItem.CacheStatus status) {
						broadcastStatus(fileName, status);
						if(listener != null)
							listener.onStatusChanged(fileName, status);
					}
				});
				broadcastLoaded(filename);
				loading = false;
				loadingFileName = "";
			}else if("com.pellero.dosendev.AudioCacheLoader.broadcast.CANCELLED".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(loadingFileName))return ;
				broadcastCancelled(filename);
				loading = false;
				loadingFileName = "";
			}else if("com.pellero.dosendev.AudioCacheLoader.broadcast.ERROR".equals(action)){
				String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
				if(filename == null || !filename.equals(loadingFileName))return ;
				broadcastError();
				loading = false;
				loadingFileName = "";
			}
		}
		
	}
	
	/**
	 * Downloader events are dropped unless their uri is non-empty and already in the cache, so
	 * only downloads this cache tracks change item state.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.pellero.dosendev.FileDownloader.broadcast.DOWNLOADING".equals(action)){
				String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0 || !cache.contains(fromUri))return ;
				String toPath = intent.getStringExtra("com.pellero.dosendev.extra.TO_PATH");
				cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADING);
				broadcastDownloading(fromUri, toPath);
			}else if("com.pellero.dosendev.FileDownloader.broadcast.DOWNLOADED".equals(action)){
				String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0 || !cache.contains(fromUri))return ;
				String toPath = intent.getStringExtra("com.pellero.dosendev.extra.TO_PATH");
				// Marks the item downloaded before setting its status; autoPlay is passed through
				// unchanged, defaulting to false.
				cache.setDownloaded(fromUri, true);
				cache.setStatus(fromUri, CacheItem.CacheStatus.DOWNLOADED);
				boolean autoPlay = intent.getBooleanExtra("com.pellero.dosendev.extra.AUTOPLAY", false);
				broadcastDownloaded(fromUri, toPath, autoPlay);
			}else if("com.pellero.dosendev.FileDownloader.broadcast.CANCELLED".equals(action)){
				String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0 || !cache.contains(fromUri))return ;
				// A cancel only records the status; no AudioCache broadcast is sent for it here.
				cache.setStatus(fromUri, CacheItem.CacheStatus.CANCELLED);
			}else if("com.pellero.dosendev.FileDownloader.broadcast.ERROR".equals(action)){
				String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
				if(fromUri == null || fromUri.length() <= 0 || !cache.contains(fromUri))return ;
				cache.setStatus(fromUri, CacheItem.CacheStatus.ERROR);
				String error =  intent.getStringExtra("com.pellero.dosendev.extra.ERROR_MESSAGE");
				// A non-empty downloader message travels in the FILE extra of the error broadcast;
				// otherwise the plain error broadcast with an empty FILE is sent.
				if(error != null && error.length() > 0){
					Intent errorIntent = new Intent();
					errorIntent.setAction("com.pellero.dosendev.AudioCache.broadcast.ERROR");
					errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
					errorIntent.putExtra("com.pellero.dosendev.extra.FILE", error);
					sendBroadcast(errorIntent);
				}else{
					broadcastError();
				}
			}
		}
		
	}

	/**
	 * Hands the cache to AudioCacheSaver, which writes it to the given file.
	 */
	private void saveCache(String filename){
		// Skips empty names, a null cache and a repeat of the save already running; the result is
		// handled by AudioCacheSaverReceiver.
		if( filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFileName))return;
		Intent i = new Intent(this, AudioCacheSaver.class);
		i.putExtra("com.pellero.dosendev.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		i.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
		// The saving state is set before the service starts, so the matching result broadcast is
		// recognised.
		saving = true;
		savingFileName = filename;
		startService(i);
	}

	@Override
	public final void setStatus(String uri, CacheItem.CacheStatus status) {
		// These setters do nothing once cache is null.
		if(cache != null)
			cache.setStatus(uri, status);
	}

	@Override
	public final void setPath(String uri, String path) {
		if(cache != null)
			cache.setPath(uri, path);
	}

	@Override
	public final void setProgressAndStatus(String uri, int percent,
			CacheItem.CacheStatus status) {
		if(cache != null)
			cache.setProgressAndStatus(uri, percent, status);
	}

	@Override
	public final void setProgress(String uri, int percent) {
		if(cache != null)
			cache.setProgress(uri, percent);
	}

	@Override
	public final void setListener(AudioCacheStore.CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if(cache != null)
			cache.setDownloaded(uri, downloaded);
	}

	@Override
	public final CacheItem getItem(String uri) {
		// Callers get CacheItem.empty() rather than null when there is no cache.
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirectory() {
		return cache != null ? cache.getCacheDirectory() : "";
	}

	/**
	 * Only the filename is sent; the loaded map comes back in the LOADED broadcast. A null cache
	 * blocks loading even though the map is not sent.
	 */
	final void loadCache(String filename){
		if( filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFileName))return;
		Intent i = new Intent(this, AudioCacheLoader.class);
		i.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
		loading = true;
		loadingFileName = filename;
		startService(i);
		if(filename.equals(pendingFileName))
			pendingFileName = "";
	}
	
	/**
	 * Every broadcast helper adds CATEGORY_DEFAULT, matching the receiver filters that also add
	 * that category.
	 */
	void broadcastSaved(String filename){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	void broadcastLoaded(String filename){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Only an item in DOWNLOADING gets a cancel request; QUEUED and every other status return
	 * without action. The status change itself arrives later as the downloader's CANCELLED
	 * broadcast.
	 */
	public final void cancelDownload(String uri) {
		if(cache == null || uri == null || uri.length() <= 0)return ;
		CacheItem.CacheStatus status = cache.getStatus(uri);
		if(status == CacheItem.CacheStatus.QUEUED)
			return ;
		if(status == CacheItem.CacheStatus.DOWNLOADING){
			Intent intent = new Intent("com.pellero.dosendev.FileDownloader.action.CANCEL",
					null, getApplicationContext(), FileDownloader.class);
			intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
			startService(intent);
		}
	}

	@Override
	public final CacheItem.CacheStatus getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : CacheItem.CacheStatus.NONE;
	}

	@Override
	public final String getPath(String uri) {
		return cache != null ? cache.getPath(uri) : "";
	}

	@Override
	public final String getTempPath(String uri) {
		return cache != null ? cache.getTempPath(uri) : "";
	}

	@Override
	public final String createPath(String uri) {
		return cache != null ? cache.createPath(uri) : "";
	}

	@Override
	public final boolean contains(String uri) {
		return cache != null ? cache.contains(uri) : false;
	}

	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}

	/**
	 * Removes the downloaded file of a cached uri and marks the item as ready again.
	 */
	public final boolean deleteCachedFile(final String uri) {
		// Returns false without network, for an uncached uri or a null cache; true means deletion
		// was started or was not needed, not that the file is gone.
		if(cache == null || uri == null || uri.length() <= 0 || !NetworkUtil.isNetworkAvailable() ||!cache.isCached(uri))
			return false;
		final String path = cache.getPath(uri);
		
		// A cached item with no path is left as it is and still counts as success.
		if(path == null || path.length() <= 0)
			return true;
		
		File file = new File(path);
		if(file.exists()){
			// DeleteTask does the deletion; its callback resets the item and broadcasts DELETED,
			// or sends an error whose message names the path.
			new DeleteTask(new DeleteTask.DeleteCallback() {
				
				@Override
				public void onResult(boolean deleted) {
					if(deleted){
						cache.setDownloaded(uri, false);
						cache.setStatus(uri, CacheItem.CacheStatus.READY);
						broadcastDeleted(uri, path);
					}else{
						String message = getString(R.string.unable_to_delete_file,path);
						broadcastError(uri,message);
					}
				}
			}).execute(path);
		}else{
			// If the file is already missing, the item is reset at once and no DELETED broadcast
			// is sent.
			cache.setDownloaded(uri, false);
			cache.setStatus(uri, CacheItem.CacheStatus.READY);
		}
		return true;
	}

	/**
	 * Returns true when the file is already present or a download was queued; returns false for an
	 * empty uri, a null cache or no network.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoPlay) {
		if(cache == null || uri == null || uri.length() <= 0)
			return false;
		// Without overwrite, a cached file that still exists ends the request: the status goes to
		// READY and ALREADY_IN_CACHE carries the same extras as DOWNLOADED. A cached entry whose
		// file is missing falls through to a new download.
		if(!overwrite && cache.isCached(uri)){
			String path = cache.getPath(uri);
			if((new File(path)).exists()){
				cache.setStatus(uri, CacheItem.CacheStatus.READY);
				Intent intent = new Intent();
				intent.setAction("com.pellero.dosendev.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
				intent.putExtra("com.pellero.dosendev.extra.TO_PATH", path);
				intent.putExtra("com.pellero.dosendev.extra.AUTOPLAY", autoPlay);
				sendBroadcast(intent);
				return true;
			}
		}
		// Checking the network after the cache lets cached files be served offline.
		if( !NetworkUtil.isNetworkAvailable() )return false;
		// QUEUED is set before the downloader starts; DOWNLOADING arrives later through
		// FileDownloaderReceiver.
		cache.setStatus(uri, CacheItem.CacheStatus.QUEUED);
		File dir = new File(cache.getCacheDirectory());
		// The result of mkdirs is not checked; an existing directory is fine.
		dir.mkdirs();
		String path = cache.createPath(uri);
		cache.setPath(uri, path);
		
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
		intent.putExtra("com.pellero.dosendev.extra.TO_PATH", cache.getPath(uri));
		intent.putExtra("com.pellero.dosendev.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.pellero.dosendev.extra.AUTOPLAY", autoPlay);
		// The caller's overwrite flag only decides the early return above; the downloader always
		// receives false.
		intent.putExtra("com.pellero.dosendev.extra.OVERWRITE", false);
		ArrayList<String> unacceptableTypes = new ArrayList<String>();
		unacceptableTypes.add("text/html");
		intent.putStringArrayListExtra("com.pellero.dosendev.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
		startService(intent);
		return true;
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	void broadcastDownloading(final String uri, String path){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
		intent.putExtra("com.pellero.dosendev.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	/**
	 * The no-argument form sends an empty FILE and no message.
	 */
	void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	/**
	 * The uri goes in FILE and the text in ERROR_MESSAGE.
	 */
	void broadcastError(String uri, String message) {
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.pellero.dosendev.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	void broadcastDeleted(String uri, String path){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
		intent.putExtra("com.pellero.dosendev.extra.TO_PATH", path);
		sendBroadcast(intent);
	}
	
	void broadcastDownloaded(final String uri, String path, boolean autoPlay){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.FROM_URI", uri);
		intent.putExtra("com.pellero.dosendev.extra.TO_PATH", path);
		intent.putExtra("com.pellero.dosendev.extra.AUTOPLAY", autoPlay);
		sendBroadcast(intent);
	}
	
	/**
	 * The status travels as its enum name, so receivers convert it back with valueOf.
	 */
	void broadcastStatus(String uri, CacheItem.CacheStatus status){
		Intent intent = new Intent();
		intent.setAction("com.pellero.dosendev.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.pellero.dosendev.extra.STATUS", status.name());
		intent.putExtra("com.pellero.dosendev.extra.FILE", uri);
		sendBroadcast(intent);
	}
	
	/**
	 * Switches to another cache file; the current one is saved first and the
	 * requested one is loaded once saving has finished.
	 */
	public final void requestCache(String filename){
		// There are three cases. With nothing loaded, the file loads at once. A different name
		// becomes pending while the loaded file is saved, and the saver receiver then loads it.
		// The already loaded name just clears any pending request.
		if(filename.length() <= 0)return;
		if(loadedFileName == null || loadedFileName.length() == 0){
			loadCache(filename);
		}else{
			if(!filename.equals(loadedFileName)){
				pendingFileName = filename;
				saveCache(loadedFileName);
			}else{
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * From TIRAMISU on, the flag overload is used; RECEIVER_NOT_EXPORTED keeps broadcasts from
	 * other apps out.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// The binder wraps this instance, so bound clients call its public methods directly.
		return new ServiceBinder<AudioCacheService>(this);
	}

	@Override
	public void onCreate() {
		// Gives the service its own map when the field is null or the EMPTY constant, before a
		// listener is attached.
		if(cache == null || cache == AudioCacheMap.EMPTY)
		cache = new AudioCacheMap();
		cache.setListener(new AudioCacheStore.CacheListener() {
			
			@Override
			public void onStatusChanged(String uri, CacheItem.CacheStatus status) {
				broadcastStatus(uri, status);
				if(listener != null)
					listener.onStatusChanged(uri, status);
			}
		});
		// Each receiver is created and registered only when its field is null, and the matching
		// saving or loading state is reset with it.
		if(downloaderReceiver == null){
			IntentFilter filter = new IntentFilter("com.pellero.dosendev.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.pellero.dosendev.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.pellero.dosendev.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.pellero.dosendev.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if(downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, filter);
		}
		if(saverReceiver == null){
			IntentFilter filter = new IntentFilter("com.pellero.dosendev.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.pellero.dosendev.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.pellero.dosendev.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if(saverReceiver != null){
				registerAppReceiver(saverReceiver, filter);
				saving = false;
				savingFileName = "";
			}
		}
		if(loaderReceiver == null){
			IntentFilter filter = new IntentFilter("com.pellero.dosendev.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.pellero.dosendev.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.pellero.dosendev.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if(loaderReceiver != null){
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		// All receivers are unregistered and their state cleared before the final save of
		// loadedFileName, so the result of that save is not handled here.
		if(downloaderReceiver != null){unregisterReceiver(downloaderReceiver);downloaderReceiver=null;}
		if(saverReceiver != null){unregisterReceiver(saverReceiver);saverReceiver=null;saving = false;savingFileName = "";}
		if(loaderReceiver != null){unregisterReceiver(loaderReceiver);loaderReceiver=null;loading=false;loadingFileName = "";}
		saveCache(loadedFileName);
		if(cache != null)
			cache.setListener(null);
		// With cache null, the delegates return their fallbacks and saveCache and loadCache do
		// nothing.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START and SET_ITEM do nothing. SAVE_CACHE and LOAD_CACHE fall back to a default filename
		// when the extra is missing or empty. Every branch returns START_NOT_STICKY, so a killed
		// service is not restarted without new intents.
		String action=intent.getAction();
		if(action.equals("com.pellero.dosendev.AudioCache.action.START")){
			// nothing to do on start
		}else if(action.equals("com.pellero.dosendev.AudioCache.action.SAVE_CACHE")){
			final String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
			saveCache(filename == null || filename.length() == 0 ? "com.pellero.dosendev_cache.dat" : filename);
		}else if(action.equals("com.pellero.dosendev.AudioCache.action.LOAD_CACHE")){
			final String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
			loadCache(filename == null || filename.length() == 0 ? "com.pellero.dosendev_cache.dat" : filename);
		}else if(action.equals("com.pellero.dosendev.AudioCache.action.SET_ITEM")){
			return START_NOT_STICKY;
		}else if(action.equals("com.pellero.dosendev.AudioCache.action.DOWNLOAD")){
			String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
			download(fromUri,
					intent.getBooleanExtra("com.pellero.dosendev.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.pellero.dosendev.extra.AUTOPLAY", false)
			);
			return START_NOT_STICKY;
		}else if(action.equals("com.pellero.dosendev.AudioCache.action.DELETE")){
			String fromUri =  intent.getStringExtra("com.pellero.dosendev.extra.FROM_URI");
			deleteCachedFile(fromUri);
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}
	
}
