package com.pellero.dosendev;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A playlist of audio tracks, with the loader that saves and loads it and the expander that
 * builds it from the track arrays.
 */
public class Playlist {
  String id;
  String name;
  String title;
  String author;
  String description;
  String artwork;
  final List<AudioItem> tracks = new ArrayList<AudioItem>();

  /**
   * Saves a playlist to, and loads one from, a file in the app's files folder. The file is a
   * properties file: the save time, the playlist's fields and each track's fields by index.
   */
  static class PlaylistLoader {
    enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

    /** Set to CANCELLED from another thread to stop a load or save in progress. */
    volatile LoadState state = LoadState.PENDING;
    /** When the file was saved, in milliseconds since the epoch. */
    long timestamp;
    private Playlist playlist;

    PlaylistLoader() {
    }

    PlaylistLoader(Playlist playlist) {
      this.playlist = playlist;
    }

    /**
     * Reads the file; a file that can't be parsed leaves the loader failed, a missing one throws
     * FileNotFoundException.
     */
    void load(Context context, String fileName) throws IOException {
      if (!start()) return;
      Properties properties = new Properties();
      try (InputStream in = context.openFileInput(fileName)) {
        properties.load(in);
      } catch (FileNotFoundException e) {
        state = LoadState.FAILED;
        throw e;
      }
      try {
        timestamp = Long.parseLong(properties.getProperty("timestamp"));
        Playlist loaded = new Playlist();
        loaded.id = properties.getProperty("id");
        loaded.name = properties.getProperty("name");
        loaded.title = properties.getProperty("title");
        loaded.author = properties.getProperty("author");
        loaded.description = properties.getProperty("description");
        loaded.artwork = properties.getProperty("artwork");
        int count = Integer.parseInt(properties.getProperty("tracks"));
        for (int i = 0; i < count; i++) {
          if (state == LoadState.CANCELLED) return;
          String track = "track." + i + ".";
          loaded.tracks.add(new AudioItem(properties.getProperty(track + "url"),
              properties.getProperty(track + "title"), properties.getProperty(track + "description"),
              properties.getProperty(track + "type")));
        }
        playlist = loaded;
        finish();
      } catch (IllegalArgumentException e) {
        state = LoadState.FAILED;
      }
    }

    void save(Context context, String fileName) throws IOException {
      if (!start()) return;
      Properties properties = new Properties();
      put(properties, "id", playlist.id);
      put(properties, "name", playlist.name);
      put(properties, "title", playlist.title);
      put(properties, "author", playlist.author);
      put(properties, "description", playlist.description);
      put(properties, "artwork", playlist.artwork);
      properties.setProperty("tracks", Integer.toString(playlist.tracks.size()));
      for (int i = 0; i < playlist.tracks.size(); i++) {
        if (state == LoadState.CANCELLED) return;
        AudioItem item = playlist.tracks.get(i);
        String track = "track." + i + ".";
        put(properties, track + "url", item.url);
        put(properties, track + "title", item.title);
        put(properties, track + "description", item.description);
        put(properties, track + "type", item.type);
      }
      timestamp = System.currentTimeMillis();
      properties.setProperty("timestamp", Long.toString(timestamp));
      try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
        properties.store(out, null);
      } catch (IOException e) {
        state = LoadState.FAILED;
        throw e;
      }
      finish();
    }

    private static void put(Properties properties, String key, String value) {
      if (value != null) properties.setProperty(key, value);
    }

    /** Moves a pending loader to RUNNING; false if it was cancelled before it started. */
    private boolean start() {
      if (state == LoadState.CANCELLED) return false;
      state = LoadState.RUNNING;
      return true;
    }

    private void finish() {
      if (state != LoadState.CANCELLED) state = LoadState.DONE;
    }

    Playlist toPlaylist(Context context) {
      return playlist;
    }

    boolean isPending() {
      return state == LoadState.PENDING;
    }

    boolean isRunning() {
      return state == LoadState.RUNNING;
    }

    boolean isCancelled() {
      return state == LoadState.CANCELLED;
    }

    boolean isFailed() {
      return state == LoadState.FAILED;
    }
  }

  /**
   * Builds a new playlist with the given id and name, the copied title, author, description and
   * artwork, and one track per index of the track arrays.
   */
  static class PlaylistExpander {
    private final String id;
    private final String name;
    String title;
    String author;
    String description;
    String artwork;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

    PlaylistExpander(String id, String name) {
      this.id = id;
      this.name = name;
    }

    PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
      if (state != PlaylistLoader.LoadState.CANCELLED) state = PlaylistLoader.LoadState.RUNNING;
      for (int i = 0; i < files.length && !isCancelled(); i++) {
        tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
      }
      if (!isCancelled()) state = PlaylistLoader.LoadState.DONE;
      return this;
    }

    Playlist build() {
      Playlist playlist = new Playlist();
      playlist.id = id;
      playlist.name = name;
      playlist.title = title;
      playlist.author = author;
      playlist.description = description;
      playlist.artwork = artwork;
      playlist.tracks.addAll(tracks);
      return playlist;
    }

    void cancel() {
      state = PlaylistLoader.LoadState.CANCELLED;
    }

    boolean isPending() {
      return state == PlaylistLoader.LoadState.PENDING;
    }

    boolean isRunning() {
      return state == PlaylistLoader.LoadState.RUNNING;
    }

    boolean isCancelled() {
      return state == PlaylistLoader.LoadState.CANCELLED;
    }
  }
}
