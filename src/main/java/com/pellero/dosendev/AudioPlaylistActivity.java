/*
 * Lists one playlist per concrete screen and plays or describes its tracks. onCreate registers for
 * the screen's manager broadcasts, then starts LOAD. A loaded or expanded playlist fills the list.
 * A playlist that isn't loaded is built by expandPlaylist, whose EXPANDED answer fills the list.
 * Taps go to TrackLoader with the subclass's listener. Long presses read tags on a single worker
 * thread, and a token in pendingTrackInfo lets only the newest lookup answer. The bound
 * AudioCacheService tells which remote tracks have a local copy.
 */
package com.pellero.dosendev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the audio screens share. A screen lists its playlist, which its own playlist manager loads,
 * or else expands from the track arrays and saves; plays a tapped track through SoundboardService,
 * with the track panel to pause, resume and stop it; and shows a long-pressed track's tags in
 * dialog 2. Each screen names its manager, its own fields and its callbacks.
 */
public abstract class AudioPlaylistActivity extends ActionBarListActivity
    implements AdapterView.OnItemLongClickListener, View.OnClickListener {
  /**
   * Extra keys are this prefix plus a name, e.g. MANAGER_EXTRA + "FILENAME" or MANAGER_EXTRA +
   * "STATUS".
   */
  private static final String MANAGER_EXTRA = "com.pellero.dosendev.PlaylistManager.extra.";
  /**
   * SoundboardService actions are this prefix plus PLAY, STOP, PAUSE_IF_PLAYING or PLAY_IF_PAUSED.
   */
  private static final String SOUNDBOARD = "com.pellero.dosendev.soundboard.action.";

  /** The manager's name prefix, as in com.pellero.dosendev.Audio190649.PlaylistManager. */
  private String manager;
  /**
   * Named after the concrete class, e.g. "Audio190649.playlist", so each screen's LOAD and EXPAND
   * use its own file.
   */
  private String playlistFile;
  /**
   * Replaced by the current playlist's list in showTracks, which adds adapter rows in the same
   * order, so a row position indexes this list.
   */
  private List<AudioItem> tracks = new ArrayList<AudioItem>();
  private ArrayAdapter<String> trackTitles;
  private SlidingPanel trackPanel;
  private TextView panelTitle;
  private TintableImageView playPause;
  /**
   * Tracks what this screen last asked the player to do; it is not read back from the service.
   */
  private boolean playing;
  /**
   * Message for dialog 2, read only when onCreateDialog builds it.
   */
  private CharSequence trackInfoText = "";
  /**
   * Created on the first lookup; its one thread runs lookups one after another.
   */
  private ExecutorService trackInfoLoader;
  /**
   * Holds the newest lookup's token. An answer runs only while its token is still here, so an
   * older lookup, or one dropped by clearPendingTrackInfo, is ignored.
   */
  private Object pendingTrackInfo;
  /**
   * Non-null only while bound, so before the connection arrives requestTrackInfo finds no readable
   * file for remote tracks.
   */
  private AudioCacheService cache;

  abstract Class<?> managerClass();

  abstract Playlist currentPlaylist();

  abstract void setCurrentPlaylist(Playlist playlist);

  /** Whether the manager still loads or expands. */
  abstract boolean isManagerLoading();

  abstract TrackLoader.Listener trackListener(AudioItem item);

  abstract TrackInfoCallback trackInfoCallback(AudioItem item);

  /** Fills dialog 2 for a track whose file can't be read here. */
  abstract Runnable noTrackInfo(AudioItem item);

  abstract Runnable trackInfoFailed();

  private final BroadcastReceiver managerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // endsWith is enough because every registered action is manager + ".broadcast." + one of the
      // four names added in onCreate.
      if (action.endsWith(".PLAYLIST_LOADED") || action.endsWith(".PLAYLIST_EXPANDED")) {
        showTracks();
      } else if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
        // The EXPANDED broadcast that follows brings the list back through showTracks.
        expandPlaylist();
      } else {
        // Only ERROR is left of the registered actions; its STATUS extra fills the message.
        Toast.makeText(AudioPlaylistActivity.this, getString(R.string.playlist_error,
            intent.getStringExtra(MANAGER_EXTRA + "STATUS")), Toast.LENGTH_LONG).show();
      }
    }
  };

  private final ServiceConnection cacheConnection = new ServiceConnection() {
    @SuppressWarnings("unchecked")
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast holds only if AudioCacheService's onBind returns a ServiceBinder.
      cache = ((ServiceBinder<AudioCacheService>) binder).getService();
      cache.requestCache("com.pellero.dosendev_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cache = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_layout);
    // Example: for Audio190649 this is "com.pellero.dosendev.Audio190649.PlaylistManager", the
    // prefix of this screen's manager actions and broadcasts.
    manager = "com.pellero.dosendev." + getClass().getSimpleName() + ".PlaylistManager";
    playlistFile = getClass().getSimpleName() + ".playlist";
    trackTitles = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
    ListView list = findViewById(android.R.id.list);
    list.setAdapter(trackTitles);
    list.setOnItemClickListener(this);
    list.setOnItemLongClickListener(this);
    trackPanel = findViewById(R.id.track_panel);
    panelTitle = findViewById(R.id.track_title);
    playPause = findViewById(R.id.play_pause);
    playPause.setOnClickListener(this);
    findViewById(R.id.stop).setOnClickListener(this);

    IntentFilter filter = new IntentFilter();
    for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
      filter.addAction(manager + ".broadcast." + broadcast);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // Registered before LOAD is started, so a fast answer from the manager can't arrive unheard.
    registerReceiver(managerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    startService(toManager("LOAD").putExtra(MANAGER_EXTRA + "FILENAME", playlistFile));
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  protected void onDestroy() {
    // The receiver goes away next, so an unfinished load or expand is cancelled rather than left
    // to answer nobody.
    if (isManagerLoading()) startService(toManager("CANCEL"));
    unregisterReceiver(managerReceiver);
    unbindService(cacheConnection);
    releaseTrackInfoLoader();
    super.onDestroy();
  }

  private Intent toManager(String action) {
    // setClass makes the intent explicit, addressed to the subclass's manager class.
    return new Intent(manager + ".action." + action).setClass(this, managerClass());
  }

  private void showTracks() {
    tracks = currentPlaylist().tracks;
    // Cleared first so a second LOADED or EXPANDED broadcast doesn't duplicate rows.
    trackTitles.clear();
    for (AudioItem track : tracks) trackTitles.add(track.title);
  }

  /** Starts a new playlist for this screen and has the manager fill it from the track arrays. */
  private void expandPlaylist() {
    Playlist playlist = new Playlist();
    playlist.id = getClass().getSimpleName();
    playlist.name = getTitle().toString();
    playlist.title = playlist.name;
    setCurrentPlaylist(playlist);
    // The four arrays are handed over by resource id. Saving under playlistFile uses the same file
    // name that LOAD reads.
    startService(toManager("EXPAND")
        .putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.audio_files)
        .putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.audio_titles)
        .putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.audio_descriptions)
        .putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.audio_track_types)
        .putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true)
        .putExtra(MANAGER_EXTRA + "FILENAME", playlistFile));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    AudioItem item = tracks.get(position);
    // The subclass builds the listener that receives TrackLoader's result for this item.
    new TrackLoader(this).load(item, trackListener(item));
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    requestTrackInfo(tracks.get(position));
    // Returning true consumes the long press, so no click follows it.
    return true;
  }

  @Override
  public void onClick(View view) {
    if (view == playPause) {
      // The flag flips at once, without waiting for the service to report back.
      sendToPlayer(playing ? "PAUSE_IF_PLAYING" : "PLAY_IF_PAUSED");
      setPlaying(!playing);
    } else {
      // The stop button is the only other view given this listener.
      sendToPlayer("STOP");
      setPlaying(false);
      trackPanel.hide();
    }
  }

  private void sendToPlayer(String action) {
    startService(new Intent(SOUNDBOARD + action).setClass(this, SoundboardService.class));
  }

  private void setPlaying(boolean playing) {
    this.playing = playing;
    playPause.setSelected(playing);
    playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
  }

  /** Plays a loaded track; a load that ended without one shows its error message. */
  void playTrack(AudioItem item, TrackResult result, String errorMessage) {
    // A null result means the load failed; nothing is sent to the player.
    if (result == null) {
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
      return;
    }
    // result.source is played rather than item.url, so the loader decides which file or stream the
    // service opens.
    startService(new Intent(SOUNDBOARD + "PLAY").setClass(this, SoundboardService.class)
        .putExtra(AudioService.EXTRA_URL, result.source)
        .putExtra(AudioService.EXTRA_TITLE, item.title)
        .putExtra(AudioService.EXTRA_TRACK_TYPE, item.type));
    panelTitle.setText(item.title);
    setPlaying(true);
    showTrackPanel();
  }

  void showTrackPanel() {
    trackPanel.show();
  }

  /**
   * Shows the "getting info" dialog and reads the track's tags off the main thread, if its file
   * can be read here: bundled, local or cached.
   */
  private void requestTrackInfo(final AudioItem item) {
    showDialog(3);
    // A remote track is readable only through its cached copy; any other track goes through
    // TrackLoader.fileSource, whose null also counts as unreadable.
    final String source = "url".equals(item.type)
        ? (cache != null && cache.isCached(item.url) ? cache.getPath(item.url) : null)
        : TrackLoader.fileSource(this, item.url);
    if (source == null) {
      noTrackInfo(item).run();
      return;
    }
    if (trackInfoLoader == null) trackInfoLoader = Executors.newSingleThreadExecutor();
    // A new object per request, compared by identity, so each lookup has a token no other lookup
    // shares.
    final Object lookup = new Object();
    pendingTrackInfo = lookup;
    trackInfoLoader.execute(new Runnable() {
      @Override
      public void run() {
        Runnable answer;
        try {
          // Null for a file with no tags; the callback receives that null.
          final TrackInfo info = readTrackInfo(source);
          answer = new Runnable() {
            @Override
            public void run() {
              trackInfoCallback(item).onTrackInfo(info);
            }
          };
        } catch (RuntimeException e) {
          answer = trackInfoFailed();
        }
        final Runnable result = answer;
        // Both the token check and the answer run on the main thread, where pendingTrackInfo is
        // written.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (pendingTrackInfo == lookup) result.run();
          }
        });
      }
    });
  }

  /** The file's tags, or null for a file without any. */
  private TrackInfo readTrackInfo(String source) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(this, Uri.parse(source));
      TrackInfo info = new TrackInfo();
      info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
      info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
      info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
      info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
      info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
      // A file counts as tagged if any one of the five fields is present.
      boolean tagged = info.title != null || info.artist != null || info.album != null
          || info.genre != null || info.year != null;
      return tagged ? info : null;
    } finally {
      try {
        // release is declared to throw IOException, so it is caught here.
        retriever.release();
      } catch (IOException e) {
        // nothing more to release
      }
    }
  }

  /** Drops the info lookup still pending: its answer is no longer wanted. */
  void clearPendingTrackInfo() {
    pendingTrackInfo = null;
  }

  void releaseTrackInfoLoader() {
    if (trackInfoLoader != null) {
      trackInfoLoader.shutdown();
      trackInfoLoader = null;
    }
  }

  /** Puts the screen's info fields, those not empty, into dialog 2. */
  void showTrackInfo(String... fields) {
    StringBuilder text = new StringBuilder();
    for (String field : fields) {
      // Example: showTrackInfo("Title", null, "", "Album") gives "Title\nAlbum".
      if (field == null || field.isEmpty()) continue;
      if (text.length() > 0) text.append('\n');
      text.append(field);
    }
    trackInfoText = text;
    // Drops the built dialog so the next showDialog(2) rebuilds it with the new text; this method
    // doesn't show it.
    removeDialog(2);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Dialog 2 shows the track's tags; dialog 3 is the progress dialog shown while a lookup runs.
    if (id == 2) {
      return new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(trackInfoText)
          .setPositiveButton(android.R.string.ok, null).create();
    } else if (id == 3) {
      ProgressDialog dialog = new ProgressDialog(this);
      dialog.setMessage(getString(R.string.getting_track_info));
      return dialog;
    }
    return super.onCreateDialog(id);
  }
}
