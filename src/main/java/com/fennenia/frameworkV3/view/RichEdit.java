/*
 * A multiline Android text field whose rich formatting is driven from native code through a
 * handle. Native code sets styles as flag and value pairs, and the field reports text changes,
 * focus changes, the end of editing and the style features at the cursor back through native
 * methods, guarded by DDMActivity.nativeLock. Each style is a character span. UpdateStyle ends
 * spans of one kind at the cursor and places a zero-length inclusive span there, and
 * OnCursorChanged reads the spans around the cursor, merging equal neighbours, to rebuild the
 * features. The timestamps of the last text and style changes hold back the echo callbacks that
 * setText triggers. Focus handling works with a toolbar that sits on top of the soft keyboard, and
 * with a path where a tap on a field the keyboard would cover first claims focus for native and
 * only then takes focus. Formatting can also be written out to a semicolon-separated string and
 * read back.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.KeyboardVisibilityChangeListener;

public class RichEdit extends EditText implements KeyboardVisibilityChangeListener, DDMViewInterface {
	/**
	 * Colour keys sit above the style, decoration and alignment groups; FLAG_COLOR_MASK is their
	 * OR (0x400 | 0x800 = 0xC00). UpdateStyle and applyStyles compare keys with ==, so a combined
	 * key matches no branch unless it has an ALIGN_MASK bit.
	 */
	public static final int FLAG_FOREGROUND_COLOR 	= 0x00000400;
	public static final int FLAG_BACKGROUND_COLOR 	= 0x00000800;
	public static final int FLAG_COLOR_MASK       	= 0x00000C00;
	public static final int FLAG_4096             	= 0x00001000;
	public static final int FLAG_8192             	= 0x00002000;
	public static final int FLAG_16384            	= 0x00004000;
	public static final int FLAG_HIGH_MASK		  	= 0x00007000;
    
	/**
	 * The OR of every bit from 0x1 to 0x4000, that is, bits 0 to 14.
	 */
	public static final int FLAG_ALL_MASK = 0x00007fff;
		
	/**
	 * Indexes into the feature array that OnCursorChanged sends to native, and the type token
	 * written by GetFormatedString; TYPE_COUNT is the array length.
	 */
	public static final int TYPE_TYPEFACE        = 0;
	public static final int TYPE_SIZE            = 1;
	public static final int TYPE_STYLE           = 2;
	public static final int TYPE_UNDERLINE       = 3;
	public static final int TYPE_STRIKETHROUGH   = 4;
	public static final int TYPE_FOREGROUND      = 5;
	public static final int TYPE_BACKGROUND      = 6;
	public static final int TYPE_COUNT           = 7;

	public static final int FLAG_NONE            = 0x00000000;
	public static final int FLAG_TYPEFACE        = 0x00000001;
	public static final int FLAG_SIZE            = 0x00000002;

	public static final int FLAG_BOLD            = 0x00000004;
	public static final int FLAG_ITALIC          = 0x00000008;
	/**
	 * This mask also covers FLAG_TYPEFACE and FLAG_SIZE, not only bold and italic.
	 */
	public static final int FLAG_STYLE_MASK      = 0x0000000f;

	public static final int FLAG_UNDERLINE       = 0x00000010;
	public static final int FLAG_STRIKETHROUGH   = 0x00000020;
	public static final int FLAG_DECORATION_MASK = 0x00000030;

	public static final int FLAG_ALIGN_64       = 0x00000040;
	public static final int ALIGN_CENTER        = 0x00000080;
	public static final int ALIGN_RIGHT         = 0x00000100;
	public static final int FLAG_ALIGN_512      = 0x00000200;
	/**
	 * Four bits from 0x40 to 0x200. MapAlignment maps only the exact values ALIGN_CENTER and
	 * ALIGN_RIGHT, so FLAG_ALIGN_64, FLAG_ALIGN_512 and any mix of bits give left alignment.
	 */
	public static final int ALIGN_MASK          = 0x000003c0;
	
	/**
	 * Set by the constructor and zeroed by OnDestroy; the native calls that check it under
	 * nativeLock stop once it is zero.
	 */
	long nativeHandle;
	
	ViewGroup toolBar;
		
	/**
	 * Pre-incremented in SetToolBar, so the first toolbar gets id 2.
	 */
	private static int nextViewId = 1;
	
	/**
	 * Typeface.BOLD and Typeface.ITALIC bits for the style at the cursor. OnCursorChanged reloads
	 * it from the spans, and UpdateStyle and applyStyles set or clear single bits on top of it.
	 */
	int styleFlags = 0;
	/**
	 * Times in milliseconds that open suppression windows: onTextChanged skips the native sync for
	 * 100 ms after a style change, and onSelectionChanged skips the cursor refresh for 300 ms
	 * after either kind of change.
	 */
	long lastTextChangeTime;
	long lastStyleChangeTime;
	
	boolean isInitialized;
	boolean multiFormatEnabled;
	/**
	 * True when native has already been told of a focus gain that the view does not have yet;
	 * isFocused reports true while it is set, and the focus listener clears it.
	 */
	boolean focusOverride;
	boolean isEditing;
	boolean inputDisabled;
	/**
	 * touchPending marks a consumed ACTION_DOWN whose UP will do the focus work; simulatingTouch
	 * is set while ViewHacker replays a tap, so those events go straight to EditText.
	 */
	boolean touchPending;
	boolean simulatingTouch;
	
	public RichEdit(Context context, long h) {
		super(context);
		
		nativeHandle = h;
		
		this.lastTextChangeTime = System.currentTimeMillis();
		this.lastStyleChangeTime = System.currentTimeMillis();
		
		this.isInitialized = false;
		this.multiFormatEnabled = true;
		this.focusOverride = false;
		this.isEditing = false;
		this.inputDisabled = false;
		this.touchPending = false;
		this.simulatingTouch = false;
		
		// No-fullscreen keeps the field itself on screen while the keyboard is up instead of an
		// extracted editor.
		setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		setBackgroundDrawable(null);
		setGravity(Gravity.START | Gravity.TOP);
		setSingleLine(false);
		setPadding(0, 0, 0, 0);
				
		// Other methods cast getText() to SpannableStringBuilder, so the buffer starts out as one.
		setText(new SpannableStringBuilder(""));
		
		// On gain the listener moves this field to the top of the keyboard listeners, shows the
		// toolbar and forces the soft keyboard; on loss it hides the toolbar, the keyboard and the
		// system UI and ends the edit.
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && toolBar != null) {
					if (toolBar != null) {
						DDMActivity.instance.BringKeyboardVisibilityChangeListenerToTop(RichEdit.this);						
					}
					toolBar.setVisibility(VISIBLE);	
				} else if (!hasFocus && toolBar != null) {
					toolBar.setVisibility(GONE);						
				}
				
				InputMethodManager inmm = (InputMethodManager)DDMActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				if (hasFocus) {
					DDMActivity.lastTouchTime = System.currentTimeMillis();
					inmm.showSoftInput(RichEdit.this, InputMethodManager.SHOW_FORCED);
				} else {
					inmm.hideSoftInputFromWindow(RichEdit.this.getWindowToken(), 0);
					DDMActivity.instance.hideSystemUI();
					// isEditing is still true here because it is updated only below, so a focus
					// loss after editing reports the end once; if the back key has already ended
					// the edit, finishEditing finds isEditing false and stays silent.
					EndEdit();
				}
				
				isEditing = hasFocus;
				
				// A gain that follows focusOverride was already reported by onTouchEvent or
				// TextViewRequestFocus, so only that case is skipped. After OnDestroy nothing is
				// reported. The override is cleared after every focus change either way.
				synchronized (DDMActivity.nativeLock) {
					if (nativeHandle != 0 && ((!focusOverride && hasFocus) || // this is a real focus gain, we should notify native
						 !hasFocus)) { // losing focus always need to be notified to native
						nativeOnFocusChanged(nativeHandle, hasFocus);
					}
					focusOverride = false;
				}
			}
		});
		
		setTag(new ViewTag());
		
		// Set last, so the selection changes that setText causes during construction do not run
		// OnCursorChanged before the field is ready.
		isInitialized = true;
	}
	
    @Override
	public boolean onKeyPreIme (int keyCode, KeyEvent event) {		
		// The event is dispatched here, before the input method sees it, and that result is
		// returned; on release of the back key the edit is also ended.
		boolean ignored = super.dispatchKeyEvent(event);
								
		if (keyCode == KeyEvent.KEYCODE_BACK && 
		    event.getAction() == KeyEvent.ACTION_UP) {
		    finishEditing();
		}
		
		return ignored;
	}
	
    /**
     * isEditing is cleared under the lock, so native gets one end-edit per session even when both
     * the back key and a focus loss happen.
     */
    void finishEditing() {
		synchronized (DDMActivity.nativeLock) {
			if (nativeHandle != 0 && isEditing) {
		    	isEditing = false;
		    	nativeOnEndEdit(nativeHandle);
		    }			
		}
	}
    
    public void EndEdit() {
    	finishEditing();
    }
    
    /**
     * While disabled, a touch on an unfocused field is neither handled nor consumed; a field that
     * isFocused reports as focused still takes touches.
     */
    public void DisableInputOnTouch(boolean disabled) {
    	inputDisabled = disabled;
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	super.onTextChanged(text, start, lengthBefore, lengthAfter);
    	
    	lastTextChangeTime = System.currentTimeMillis();
    	
    	// skip updates right after a style change
    	if (lastTextChangeTime >= lastStyleChangeTime + 100) {
    		// sync text
    		notifyNativeTextChanged();

	    	// text was deleted, refresh the features at the cursor
	    	if (lengthAfter < lengthBefore) {
	    		OnCursorChanged(getSelectionStart());
	    	}	    		    	
    	}
    }
    
    void notifyNativeTextChanged() {
    	synchronized (DDMActivity.nativeLock) {
    		if (nativeHandle != 0) {
    			nativeOnTextChanged(nativeHandle);
    		}			
		}
    }
	
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		
		long currentTime = System.currentTimeMillis();

		// skip right after a text or style change
		if (currentTime > lastTextChangeTime + 300 &&
			isInitialized &&
			currentTime > lastStyleChangeTime + 300) {
			Log.d("MyEditText", "selection changed:" + selStart + " " + selEnd);
			OnCursorChanged(selStart);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
				
		// When input is disabled and the field is not focused, the event falls through and false
		// is returned.
		if (!inputDisabled || this.isFocused()) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;	
			
			// a tap on a view that the keyboard would cover only gains focus and
			// shows the keyboard; a tap on such a view that already has focus is
			// passed on as a simulated touch.
			
			if (simulatingTouch) {
				if (action == MotionEvent.ACTION_UP) {
					simulatingTouch = false;					
				}				
				
		    	ret = super.onTouchEvent(event);				
			} else {
				if (action == MotionEvent.ACTION_DOWN) {
					Rect visibleRect = new Rect();
					
					getGlobalVisibleRect(visibleRect);
					
					Log.w("onTouchEvent", visibleRect.bottom + 
									  "," + DDMActivity.maxKeyboardHeight + 
									  "," + DDMActivity.gameRect.bottom);
					
					// When DDMActivity.isBelowMaxKeyboard is true for the visible bottom, the DOWN
					// is consumed without reaching EditText, so no cursor move or focus happens
					// yet.
					if (DDMActivity.instance.isBelowMaxKeyboard(visibleRect.bottom)) {
						touchPending = true;
						ret = true;
					} else { 
						ret = super.onTouchEvent(event);
					}
				} else if (touchPending) {
					if (action == MotionEvent.ACTION_UP) {
						// Native is told of the gain first and focusOverride is set, so the focus
						// listener that requestFocus fires skips a second gain report.
						if (!this.hasFocus()) {
							synchronized (DDMActivity.nativeLock) {
								nativeOnFocusChanged(nativeHandle, true);
								focusOverride = true;
							}
						}
						
						DDMActivity.instance.simulateKeyboardShown();
						touchPending = false;
						
						if (!this.hasFocus()) {
							this.requestFocus();
						} else {
							// The field already has focus, so the tap is replayed through
							// ViewHacker with simulatingTouch set; those events reach EditText
							// until the replayed UP clears the flag.
							simulatingTouch = true;
							ViewHacker.SimulateTouch(this, event.getX(), event.getY(), 10);						
						}
					}
					
					// Every event after a pending DOWN is consumed, including moves and the UP
					// itself.
					ret = true;
				} else {
					ret = super.onTouchEvent(event);
				}				
			}
		}
		
		return ret;
	}
	
	@Override
	public void selectAll() {
		// Stamping the text time holds back the cursor refresh in onSelectionChanged for 300 ms;
		// the repeat after 100 ms falls inside that window too.
		lastTextChangeTime = System.currentTimeMillis();
		
		super.selectAll();
		
		// select again after a short delay
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Calls EditText's selectAll directly, so the repeat neither stamps the time again
				// nor posts another repeat.
				RichEdit.super.selectAll();
			}
		}, 100);
	}
	
	@Override
	public boolean isFocused() {
		return super.isFocused() || focusOverride;
	}
	
	/**
	 * Returns {type, value}, or {-1, -1} for span classes not listed. Underline and strikethrough
	 * report 1, the size is divided back by textScale (a 45 px span at scale 1.5 reports 30), and
	 * a typeface is reported as FontHelper's index of its family.
	 */
	int[] getStyleInfo(CharacterStyle c) {
	    int type = -1;
	    int value = -1;
	    
	    if (c instanceof StyleSpan) {
	        value = ((StyleSpan)c).getStyle();
	        type = RichEdit.TYPE_STYLE;
	    } else if (c instanceof UnderlineSpan) {
	        value = 1;
	        type = RichEdit.TYPE_UNDERLINE;
	    } else if (c instanceof StrikethroughSpan) {
	        value = 1;
	        type = RichEdit.TYPE_STRIKETHROUGH;
	    } else if (c instanceof ForegroundColorSpan) {
	        value = ((ForegroundColorSpan)c).getForegroundColor();
	        type = RichEdit.TYPE_FOREGROUND;
	    } else if (c instanceof BackgroundColorSpan) {
	        value = ((BackgroundColorSpan)c).getBackgroundColor();
	        type = RichEdit.TYPE_BACKGROUND;
	    } else if (c instanceof AbsoluteSizeSpan) {
	        value = Math.round(((AbsoluteSizeSpan)c).getSize() / DDMActivity.textScale);
	        type = RichEdit.TYPE_SIZE;
	    } else if (c instanceof TypefaceSpan) {
	        value = FontHelper.GetFontIndex(((TypefaceSpan)c).getFamily());
	        type = RichEdit.TYPE_TYPEFACE;
	    }
	    
	    return new int [] {type, value};
	}
	
	/**
	 * Matches the exact value, so a key with both the centre and right bits maps to Gravity.LEFT.
	 */
	public int MapAlignment(int align) {
		int ret = Gravity.LEFT;
		
		switch (align) {
		case RichEdit.ALIGN_CENTER:
			ret = Gravity.CENTER;
			break;
		case RichEdit.ALIGN_RIGHT:
			ret = Gravity.RIGHT;
			break;
		}
		
		return ret;
	}
	
    public void SetNormalText(String text) {
		// A text limit may cut the text, so the cursor goes to the end of what was set.
		setText(new SpannableStringBuilder(text));
		setSelection(length());
		// setText has just stamped the text time, so onSelectionChanged skips this cursor move;
		// the features are reported here instead.
		OnCursorChanged(length());
    }

    /**
     * Only stores the mode. When it is false, UpdateStyle spans the whole text and
     * StopSpanAtPosition drops every span of that class at the cursor; the log marks a switch made
     * while text is present.
     */
    void setMultiFormatEnabled(boolean enabled) {
    	multiFormatEnabled = enabled;

    	Editable ed = this.getText();
    	
    	if (ed != null && ed.toString().length() > 0) {
    		Log.e("SetMultiFormatEnabled", "With text: " + ed.toString());
    	}
    }

    /**
     * Styles are built only for an empty field; with text present the cursor is moved to the end,
     * the features there are reported and false is returned. styles holds flag and value pairs,
     * and an odd last element is ignored. Example: {FLAG_BOLD, 1, FLAG_SIZE, 2} gives styleFlags
     * with BOLD and an AbsoluteSizeSpan of round(30 * textScale).
     */
    boolean applyStyles(int styles[]) {    	
    	boolean br = false;
    	Editable ed = this.getText();
    	
    	if (ed != null && ed.toString().length() > 0) {
    		int tLen = ed.toString().length();
    		
    		this.setSelection(tLen);
    		
    		OnCursorChanged(tLen);
    	} else {
    		SpannableStringBuilder builder = new SpannableStringBuilder("");
    		    		
    		int count = styles.length / 2;
    		
    		for (int i = 0; i < count; i++) {
    			int flag = styles[i * 2];
    			int value = styles[i * 2 + 1];
    			CharacterStyle c = null;
    			
    			if ((flag & RichEdit.ALIGN_MASK) != 0) {
    				// Alignment becomes the view gravity, not a span.
    				setGravity(Gravity.TOP | MapAlignment(flag));
    			} else if (flag == RichEdit.FLAG_BOLD ||
    					   flag == RichEdit.FLAG_ITALIC) {
    			
    	            // Bold and italic collect into styleFlags and become one StyleSpan after the
    	            // loop; bits already in styleFlags stay unless a pair clears them.
    	            int flagB = flag == RichEdit.FLAG_BOLD ? Typeface.BOLD : Typeface.ITALIC;
    	            
    	            if (value > 0) {
    	                styleFlags |= flagB;
    	            } else {
    	                styleFlags &= ~flagB;
    	            }
    	        } else if (flag == RichEdit.FLAG_UNDERLINE) {
	    	        if (value > 0) {
	    	            c = new UnderlineSpan();
	    	        }
    			} else if (flag == RichEdit.FLAG_STRIKETHROUGH) {
        	        if (value > 0) {
        	            c = new StrikethroughSpan();
        	        }
    			} else if (flag == RichEdit.FLAG_FOREGROUND_COLOR) {
        	        c = new ForegroundColorSpan(value);
    			} else if (flag == RichEdit.FLAG_BACKGROUND_COLOR) {
        	        c = new BackgroundColorSpan(value);
    			} else if (flag == RichEdit.FLAG_SIZE) {
        	        // Size steps of 5 px above 20, scaled: value 2 gives 30, or 60 at textScale 2.
        	        // getStyleInfo reports such a span as 30, not 2.
        	        c = new AbsoluteSizeSpan(Math.round((value * 5 + 20) * DDMActivity.textScale));
    			} else if (flag == RichEdit.FLAG_TYPEFACE) {
        	        // Index 0 and indexes past the list add no span, leaving the default typeface.
        	        if (value > 0 && value < FontHelper.GetSupportedFonts().length) {
        	            c = new TypefaceSpan(FontHelper.GetSupportedFonts()[value]);
        	        }
    			}
    			
    			if (c != null) {
    				// A zero-length INCLUSIVE_INCLUSIVE span at 0 grows over the text typed into
    				// the empty field, so the first characters take these styles.
    				builder.setSpan(c, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    			}
    		}
    		
    		if (styleFlags != 0) {
    		    StyleSpan span = new StyleSpan(styleFlags);
    		    
    		    builder.setSpan(span, 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    		}        	
    	
    		// Stamped before setText, so its echo in onTextChanged neither syncs native nor
    		// refreshes the cursor.
    		lastStyleChangeTime = System.currentTimeMillis();
    		super.setText(builder);

    		br = true;
    	}
    	
    	return br;
    }

    /**
     * Receives TYPE_COUNT ints indexed by the TYPE_* constants, with -1 for a feature that has no
     * value at the cursor.
     */
    static native void nativeUpdateFeatures(long nativePtr, int []feature);
    
    /**
     * Same two-step focus as the touch path. Example: visible bottom 900 plus keyboard height 400
     * is 1300, past a game bottom of 1200, so native is told first and the keyboard is forced;
     * otherwise a plain requestFocus result is returned. The covered path returns true whether or
     * not requestFocus succeeds.
     */
    public boolean TextViewRequestFocus() {
    	Rect visibleRect = new Rect();
    	
    	boolean br = false;
    	
    	getGlobalVisibleRect(visibleRect);

    	if (toolBar != null) {
    		// bring the OnKeyboardVisiblityChanged callback to the top of the list
			DDMActivity.instance.BringKeyboardVisibilityChangeListenerToTop(this);
		}
    	
    	if (visibleRect.bottom + DDMActivity.maxKeyboardHeight > DDMActivity.gameRect.bottom) {
	    	if (!this.hasFocus()) {
		    	synchronized (DDMActivity.nativeLock) {
			    	nativeOnFocusChanged(nativeHandle, true);
			    	focusOverride = true;
				}
			}

	    	DDMActivity.instance.simulateKeyboardShown();
	    	
	    	if (!this.hasFocus()) {
	    		this.requestFocus();
	    	} else {
	    		((InputMethodManager)DDMActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_FORCED);	    		
	    	}
    
	    	br = true;
    	} else {
    		br = super.requestFocus();
    	}
    	
		return br;
	}
	
	/**
	 * Stops each span of spanClass that touches index so it will not grow over text typed there. A
	 * zero-length span is removed; one ending at index gets an exclusive end; one starting there
	 * gets an exclusive start; one crossing index is split. Example: underline [2,8)
	 * INCLUSIVE_INCLUSIVE at 5 becomes [2,5) INCLUSIVE_EXCLUSIVE plus a copy on [5,8)
	 * EXCLUSIVE_INCLUSIVE.
	 */
	public void StopSpanAtPosition(SpannableStringBuilder builder, int index, Class spanClass, StyleCopy func) {
	    CharacterStyle[] styles = (CharacterStyle[])builder.getSpans(index, index, spanClass);
	    
	    if (!multiFormatEnabled) {
	    	// this is a single text field with only one style, clear everything
	        for (CharacterStyle o : styles) {
	            builder.removeSpan(o);
	        }
	        
	        return;	        
	    }
	    
	    for (CharacterStyle o : styles) {
	        int spanStart = builder.getSpanStart(o);
	        int spanEnd = builder.getSpanEnd(o);
	        int spanFlag = builder.getSpanFlags(o);
	        
	        Log.w("StopSpanAtPosition", "stop span " + spanClass.toString() + " at " + index + " from " + spanStart + " to " + spanEnd);
	        
	        if (spanStart == spanEnd) {
	            // this span is of length 0, throw it away
	            builder.removeSpan(o);
	        } else if (spanEnd == index) {
	            // spanEnd == index, make the span's end exclusive so that it doesn't take place of our new span
	            if (spanFlag == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
	                builder.setSpan(o, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	                    
	            } else if (spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                builder.setSpan(o, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	            }
	        } else if (spanStart == index) {
	            // spanStart == index, make the span's start exclusive so that it doesn't take place of our new span
	            if (spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                builder.setSpan(o, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	            } else if (spanFlag == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
	                builder.setSpan(o, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	        } else {
	            // split the span into two at index
	            
	            // first half of the split
	            if (spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                spanFlag == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
	                builder.setSpan(o, spanStart, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);                
	            } else {
	                builder.setSpan(o, spanStart, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	            
	            // the second half of split
	            CharacterStyle c = func.CopyStyle(o);
	            
	            if (spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                spanFlag == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
	                builder.setSpan(c, index, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	            } else {
	                builder.setSpan(c, index, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                
	            }
	        }
    	}
	}
	
	/**
	 * Builds a new span with the same attributes as o, for the second half of a split.
	 */
	interface StyleCopy {
		CharacterStyle CopyStyle(CharacterStyle o);
	}
	
	/**
	 * Alignment keys only change gravity. Any other key stops existing spans of its kind at the
	 * selection start and places the new span there, zero-length, or over the whole text in
	 * single-format mode; the selection end is ignored. Example: bold on while styleFlags is
	 * ITALIC gives one StyleSpan(BOLD | ITALIC).
	 */
	public void UpdateStyle(int key, int value) {	    
	    Log.d("UpdateStyle", key + ": " + value);
		
		if ((key & RichEdit.ALIGN_MASK) != 0) {
			this.setGravity(Gravity.TOP | MapAlignment(key));
		} else {
			SpannableStringBuilder builder = (SpannableStringBuilder)getText();        
	        CharacterStyle c = null;
	        int index = getSelectionStart();
	        
	        if (key == RichEdit.FLAG_BOLD || key == RichEdit.FLAG_ITALIC) {
	            int flagB = key == RichEdit.FLAG_BOLD ? Typeface.BOLD : Typeface.ITALIC;
	            
	            if (value > 0) {
	                styleFlags |= flagB;
	            } else {
	                styleFlags &= ~flagB;
	            }
	            
	            // With no bits left, no StyleSpan is placed, so turning off the last style makes
	            // text typed at the cursor plain.
	            if (styleFlags != 0) {
	                c = new StyleSpan(styleFlags);
	            }
	            
	            StopSpanAtPosition(builder, index, StyleSpan.class, new StyleCopy() { 
	                @Override
	                public CharacterStyle CopyStyle(CharacterStyle o) {
	                    StyleSpan so = (StyleSpan)o;
	                    return new StyleSpan(so.getStyle());
	                }					    	
	            });
	    	} else if (key == RichEdit.FLAG_UNDERLINE) {
    	        // A value of 0 or less only stops the existing underline at the cursor, so typed
    	        // text there is not underlined.
    	        if (value > 0) {
    	            c = new UnderlineSpan();
    	        }
    	            
    	        StopSpanAtPosition(builder, index, UnderlineSpan.class, new StyleCopy() { 
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                return new UnderlineSpan();
    	            }					    	
    	        });			    		
	    	} else if (key == RichEdit.FLAG_STRIKETHROUGH) {
    	        if (value > 0) {
    	            c = new StrikethroughSpan();
    	        }
    	            
    	        StopSpanAtPosition(builder, index, StrikethroughSpan.class, new StyleCopy() { 
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                return new StrikethroughSpan();
    	            }					    	
    	        });			    	
	    	} else if (key == RichEdit.FLAG_FOREGROUND_COLOR) {
    	        c = new ForegroundColorSpan(value);
    	            
    	        StopSpanAtPosition(builder, index, ForegroundColorSpan.class, new StyleCopy() {
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                ForegroundColorSpan co = (ForegroundColorSpan)o;
    	                return new ForegroundColorSpan(co.getForegroundColor());
    	            }					    	
    	        });					    		
	    	} else if (key == RichEdit.FLAG_BACKGROUND_COLOR) {
    	        c = new BackgroundColorSpan(value);
    	            
    	        StopSpanAtPosition(builder, index, BackgroundColorSpan.class, new StyleCopy() {
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                BackgroundColorSpan co = (BackgroundColorSpan)o;
    	                return new BackgroundColorSpan(co.getBackgroundColor());
    	            }					    	
    	        });					    		
	    	} else if (key == RichEdit.FLAG_SIZE) {
    	        c = new AbsoluteSizeSpan(Math.round((value * 5 + 20) * DDMActivity.textScale));
    	            
    	        StopSpanAtPosition(builder, index, AbsoluteSizeSpan.class, new StyleCopy() {
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                AbsoluteSizeSpan co = (AbsoluteSizeSpan)o;
    	                return new AbsoluteSizeSpan(co.getSize());
    	            }					    	
    	        });						    		
	    	} else if (key == RichEdit.FLAG_TYPEFACE) {
	    		if (value > 0 && value < FontHelper.GetSupportedFonts().length) {
	    			c = new TypefaceSpan(FontHelper.GetSupportedFonts()[value]);
	    		}
	    	            
    	        StopSpanAtPosition(builder, index, TypefaceSpan.class, new StyleCopy() {
    	            @Override
    	            public CharacterStyle CopyStyle(CharacterStyle o) {
    	                TypefaceSpan co = (TypefaceSpan)o;
    	                return new TypefaceSpan(co.getFamily());
    	            }					    	
    	        });						    		
	    	}
	        
	        if (c != null) {
	            if (multiFormatEnabled) {
	            	builder.setSpan(c, index, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	            } else {
	            	// Single-format mode applies the style across all the text and keeps it
	            	// inclusive at both ends.
	            	builder.setSpan(c, 0, builder.toString().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	            }
	        } 
	        
	        // Stamped before setText, so the echo is not sent to native and onSelectionChanged
	        // skips OnCursorChanged, which would remove the zero-length span just placed;
	        // setSelection restores the cursor that setText moved.
	        lastStyleChangeTime = System.currentTimeMillis();
	        
	        setText(builder);
	        setSelection(index);
		}
	}
	
	public void Clear() {
	    // The old spans go with the old buffer; styleFlags stays as it was until the next
	    // OnCursorChanged.
	    setText(new SpannableStringBuilder());
	}
	
	/**
	 * Rebuilds the seven features at index from the spans touching it, in three groups: spans
	 * crossing index, spans starting at index and spans ending at index. Per type, equal left and
	 * right values are merged into one span; otherwise a side counts only if it would grow over
	 * text typed at index. Unset features stay -1, and styleFlags follows the StyleSpan found.
	 */
	public void OnCursorChanged(int index)	{
	    int []currentFeatures = new int [TYPE_COUNT];
	    
	    for (int i = 0; i < currentFeatures.length; i++) {
	        currentFeatures[i] = -1;
	    }
	    
	    SpannableStringBuilder builder = (SpannableStringBuilder)getText();
	    CharacterStyle[] styles = builder.getSpans(index, index, CharacterStyle.class);
	    
	    // Reset so a cursor with no StyleSpan counts as plain for later bold and italic toggles.
	    styleFlags = 0;
	    
        Log.w("OnCursorChanged begin", "" + index);

	    CharacterStyle [] leftCursorStyles = new CharacterStyle[currentFeatures.length];
	    CharacterStyle [] rightCursorStyles = new CharacterStyle[currentFeatures.length];
	    int [] leftCursorValues = new int[currentFeatures.length];
        int [] rightCursorValues = new int[currentFeatures.length];
	    
	    for (CharacterStyle o : styles) {
	        
            Log.w("OnCursorChanged", o.toString());
	        
	        int spanStart = builder.getSpanStart(o);
	        int spanEnd = builder.getSpanEnd(o);

	        // remove non-effective spans
	        if (spanStart == spanEnd) {
	            // This also discards the zero-length placeholders from UpdateStyle and
	            // applyStyles, so calling this at such a placeholder drops it.
	            builder.removeSpan(o);
	            continue;
	        }
	        
	        int [] info = getStyleInfo(o);
	        
	        if (info[0] < 0) {
	            continue;
	        }
	        
	        // When two spans of one type cover the cursor, this is only logged and the later
	        // span's value wins.
	        if (currentFeatures[info[0]] != -1) {
	            Log.e("OnCursorChanged", "error conflict:" + (info[0]));
            }

            // Only a span strictly around the cursor sets the feature directly.
            if (spanStart < index && spanEnd > index) { // like below
                
                //   |-------span------|
                //             c
                currentFeatures[info[0]] = info[1];
	        } else if (spanStart == index) {
                if (rightCursorStyles[info[0]] != null) {
                    Log.e("OnCursorChanged", "error conflict right:" + (info[0]));
                }
                
	            rightCursorStyles[info[0]] = o;
	            rightCursorValues[info[0]] = info[1];
	        } else {
	            // The spans left here end exactly at index.
	            if (leftCursorStyles[info[0]] != null) {
                    Log.e("OnCursorChanged", "error conflict left:" + (info[0]));
                }
                
	            leftCursorStyles[info[0]] = o;
	            leftCursorValues[info[0]] = info[1];
	        }
	    }
	    
	    // inspect left cursor / right cursor while merging their styles if possible
	    for (int i = 0; i < currentFeatures.length; i++) {
	        if (leftCursorStyles[i] != null && rightCursorStyles[i] != null) {
	            // possibility of merge
	            
	            int leftFlags = builder.getSpanFlags(leftCursorStyles[i]);
	            int rightFlags = builder.getSpanFlags(rightCursorStyles[i]);
	            
	            if (leftCursorValues[i] == rightCursorValues[i]) {
	                currentFeatures[i] = rightCursorValues[i];
	                
	                // merge
	                if (leftFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                        leftFlags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
	                        leftFlags = 1;
	                } else {
	                        leftFlags = 0;
	                }

	                if (rightFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                        rightFlags == Spanned.SPAN_EXCLUSIVE_INCLUSIVE) {
	                        rightFlags = 1;
	                } else {
	                        rightFlags = 0;
	                }
	                
	                // map flags
	                int outFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

	                if (leftFlags == 1 && rightFlags == 1) {
	                        outFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
	                } else if (leftFlags == 1) {
	                        outFlags = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
	                } else if (rightFlags == 1) {
	                        outFlags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
	                }
	                
	                // extend left style span and delete right span

	                int leftSpanStart = builder.getSpanStart(leftCursorStyles[i]);
	                int rightSpanEnd = builder.getSpanEnd(rightCursorStyles[i]);
	                
	                // extend left style
	                builder.removeSpan(rightCursorStyles[i]);
	                builder.setSpan(leftCursorStyles[i], leftSpanStart, rightSpanEnd, outFlags);
	            } else {
	                // With different values the feature follows the side that would grow over
	                // typed text, the left one first.
	                if (leftFlags == Spanned.SPAN_EXCLUSIVE_INCLUSIVE ||
	                    leftFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                    currentFeatures[i] = leftCursorValues[i];
	                } else if (rightFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                    rightFlags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
	                    currentFeatures[i] = rightCursorValues[i];
	                }

	                // the left span wins, make the right span's start exclusive
	                if (leftFlags == Spanned.SPAN_EXCLUSIVE_INCLUSIVE ||
	                    leftFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                    if (rightFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
	                        rightFlags == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {	                    	
	                    	
	                    	CharacterStyle c = rightCursorStyles[i];

	                        int spanStart = builder.getSpanStart(c);
	                        int spanEnd = builder.getSpanEnd(c);

	                        if (rightFlags == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                            builder.setSpan(c, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	                        } else {
	                            builder.setSpan(c, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);                                
	                        }
	                    }                        
	                }                    
	            }
	        } else if (leftCursorStyles[i] != null) {
	            int spanCursorFlag = builder.getSpanFlags(leftCursorStyles[i]);
	            
	            // A span that only ends at the cursor counts only when its end is inclusive.
	            if (spanCursorFlag == Spanned.SPAN_EXCLUSIVE_INCLUSIVE ||
	                spanCursorFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE) {
	                currentFeatures[i] = leftCursorValues[i];
	            }
	        } else if (rightCursorStyles[i] != null) {
                int spanCursorFlag = builder.getSpanFlags(rightCursorStyles[i]);
                
                // A span that only starts at the cursor counts only when its start is inclusive.
                if (spanCursorFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE ||
                    spanCursorFlag == Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                    currentFeatures[i] = rightCursorValues[i];
                }	            
	        }
	    }
	    
	    if (currentFeatures[TYPE_STYLE] != -1) {
	        styleFlags = currentFeatures[TYPE_STYLE];
	    }
	        
	    // The spans are merged and cleaned up either way; native is told only when a toolbar has
	    // been set.
	    if (toolBar != null) {
	    	synchronized (DDMActivity.nativeLock) {
	    		if (nativeHandle != 0) {
	    			nativeUpdateFeatures(nativeHandle, currentFeatures);
	    		}
	    	}
	    }
	}
	
	public int [] GetTextSize() {
		// The width is capped at the layout width, so that width must be a pixel size. The height
		// is unbounded, then truncated after dividing by scaleFactor and one is added: 300 px at
		// factor 2 gives 151.
		this.requestLayout();
		this.measure(MeasureSpec.makeMeasureSpec(this.getLayoutParams().width, MeasureSpec.AT_MOST), 
				 	 MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
		
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();
		
		return new int [] {(int)(width / DDMActivity.scaleFactor) + 1, (int)(height / DDMActivity.scaleFactor) + 1};
	}
	
	public int CalculateRowCount() {
		// Uses the current layout, so it reflects the text only after that layout has been done.
		return this.getLineCount();
	}

	/**
	 * Changes the size of a whole-text AbsoluteSizeSpan one pixel at a time until the measured
	 * height fits. The bounds are scaled first and truncated by the compound assignment: a minimum
	 * of 10 at textScale 1.5 becomes 15. Empty text is left unchanged and false is returned.
	 */
	public boolean AdjustFontSizeToFitViewSize(int nMinSize, int nMaxSize, int nWidth, int nHeight, boolean bUseScaleFactor) {
		Editable ed = this.getText();
		boolean retVal = false;
    	
    	if (ed != null && ed.toString().length() != 0) {
    		nMinSize *= DDMActivity.textScale;
    		nMaxSize *= DDMActivity.textScale;
    		
    		int selStart = this.getSelectionStart();
    		
    		int actualSize = (int)this.getTextSize();
    		
    		SpannableStringBuilder builder = (SpannableStringBuilder)ed;
    		
    		// The starting size comes from the first size span at position 0, or else the view's
    		// text size.
    		AbsoluteSizeSpan ss[] = builder.getSpans(0, 0, AbsoluteSizeSpan.class);
    		AbsoluteSizeSpan correspondSpan = null;
    		
    		int size = ss.length > 0 ? ss[0].getSize() : actualSize;
    		
    		if (ss.length > 0) {
    			correspondSpan = ss[0];
    		}
    		
    		int ptLen = builder.toString().length();
    		
    		ViewGroup.LayoutParams lp = getLayoutParams();
    		    		
    		// The target box keeps 4 scaled pixels off the width and 2 off the height.
    		int tWidth = (int)(lp.width - 4 * DDMActivity.scaleFactor);
    		int tHeight = (int)(lp.height - 2 * DDMActivity.scaleFactor);
    		
    		// direction is decided on the first pass: -1 shrinks, 1 grows
    		int direction = 0;
    		int done = 0;
    		
    		do {
        		// setText on a fixed-size field requests no layout, so the cached measure is
        		// dropped to measure the text at its new size.
        		this.forceLayout();
        		this.measure(MeasureSpec.makeMeasureSpec(tWidth, MeasureSpec.EXACTLY), 
        					 MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
    			
        		int newHeight = this.getMeasuredHeight();
        		
        		// The direction is fixed on the first pass against the full layout height, not
        		// tHeight. Example: layout height 100 at scale 2 gives tHeight 96; a first measure
        		// of 120 picks -1, and the size shrinks until the measure is 96 or less or the
        		// minimum is reached.
        		if (direction == 0) {
            		if (newHeight > lp.height) { // text is currently taking more space than expected, should decrease text size
            			direction = -1;
            		} else {
            			direction = 1;
            		}    			
        		}
        		
        		// Each measure reflects the size set on the pass before. Example: the size was set
        		// to 21 and now measures 97, past 96, so it goes back to 20 and stops; a size
        		// above the maximum is clamped to it.
        		if (direction == 1 && (newHeight > tHeight || size > nMaxSize)) { // actual size exceed view size, should back down and set done
        			size = size > nMaxSize ? nMaxSize : size - direction;
        			size = Math.max(size, nMinSize);
        			
        			done = 1;
        		} else if (direction == -1 && (newHeight <= tHeight || size <= nMinSize)) { // text fits or minimum reached, set done
        			size = Math.max(size, nMinSize);
        			
        			done = 1;
        		} else {
        			size += direction; // keep going till there is no problem
        		}
        		
        		// The span from the pass before is replaced, so the loop leaves one size span of
        		// its own across the text.
        		if (correspondSpan != null) {
        			builder.removeSpan(correspondSpan);
        		}
        		
        		correspondSpan = new AbsoluteSizeSpan(size);
        		
        		builder.setSpan(correspondSpan, 0, ptLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        		
        		// Stamped so each setText in the loop does not report a text change to native.
        		lastStyleChangeTime = System.currentTimeMillis();
        		
        		this.setText(builder);
        		
    		} while (done == 0);

    		// setText moved the cursor; the text length is unchanged, so the old position is
    		// restored.
    		this.setSelection(selStart);
    		
    		retVal = true;
    	} 
    	
    	return retVal;
	}
	
	/**
	 * Reports the size in unscaled units, from the first size span at position 0 if there is one.
	 * Example: a 24 px view size at textScale 1.5 gives 16.
	 */
	public int GetFontSize() {
		int size = Math.round(this.getTextSize() / DDMActivity.textScale);
    	Editable ed = this.getText();
    	
    	if (ed != null && ed instanceof SpannableStringBuilder) {
    		SpannableStringBuilder builder = (SpannableStringBuilder)ed;
    		
    		AbsoluteSizeSpan ss[] = builder.getSpans(0, 0, AbsoluteSizeSpan.class);
    		
    		if (ss.length > 0) {
    			size = Math.round(ss[0].getSize() / DDMActivity.textScale);
    		}
    	}
    	
    	return size;
	}
	
	public boolean HasText() {		
		return this.getText().toString().length() > 0;
	}
	
	/**
	 * Writes the text length, the text, the span count, then type, value, start, end and flags for
	 * each span, and finally the gravity, all joined by ';'. A span class that getStyleInfo does
	 * not know is written with type and value -1. The text length lets the reader keep ';' inside
	 * the text.
	 */
	public String GetFormatedString() {
        SpannableStringBuilder builder = (SpannableStringBuilder)getText();
        CharacterStyle [] styles = builder.getSpans(0, builder.length(), CharacterStyle.class);
        StringBuilder retVal = new StringBuilder();
        
        retVal.append(styles.length);
        retVal.append(";");
        
        for (CharacterStyle c : styles) {
            int [] info = getStyleInfo(c);
            int spanStart = builder.getSpanStart(c);
            int spanEnd = builder.getSpanEnd(c);
            int spanFlags = builder.getSpanFlags(c);
            
            retVal.append(info[0] + ";" + info[1] + ";" + spanStart + ";" + spanEnd + ";" + spanFlags + ";");
        }
        
        retVal.append(this.getGravity());
        
        return builder.toString().length() + ";" + builder.toString() + ";" + retVal.toString();
	}
	
    /**
     * Reads GetFormatedString output; a string without ';' is set as plain text. For
     * "2;Hi;1;3;1;0;2;18;" plus gravity, textLength is 2, pureText is "Hi", tokens start at the span
     * count "1", and the gravity is tokens[1*5+1]. The cursor ends up after the text.
     */
    public void SetFormatedString(String formatedString) {
    	// A string with no ';' is set as plain text.
    	int spliterPos = formatedString.indexOf(';');
    	    	
    	if (spliterPos < 0) {
    		this.setText(formatedString);
    	} else {    		    	
	    	int textLength = Integer.parseInt(formatedString.substring(0, spliterPos));
	    	String pureText = formatedString.substring(spliterPos + 1, spliterPos + textLength + 1);
	    	SpannableStringBuilder builder = new SpannableStringBuilder(pureText);
	        
	        // Skips past the text by its length and the ';' after it, so a ';' inside the text
	        // does not break the tokens.
	        formatedString = formatedString.substring(spliterPos + textLength + 2);
	        
	        String [] tokens = formatedString.split(";");
	        int spanCount = Integer.parseInt(tokens[0]);
	        
	        for (int i = 0; i < spanCount; i++) {
	            CharacterStyle c = null;
	            int type = Integer.parseInt(tokens[i * 5 + 1]);
	            int value = Integer.parseInt(tokens[i * 5 + 2]);
	            int start = Integer.parseInt(tokens[i * 5 + 3]);
	            int end = Integer.parseInt(tokens[i * 5 + 4]);
	            int spanFlags = Integer.parseInt(tokens[i * 5 + 5]);
	            
	            switch (type) {
	                case RichEdit.TYPE_TYPEFACE:
	                    // The value is used directly as an index into FontHelper's supported
	                    // fonts.
	                    c = new TypefaceSpan(FontHelper.GetSupportedFonts()[value]);
	                    break;
	                case RichEdit.TYPE_SIZE:
	                    // The size token is unscaled and is multiplied back by textScale, the
	                    // reverse of getStyleInfo.
	                    c = new AbsoluteSizeSpan(Math.round(value * DDMActivity.textScale));
	                    break;
	                case RichEdit.TYPE_STYLE:
	                    c = new StyleSpan(value);
	                    break;
	                case RichEdit.TYPE_UNDERLINE:
	                    c = new UnderlineSpan();
	                    break;
	                case RichEdit.TYPE_STRIKETHROUGH:
	                    c = new StrikethroughSpan();
	                    break;
	                case RichEdit.TYPE_FOREGROUND:
	                    c = new ForegroundColorSpan(value);
	                    break;
	                case RichEdit.TYPE_BACKGROUND:
	                    c = new BackgroundColorSpan(value);
	                    break;
	            }
	            
	            // Each span gets its saved flags back, so the inclusive or exclusive ends at every
	            // boundary are kept.
	            builder.setSpan(c, start, end, spanFlags);
	        }
	        
	        setText(builder);
	        setSelection(length());
	        
	    	// setText has just stamped the text time, so the features are reported here and not by
	    	// onSelectionChanged.
	    	OnCursorChanged(length());
	 
	    	// The gravity token comes after the count and five tokens per span.
	    	this.setGravity(Integer.parseInt(tokens[spanCount * 5 + 1]));
    	}
	}

	@Override
	public void OnDestroy() {
		nativeHandle = 0;
		
		if (toolBar != null) {
			if (toolBar.getParent() == DDMActivity.rootLayout) {
				DDMActivity.rootLayout.removeView(toolBar);
			}
			
			DDMActivity.instance.UnRegisteKeyboardVisibilityChangeListener(this);
		}
	}
	/**
	 * A toolbar with no parent is added to rootLayout at the bottom with a new id; a toolbar that
	 * already has a parent stays where it is. Either way the field registers for keyboard changes,
	 * and the toolbar starts hidden until focus or a keyboard change shows it.
	 */
	public void SetToolBar(ViewGroup toolBar) {							
		if (toolBar.getParent() == null) {
		    ViewGroup.LayoutParams params = toolBar.getLayoutParams();
		
		    RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(params.width, params.height);
		    relParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    relParam.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		    toolBar.setId(++nextViewId);
			
		    DDMActivity.rootLayout.addView(toolBar, relParam);			
		}
		
		DDMActivity.instance.RegisteKeyboardVisibilityChangeListener(this);
		
		this.toolBar = toolBar;
		toolBar.setVisibility(GONE);
	}
	
	@Override
	public void OnKeyboardVisiblityChnaged(boolean visible, int keyboardHeight) {
		if (toolBar != null) {
			int newVisibility = (visible && (isFocused() || touchPending || focusOverride)) ? VISIBLE : GONE; 
			
			toolBar.setVisibility(newVisibility);
			
			if (newVisibility == VISIBLE) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)toolBar.getLayoutParams();

				// tie the toolBar bottom with keyboard boundary
				if (lp.bottomMargin != keyboardHeight) {
					lp.setMargins(0, 0, 0, keyboardHeight);

					toolBar.setLayoutParams(lp);
					
					Log.e("setMargins", keyboardHeight + "");
				}
				
				DDMActivity.bottomOffset = lp.height;
			} else {
				DDMActivity.bottomOffset = 0;
			}
		}
	}	
	
	/**
	 * Callbacks into native code, each given the handle passed to the constructor.
	 */
	native void nativeOnTextChanged(long nativePtr);
    native void nativeOnEndEdit(long nativePtr);
	native void nativeOnFocusChanged(long nativePtr, boolean hasFocus);
}
