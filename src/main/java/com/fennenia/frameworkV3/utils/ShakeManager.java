/*
 * Detects shakes from accelerometer readings and reports their start and end to native code.
 * onSensorChanged compares each reading with the previous one, and two consecutive readings that
 * each jump more than SHAKE_THRESHOLD on at least two axes count as a shake. reportShake sends the
 * begin event once and refreshes lastShakeTime. A timer thread started by StartDetect sends the
 * end event after two quiet seconds. Both events go through the UI thread under
 * DDMActivity.nativeLock.
 */
package com.fennenia.frameworkV3.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.fennenia.frameworkV3.DDMActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ShakeManager implements SensorEventListener
{
    /**
     * Both static helpers act on sInstance, so GetInstance or the constructor must have run first.
     */
    public static void StartDetectShake() {
    	sInstance.StartDetect();
	}
	public static void EndDetectShake() {
    	sInstance.StopDetect();
	}
	static ShakeManager sInstance;
	Context context;
	long nativeHandle;
	
	public void StartDetect(long nativeHandle) {
		this.nativeHandle = nativeHandle;
		StartDetect();
	}
	
	public ShakeManager(Context context) {
		this.context = context;
		sInstance = this;
	}
	
	public static ShakeManager GetInstance() {
		if (sInstance == null) {
			new ShakeManager(DDMActivity.instance);
		}
		
		return sInstance;
	}
	
    private SensorManager sensorManager;

    private float lastX, lastY, lastZ;

    private float prevX, prevY, prevZ;

    private boolean firstSample = true;

	private final float SHAKE_THRESHOLD = 1.5f;

    private boolean shaking = false;

    /**
     * The first reading fills both the previous and the latest values, so its deltas are zero and
     * it can never count as a shake.
     */
    private void recordSample(float x, float y, float z) {
        if(firstSample) {
            lastX = prevX = x;
            lastY = prevY = y;
            lastZ = prevZ = z;

            firstSample = false;
        }
        else {
            prevX = lastX;
            prevY = lastY;
            prevZ = lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    private boolean exceedsThreshold() {
        // Calculate Delta X, Y and Z values, for this to be considered
        // a shake at least two axis movements should exceed the threshold
        // value.
        float deltaX = Math.abs(prevX - lastX);
        float deltaY = Math.abs(prevY - lastY);
        float deltaZ = Math.abs(prevZ - lastZ);
        // With deltas 2.0, 1.6 and 0.3 the x/y pair passes; with 2.0, 0.3 and 0.3 no pair does.
        return ((deltaX > SHAKE_THRESHOLD && deltaY > SHAKE_THRESHOLD)
        	|| (deltaX > SHAKE_THRESHOLD && deltaZ > SHAKE_THRESHOLD)
        	|| (deltaY > SHAKE_THRESHOLD && deltaZ > SHAKE_THRESHOLD));
    }

    Timer shakeTimer = null;
    long lastShakeTime = 0;

    /**
     * A lastShakeTime of 0 means no shake is in progress, so begin is sent only on the first
     * report; later reports just refresh the time that the timer checks.
     */
    private void reportShake() {
    	if (lastShakeTime == 0) {
    		notifyShakeBegin();
    	}
    	
    	lastShakeTime = System.currentTimeMillis();
    	Log.d("executeShake", "shake");
    }
    
    private void notifyShakeBegin() {
    	Log.d("onShakeBegin", "shake");
    	DDMActivity.instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (DDMActivity.nativeLock) {
    				nativeOnShakeBegin(nativeHandle);
    			}
    		}        
    	});    	
    }

    final void notifyShakeEnd() {
    	Log.d("onShakeEnd", "shake");
    	DDMActivity.instance.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (DDMActivity.nativeLock) {
    				nativeOnShakeEnd(nativeHandle);
    			}
    		}        
    	});    	
    }
    
    native final void nativeOnShakeBegin(long handle);
    native final void nativeOnShakeEnd(long handle);

    /**
     * Stopping first means a repeated start does not register the listener twice or leave an old
     * timer running.
     */
    public void StartDetect() {
        // Get a sensor manager to listen for shakes
    	StopDetect();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Listen for shakes
        Sensor accelerometer = 
        	sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, 
        	SensorManager.SENSOR_DELAY_NORMAL);
        
        // The daemon timer first fires after 1 s and then every second, so the end event arrives 2
        // to 3 s after the last report. It runs on its own thread and shares lastShakeTime with
        // the sensor callback.
        shakeTimer = new Timer(true);
        shakeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// End the shake once no shake was reported for two seconds
				if (lastShakeTime != 0 && System.currentTimeMillis() > lastShakeTime + 2000) {
					notifyShakeEnd();
					lastShakeTime = 0;
				}
			}
        	
        }, 1000, 1000);
    }

    public void StopDetect() {
    	if (sensorManager != null) {
    		sensorManager.unregisterListener(this);
    		sensorManager = null;
    	}
    	
    	if (shakeTimer != null) {
    		shakeTimer.cancel();
    		shakeTimer = null;
    	}
    }
    
    /**
     * The first over-threshold reading only sets shaking, so a report needs a second consecutive
     * one. With x and y reading 0, 2, 0, the second sample sets shaking and the third reports,
     * since its deltas are again 2 and 2. A later quiet reading clears shaking.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

          // Record the new sample.
          recordSample(event.values[0], event.values[1], event.values[2]);

          if (shaking == false && exceedsThreshold()) {
                shaking = true;
          }

          // If we were shaking and still exceed the threshold, report the shake.
          else if (shaking == true && exceedsThreshold()) {
                reportShake();
          }

          // If we were shaking and no longer exceed the threshold, the shake has stopped.
          else if (shaking == true && exceedsThreshold() == false) {
                shaking = false;
          }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

          // Nothing to do yet.

    }

    /**
     * onPause and onResume keep sensorManager and the timer and only remove or re-add the
     * listener. Before StartDetect they do nothing.
     */
    public void onPause() {

          // Unregister the sensor manager listener.
          if (sensorManager != null)
                sensorManager.unregisterListener(this);

    }

    public void onResume() {

          // Re-register the sensor manager listener.
    	if (sensorManager != null)
    		sensorManager.registerListener(
    			this, 
    			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

}
