package com.pellero.dosendev;

/**
 * A store of remote audio files cached on this device, keyed by their uri.
 */
public interface AudioCacheStore {

  interface CacheListener {
    void onStatusChanged(String uri, CacheItem.CacheStatus status);
  }

  void setStatus(String uri, CacheItem.CacheStatus status);

  void setPath(String uri, String path);

  void setProgressAndStatus(String uri, int percent, CacheItem.CacheStatus status);

  void setProgress(String uri, int percent);

  void setListener(CacheListener listener);

  void setDownloaded(String uri, boolean downloaded);

  CacheItem getItem(String uri);

  String getCacheDirectory();

  CacheItem.CacheStatus getStatus(String uri);

  String getPath(String uri);

  String getTempPath(String uri);

  /** The file in the cache directory that holds the uri's download. */
  String createPath(String uri);

  boolean contains(String uri);

  /** Whether the uri's file has been downloaded. */
  boolean isCached(String uri);
}
