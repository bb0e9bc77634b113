/*
 * Keeps one CacheItem per uri string and serializes the whole map as a count followed by
 * fixed-order records. AudioCacheLoader turns a stored stream back into a map via readFrom, and
 * the Parcelable methods wrap the same byte format so a map can travel in an intent extra. A
 * CacheListener, if set, hears only status changes.
 */
package com.pellero.dosendev;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory audio cache: uri -> CacheItem. It writes itself to and reads itself from a data
 * stream, for AudioCacheSaver and AudioCacheLoader, and travels in intents as those bytes.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
  static final AudioCacheMap EMPTY = new AudioCacheMap();

  private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
  private CacheListener listener;

  AudioCacheMap() {
  }

  /**
   * Creates and stores an entry on a miss, so every setter adds the uri to the map and makes
   * contains true for it.
   */
  private CacheItem item(String uri) {
    CacheItem item = items.get(uri);
    if (item == null) {
      item = new CacheItem();
      items.put(uri, item);
    }
    return item;
  }

  @Override
  public void setStatus(String uri, CacheItem.CacheStatus status) {
    CacheItem item = item(uri);
    // An unchanged status returns early, so the listener fires only on real transitions.
    if (item.status == status) return;
    item.status = status;
    if (listener != null) listener.onStatusChanged(uri, status);
  }

  @Override
  public void setPath(String uri, String path) {
    item(uri).path = path;
  }

  @Override
  public void setProgressAndStatus(String uri, int percent, CacheItem.CacheStatus status) {
    // Progress is written before the status so a listener notified by setStatus already sees the
    // new percent.
    setProgress(uri, percent);
    setStatus(uri, status);
  }

  @Override
  public void setProgress(String uri, int percent) {
    item(uri).progress = percent;
  }

  @Override
  public void setListener(CacheListener listener) {
    this.listener = listener;
  }

  @Override
  public void setDownloaded(String uri, boolean downloaded) {
    item(uri).downloaded = downloaded;
  }

  @Override
  public CacheItem getItem(String uri) {
    // Unlike item, a lookup miss adds nothing and returns CacheItem.empty() instead.
    CacheItem item = items.get(uri);
    return item != null ? item : CacheItem.empty();
  }

  @Override
  public String getCacheDirectory() {
    return new File(AndromoApplication.getAppContext().getCacheDir(), "audio").getPath();
  }

  @Override
  public CacheItem.CacheStatus getStatus(String uri) {
    return getItem(uri).status;
  }

  @Override
  public String getPath(String uri) {
    return getItem(uri).path;
  }

  @Override
  public String getTempPath(String uri) {
    return createPath(uri) + ".tmp";
  }

  @Override
  public String createPath(String uri) {
    // The encoded uri is a file name of its own for each uri.
    return new File(getCacheDirectory(), Uri.encode(uri)).getPath();
  }

  @Override
  public boolean contains(String uri) {
    return items.containsKey(uri);
  }

  @Override
  public boolean isCached(String uri) {
    return getItem(uri).downloaded;
  }

  /**
   * The record order here must match readFrom field for field; the listener is not written, so it
   * never survives a save or parcel.
   */
  void writeTo(DataOutputStream out) throws IOException {
    out.writeInt(items.size());
    for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
      CacheItem item = entry.getValue();
      out.writeUTF(entry.getKey());
      out.writeUTF(item.status.name());
      out.writeUTF(item.path);
      out.writeInt(item.progress);
      out.writeBoolean(item.downloaded);
    }
  }

  static AudioCacheMap readFrom(DataInputStream in) throws IOException {
    AudioCacheMap map = new AudioCacheMap();
    // A zero or negative count yields an empty map, and a uri read twice reuses its entry, so the
    // later record wins.
    for (int count = in.readInt(); count > 0; count--) {
      CacheItem item = map.item(in.readUTF());
      // An unknown status name makes valueOf throw IllegalArgumentException, which
      // AudioCacheLoader reports as ERROR.
      item.status = CacheItem.CacheStatus.valueOf(in.readUTF());
      item.path = in.readUTF();
      item.progress = in.readInt();
      item.downloaded = in.readBoolean();
    }
    return map;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      writeTo(new DataOutputStream(bytes));
    } catch (IOException e) {
      throw new IllegalStateException(e); // not thrown in memory
    }
    // The whole map goes in as one byte array, which createFromParcel reads back with
    // createByteArray.
    dest.writeByteArray(bytes.toByteArray());
  }

  public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
    @Override
    public AudioCacheMap createFromParcel(Parcel in) {
      try {
        return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
      } catch (IOException e) {
        throw new IllegalStateException(e); // not thrown in memory
      }
    }

    @Override
    public AudioCacheMap[] newArray(int size) {
      return new AudioCacheMap[size];
    }
  };
}
