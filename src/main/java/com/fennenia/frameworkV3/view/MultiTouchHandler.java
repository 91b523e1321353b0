/*
 * Turns Android MotionEvents into begin, move, end and cancel callbacks keyed by pointer id,
 * remembering each pointer's last position and whether its down was seen. Unless multi-touch is
 * enabled, only events whose acting pointer has id 0 are passed on.
 */
package com.fennenia.frameworkV3.view;

import android.view.MotionEvent;

public class MultiTouchHandler {

  public interface MultiTouchListener {
    void OnTouchBegin(int touchId, int x, int y);

    void OnTouchMove(int touchId, int x, int y);

    void OnTouchEnd(int touchId, int x, int y);

    void OnTouchCancel(int touchId);
  }

  boolean multiTouchEnabled = false;

  /**
   * Indexed directly by pointer id, so ids must stay below 10.
   */
  float[] touchX = new float[10];
  float[] touchY = new float[10];
  boolean[] touchDown = new boolean[10];
  MultiTouchListener listener;

  public MultiTouchHandler(MultiTouchListener listener) {
    this.listener = listener;
  }

  public void SetMultiTouchEnabled(boolean enable) {
    multiTouchEnabled = enable;
  }

  public boolean onTouchEvent(MotionEvent event) {
    final int action = event.getAction();
    final int pointerAction = action & MotionEvent.ACTION_MASK;
    // The pointer index sits in bits 8 to 15; for example, action 0x0105 is ACTION_POINTER_DOWN
    // for the pointer at index 1.
    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    final int touchId = event.getPointerId(pointerIndex);

    // only the first finger is handled unless multi-touch is enabled
    if(touchId == 0 || multiTouchEnabled) {
      switch (pointerAction) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          touchDown[touchId] = true;
          touchX[touchId] = (int) event.getX(pointerIndex);
          touchY[touchId] = (int) event.getY(pointerIndex);
          if(listener != null)
            listener.OnTouchBegin(touchId, (int)touchX[touchId], (int)touchY[touchId]);
          break;
        // Move events carry no acting index, so the check above used the pointer at index 0; when
        // it passes, every pointer in the event is reported, including ids other than 0.
        case MotionEvent.ACTION_MOVE: {
          final int pointerCount = event.getPointerCount();
          for (int pointerIdx = 0; pointerIdx < pointerCount; pointerIdx++) {
            final int pointerId = event.getPointerId(pointerIdx);
            touchX[pointerId] = (int) event.getX(pointerIdx);
            touchY[pointerId] = (int) event.getY(pointerIdx);
            if(listener != null)
              listener.OnTouchMove(pointerId, (int)touchX[pointerId], (int)touchY[pointerId]);
          }
          break;
        }
        // Cancel also has no acting index, so only the id at index 0 is cleared and reported.
        case MotionEvent.ACTION_CANCEL:
          touchDown[touchId] = false;
          if(listener != null)
            listener.OnTouchCancel(touchId);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          if(touchDown[touchId]) // only handle up if we got a down event
          {
            touchDown[touchId] = false;
            touchX[touchId] = (int) event.getX(pointerIndex);
            touchY[touchId] = (int) event.getY(pointerIndex);
            if(listener != null)
              listener.OnTouchEnd(touchId, (int)touchX[touchId], (int)touchY[touchId]);
          }
          break;
      }
    }
    // Always consumed, so the view keeps receiving the rest of the gesture.
    return true;
  }
}
