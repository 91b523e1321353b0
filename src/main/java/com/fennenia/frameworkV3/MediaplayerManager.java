/*
 * Plays sounds through Android MediaPlayer, with one lazily created player per sound id kept in
 * the sounds map. CreateSound only resolves the file path. A player is allocated and prepared on
 * the first play, duration or volume request, and it is released again on stop, on completion or
 * on ReleaseSound, so the next play starts from the beginning. Activity pause and resume pause the
 * sounds that are playing and later restart those flagged resumePending. The volume level comes
 * from an AudioVolumeHelper when one loads, and otherwise from a Visualizer that reads the
 * player's waveform.
 */
package com.fennenia.frameworkV3;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

public class MediaplayerManager extends SoundManagerBase
{
    /**
     * Set by the constructor, so it holds the most recently created manager;
     * SoundItem.onCompletion reaches the activity context through it.
     */
    static MediaplayerManager instance;
    /**
     * Counts the MediaPlayers allocated through AllocMediaPlayer minus those freed through
     * ReleaseMediaPlayer, shared by all managers.
     */
    static int playerCount = 0;
    /**
     * Maps sound ids from nextSoundId to their items; 30 is only the initial capacity.
     */
    SparseArray<SoundItem> sounds = new SparseArray<SoundItem>(30);

    MediaplayerManager(Context context)
    {
        super(context);
        instance = this;
    }

    /**
     * The music stream is set before any data source is attached; pair each call with
     * ReleaseMediaPlayer to keep playerCount balanced.
     */
    public MediaPlayer AllocMediaPlayer()
    {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        playerCount++;

        return mp;
    }

    @Override
    public int CreateSound(String name)
    {
        // The item resolves its path at once but opens no player until it is first used.
        int soundId = nextSoundId();
        SoundItem item = new SoundItem(this, name);
        sounds.put(soundId, item);
        return soundId;
    }

    @Override
    public boolean DoIsSoundPlaying(int soundId)
    {
        // An unknown id logs a warning and reports false; a known item with no player also reports
        // false.
        SoundItem item = sounds.get(soundId);
        boolean isPlaying = false;
        if (item != null)
        {
            isPlaying = item.playing();
        }
        else
        {
            Log.w("IsSoundPlaying not exist", "" + soundId);
        }
        return isPlaying;
    }

    @Override
    public void DoPlaySound(int soundId, boolean looping)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // Allocates and prepares a player first if the sound has none, as after stop or
            // completion.
            item.startPlayback(looping);
        }
        else
        {
            Log.w("PlaySound not exist", "" + soundId);
        }
    }
    @Override
    public void DoStopSound(int soundId)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // Frees the player rather than stopping it, so a later play prepares the source again
            // and starts from the beginning; unknown ids are ignored silently.
            item.stop();
        }
    }

    @Override
    public int GetCurrentTime(int soundId)
    {
        // Gives the position in milliseconds from MediaPlayer, or 0 for an unknown id or a sound
        // without a player.
        SoundItem item = sounds.get(soundId);
        int currentTime = 0;
        if (item != null)
        {
            currentTime = item.getCurrentTime();
        }
        else
        {
            Log.w("GetCurrentTime not exist", "" + soundId);
        }
        return currentTime;
    }

    /**
     * Returns the item's level, capped at 10, or 0 for an unknown id.
     */
    public int GetCurrentVolumeLevel(int soundId) {
        SoundItem item = sounds.get(soundId);
        if (item != null) {
            return item.getCurrentVolumeLevel();
        }
        return 0;
    }

    @Override
    public int GetSoundDuration(int soundId)
    {
        // Asking for the duration can allocate and prepare a player as a side effect; the item
        // caches the first positive value.
        SoundItem item = sounds.get(soundId);
        int duration = 0;
        if (item != null)
        {
            duration = item.getDuration();
        }
        else
        {
            Log.w("GetsoundDuration not exist", "" + soundId);
        }
        return duration;
    }

    @Override
    public void PauseSound(int soundId)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // Also sets resumePending when the sound was playing, so a later activity onResume
            // restarts it.
            item.pause();
        }
    }

    /**
     * Frees the player and decrements playerCount; the caller must drop its own reference
     * afterwards, as SoundItem does.
     */
    public void ReleaseMediaPlayer(MediaPlayer mp)
    {
        mp.release();
        playerCount--;
    }

    @Override
    public void ReleaseSound(int soundId)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // The item is released before its id is dropped, so its player and visualizer are
            // freed; nextSoundId does not hand out the id again until the counter wraps.
            item.release();
            sounds.remove(soundId);
        }
    }

    @Override
    public void SetCompletedCallback(int soundId, int callbackId)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // -1 means no callback; onCompletion fires this id on the activity.
            item.completedCallbackId = callbackId;
        }
    }

    public void SetVolume(int soundId, float volume)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // Applied to both channels; allocates and prepares a player if none exists.
            item.setVolume(volume);
        }
        else
        {
            Log.w("SetVolume not exist", "" + soundId);
        }
    }

    public void StartVolumeDetect(int soundId)
    {
        SoundItem item = sounds.get(soundId);
        if (item != null)
        {
            // Also sets a flag so detection starts again whenever prepare later creates a new
            // player.
            item.startVolumeDetect();
        }
    }

    Context getContext()
    {
        return context;
    }

    @Override
    public void onPause()
    {
        // The base records the pause time so that delayed sounds can be shifted later.
        super.onPause();
        // retry until every sound could be paused
        while(true)
        {
            try
            {
                // A retried pass skips items that are already paused, because pause acts only
                // while the player reports that it is playing.
                for (int i = 0; i < sounds.size(); i++)
                {
                    SoundItem item = sounds.valueAt(i);
                    item.pause();
                }
                break;
            }
            catch (Exception e)
            {

            }

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only items that were paused while playing carry resumePending; the others stay as they
        // are.
        for (int i = 0; i < sounds.size(); i++)
        {
            SoundItem item = sounds.valueAt(i);
            item.resume();

        }
    }

    /**
     * Holds one sound's resolved path and its lazily created player, plus the state used to
     * restart it after an activity pause and to measure its loudness. Several methods guard access
     * to player with the item's own lock.
     */
    static class SoundItem implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener
    {
        final MediaplayerManager owner;
        /**
         * Cached duration in milliseconds; 0 means it has not been read yet.
         */
        public int duration;
        public MediaPlayer player;
        /**
         * Set by onCompletion and cleared by prepare and startPlayback.
         */
        boolean completed;
        int completedCallbackId = -1;
        /**
         * The capture size chosen for the visualizer, which is also the length of waveForm.
         */
        int sampleCount = 0;
        /**
         * True only after pause stopped a playing sound; resume restarts the player and clears it,
         * and stop and release also clear it.
         */
        boolean resumePending = false;
        String sourcePath;
        Visualizer visualizer;
        byte[] waveForm;
        AudioVolumeHelper volumeHelper = null;
        boolean volumeDetectStarted = false;

        public SoundItem(MediaplayerManager mm, String soundPath)
        {
            owner = mm;
            player = null;
            duration = 0;
            sourcePath = owner.resolveSoundPath(soundPath);
            completed = false;
        }

        /**
         * Returns the largest size not above 2048, starting from sizes[0]. For a range of {128,
         * 1024} the second entry wins and 1024 is returned; for {128, 4096} the 4096 is skipped
         * and 128 stays.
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

        /**
         * Creates and opens a player only when none exists; the listeners are attached before
         * prepareSource so that completion reaches this item.
         */
        void prepare()
        {
            if (player == null)
            {
                completed = false;

                player = owner.AllocMediaPlayer();
                player.setOnVideoSizeChangedListener(this);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);

                owner.prepareSource(player, sourcePath);
            }
            // Re-attaches loudness detection to the new player's audio session when detection was
            // requested earlier.
            if(volumeDetectStarted) {
                startVolumeDetect();
            }
        }

        void startPlayback(boolean looping)
        {
            // Locks the item so the player cannot be released between the null check and start.
            synchronized (this) {
                if (player == null)
                {
                    prepare();
                }
                completed = false;
                // Looping is set on every start, so each call decides it anew; a looping player
                // does not reach onCompletion.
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

        public int getCurrentVolumeLevel() {
            // Prefers the AudioVolumeHelper built from the source path; without it the visualizer
            // peak is used, which is 0 when no visualizer is running.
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
            // A cached positive duration avoids taking the lock or touching the player.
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
            // Runs when non-looping playback ends: the callback, if set, is dispatched through the
            // activity, and then the player is released so the next play builds a fresh one.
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
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
        }

        public void pause()
        {
            // Pausing an idle or released sound changes nothing, so resumePending marks only
            // sounds that were really playing.
            if(playing()) {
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
            // The visualizer is released before the player whose session it listens to.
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
            // Applied outside the lock, after prepare has made sure that a player exists.
            player.setVolume(volume, volume);
        }

        public void startVolumeDetect() {

             // The flag is set even when no player exists yet; prepare then retries detection once
             // a player is created.
             volumeDetectStarted = true;
             // Any earlier visualizer is dropped, since it was tied to a possibly different audio
             // session.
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
             // sessionId keeps 0 when there is no player, so nothing is attached in that case.
             if (sessionId != 0) {
                 // On API 16 and later the helper is tried first and kept only if it loaded, with
                 // its start time marked.
                 if (Build.VERSION.SDK_INT >= 16) {
                     volumeHelper = new AudioVolumeHelper(sourcePath);
                     if (volumeHelper.loaded) {
                         volumeHelper.markStartTime();
                     }
                     else {
                         volumeHelper = null;
                     }
                 }
                 // Without a helper, a Visualizer reads the player's output directly into a
                 // waveForm buffer sized to the chosen capture size.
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
            // Unlike release, leaves any visualizer in place; the player is freed so a later play
            // restarts from the beginning.
            synchronized (this) {
                if (player != null)
                {
                    owner.ReleaseMediaPlayer(player);
                    player = null;
                    resumePending = false;
                }
            }
        }

        /**
         * Visualizer waveforms are unsigned 8-bit with silence at 128, so each sample minus 128
         * gives its signed amplitude, and only the highest positive one is kept, starting from 0.
         * A peak byte of 255 gives 127, then (127 - 10) / 12 = 9; a silent buffer gives (0 - 10) /
         * 12 = 0 under integer division.
         */
        private int peakVolume() {
            if(visualizer != null) {
                if(visualizer.getWaveForm(waveForm) == Visualizer.SUCCESS) {
                    int v = 0;
                    for(int i = 0; i < sampleCount; i++) {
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
            // A failed capture or a missing visualizer reads as 0.
            return 0;
        }
    }
}
