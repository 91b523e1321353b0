package com.fennenia.frameworkV3;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;

/**
 * One sound source with a lazily created MediaPlayer. The player is released on completion and on
 * stop, and the next play builds a new one.
 */
class MediaplayerManager$SoundItem implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener
{
    final MediaplayerManager owner;
    public int duration;
    public MediaPlayer player;
    boolean completed;
    int completedCallbackId = -1;
    int sampleCount = 0;
    boolean resumePending = false;
    String sourcePath;
    Visualizer visualizer;
    byte[] waveForm;
    AudioVolumeHelper volumeHelper = null;
    boolean volumeDetectStarted = false;

    public MediaplayerManager$SoundItem(MediaplayerManager mm, String soundPath)
    {
        owner = mm;
        player = null;
        duration = 0;
        sourcePath = owner.resolveSoundPath(soundPath);
        completed = false;
    }

    /**
     * Picks the largest size not above 2048, e.g. range {128, 1024} gives 1024. If sizes[0] is
     * already above 2048, it is kept.
     */
    int pickCaptureSize(int[] sizes) {
        int best = sizes[0];
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] <= 2048 && sizes[i] > best) {
                best = sizes[i];
                if (best == 2048) {
                    return best;
                }
            }
        }
        return best;
    }

    void prepare()
    {
        if (player == null)
        {
            completed = false;

            player = owner.AllocMediaPlayer();
            player.setOnVideoSizeChangedListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);

            // Failures here are only logged, and the player is kept either way, so prepare() does
            // not retry on later calls.
            owner.prepareSource(player, sourcePath);
        }
        // Once detection was requested, it is reattached to each new player's audio session.
        if(volumeDetectStarted) {
            startVolumeDetect();
        }
    }

    void startPlayback(boolean looping)
    {
        synchronized (this) {
            if (player == null)
            {
                prepare();
            }
            // Cleared before start so that completed reflects this playback only.
            completed = false;
            player.setLooping(looping);
            player.start();
        }
    }

    public int getCurrentTime()
    {
        synchronized (this) {
            if (player == null)
            {
                return 0;
            }
            return player.getCurrentPosition();
        }
    }

    /**
     * Prefers the helper's reading and falls back to the visualizer peak, 0 when neither exists.
     * The result is capped at 10.
     */
    public int getCurrentVolumeLevel() {
        int v = 10;
        if (volumeHelper != null) {
            v = volumeHelper.GetVolumeAtPosition();
        }
        else {
            v = peakVolume();
        }
        if (v > 10) {
            Log.w("getCurrentVolumeLevel larger than 10, ", " " + v);
            v = 10;
        }
        Log.i("getCurrentVolumeLevel", " " + v);
        return v;
    }

    public int getDuration()
    {
        // A positive duration is cached. Zero or negative is queried again on every call.
        if(duration > 0){
            return duration;
        }
        synchronized (this) {

            if (player == null)
            {
                prepare();
            }
            duration = player.getDuration();
        }
        return duration;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The player is released after completion, so playing() then reports false and the next
        // play builds a new player.
        completed = true;
        if(completedCallbackId != -1){
            ((DDMActivity)MediaplayerManager.instance.getContext()).DoThreadCallback(completedCallbackId);
        }

        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int i, int ii)
    {
    }

    public void pause()
    {
        if(playing()) {
            // Marks sounds paused here so that resume() restarts only these.
            resumePending = true;
            player.pause();
        }

    }

    public boolean playing()
    {
        synchronized (this) {
            boolean playing = false;
            if (player != null)
            {
                playing = player.isPlaying();
            }
            return playing;

        }
    }

    public void release()
    {
        // The visualizer is attached to this player's session, so it is dropped together with it.
        if(visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        synchronized (this) {
            if (player != null)
            {
                owner.ReleaseMediaPlayer(player);
                player = null;
                // A finished sound stays silent when the activity resumes
                resumePending = false;
            }
        }
    }

    public void resume()
    {
        if(resumePending){
            player.start();
            resumePending = false;
        }
    }

    public void setVolume(float volume)
    {
        synchronized (this) {
            if (player == null) {
                prepare();
            }
        }
        player.setVolume(volume, volume);
    }

    public void startVolumeDetect() {

         // Recorded first so that prepare() restarts detection even when no player exists yet.
         volumeDetectStarted = true;
         if(visualizer != null) {
             visualizer.release();
             visualizer = null;
         }
         int sessionId = 0;
         synchronized (this) {
             if (player != null) {
                 sessionId = player.getAudioSessionId();
             }
         }
         // Session 0 means there is no player; detection then waits for prepare().
         if (sessionId != 0) {
             // From API 16 the file-based helper is tried first. The Visualizer is used only when
             // the helper is unavailable or fails to load.
             if (Build.VERSION.SDK_INT >= 16) {
                 volumeHelper = new AudioVolumeHelper(sourcePath);
                 if (volumeHelper.loaded) {
                     volumeHelper.markStartTime();
                 }
                 else {
                     volumeHelper = null;
                 }
             }
             if (volumeHelper == null) {
                 visualizer = new Visualizer(sessionId);
                 sampleCount = pickCaptureSize(Visualizer.getCaptureSizeRange());
                 visualizer.setCaptureSize(sampleCount);
                 visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                 visualizer.setEnabled(true);
                 waveForm = new byte[sampleCount];
             }
         }
    }

    public void stop()
    {
        synchronized (this) {
            if (player != null)
            {
                // Leaves the visualizer and volumeDetectStarted in place; prepare() rebuilds
                // detection for the next player.
                owner.ReleaseMediaPlayer(player);
                player = null;
                resumePending = false;
            }
        }
    }

    private int peakVolume() {
        if(visualizer != null) {
            if(visualizer.getWaveForm(waveForm) == Visualizer.SUCCESS) {
                int v = 0;
                for(int i = 0; i < sampleCount; i++) {
                    // Samples are unsigned 8-bit centred on 128. Byte 255 gives z=127, then
                    // (127-10)/12 = 9. Silence gives (0-10)/12 = 0 by truncation, so the range is
                    // 0..9.
                    int z = waveForm[i] & 0xFF;
                    z -= 128;
                    if (v < z) {
                        v = z;
                    }
                }
                v -= 10;
                v /= 12;
                return v;
            }
        }
        return 0;
    }
}
