/*
 * An absolute-layout container that can clip its children to a circle or a rounded rectangle, or
 * mask its whole drawing with an image. Clip shapes are built from the current layout params and
 * applied in dispatchDraw on API 16 and above. The image mask renders the view into an offscreen
 * buffer through ViewHelper.DrawView, then draws the mask over it with DST_IN, so only pixels
 * where the mask is opaque remain.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

class DDMViewGroup extends AbsoluteLayout {
	
    Path clipPath = null;
	private Canvas maskCanvas = null;
    private Bitmap drawBuffer = null;
	private Paint maskPaint = null;
	private Bitmap maskBitmap = null;
	
	
	/**
	 * True while ViewHelper.DrawView renders this view, so any draw call reaching here in the
	 * meantime draws normally instead of masking again.
	 */
	boolean drawing = false;
	
    public DDMViewGroup(Context context) {
		super(context);
    }

    public void SetCircleMask ()
    {
    	// below API 18 a software layer is used for the clip path, as in SetRoundedCornersMask
		if (Build.VERSION.SDK_INT < 18)
		{
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    	ViewGroup.LayoutParams lp = getLayoutParams(); 
    	
    	clipPath = new Path();
   	    // The radius is half the width, so a 200x100 view gets a circle of radius 100 centred at
   	    // (100,50).
   	    clipPath.addCircle(lp.width / 2, lp.height / 2, lp.width / 2, Path.Direction.CCW);
    }
    
    public void SetMask(String file)
    {
    	// ViewGroups skip drawing by default; this lets the draw override run.
    	setWillNotDraw(false);

	    InputStream is = ImageViewHelper.GetImageStream(file);
	    maskBitmap = BitmapFactory.decodeStream(is);
	    
	    try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
	    maskCanvas	= new Canvas();
	    
	    maskPaint = new Paint();
	    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    maskPaint.setFilterBitmap(false);
    }

    public void SetRoundedCornersMask (int div)
    {
    	// below API 18 a software layer is used for the clip path
		
		if (Build.VERSION.SDK_INT < 18)
		{
	        // seems to need this for canvas to be passed to dispatchDraw
	        // or clip path won't work
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    	ViewGroup.LayoutParams lp = getLayoutParams();
    	
    	clipPath = new Path();
    	
    	// One radius is used for both axes, e.g. a width of 200 with div 4 gives corners of 50 px.
    	float r = (float)lp.width / (float)div;
    	
    	int cornerWidth = lp.width;
    	int cornerHeight = lp.height;
    	
    	clipPath.addRoundRect(new RectF(0, 0, cornerWidth, cornerHeight), r, r, Path.Direction.CW);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) { 
    	if (clipPath != null && android.os.Build.VERSION.SDK_INT >= 16)
    	{
            canvas.clipPath(clipPath);
    	}
        super.dispatchDraw(canvas); 
    } 
    
        
    @Override
    public void draw(Canvas c)
    {
    	if (maskBitmap == null || drawing)
    	{
    		super.draw(c);
    	}
    	else
    	{
    		ViewGroup.LayoutParams lp = getLayoutParams();
    		
    		// only once laid out at the requested size
    		
    		if (getWidth() == lp.width && getHeight() == lp.height)
    		{
	    	    drawing = true;
	    	    
	    	    drawBuffer = ViewHelper.DrawView(this, maskCanvas, drawBuffer);
	    	    
		    	drawing = false;
		    	
		    	Canvas canvas = new Canvas();
		    	canvas.setBitmap(drawBuffer);
		    	
		    	// The mask is stretched over the whole buffer.
		    	canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, drawBuffer.getWidth(), drawBuffer.getHeight()), maskPaint);	    	
		    	
		    	c.drawBitmap(drawBuffer, 0, 0, null);
    		}
    		else	    	
	    	{
	    		super.draw(c);
	    	}
    	}
    }
}
