package com.pellero.dosendev;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache from the named file in the app's files folder and answers with a LOADED
 * broadcast carrying it, or ERROR. A file that doesn't exist yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    String filename = intent.getStringExtra("com.pellero.dosendev.extra.FILENAME");
    Intent broadcast = new Intent("com.pellero.dosendev.AudioCacheLoader.broadcast.LOADED");
    try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
      broadcast.putExtra("com.pellero.dosendev.extra.AUDIO_CACHE", AudioCacheMap.readFrom(in));
    } catch (FileNotFoundException e) {
      broadcast.putExtra("com.pellero.dosendev.extra.AUDIO_CACHE", new AudioCacheMap());
    } catch (IOException | IllegalArgumentException e) {
      e.printStackTrace();
      broadcast.setAction("com.pellero.dosendev.AudioCacheLoader.broadcast.ERROR");
    }
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.pellero.dosendev.extra.FILENAME", filename);
    sendBroadcast(broadcast);
  }
}
