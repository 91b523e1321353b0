/*
 * Draws a filled triangle in the paint's colour that points one of four ways, chosen once at
 * construction. onDraw rebuilds the triangle from the current width and height on every pass, so
 * the shape follows the view's size, and SetColor can change the colour later.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ArrowView extends View {
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_LEFT = 4;

    /**
     * Compared against the DIRECTION_ constants; any value other than DOWN, UP or RIGHT falls to
     * the final branch and points left.
     */
    int direction;

    /**
     * Reused on every draw and reset before each rebuild, so no Path is allocated in onDraw.
     */
    Path path;

    int color = Color.WHITE;
    Paint paint = new Paint();

    public ArrowView(Context context, int direction) {
        super(context);
        paint.setColor(color);
        this.direction = direction;
        path = new Path();
    }

    public void SetColor(int color) {
        this.color = color;
        paint.setColor(color);

        // Requests a redraw so the new colour shows without waiting for another layout pass.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width=getWidth();
        int height=getHeight();

        path.reset();
        // The tip sits at 4/5 of the length, leaving a fifth empty; e.g. DOWN in a 100x50 view
        // gives (0,0), (50,40), (100,0) with integer division.
        if (direction == DIRECTION_DOWN) {
            path.moveTo(0, 0);
            path.lineTo(width/2, height*4/5);
            path.lineTo(width, 0);
            path.lineTo(0, 0);
        } else  if (direction == DIRECTION_UP) {
            path.moveTo(width/2, height/5);
            path.lineTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width/2, height/5);
        } else  if (direction == DIRECTION_RIGHT) {
            path.moveTo(0, 0);
            path.lineTo(0, height);
            path.lineTo(width*4/5, height/2);
            path.lineTo(0, 0);
        } else {
            path.moveTo(width, 0);
            path.lineTo(width/5, height/2);
            path.lineTo(width, height);
            path.lineTo(width, 0);
        }
        path.close();

        canvas.drawPath(path, paint);
    }
}
