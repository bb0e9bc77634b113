package com.pellero.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache it is handed to the named file in the app's files folder, and answers
 * with a SAVED or ERROR broadcast naming the file.
 */
public class AudioCacheSaver extends IntentService {

  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
    AudioCacheMap cache = intent.getParcelableExtra("com.pellero.dosendev.extra.AUDIO_CACHE");
    String result = "SAVED";
    try (DataOutputStream out = new DataOutputStream(openFileOutput(filename, Context.MODE_PRIVATE))) {
      cache.writeTo(out);
    } catch (IOException e) {
      e.printStackTrace();
      result = "ERROR";
    }
    Intent broadcast = new Intent("com.pellero.dosendev.AudioCacheSaver.broadcast." + result);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
    sendBroadcast(broadcast);
  }
}
