/*
 * Fakes a tap by building an ACTION_DOWN and an ACTION_UP event at one point and posting both to
 * the view's queue. The down is dispatched after delay + 100 ms and the up 100 ms after that.
 */
package com.fennenia.frameworkV3.view;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ViewHacker {
    public static void SimulateTouch(final View view, final float x, final float y, int delay) {

        Log.w("simulateTouch", "simulateTouch");
        int duration = 100;

        // The event timestamps start delay ms from now, and each event's time is 100 or 200 ms
        // after that start.
        long startTime = SystemClock.uptimeMillis() + delay;

        final MotionEvent down = MotionEvent.obtain(startTime, startTime + duration, MotionEvent.ACTION_DOWN, x, y, 0);
        final MotionEvent up = MotionEvent.obtain(startTime, startTime + duration + duration, MotionEvent.ACTION_UP, x, y, 0);


        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.dispatchTouchEvent(down);
            }
        }, delay + duration);

        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                view.dispatchTouchEvent(up);
            }
        }, delay + duration + duration);

    }
}
