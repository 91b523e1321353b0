/*
 * Data holder pairing a play time with a sound id and a repeat flag, all public and mutable.
 */
package com.fennenia.frameworkV3;

class DelayPlayTimer {
    public long playTime;
    public int soundId;
    public boolean repeat;

    public DelayPlayTimer(long playTime, int soundId, boolean repeat) {
        this.playTime = playTime;
        this.soundId = soundId;
        this.repeat = repeat;
    }
}
