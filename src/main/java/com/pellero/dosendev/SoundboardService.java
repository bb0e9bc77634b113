/*
 * Plays soundboard clips as a background media service built on AudioService, and passes started
 * intents to the inherited handlers according to their action string. It marks playback as media
 * usage with music content and leaves the queue, completion, stop, pause, progress and URL
 * callbacks empty. Pressing play while a clip is already playing rewinds it to the start first, so
 * the clip restarts. When the player is prepared, the service enters the Playing state, posts a
 * notification with the track title and holds a wakelock.
 */
package com.pellero.dosendev;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{

    @Override final int getPlayerType() { return AudioAttributes.USAGE_MEDIA; }
    @Override final int getPlayerKind() { return AudioAttributes.CONTENT_TYPE_MUSIC; }
    @Override protected final void onQueueChanged() { }
    @Override protected final void onCompleted() { }
    @Override protected final void onStopped() { }
    @Override protected final void onPaused() { }
    @Override protected final void onTrackProgress(String type, long millisecondsElapsed) { }
    @Override protected final void onUrlChanged(String url) { }

    @Override final void resetState()
    {
        // Focus is requested only when it is not already held. focusState changes only if the
        // request succeeds, so a refused request leaves the state as it was and a later reset
        // tries again.
        if (focusState != FocusState.FOCUSED && focusHelper != null)
        {
            if (focusHelper.requestFocus(AudioManager.STREAM_MUSIC))
                focusState = FocusState.FOCUSED;
        }
    }

    @Override final void handlePlay(Intent intent)
    {
        // The seek happens only when the player reports SEEK_TO support. Otherwise the call goes
        // straight to the inherited handlePlay.
        if (playbackState == PlaybackState.Playing && player != null && player.supports(PlaybackController.MediaCommand.SEEK_TO))
        {
            player.seekTo(0);
        }
        super.handlePlay(intent);
    }

    @Override
    public final String getPlayAction()
    {
        return "com.pellero.dosendev.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "com.pellero.dosendev.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction()
    {
        return "com.pellero.dosendev.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction()
    {
        return "com.pellero.dosendev.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction()
    {
        return "com.pellero.dosendev.soundboard.action.REWIND";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<SoundboardService>(this);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        setPlaybackState(PlaybackState.Playing);

        // For a track titled Horn, the notification text is Horn followed by the playing string in
        // parentheses.
        String songName = getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(songName);
        ensureWakelock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent runs no handler, and the service asks not to be recreated after being
        // killed.
        if (intent == null)
        {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (getPlayAction().equals(action)) {
            handlePlay(intent);
        } else if (getPauseAction().equals(action)) {
            handlePause(true);
        } else if (getSkipAction().equals(action)) {
            handleSkip();
        } else if (getStopAction().equals(action)) {
            handleStop();
        } else if (getRewindAction().equals(action)) {
            handleRewindToCurrent();
        } else if ("com.pellero.dosendev.soundboard.action.URL".equals(action)) {
            handleSetUrl(intent);
        } else if ("com.pellero.dosendev.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
            handlePauseIfPlaying();
        } else if ("com.pellero.dosendev.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
            handlePlayIfPaused(intent);
        }

        // An action that matches none of the branches falls through here without effect.
        return START_NOT_STICKY;
    }
}
