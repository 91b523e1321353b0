/*
 * Runs one UI-thread frame of a carousel animation. It advances the animator, recomputes scrollPos
 * and moves the current index one step each time the offset drifts more than half a step from the
 * anchor. It then requests layout and re-arms updateReady so the timer can post the next frame.
 */
package com.fennenia.frameworkV3.view;

class CarouselAnimationStep implements Runnable  {
	final CarouselView owner;
	
	CarouselAnimationStep(CarouselView view) {
		owner = view;
	}

	@Override
	public void run() {
		// Returning here still sets updateReady, so a cancelled animation never leaves the timer
		// gate closed.
		if( owner.animTimer == null) {
			CarouselView.updateReady.set(true);
			return;
		}
		boolean hasNext = owner.animator.Next();
		owner.scrollPos = (int) owner.animator.Cur() - owner.animStep * owner.stepSize;
		int ci = -1;
	
		// Example: stepSize 100, anchor 200, animator at 360, animStep 0. Two passes move to the
		// previous index, giving animStep 2 and scrollPos 160, which is within 50 of the anchor.
		while( Math.abs( owner.scrollPos - owner.anchorPos) > (owner.stepSize / 2)) {
			if( owner.scrollPos > owner.anchorPos) {
				if( ci < 0) {
					ci = owner.currentIndex;
				}
				ci = owner.getPrevIndex( ci);
				owner.animStep++;
				owner.scrollPos = (int) owner.animator.Cur() - owner.animStep * owner.stepSize;
			}
			else {
				if( ci < 0) {
					ci = owner.currentIndex;
				}
				ci = owner.getNextIndex( ci);
				owner.animStep--;
				owner.scrollPos = (int) owner.animator.Cur() - owner.animStep * owner.stepSize;
			}
		}
		
		// Both offsets reset to -1, so getTransfer returns zero and the current item lays out
		// centered.
		if( !hasNext) {
			owner.animTimer.cancel();
			owner.animTimer = null;
			owner.anchorPos = -1;
			owner.scrollPos = -1;
			owner.animating = false;
		}
		if( ci >= 0) {
			owner.updateCurrentIndex(ci);
		}
		owner.requestLayout();
		CarouselView.updateReady.set(true);
	}
}
