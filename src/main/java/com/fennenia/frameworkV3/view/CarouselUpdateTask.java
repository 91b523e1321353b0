/*
 * Timer tick that posts an animation step only after the previous one has finished, so steps never
 * pile up on the UI thread.
 */
package com.fennenia.frameworkV3.view;

import java.util.TimerTask;

class CarouselUpdateTask extends TimerTask {
	final CarouselView view;
	
	CarouselUpdateTask(CarouselView container) {
		view = container;
	}

	@Override
	public void run() {
		if( CarouselView.updateReady.compareAndSet(true, false)) {
			view.doUpdateAnimateion();
		}
	}
	
}
