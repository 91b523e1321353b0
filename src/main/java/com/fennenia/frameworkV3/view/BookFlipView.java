/*
 * Shows a two-page spread cut from a set of images and animates a page turn between spreads,
 * driven by horizontal drags or by a timer. Drags set flipAngle directly; on release, animateFlip
 * starts a Timer that steps flipAngle toward -180, 0 or 180 and, on reaching ±180, moves
 * currentPage back or forward with wrap-around. onDraw reads currentPage and flipAngle to draw the
 * resting halves plus one horizontally squashed turning half. The timer thread and touch-down
 * share the view's lock; nothing is drawn until SetImages has run, and animation frames wait until
 * the view has been sized.
 */
package com.fennenia.frameworkV3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fennenia.frameworkV3.DDMActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BookFlipView extends View {
    static final int stepSize = 4;  //angle change per animation frame
    /**
     * Minimum horizontal movement in pixels since the last accepted ACTION_MOVE before the angle
     * is recomputed.
     */
    static final int dragThreshold = 10;

    /**
     * Two entries per source image, so pageBitmaps.length / 2 is the number of spreads and
     * currentPage runs from 0 to that minus one.
     */
    Bitmap[] pageBitmaps;
    /**
     * Source rectangle of one half, used when a turning page is drawn squashed into a narrower
     * destination.
     */
    Rect pageRect;
    boolean animationStarted = false;  //the first timer tick only applies the start angle
    int viewWidth, viewHeight;
    /**
     * A drag of this many pixels maps to a full 180-degree turn.
     */
    int dragUnit;

    int currentPage = 0;  //source bitmaps are stored in order, 0=left, 1=right, 2=left, 3=right,...
    boolean flipping = false;
    /**
     * Range -180..180; positive turns the left page rightward toward the previous spread, negative
     * turns the right page leftward toward the next, 0 is at rest.
     */
    int flipAngle = 0;

    /**
     * targetPosition is also read on touch-down to finish an interrupted turn.
     */
    int startPosition, targetPosition;
    int touchStartX, lastTouchX;

    /**
     * Non-null only while an animation runs; checked under the view's lock as the "animation
     * active" flag.
     */
    Timer timer;

    public static BookFlipView CreateInstance() { return new BookFlipView(DDMActivity.instance); }

    public BookFlipView(Context context) {
        super(context);

        this.setTag(new ViewTag());
    }

    /**
     * After 600 ms jumps the right page to -80 and eases back to 0 in 20 steps; it passes
     * setFlipAngle only because onSizeChanged defaults touchStartX to the right half.
     */
    public void HalfFlipCurrentPage() { animateFlip(-80, 0, 600); }

    /**
     * Each image is split into left and right halves, both scaled by DDMActivity.scaleFactor; e.g.
     * a 1000x600 image at scale 1 yields two 500x600 bitmaps. An empty array keeps the previous
     * pages.
     */
    public void SetImages(String[] imageNames) {
        if (imageNames.length ==0) return;

        pageBitmaps = new Bitmap[imageNames.length * 2];
        Matrix matrix = new Matrix();
        matrix.setScale(DDMActivity.scaleFactor, DDMActivity.scaleFactor);
        for (int i = 0; i < imageNames.length; i++) {
            InputStream is = ImageViewHelper.GetImageStream(imageNames[i]);
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            pageBitmaps[i * 2] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight(), matrix, true);
            pageBitmaps[i * 2 + 1] = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight(), matrix, true);

            bitmap.recycle();
        }
        // All halves are drawn through this one source rect, taken from the first half.
        pageRect = new Rect(0, 0, pageBitmaps[0].getWidth(), pageBitmaps[0].getHeight());
    }

    /**
     * The touched half decides the allowed sign: a start in the right half caps the angle at 0 or
     * below, the left half at 0 or above, and the other sign becomes 0. postInvalidate is used
     * because the timer thread also calls this.
     */
    void setFlipAngle(int angle) {
        if (touchStartX > viewWidth/2) {
            if (angle > 0) angle = 0;
        } else {
            if (angle < 0) angle = 0;
        }
        if (angle != flipAngle) {
            flipAngle = angle;

            postInvalidate();
        }
    }

    //delayMS is the wait before the first frame; frames then run every 20 ms
    void animateFlip(final int startPosition, final int targetPosition, final int delayMS) {
        this.startPosition = startPosition;
        this.targetPosition = targetPosition;
        animationStarted = false;

        //snap the start position to a multiple of stepSize so the animation lands exactly on the target
        if (this.targetPosition % stepSize == 0 && this.startPosition % stepSize != 0) {
            // E.g. start -82, target -180: -82 / 4 * 4 is -80, then -84, and the 4-degree steps
            // hit -180 exactly instead of jumping from -178 to -182 forever.
            this.startPosition = this.startPosition / stepSize * stepSize;
            if (this.startPosition < 0) this.startPosition -= stepSize;
            else this.startPosition += stepSize;
        }

        // TimerTask runs off the UI thread, so redraws go through postInvalidate. A touch-down
        // ends the animation under the same lock.
        timer = new Timer(false);
        // At 20 ms per 4-degree step, a full turn from 0 to 180 takes 45 ticks, about 900 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BookFlipView.this) {
                    if (viewWidth == 0 || timer == null) return;  //haven't been sized yet, or ended by a touch

                    if (!animationStarted) {
                        setFlipAngle(BookFlipView.this.startPosition);
                        animationStarted = true;
                    } else if (flipAngle != BookFlipView.this.targetPosition) {
                        if (flipAngle > BookFlipView.this.targetPosition) {
                            setFlipAngle(flipAngle - stepSize);
                        } else {
                            setFlipAngle(flipAngle + stepSize);
                        }
                    } else {
                        //done
                        if (flipAngle == 180) {
                            // Reaching 180 shows the previous spread, wrapping from 0 to the last;
                            // the angle is then reset to 0 so the new spread draws flat.
                            currentPage--;
                            if (currentPage < 0) currentPage = pageBitmaps.length / 2 - 1;
                        } else if (flipAngle == -180) {
                            currentPage++;
                            if (currentPage >= pageBitmaps.length / 2) currentPage = 0;
                        }
                        flipAngle = 0;
                        postInvalidate();

                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, delayMS, 20);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (pageBitmaps == null) return;

        if (flipAngle == 0) {  //no flip
            canvas.drawBitmap(pageBitmaps[currentPage * 2], 0, 0, null);
            canvas.drawBitmap(pageBitmaps[currentPage * 2 + 1], viewWidth / 2, 0, null);
        } else if (flipAngle > 0) {  //flipping from left to right
            // Underneath the turning page: the previous spread's left half on the left, the
            // current right half still on the right.
            int flipPageNum = currentPage - 1;
            if (flipPageNum < 0) flipPageNum = pageBitmaps.length / 2 - 1;
            canvas.drawBitmap(pageBitmaps[flipPageNum * 2], 0, 0, null);
            canvas.drawBitmap(pageBitmaps[currentPage * 2 + 1], viewWidth / 2, 0, null);
            //old page flipping
            if (flipAngle > 90) {
                // Past 90 the previous spread's right half grows out of the spine; e.g. viewWidth
                // 800, angle 135 gives 400 * 45 / 90 = 200 px drawn from x = 400.
                int newWidth = viewWidth / 2 * (flipAngle - 90) / 90;
                canvas.translate(viewWidth / 2, 0);
                canvas.drawBitmap(pageBitmaps[flipPageNum * 2 + 1], pageRect, new Rect(0, 0, newWidth, viewHeight), null);
            } else {
                // Below 90 the current left half shrinks toward the spine; angle 45 gives 200 px,
                // drawn from x = 200 to 400.
                int newWidth = viewWidth / 2 * (90 - flipAngle) / 90;
                canvas.translate(viewWidth / 2 - newWidth, 0);
                canvas.drawBitmap(pageBitmaps[currentPage * 2], pageRect, new Rect(0, 0, newWidth, viewHeight), null);
            }
        } else {  //flipping from right to left
            int flipPageNum = currentPage + 1;
            if (flipPageNum >= pageBitmaps.length / 2) flipPageNum = 0;
            canvas.drawBitmap(pageBitmaps[currentPage * 2], 0, 0, null);
            canvas.drawBitmap(pageBitmaps[flipPageNum * 2 + 1], viewWidth / 2, 0, null);
            //old page flipping
            if (flipAngle < -90) {
                // Mirror case: angle -135 draws the next spread's left half 200 px wide, ending at
                // the spine (x 200 to 400 for width 800).
                int newWidth = viewWidth / 2 * (-90 - flipAngle) / 90;
                canvas.translate(viewWidth / 2 - newWidth, 0);
                canvas.drawBitmap(pageBitmaps[flipPageNum * 2], pageRect, new Rect(0, 0, newWidth, viewHeight), null);
            } else {
                // Angle -45 draws the current right half 200 px wide, starting at the spine.
                int newWidth = viewWidth / 2 * (flipAngle + 90) / 90;
                canvas.translate(viewWidth / 2, 0);
                canvas.drawBitmap(pageBitmaps[currentPage * 2 + 1], pageRect, new Rect(0, 0, newWidth, viewHeight), null);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        dragUnit = viewWidth / 5;
        // Defaults the start just right of centre so a turn started in code before any touch can
        // take negative angles.
        if (touchStartX == 0) touchStartX = viewWidth / 2 + 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The pointer index is packed into the action value beside the action code.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        int pointerId = event.getPointerId(pointerIndex);
        //only track the first pointer
        if (pointerId == 0) {
            if (action == MotionEvent.ACTION_DOWN) {
                touchStartX = lastTouchX = (int) event.getX();

                //interrupt any current flipping
                synchronized (this) {
                    // A touch during an animation applies the page change it was heading for at
                    // once and lands flat, so the new drag starts from a settled spread; clearing
                    // timer also makes any tick already queued return.
                    if (timer != null) {
                        if (targetPosition == 180) {
                            currentPage--;
                            if (currentPage < 0) currentPage = pageBitmaps.length / 2 - 1;
                        } else if (targetPosition == -180) {
                            currentPage++;
                            if (currentPage >= pageBitmaps.length / 2) currentPage = 0;
                        }
                        flipAngle = 0;
                        postInvalidate();

                        timer.cancel();
                        timer = null;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                int eventX = (int) event.getX();
                if (Math.abs(lastTouchX - eventX) > dragThreshold) {
                    // E.g. width 800 gives dragUnit 160; dragging 80 px left gives -80 * 180 / 160
                    // = -90, and drags past 160 px clamp to ±180.
                    int newFlipAngle = (eventX - touchStartX) * 180 / dragUnit;
                    if (newFlipAngle > 180) newFlipAngle = 180;
                    else if (newFlipAngle < -180) newFlipAngle = -180;
                    lastTouchX = eventX;
                    setFlipAngle(newFlipAngle);
                }
            } else if (action == MotionEvent.ACTION_UP) {
                int eventX = (int) event.getX();
                // A release farther than half a dragUnit finishes the flip in the drag direction;
                // shorter drags, and drags the touched half cannot flip (angle held at 0), spring
                // back to 0.
                if (Math.abs(eventX - touchStartX) > dragUnit / 2 && flipAngle != 0) {
                    if (eventX < touchStartX) {
                        // Delay 0 makes the first tick fire immediately and apply the current
                        // angle as the start.
                        animateFlip(flipAngle, -180, 0);
                    } else {
                        animateFlip(flipAngle, 180, 0);
                    }
                } else {
                    animateFlip(flipAngle, 0, 0);
                }
            }
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP arriving after the down.
        return true;
    }

}
