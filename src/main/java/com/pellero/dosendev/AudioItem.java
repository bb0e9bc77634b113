package com.pellero.dosendev;

/**
 * One track of a playlist: its source, title, description and track type ("file" for a bundled
 * or local source, "url" for a remote one).
 */
public class AudioItem {
  String url;
  String title;
  String description;
  String type;

  AudioItem(String url, String title, String description, String type) {
    this.url = url;
    this.title = title;
    this.description = description;
    this.type = type;
  }
}
