/*
 * Serves as the shared base for sound managers: subclasses supply the per-sound play, stop, query
 * and release calls, and this class adds delayed playback, source lookup and sound id numbering.
 * PlaySound with a positive delay queues a timer in pendingTimers. Update, which must be called
 * periodically, plays every timer whose time has come, and onPause and onResume shift the queued
 * times by the paused span. resolveSoundPath maps a name to a URL, an asset path under audio/ or a
 * file in the app's private folder, and prepareSource opens a MediaPlayer from whichever form it
 * was given.
 */
package com.fennenia.frameworkV3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SoundManagerBase
{

    SoundManagerBase(Context context)
    {
        pendingTimers = new ArrayList<DelayPlayTimer>();
        this.context = context;
        assetManager = this.context.getAssets();
        // soundDir ends with a separator, so a path that starts with it names a file inside the
        // private files folder.
        soundDir = this.context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public abstract int CreateSound(String name);

    public abstract boolean DoIsSoundPlaying(int soundId);

    protected abstract void DoPlaySound(int soundId, boolean looping);

    public abstract void DoStopSound(int soundId);

    public abstract int GetCurrentTime(int soundId);

    public abstract int GetSoundDuration(int soundId);

    public boolean IsSoundPlaying(int soundId)
    {
        boolean isPlayingSound = false;
        // A sound still waiting in pendingTimers counts as playing.
        for (DelayPlayTimer dpt : pendingTimers)
        {
            if(dpt.soundId == soundId)
            {
                isPlayingSound = true;
                break;
            }
        }
        if(!isPlayingSound)
        {
            isPlayingSound = DoIsSoundPlaying(soundId);
        }
        return isPlayingSound;
    }

    public abstract void PauseSound(int soundId);

    public void PlaySound(int soundID, int delayMilliseconds, boolean repeat)
    {
        // A zero or negative delay plays at once.
        if(delayMilliseconds > 0)
        {
            // The delay becomes an absolute wall-clock time, and nothing plays until Update sees
            // that it has passed.
            long playTime = System.currentTimeMillis() + delayMilliseconds;
            DelayPlayTimer pt = new DelayPlayTimer(playTime, soundID, repeat);
            pendingTimers.add(pt);
        } else
        {
            DoPlaySound(soundID, repeat);
        }
    }

    public abstract void ReleaseSound(int soundId);

    public abstract void SetCompletedCallback(int soundId, int callbackId);

    public void StopSound(int soundId)
    {
        DelayPlayTimer sound = null;

        // Only the first queued timer with this id is removed; when one was queued, DoStopSound is
        // not called, so a copy that is already playing keeps going.
        for (DelayPlayTimer dpt : pendingTimers)
        {
            if (dpt.soundId == soundId)
            {
                sound = dpt;
                break;
            }
        }


        if(sound != null)
        {
            pendingTimers.remove(sound);
        }
        else
        {
            DoStopSound(soundId);
        }
    }

    public void Update()
    {
        long now = System.currentTimeMillis();
        // Due timers are collected and removed after the loop, so removal does not shift the
        // indexes being walked.
        ArrayList<DelayPlayTimer> tobeRemoved = new ArrayList<DelayPlayTimer>();
        for (int i = 0; i < pendingTimers.size(); i++)
        {
            DelayPlayTimer dpt = pendingTimers.get(i);
            if (dpt.playTime <= now)
            {
                DoPlaySound(dpt.soundId, dpt.repeat);
                tobeRemoved.add(dpt);
            }
        }
        pendingTimers.removeAll(tobeRemoved);
    }

    public void onPause()
    {
        pauseTimeMillis = System.currentTimeMillis();
    }

    public void onResume()
    {
        // For example, a timer due 500 ms after the pause is still 500 ms away after a 3000 ms
        // pause ends.
        long elapsed = System.currentTimeMillis() - pauseTimeMillis;
        pauseTimeMillis = 0L;
        for (DelayPlayTimer dpt : pendingTimers)
        {
            dpt.playTime += elapsed;
        }
    }

    /**
     * Returns the path that prepareSource understands, or an empty string after logging when
     * nothing is found.
     */
    protected String resolveSoundPath(String inputPath)
    {
        boolean loaded = false;
        // path used to open the sound assets file.
        String localPath = inputPath;

        // Any http prefix, including https, passes through unchecked.
        if(localPath.startsWith("http"))
        {
            loaded = true;
        }
        else
        {
            // use .3gp in place of .caf.
            localPath = localPath.replace(".caf", ".3gp");
            // old keeps the .3gp form so that a failed .ogg lookup can be undone.
            String old = localPath;

            // if path is local path.
            if(localPath.startsWith(soundDir))
            {
                File file = new File(localPath);
                if(file.exists())
                {
                    loaded = true;
                }
                else
                {
                    // try to find same file but .ogg extension name.
                    localPath = localPath.replace(".3gp", ".ogg");
                    localPath = localPath.replace(".mp3", ".ogg");
                    file = new File(localPath);
                    if(file.exists())
                    {
                        loaded = true;
                    }
                }
            }
            else {
                // try parse assets folder first. find named file first.

                // get assets file.
                AssetFileDescriptor descriptor = null;
                try
                {
                    // openFd throws for a missing asset, which leaves descriptor null.
                    descriptor = assetManager.openFd(("audio/" + localPath));
                }
                catch(Exception e)
                {

                }

                // if still can not find, try to find same file but .ogg extension name.
                if(descriptor == null)
                {
                    // String.replace changes every occurrence in the path, not only the extension.
                    localPath = localPath.replace(".3gp", ".ogg");
                    localPath = localPath.replace(".mp3", ".ogg");

                    try
                    {
                        descriptor = assetManager.openFd(("audio/" + localPath));
                    }
                    catch(Exception e)
                    {

                    }
                    // can not find sound file in assets folder. restore local path.
                    if(descriptor == null)
                    {
                        localPath = old;
                    }
                }

                if(descriptor != null)
                {
                    // The descriptor only showed that the asset exists.
                    try
                    {
                        descriptor.close();
                    }
                    catch(IOException e)
                    {

                    }
                    loaded = true;
                    // For example, 'boom.caf' becomes 'boom.3gp', and if audio/boom.3gp exists the
                    // result is 'audio/boom.3gp', which prepareSource opens as an asset.
                    localPath = "audio/" + localPath;
                }
                else
                {
                    // try the private files folder.
                    localPath = soundDir + localPath;
                    File file = new File(localPath);
                    if(!file.exists())
                    {
                        localPath = localPath.replace(".3gp", ".ogg");
                        localPath = localPath.replace(".mp3", ".ogg");
                        file = new File(localPath);
                    }

                    if(file.exists())
                    {
                        loaded = true;
                    }
                }
            }
        }

        if(!loaded)
        {
            Log.e("soundItem failed to find sound at last", inputPath.replace(".caf", ".3gp"));
            localPath = "";
        }
        return localPath;
    }
    /**
     * The static counter is shared by every manager and starts at 1, so the first id handed out is
     * 2; after Integer.MAX_VALUE the next id is 1.
     */
    protected int nextSoundId()
    {
        if(lastSoundId != Integer.MAX_VALUE)
        {
            lastSoundId++;
        } else
        {
            lastSoundId = 1;
        }
        return lastSoundId;
    }

    private static int lastSoundId = 1;
    protected AssetManager assetManager;
    protected Context context;
    private String soundDir;
    private long pauseTimeMillis;

    List<DelayPlayTimer> pendingTimers;

    /**
     * Picks the source kind by prefix: http paths and private-folder paths go to setDataSource as
     * strings, while audio paths are opened as asset descriptors. A path matching none of these
     * leaves the player without a source. prepare runs synchronously, and any failure is logged
     * and returns false.
     */
    protected boolean prepareSource(MediaPlayer mp, String sourcePath)
    {
        boolean prepared = false;
        if(sourcePath.startsWith("http"))
        {
            try
            {
                mp.setDataSource(sourcePath);
                mp.prepare();
                prepared = true;
            }
            catch(Exception exception)
            {
                Log.e("soundItem failed to prepare sound", sourcePath);
            }
        }
        else if(sourcePath.startsWith("audio"))
        {
            try
            {
                AssetFileDescriptor descriptor = assetManager.openFd(sourcePath);
                try
                {
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
                finally
                {
                    // MediaPlayer lets the caller close the descriptor once setDataSource returns;
                    // finally closes it even when setDataSource throws.
                    descriptor.close();
                }
                mp.prepare();
                prepared = true;
            }
            catch(Exception exception)
            {
                Log.e("soundItem failed to play sound from asset", sourcePath);
            }
        }
        else if(sourcePath.startsWith(soundDir))
        {
            try
            {
                mp.setDataSource(sourcePath);
                mp.prepare();
                prepared = true;
            }
            catch(Exception exception)
            {
                Log.e("soundItem failed to play sound from private folder", sourcePath);
            }
        }
        return prepared;
    }
}
