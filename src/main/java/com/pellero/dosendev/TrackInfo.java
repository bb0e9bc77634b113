package com.pellero.dosendev;

/**
 * The tags read from an audio file.
 */
public class TrackInfo {
  String title;
  String artist;
  String album;
  String genre;
  String year;
}
