package com.fennenia.frameworkV3;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

/**
 * Plays sounds with one MediaPlayer per SoundItem, keyed by ids from nextSoundId. Calls with an
 * unknown id are logged or ignored and never throw.
 */
public class MediaplayerManager extends SoundManagerBase
{
    /**
     * Set by the constructor, so the last manager built wins. SoundItem.onCompletion reaches the
     * activity context through it.
     */
    static MediaplayerManager instance;
    static int playerCount = 0;
    SparseArray sounds = new SparseArray(30);

    MediaplayerManager(Context context)
    {
        super(context);
        instance = this;
    }

    public MediaPlayer AllocMediaPlayer()
    {
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Every AllocMediaPlayer must be paired with ReleaseMediaPlayer, or playerCount drifts
        // away from the number of live players.
        playerCount++;

        return mp;
    }

    @Override
    public int CreateSound(String name)
    {
        int soundId = nextSoundId();
        // Construction only resolves the path. No player is allocated until playback, duration or
        // volume needs one.
        MediaplayerManager$SoundItem pt = new MediaplayerManager$SoundItem(this, name);
        sounds.put(soundId, pt);
        return soundId;
    }

    @Override
    public boolean DoIsSoundPlaying(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        boolean isPlaying = false;
        if (pt != null)
        {
            isPlaying = pt.playing();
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
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.startPlayback(looping);
        }
        else
        {
            Log.w("PlaySound not exist", "" + soundId);
        }
    }
    @Override
    public void DoStopSound(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.stop();
        }
    }

    @Override
    public int GetCurrentTime(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        int currentTime = 0;
        if (pt != null)
        {
            currentTime = pt.getCurrentTime();
        }
        else
        {
            Log.w("GetCurrentTime not exist", "" + soundId);
        }
        return currentTime;
    }

    public int GetCurrentVolumeLevel(int soundId) {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null) {
            return pt.getCurrentVolumeLevel();
        }
        // An unknown id reports level 0 and logs nothing, unlike the other getters.
        return 0;
    }

    @Override
    public int GetSoundDuration(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        int duration = 0;
        if (pt != null)
        {
            duration = pt.getDuration();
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
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.pause();
        }
    }

    public void ReleaseMediaPlayer(MediaPlayer mp)
    {
        mp.release();
        playerCount--;
    }

    @Override
    public void ReleaseSound(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.release();
            // The entry is removed after release, so later calls with this id are logged or
            // ignored.
            sounds.remove(soundId);
        }
    }

    @Override
    public void SetCompletedCallback(int soundId, int callbackId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            // -1 means no callback; onCompletion fires the callback only for other values.
            pt.completedCallbackId = callbackId;
        }
    }

    public void SetVolume(int soundId, float volume)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.setVolume(volume);
        }
        else
        {
            Log.w("SetVolume not exist", "" + soundId);
        }
    }

    public void StartVolumeDetect(int soundId)
    {
        MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.get(soundId);
        if (pt != null)
        {
            pt.startVolumeDetect();
        }
    }

    Context getContext()
    {
        return context;
    }

    @Override
    public void onPause()
    {
        // The base call records the pause time so that pending delayed plays are shifted on
        // resume.
        super.onPause();
        // retry until every sound could be paused
        while(true)
        {
            try
            {
                // If an exception escapes, the whole pass restarts from the first sound. pause()
                // acts only on playing sounds, so sounds already paused are skipped on the next
                // pass.
                for (int i = 0; i < sounds.size(); i++)
                {
                    MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.valueAt(i);
                    pt.pause();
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
        for (int i = 0; i < sounds.size(); i++)
        {
            MediaplayerManager$SoundItem pt = (MediaplayerManager$SoundItem)sounds.valueAt(i);
            // Only sounds paused through pause() have resumePending set, so stopped or finished
            // sounds stay silent.
            pt.resume();

        }
    }

}
