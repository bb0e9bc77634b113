package com.pellero.dosendev;

/**
 * A loaded track: the source to play it from (a resource uri or a local file).
 */
public class TrackResult {
  final String source;

  TrackResult(String source) {
    this.source = source;
  }
}
