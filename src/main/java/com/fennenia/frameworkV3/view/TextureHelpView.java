/*
 * A plain View that shows a still copy of a TextureView's picture, with the same scale. The
 * constructor tries three sources in turn: a saved PNG file from a DDMOpenglView, then the
 * TextureView's current bitmap, then a bitmap a DDMTextureView kept before its context went away.
 * onDraw stretches whichever one was found over the texture's size.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.fennenia.frameworkV3.opengl.DDMOpenglView;
import com.fennenia.frameworkV3.opengl.DDMTextureView;

public class TextureHelpView extends View {
	TextureView texture;
	Rect bounds;
	Bitmap snapshot;
	
	public TextureHelpView(TextureView texture){
		super(texture.getContext());
		
		this.texture = texture;
		
		
		this.setScaleX(this.texture.getScaleX());
		this.setScaleY(this.texture.getScaleY());
		
		
		
		if (texture instanceof DDMOpenglView) {
			String path = ((DDMOpenglView)texture).getSavedPngFilePath();
			if (path!= null && path.length()>0) {
				snapshot = BitmapFactory.decodeFile(path);
			} 
		}
		
		if (snapshot==null) {
			snapshot = texture.getBitmap(texture.getWidth(), texture.getHeight());			
		}
		
		if (snapshot==null && texture instanceof DDMTextureView) {
			snapshot = ((DDMTextureView)texture).BmpBeforeContextDestroy();			
		}
		
		// The bounds use the texture's size at construction; later resizes of the texture are not
		// followed.
		bounds = new Rect(0, 0, texture.getWidth(), texture.getHeight());
		
		this.setTag(new ViewTag());
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		if(snapshot != null){
			if(texture.isOpaque()){
				canvas.drawColor(Color.BLACK);
			}
			canvas.drawBitmap(snapshot, null, bounds, null);
		} else {
			Log.w("TextureHelpView", "failed to getBitmap of TextureView");
		}
	}
}
