package com.pellero.dosendev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;

/**
 * Loads a playlist track for playing. A "file" track resolves at once: a bundled sound to its
 * resource uri, a local file to its path. A "url" track is fetched through AudioCacheService and
 * resolves to the cached file. A load that fails reports onError, with code -1 for an error and
 * -3 for a cancelled download, and then onTrackLoaded(null).
 */
public class TrackLoader {
  private static final String CACHE = "com.pellero.dosendev.AudioCache.";
  private static final String EXTRA = "com.pellero.dosendev.extra.";

  public interface Listener {
    void onTrackLoaded(TrackResult result);

    void onError(String message, int code);
  }

  private final Context context;

  TrackLoader(Context context) {
    this.context = context;
  }

  /** A bundled sound's resource uri, or else the file as given. */
  static String fileSource(Context context, String file) {
    return context.getResources().getIdentifier(file, "raw", context.getPackageName()) != 0
        ? "android.resource://" + context.getPackageName() + "/raw/" + file : file;
  }

  void load(AudioItem item, Listener listener) {
    if ("url".equals(item.type)) {
      fetch(item.url, listener);
      return;
    }
    String source = fileSource(context, item.url);
    if (!source.equals(item.url) || new File(source).exists()) {
      listener.onTrackLoaded(new TrackResult(source));
    } else {
      fail(listener, context.getString(R.string.track_not_found, item.url), -1);
    }
  }

  private static void fail(Listener listener, String message, int code) {
    listener.onError(message, code);
    listener.onTrackLoaded(null);
  }

  private void fetch(final String url, final Listener listener) {
    IntentFilter filter = new IntentFilter(CACHE + "broadcast.DOWNLOADED");
    filter.addAction(CACHE + "broadcast.ALREADY_IN_CACHE");
    filter.addAction(CACHE + "broadcast.ERROR");
    filter.addAction(CACHE + "broadcast.STATUS_CHANGE");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    context.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context receiverContext, Intent intent) {
        String action = intent.getAction();
        if (action.equals(CACHE + "broadcast.ERROR")) {
          // The cache puts the downloader's message in FILE, or an error's in ERROR_MESSAGE.
          String message = intent.getStringExtra(EXTRA + "ERROR_MESSAGE");
          context.unregisterReceiver(this);
          fail(listener, message != null ? message : intent.getStringExtra(EXTRA + "FILE"), -1);
        } else if (action.equals(CACHE + "broadcast.STATUS_CHANGE")) {
          if (url.equals(intent.getStringExtra(EXTRA + "FILE"))
              && CacheItem.CacheStatus.CANCELLED.name().equals(intent.getStringExtra(EXTRA + "STATUS"))) {
            context.unregisterReceiver(this);
            fail(listener, context.getString(R.string.download_cancelled), -3);
          }
        } else if (url.equals(intent.getStringExtra(EXTRA + "FROM_URI"))) {
          context.unregisterReceiver(this);
          listener.onTrackLoaded(new TrackResult(intent.getStringExtra(EXTRA + "TO_PATH")));
        }
      }
    }, filter, Context.RECEIVER_NOT_EXPORTED);
    context.startService(new Intent(CACHE + "action.DOWNLOAD").setClass(context, AudioCacheService.class)
        .putExtra(EXTRA + "FROM_URI", url));
  }
}
