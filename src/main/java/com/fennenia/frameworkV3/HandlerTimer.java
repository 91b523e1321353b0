package com.fennenia.frameworkV3;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class HandlerTimer {
	
	private Timer timer;
	Handler handler;
	private int period;
	private TimerTask task;
	
	public HandlerTimer(Handler handler, final int what, int period) {
		this.handler = handler;
		this.period = period;
		task = new TimerTask() {
			@Override
			public void run() {
				if (DDMActivity.handlerIdle.get()) {
					DDMActivity.handlerIdle.set(false);
					HandlerTimer.this.handler.obtainMessage(what).sendToTarget();
				}
			}
		};
	}
	
	public void Start() {
		timer = new Timer(true);
		// A TimerTask runs on one timer only, so each start schedules a new one around it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, period, period);	
	}
	
	public void Stop() {
		timer.cancel();
	}
}
