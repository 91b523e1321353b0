package com.fennenia.frameworkV3.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMPrintHelper;
import com.fennenia.frameworkV3.FontManager;
import com.fennenia.frameworkV3.opengl.DDMOpenglView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A collection of static methods that operate on controls of type View.
 */
public class ViewHelper 
{	
	/**
	 * Creates an instance of a View.
	 * @return The new View.
	 */
	public static View Create()
	{
		View view = new View(DDMActivity.instance);
		// Positioning calls later cast getTag() to ViewTag and read its fields, so a view needs
		// this tag before SetAnchor, SetFrame, SetSize or SetXY is called on it.
		view.setTag(new ViewTag()); // store our x/y and anchor info here
		return view;
	}

	/**
	 * Destroys an instance of a View.
	 * @param view
	 */
	public static void Destroy(View view)
	{
		// Listeners are cleared first so no touch or focus callback reaches its handler once
		// teardown starts. A ViewTouchListener forwards to a native handle.
		view.setOnFocusChangeListener(null);
		view.setOnTouchListener(null);
		
		// The parent is null when the view was never attached. The cast assumes any parent is a
		// ViewGroup.
		ViewGroup vg = (ViewGroup)view.getParent();
		if (vg != null)
			vg.removeView(view);
		
		// Framework views run their own OnDestroy. Of the rest, only WebViews get extra teardown
		// here.
		if (view instanceof DDMViewInterface)
		{
			DDMViewInterface vi = (DDMViewInterface)view;
			vi.OnDestroy();
		}
		else if (view instanceof WebView)
		{
			WebView web = (WebView)view; // web views are detached from their client and destroyed explicitly
			web.setWebViewClient(null);
			web.destroy();
		}
		
	}

	/**
	 * Draws the contents of the view into a memory bitmap.  If memory bitmap is null or it is of incorrect
	 * size, a new bitmap is allocated.  A reference to the bitmap used is returned.
	 * @param view The View to draw
	 * @param drawCanvas We use a special canvas to allow us to draw subtextures into the view
	 * @param memoryBitmap The memory bitmap to use
	 * @return Reference to the bitmap used
	 */
	public static Bitmap DrawView(View view, Canvas drawCanvas, Bitmap memoryBitmap)
	{
        // Force Android to re-layout the view if its size doesn't match its layout params
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Layout params must hold explicit positive pixel sizes. MATCH_PARENT or WRAP_CONTENT
        // would pass negative sizes to layout and to createBitmap, and createBitmap rejects them.
        if (view.getWidth() != layoutParams.width || view.getHeight() != layoutParams.height)
        {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, layoutParams.width, layoutParams.height);
        }
		
		// A new bitmap starts fully transparent, so only the reuse branch needs clearing. The
		// canvas must be pointed at every newly created bitmap.
		if (memoryBitmap == null) // Allocate bitmap if null
		{
			memoryBitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
			drawCanvas.setBitmap(memoryBitmap);
		}
		// Bitmap allocated, re-allocate bitmap if dims don't match (assume view layoutparams have been updated)
		else if (memoryBitmap.getWidth() != layoutParams.width ||
				memoryBitmap.getHeight() != layoutParams.height)
		{	
			// The caller's old bitmap is recycled here, so the caller must switch to the returned
			// reference and not touch the old one again.
			memoryBitmap.recycle();
			memoryBitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
			drawCanvas.setBitmap(memoryBitmap);
		}
		else
		{
			drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // clear before calling draw (just once on re-use of bitmap)
		}
		
		// Blit the control onto the bitmap
		view.draw(drawCanvas);
		
		// Walk the view's child hierarchy to find Subtextures and draw them on top
		
		int[] viewScreenCoords = new int[2];
		// The view's own screen position becomes the canvas origin. DrawViewTree subtracts it from
		// each TextureView's screen position to find where to draw that view.
		view.getLocationOnScreen(viewScreenCoords);
		
		DrawViewTree(view, drawCanvas, viewScreenCoords[0], viewScreenCoords[1]);
		
		// This may be a different bitmap from the one passed in.
		return memoryBitmap;
	}

	/**
	 * Returns the View's contents as a bitmap.
	 * @param view The View.
	 * @return The View's contents as a bitmap.
	 */
	public static Bitmap GetViewBitmap(View view)
	{
		Bitmap bmp;
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// A new bitmap is made on every call, sized from the layout params, and the caller owns
		// it. The params must hold positive pixel sizes.
		bmp = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(bmp);
		
		DrawViewHelper.DrawView(view, drawCanvas);
		return bmp;
	}
	
	/**
	 * Gets a GradientDrawable for the view.  If the view has no background or a color
	 * background, a new one will be created.  For other backgrounds null is returned.
	 * @param view The View.
	 * @return The GradientDrawable, or null.
	 */
	public static GradientDrawable GetViewGradient(View view)
	{
		// An existing GradientDrawable is returned as the same instance, so changes to it alter
		// the current background in place. Other drawable types, such as bitmaps, give null, and
		// callers then do nothing.
		Drawable background = view.getBackground();
		GradientDrawable gradient = null;
		if (background == null)
		{
			gradient = new GradientDrawable();
		}
		else if (background instanceof GradientDrawable)
		{
			gradient = (GradientDrawable)background;
		}
		else if (background instanceof ColorDrawable)
		{
			gradient = new GradientDrawable();
			// The solid color is carried over so converting the background keeps its current fill.
			gradient.setColor(((ColorDrawable)background).getColor());	        	
		}

		return gradient;
	}
	
	/**
	 * Computes the world position (ie in pixels from top-left of window) of the provided view.
	 * @param view The View.
	 * @return The world position in an array of size 2.
	 */
	public static int[] GetWorldXY(View view)
	{
		// The result is the view's center in unscaled units. Example: screen (100, 40), params
		// 200x80, scaleFactor 2 gives center (200, 80), which becomes (100, 40).
		int[] screenCoords = new int[2];
		view.getLocationOnScreen(screenCoords);

		ViewGroup.LayoutParams params = view.getLayoutParams();

		// Without params, the raw screen top-left is returned, not centered and not unscaled.
		if (params == null ) return screenCoords;

		screenCoords[0] += params.width / 2; // move to the view's center
		screenCoords[1] += params.height / 2;

		screenCoords[0] = (int)(screenCoords[0] / DDMActivity.scaleFactor); // undo the scale factor
		screenCoords[1] = (int)(screenCoords[1] / DDMActivity.scaleFactor); // *

		return screenCoords;		
	}
	
	/**
	 * Returns true if the View has focus.
	 * @param view The View.
	 * @return True if the View has focus.
	 */
	public static boolean IsFocused(View view)
	{
		return view.isFocused();
	}
	
	/**
	 * Checks if a square region around a point on screen is all transparent or not.
	 * @param view The View.
	 * @param x The x center of the square.
	 * @param y The y center of the square.
	 * @param radius Half the length of the side of the square.
	 * @return True if the area is transparent.
	 */
	public static boolean IsRegionTransparent(View view, int x, int y, int radius)
	{
		// x, y and radius are unscaled and relative to the view. A square that is partly outside
		// the cache counts as not transparent.
		boolean isTransparent = false;
		Bitmap cachedBitmap = GetDrawingCache(view);

		if (cachedBitmap != null)
		{ 
			// Example: x=10, y=10, radius=2, scaleFactor 1.5 gives l=12, r=18, t=12, b=18.
			int l = (int)((x - radius) * DDMActivity.scaleFactor); // left
			int r = (int)((x + radius) * DDMActivity.scaleFactor); // right
			int t = (int)((y - radius) * DDMActivity.scaleFactor); // top
			int b = (int)((y + radius) * DDMActivity.scaleFactor); // bottom

			// The square must lie strictly inside the bitmap. A right or bottom edge equal to the
			// width or height is rejected.
			if (l < 0 || t < 0 || r >= cachedBitmap.getWidth() ||
					b >= cachedBitmap.getHeight())
				return false;

			isTransparent = true;

			for (int j=t; j<=b; j++)
			{
				for (int i=l; i<=r; i++)
				{
					// Check alpha. If > 3, region isn't transparent
					int pixelColor = cachedBitmap.getPixel(i, j);
					// Alpha 0 to 3 counts as transparent here. IsTransparentAt counts only alpha 0
					// to 2, so alpha 3 is judged differently by the two methods.
					if (Color.alpha(pixelColor) > 3)
					{
						isTransparent = false;
						break;
					}
				}
			}
		}

		return isTransparent;
	}
	
	/**
	 * Returns true if the View is transparent at the given (x, y) location.
	 * @param view The View.
	 * @param x The x coordinate.
	 * @param y The y coordinate.
	 * @return True if the View is transparent at the given (x, y) location.
	 */
	public static boolean IsTransparentAt(View view, int x, int y)
	{
		boolean isTransparent = false;
		Bitmap cachedBitmap = GetDrawingCache(view);

		if (cachedBitmap != null)
		{ 
			// The point is scaled into cache pixels. Points outside the cache return false.
			int scaleX = (int)(x * DDMActivity.scaleFactor); 
			int scaleY = (int)(y * DDMActivity.scaleFactor);

			if (scaleX >= 0 && scaleY >= 0 && scaleX < cachedBitmap.getWidth() &&
					scaleY < cachedBitmap.getHeight())
			{
				int pixelColor = cachedBitmap.getPixel(scaleX, scaleY);

				// Small alpha threshold instead of exact zero
				if (Color.alpha(pixelColor) < 3) 
				{
					isTransparent = true;
				}
			}				
		}

		return isTransparent;
	}

	/**
	 * Prints the view.
	 * @param view The View.
	 */
	@SuppressLint("NewApi")
	public static void Print(View view)
	{
		// Printing needs API 19. On older systems this call silently does nothing.
		if (Build.VERSION.SDK_INT >= 19)
			DDMPrintHelper.PrintBitmap("Orange", ViewHelper.GetViewBitmap(view), view.getContext());
	}

	/**
	 * Saves the view as a jpg at the given path.
	 * @param view The View.
	 * @param imagePath The path where the jpg will be saved.
	 * @param resolution The resolution to use for the jpg.
	 * @throws FileNotFoundException
	 */
	public static void SaveAsJpg(View view, String imagePath, float resolution) throws FileNotFoundException
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Layout params are already scaled pixels, so resolution 1 gives the unscaled size.
		// Example: params 400x300, scaleFactor 2 gives a 200x150 output. This overload always
		// writes JPEG.
		resolution /= DDMActivity.scaleFactor;
		SaveAsJpg(view, imagePath, (int)(params.width * resolution), (int)(params.height * resolution), false);
	}

	/**
	 * Saves the view as a jpg at the given path.
	 * @param view The View.
	 * @param imagePath The path where the jpg will be saved.
	 * @param scaleWidth The width to scale the bitmap to when saving.
	 * @param scaleHeight The height to scale the bitmap to when saving.
	 * @param asPng If true then it is saved as a png (jpg if false)
	 * @throws FileNotFoundException
	 */
	public static void SaveAsJpg(View view, String imagePath, int scaleWidth, int scaleHeight, boolean asPng) throws FileNotFoundException
	{ 
		Bitmap bm = GetViewBitmap(view);
		FileOutputStream out = new FileOutputStream(imagePath);

		// An exact size match writes the bitmap directly and skips the scaling copy.
		if (bm.getWidth() == scaleWidth && bm.getHeight() == scaleHeight)
		{
			// The PNG encoder ignores the quality value. JPEG is written at 95.
			bm.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					asPng ? 100 : 95, out);
		}
		else
		{
			// A zero target size is raised to 1 because createScaledBitmap rejects zero sizes.
			// Negative sizes still throw.
			Bitmap scaledMap = Bitmap.createScaledBitmap(bm, scaleWidth == 0 ? 1 : scaleWidth, scaleHeight == 0 ? 1 : scaleHeight, true);
			scaledMap.compress(asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					asPng ? 100 : 95, out);
			scaledMap.recycle();
		}
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the alpha value of the view.
	 * @param view The View.
	 * @param alpha The new alpha value.
	 */
	public static void SetAlpha(View view, float alpha)
	{
		// Before API 11 only the background's alpha changes; content and children stay opaque.
		// Alpha 0..1 maps to 0..255, so 0.5 gives 127.
		if (Build.VERSION.SDK_INT >= 11)
		{
			view.setAlpha(alpha);
		}
		else
		{
			Drawable background = view.getBackground();
			if (background != null)
			{
				background.setAlpha((int)(255 * alpha));
				view.invalidate();
			}
		}   	
	}
	
	/**
	 * Sets the anchor point for the view.  The anchor point is given as a fraction of the width and
	 * height of the element; the element is positioned so that this point lies at its coordinates.
	 * The default value of the anchor point is the center of the element (0.5, 0.5). 
	 * @param view The View.
	 * @param anchorX The new anchor x value.
	 * @param anchorY The new anchor y value.
	 */
	public static void SetAnchor(View view, float anchorX, float anchorY)
	{
		// The tag must be a ViewTag. Setting the default center on a never-anchored view is a
		// no-op, which leaves its pivot untouched. Once anchored, a view stays anchored.
		ViewTag tag = (ViewTag)view.getTag();
		
		if (anchorX == 0.5f && anchorY == 0.5f && !tag.anchored)
			return; // if no anchor and tag says it is not anchored do nothing
		
		tag.anchorX = anchorX;
		tag.anchorY = anchorY;
		tag.anchored = true;
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null &&
			params instanceof AbsoluteLayout.LayoutParams)
		{
			AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams)params;
				
			// Position is rebuilt from the stored offset so the anchor point stays at that offset.
			// Example: offsetX 100, width 40, anchorX 0.5 gives x 80; anchorX 0 gives x 100.
			absParams.x = tag.GetXPosition(absParams.width);
			absParams.y = tag.GetYPosition(absParams.height);
			
			view.setLayoutParams(absParams);
		}

		// The pivot follows the anchor, so rotation and scale happen around the anchor point. A
		// view without params yet gets it from its first frame.
		if (params != null)
		{
			view.setPivotX(tag.GetPrivotX(params.width));
			view.setPivotY(tag.GetPrivotY(params.height));
		}
	}

	/**
	 * Sets the rotation angle of the view.
	 * @param view The View.
	 * @param angle The new angle.
	 */
	public static void SetAngle(View view, float angle)
	{
		view.setRotation(angle);
	}

	/**
	 * Sets the border color and width of the view.
	 * @param view The View.
	 * @param borderColor The new border color.
	 * @param borderWidth The new border width.
	 */
	public static void SetBorderColorAndWidth(View view, int borderColor, float borderWidth)
	{
		GradientDrawable gradient = GetViewGradient(view);
		if (gradient != null)
		{
			// The width is scaled, then truncated. Example: 1.5 at scaleFactor 1.5 gives 2 pixels.
			gradient.setStroke((int)(borderWidth * DDMActivity.scaleFactor), borderColor);
			// Setting the drawable back installs it when GetViewGradient had to build a new one.
			view.setBackgroundDrawable(gradient);

			view.invalidate();
		}		
	}

	/**
	 * Sets the background color of the view.
	 * @param view The View.
	 * @param color The new color.
	 */
	public static void SetColor(View view, int color)
	{
		Drawable background = view.getBackground();
		
		if (background == null || background instanceof ColorDrawable)
		{
			// setBackgroundColor replaces the background with a plain color.
			view.setBackgroundColor(color);
		}
		else if (background instanceof BitmapDrawable)
		{
			// DST_OVER puts the color behind the bitmap's pixels, so it shows only through
			// transparent areas. Other drawable types are left unchanged.
			background.setColorFilter(color, PorterDuff.Mode.DST_OVER);
			view.setBackgroundDrawable(background);
			view.invalidate();
		}
		else if (background instanceof GradientDrawable)
		{
			GradientDrawable gradient = (GradientDrawable)background;
			gradient.setColor(color);
			view.setBackgroundDrawable(gradient);
			view.invalidate();
		}
	}
	
	/**
	 * Sets the corner radius of the view (for rounded corners).
	 * @param view The View.
	 * @param radius The new radius for the corners.
	 */
	public static void SetCornerRadius(View view, float radius)
	{
		GradientDrawable gradient = GetViewGradient(view);
		if (gradient != null)
		{
			// The radius is given in unscaled units.
			gradient.setCornerRadius(radius * DDMActivity.scaleFactor);
			view.setBackgroundDrawable(gradient);
			view.invalidate();
		}
	}
	
	@SuppressLint("NewApi")
	/**
	 * Sets the focus to the View.
	 * @param view The View.
	 * @param focus True if we should set focus to this View.
	 * @return True if we successfully set the focus.
	 */
	public static boolean SetFocus(View view, boolean focus)
	{
		if (focus)
		{
			// RichEdit and EditTextWithClose route focus to their own inner editor. The result
			// reports whether that request succeeded.
			if (view instanceof RichEdit)
			{
				RichEdit rich = (RichEdit)view;
				return rich.TextViewRequestFocus();
			}
			else
			{
				if (view instanceof EditTextWithClose) // EditTextWithClose is composite, focus goes to its inner edit text
				{
					EditTextWithClose text = (EditTextWithClose)view;
					return text.editText.requestFocus();
				}
				else
					return view.requestFocus();
			}
		}
		else
		{
			// Losing focus means handing it to the focus holder. The call returns true even if the
			// view never had focus, and a RichEdit ends editing after focus has moved away.
			DDMActivity.rootViewGroup.requestFocus(); // move focus to the focus holder view
			
			if (view instanceof RichEdit)
			{
				RichEdit rich = (RichEdit)view;
				rich.EndEdit();
			}

			return true;
		}
	}

	/**
	 * Sets the view's frame.
	 * @param view The View.
	 * @param width The new width.
	 * @param height The new height.
	 * @param x The new x.
	 * @param y The new y.
	 */
	public static void SetFrame(View view, int width, int height, int x, int y)
	{
		// In a FrameLayout, x and y are ignored and the stored offsets stay as they were. The
		// params are copied so gravity and margins survive.
		if (view == DDMActivity.rootViewGroup) return; // the focus holder view is left alone

		int scaledWidth = (int)(width * DDMActivity.scaleFactor);
		int scaledHeight = (int)(height * DDMActivity.scaleFactor);
		
		ViewGroup.LayoutParams viewParams = view.getLayoutParams();
		if (viewParams != null &&
			viewParams instanceof FrameLayout.LayoutParams) // views inside a FrameLayout only get their size changed
		{
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(viewParams);
			frameParams.width = scaledWidth;
			frameParams.height = scaledHeight;
			view.setLayoutParams(frameParams);
		}
		else
		{
			ViewTag tag = (ViewTag)view.getTag();
			// Offsets are stored scaled. Even an unanchored tag has anchor 0.5, so x and y mark
			// the center by default. Example: x 50, width 30, scaleFactor 2 gives offsetX 100,
			// width 60, left 70.
			tag.offsetX = (int)(x * DDMActivity.scaleFactor); // save this here, should it be needed for a resize
			tag.offsetY = (int)(y * DDMActivity.scaleFactor);

			// Any other params type is replaced by AbsoluteLayout params.
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					scaledWidth,
					scaledHeight,
					tag.GetXPosition(scaledWidth),
					tag.GetYPosition(scaledHeight)));

			// Unanchored views keep the platform's default pivot.
			if (tag.anchored)
			{
				view.setPivotX(tag.GetPrivotX(scaledWidth));
				view.setPivotY(tag.GetPrivotY(scaledHeight));
			}
		}
	}

	/**
	 * Switches on or off the multi-touch feature.  When on, it allows multiple touches to
	 * interact with the control.
	 * @param handled True to enable multi-touch on the installed touch listener. 
	 * @param smashTouches If true, a touch listener is installed; otherwise the touch listener is removed. 
	 * @param nativeHandle Handle of the native object that receives the touches.
	*/
	public static void SetMultiTouchEnabled(View view, boolean handled, boolean smashTouches, long nativeHandle)
	{		
		// user scrollview has internal multi-touch mechanism, don't touch
		if (view instanceof DDMScrollView)
			return;

		if (view == DDMActivity.rootViewGroup)
			return; // the focus holder view is left alone
		
		// Every call builds a new listener, so touch state held by the previous listener is
		// dropped.
		if (smashTouches)
		{
			ViewTouchListener listener = new ViewTouchListener(nativeHandle);
			listener.SetMultiTouchEnabled(handled);
			view.setOnTouchListener(listener);
		}
		else
			view.setOnTouchListener(null);
	}

	/**
	 * Sets the scale for this view on the X and Y coordinates individually.
	 * @param view The View.
	 * @param scaleX The scale on X.
	 * @param scaleY The scale on Y.
	 */
	public static void SetScale(View view, float scaleX, float scaleY)
	{
		view.setScaleX(scaleX);
		view.setScaleY(scaleY);
	}

	/**
	 * Sets the width and height of this view.
	 * @param view The View.
	 * @param width The new width.
	 * @param height The new height.
	 */
	public static void SetSize(View view, int width, int height)
	{	
		if (view == DDMActivity.rootViewGroup) return; // the focus holder view is left alone
		
		int scaledWidth = (int)(width * DDMActivity.scaleFactor);
		int scaledHeight = (int)(height * DDMActivity.scaleFactor);
		ViewTag tag = (ViewTag)view.getTag();

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		ViewGroup.LayoutParams newLayoutParams;

		// The stored offset is kept, so the anchor point stays fixed while the size changes around
		// it.
		if (layoutParams != null &&
			layoutParams instanceof AbsoluteLayout.LayoutParams)
		{
			AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams)layoutParams;

			newLayoutParams = new AbsoluteLayout.LayoutParams(
					scaledWidth,
					scaledHeight,
					tag.GetXPosition(scaledWidth),
					tag.GetYPosition(scaledHeight));

			if (tag.anchored)
			{
				view.setPivotX(tag.GetPrivotX(scaledWidth));
				view.setPivotY(tag.GetPrivotY(scaledHeight));
			}	
		}
		else if (layoutParams != null &&
				layoutParams instanceof FrameLayout.LayoutParams)
		{
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(layoutParams);
			frameParams.width = scaledWidth;
			frameParams.height = scaledHeight;
			newLayoutParams = frameParams;
		}
		else
		{
			// With missing or other params, the view is placed at 0,0 and the stored offsets are
			// ignored.
			newLayoutParams = new AbsoluteLayout.LayoutParams(
					scaledWidth,
					scaledHeight,
					0, 0);
		}

		view.setLayoutParams(newLayoutParams);
	}
	
	/**
	 * Sets whether touches are enabled on this view.
	 * @param view The View.
	 * @param enabled True to enable touches.
	 * @param nativeHandle Handle of the native object that receives the touches.
	 */
	public static void SetTouchEnabled(View view, boolean enabled, long nativeHandle)
	{	
		// user scrollview has internal multi-touch mechanism, don't touch
		if (view == DDMActivity.rootViewGroup ||	
			view instanceof DDMScrollView)
			return;

		// This replaces any existing listener, including one set by SetMultiTouchEnabled.
		if (enabled)
			view.setOnTouchListener(new ViewTouchListener(nativeHandle));
		else
			view.setOnTouchListener(null);
	}

	/**
	 * Sets the transparency of the view.
	 * @param view The View.
	 * @param transparent If true, the control should be fully transparent instead of opaque.
	 */
	public static void SetTransparent(View view, boolean transparent)
	{
		// Non-color backgrounds are replaced by opaque black or fully clear. A color background
		// keeps its RGB, and any partial alpha becomes 0 or 255.
		if (view instanceof DDMOpenglView)
		{
			DDMOpenglView openglView = (DDMOpenglView)view;
			openglView.setOpaque(!transparent);
		}
		else
		{
			Drawable background = view.getBackground();
			int color = transparent ? Color.TRANSPARENT : Color.BLACK;
			if (background instanceof ColorDrawable)
			{
				ColorDrawable colorDrawable = (ColorDrawable)background;
				color = colorDrawable.getColor();
				
				color = Color.argb(transparent ? 0 : 255,
						Color.red(color), Color.green(color), Color.blue(color));
			}

			view.setBackgroundColor(color);
		}
	}

	/**
	 * Sets the visibility of the view.
	 * @param view The View.
	 * @param visible If true, the control should be visible.
	 */
	public static void SetVisibility(View view, boolean visible)
	{
		// INVISIBLE keeps the view's layout space, unlike GONE.
		if (visible)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets the (x,y) coordinates of the view.
	 * @param view The View.
	 * @param x The new x.
	 * @param y The new y.
	 */
	public static void SetXY(View view, int x, int y)
	{
		if (view == DDMActivity.rootViewGroup) return; // the focus holder view is left alone
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		
		if (params != null &&
			params instanceof FrameLayout.LayoutParams)
		{
			// Views in a FrameLayout are not moved; only a warning is logged.
			Log.w("SetXY", "FrameLayout.LayoutParams");
		}
		else
		{
			ViewTag tag = (ViewTag)view.getTag();
			// Offsets are stored scaled, and the width and height are kept. Any params type
			// becomes AbsoluteLayout params.
			tag.offsetX = (int)(x * DDMActivity.scaleFactor);
			tag.offsetY = (int)(y * DDMActivity.scaleFactor);
			
			if (params != null )
			{
				view.setLayoutParams(new AbsoluteLayout.LayoutParams(
						params.width,
						params.height,
						tag.GetXPosition(params.width),
						tag.GetYPosition(params.height)));
				
				if (tag.anchored)
				{
					view.setPivotX(tag.GetPrivotX(params.width));
					view.setPivotY(tag.GetPrivotY(params.height));
				}

			}
			else
			{
				// Without params, the raw x and y are used, unscaled and without anchor
				// adjustment.
				view.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, x, y));
			}
		}
	}
	
	/**
	 * Retrieves the drawing cache for the specified view. Reconstructs it if missing or of the wrong size.
	 * @param view The View.
	 * @return The drawing cache (may be null).
	 */
	@SuppressWarnings("deprecation")
	private static Bitmap GetDrawingCache(View view)
	{
		// The cache is rebuilt when its size no longer matches the view. Enabling it leaves
		// caching on for later draws. A zero-sized view still yields null.
		Bitmap cachedBitmap = view.getDrawingCache();
		if (cachedBitmap == null || 
				cachedBitmap.getWidth() != view.getWidth() || 
				cachedBitmap.getHeight() != view.getHeight())
		{
			view.destroyDrawingCache();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(); // Bitmap is now in cache (but might still be null)
			cachedBitmap = view.getDrawingCache();
		} 

		return cachedBitmap;
	}

	/**
	 * Recursively walks the view hierarchy to find view subtextures and draws their contents
	 * @param view The View.
	 * @param drawCanvas We use a special canvas to allow us to draw subtextures into the view
	 * @param left The screen x of the canvas origin.
	 * @param top The screen y of the canvas origin.
	 */
	static void DrawViewTree(View view, Canvas drawCanvas, int left, int top)
	{
		// If subtexture, blit contents to drawCanvas, otherwise recurse through descendant's hierarchy
		if (view instanceof TextureView)
		{
			TextureView subtext = (TextureView)view;

			// getBitmap returns null when the texture's surface is not available. Only
			// TextureViews are copied, and every other leaf is skipped.
			Bitmap bitmap = subtext.getBitmap(
					subtext.getWidth(),
					subtext.getHeight());

			if (bitmap != null)
			{
				int[] viewScreenCoords = new int[2];
				view.getLocationOnScreen(viewScreenCoords);

				// Example: origin at (50, 100) and a TextureView at (70, 130) draws at (20, 30).
				drawCanvas.drawBitmap(bitmap, 
						viewScreenCoords[0] - left, 
						viewScreenCoords[1] - top, 
						null);
			}
			else
				Log.w("DrawSubTextures", "failed to getBitmap of TextureView");

		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup parent = (ViewGroup)view;
			int childCount = parent.getChildCount();
			for (int index = 0; index < childCount; index++)
			{
				View child = parent.getChildAt(index);
				DrawViewTree(child, drawCanvas, left, top);
			}
		}
	}
	

	/**
	 * Gets the system fonts.
	 * @return The system fonts.
	 */
	public String[] GetSystemFont()
	{
		// Unlike the rest of this class, this is an instance method. A null font list trips the
		// assert only when assertions are enabled; otherwise null is returned.
		ArrayList<String> fontList = FontManager.enumerateFonts();
	    String[] retFontList;

		if (fontList != null)
		{
			retFontList = new String[fontList.size()];
			for (int i = 0 ; i < fontList.size(); i++)
				retFontList[i] = fontList.get(i);
		}
		else
		{
			assert(false);
			retFontList = null;
		}	
		return retFontList;
	}	
}
