package com.pellero.dosendev;

/**
 * One remote audio file in the cache: its status, the local path, the download's progress in
 * percent and whether the file has been downloaded.
 */
public class CacheItem {
  public enum CacheStatus { NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY }

  CacheStatus status = CacheStatus.NONE;
  String path = "";
  int progress;
  boolean downloaded;

  /** An item for a uri the cache doesn't hold. */
  static CacheItem empty() {
    return new CacheItem();
  }
}
