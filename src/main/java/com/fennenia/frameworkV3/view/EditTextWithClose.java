/*
 * A RelativeLayout that wraps a MyEditText and, when needed, a round "X" clear button at its right
 * edge. OnFocusChanged and OnTextChanged record focus and text, then recompute whether the button
 * shows from those two and clearButtonMode. The button is built on its first show and is only
 * shown or hidden after that. dispatchDraw paints an optional border over the children.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennenia.frameworkV3.DDMActivity;

class EditTextWithClose extends RelativeLayout {
	MyEditText editText;
	
    public EditTextWithClose(Context context, long pnh) {
    	super(context);
    	editText = new MyEditText(context, pnh, this);
    	// The field's id is drawn from 1000 to 1999, and the clear button's from 3000 to 3999, so
    	// their ids never clash.
    	editText.setId((int)( 1000 + Math.random() * 1000));
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    	addView(editText, params);
    	setPadding(0, 0, 0, 0);
    	setTag(new ViewTag());
	}
    
    /**
     * The modes as updateClearButton reads them: never, only while focused, only while unfocused,
     * or always; each of these applies only while text is non-empty.
     */
    static final int MODE_NEVER = 0;
    static final int MODE_WHILE_EDITING = 1;
    static final int MODE_UNLESS_EDITING = 2;
    static final int MODE_ALWAYS = 3;
    
    boolean focused = false;
    String text = "";
    int clearButtonMode = MODE_ALWAYS;
	Button clearButton = null;
	/**
	 * 0 none, 1 a line, 2 a bezel, 3 a rounded rectangle; drawn over the background color.
	 */
	int borderStyle = 0;
	final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so that the border lies on top of the field.
		super.dispatchDraw(canvas);
		if (borderStyle < 1 || borderStyle > 3) {
			return;
		}
		// A bezel is twice as wide as a line. For example, scaleFactor 2 gives a 2 px line.
		float width = Math.max(1, DDMActivity.scaleFactor) * (borderStyle == 2 ? 2 : 1);
		// Only style 3 gets rounded corners; the other styles use radius 0, which gives square
		// corners.
		float radius = borderStyle == 3 ? 8 * DDMActivity.scaleFactor : 0;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(width);
		borderPaint.setColor(borderStyle == 1 ? Color.BLACK : Color.GRAY);
		// The rect is inset by half the stroke so the whole line stays inside the view: width 2 on
		// a 100x40 view gives 1,1 to 99,39.
		canvas.drawRoundRect(new RectF(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2), radius, radius, borderPaint);
	}
    
    public void OnFocusChanged(boolean focused) {
    	this.focused = focused;
    	updateClearButton();
	}

    public void OnTextChanged(String text) {
    	this.text = text;
    	updateClearButton();
	}
    
    void updateClearButton(){
    	boolean show = false;
    	// Empty text or MODE_NEVER hides the button whatever the focus.
    	if (text.length() == 0 || clearButtonMode == MODE_NEVER) {
    	}else if(focused){
    		if(clearButtonMode == MODE_WHILE_EDITING || clearButtonMode == MODE_ALWAYS){
    			show = true;
    		}
    	} else {
    		if(clearButtonMode == MODE_UNLESS_EDITING || clearButtonMode == MODE_ALWAYS){
    			show = true;
    		}
    	}
    	
    	if(show) {
    		showClearButton();
    	} else 
    		hideClearButton();
	}
    
    public void SetClearButtonMode(int mode) {
    	clearButtonMode = mode;
    	updateClearButton();
	}

	void showClearButton() {
		// Built on first show only; later calls just make it visible again.
		if (clearButton == null) {
			final int clearButtonSize = (int) (36 * DDMActivity.scaleFactor);
			clearButton = new Button(getContext());
			
			clearButton.setText("X");
			clearButton.setTextColor(Color.rgb(255, 255, 255));
			clearButton.setPadding(0, 0, 0, 0);
			clearButton.setId((int) (3000 + Math.random() * 1000));
			clearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					14 * DDMActivity.textScale);
			OvalShape shape = new OvalShape();
			ShapeDrawable d = new ShapeDrawable(shape);
			d.getPaint().setColor(Color.rgb(204, 204, 204));
			d.setBounds(0, 0, clearButtonSize, clearButtonSize);
			clearButton.setBackgroundDrawable(d);
			clearButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Called before the text is emptied.
					EditTextHelper.nativeBeforeTextCleared(editText.nativeHandle);
					editText.setText("");
					// The keyboard is shown only if the field actually took focus.
					if (editText.requestFocus()) {
						InputMethodManager imm = (InputMethodManager) DDMActivity.instance
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText,
								InputMethodManager.SHOW_FORCED);
					}

				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					clearButtonSize, clearButtonSize);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			params.setMargins((int) (8 * DDMActivity.scaleFactor), 0,
					(int) (14 * DDMActivity.scaleFactor), 0);
			addView(clearButton, params);
			// The field is placed left of the button so they do not overlap; this rule needs the
			// button id set above.
			params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
			params.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
			editText.setLayoutParams(params);
		} else {
			if (clearButton.getVisibility() != View.VISIBLE)
				clearButton.setVisibility(View.VISIBLE);
		}
	}
	
	void hideClearButton() {
		if (clearButton != null && clearButton.getVisibility() != View.GONE) {
			clearButton.setVisibility(View.GONE);
		}
	}
}
