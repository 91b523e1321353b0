package com.fennenia.frameworkV3;

class DelayPlayTimer {
    public long delay;
    public int repeatCount;
    public boolean repeat;

    public DelayPlayTimer(long delay, int repeatCount, boolean repeat) {
        this.delay = delay;
        this.repeatCount = repeatCount;
        this.repeat = repeat;
    }
}
