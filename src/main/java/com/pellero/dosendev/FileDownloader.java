/*
 * Downloads one uri to a local file per START intent, on IntentService's single worker, which runs
 * queued intents one after another. CANCEL bypasses the queue in onStartCommand: it runs on the
 * main thread and sets the volatile cancelledUri. The running download reads that field before
 * each chunk it writes. Every broadcast echoes the request's FROM_URI, TO_PATH and AUTOPLAY.
 */
package com.pellero.dosendev;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one download at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). The CANCEL action stops the download
 * of its FROM_URI while it runs.
 */
public class FileDownloader extends IntentService {
  private static final String EXTRA = "com.pellero.dosendev.extra.";

  /** The uri whose download was cancelled; written on the main thread, read on the worker. */
  private volatile String cancelledUri;

  public FileDownloader() {
    super("FileDownloader");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Acted on at once, as the download it stops runs on the worker thread.
    if (intent != null && "com.pellero.dosendev.FileDownloader.action.CANCEL".equals(intent.getAction())) {
      // Only the uri is kept. The worker compares it with its own FROM_URI, so a cancel for
      // another uri leaves the running download alone.
      cancelledUri = intent.getStringExtra(EXTRA + "FROM_URI");
      return START_NOT_STICKY;
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
    File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
    // Reset at the start of each download, so a cancel aimed at an earlier download of the same
    // uri doesn't stop this one.
    cancelledUri = null;
    // An existing file is reported as downloaded unless OVERWRITE is set.
    if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
      broadcast("DOWNLOADED", intent, null);
      return;
    }
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(fromUri).openConnection();
      String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
      if (accept != null) connection.setRequestProperty("Accept", accept);
      // The request is sent here; the status code and content type are checked before any body
      // bytes are read.
      int code = connection.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        // The reason reads, for example, "HTTP 404 Not Found".
        broadcast("ERROR", intent, getString(R.string.download_failed, "HTTP " + code + " " + connection.getResponseMessage()));
        return;
      }
      String type = connection.getContentType();
      ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
      // Parameters are dropped before the check, so "audio/mpeg; charset=x" is compared as
      // "audio/mpeg".
      if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
        broadcast("ERROR", intent, getString(R.string.download_failed, type));
        return;
      }
      broadcast("DOWNLOADING", intent, null);
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
          // Checked once per chunk of up to 8192 bytes, so a cancel takes effect after at most one
          // more read.
          if (fromUri.equals(cancelledUri)) break;
          out.write(buffer, 0, read);
        }
      }
      if (fromUri.equals(cancelledUri)) {
        // The partial file is deleted, as it is after an I/O failure.
        file.delete();
        broadcast("CANCELLED", intent, null);
      } else {
        broadcast("DOWNLOADED", intent, null);
      }
    } catch (IOException e) {
      file.delete();
      broadcast("ERROR", intent, getString(R.string.download_failed, e.toString()));
    } finally {
      if (connection != null) connection.disconnect();
    }
  }

  private void broadcast(String what, Intent request, String errorMessage) {
    Intent intent = new Intent("com.pellero.dosendev.FileDownloader.broadcast." + what);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA + "FROM_URI", request.getStringExtra(EXTRA + "FROM_URI"));
    intent.putExtra(EXTRA + "TO_PATH", request.getStringExtra(EXTRA + "TO_PATH"));
    intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
    if (errorMessage != null) intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
    sendBroadcast(intent);
  }
}
