package com.pellero.dosendev;

/**
 * Receives a track's tags, or null for a file without any.
 */
public interface TrackInfoCallback {
  void onTrackInfo(TrackInfo trackInfo);
}
