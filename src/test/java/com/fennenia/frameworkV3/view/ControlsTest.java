package com.fennenia.frameworkV3.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.opengl.DDMOpenglView;

import org.junit.Test;

import java.util.Arrays;

public class ControlsTest extends AppTestBase {

	@Test
	public void containersOrderAndClipChildren() {
		ViewGroup group = ViewGroupHelper.Create(true);
		ViewsTest.framed(group, 100, 100, 100, 100);
		View a = ViewHelper.Create(), b = ViewHelper.Create(), c = ViewHelper.Create();
		for (View view : new View[] { a, b, c }) {
			ViewHelper.SetFrame(view, 10, 10, 0, 0);
			ViewGroupHelper.AddView(group, view);
		}
		ViewGroupHelper.AddView(group, new View(activity));
		assertEquals(3, group.getChildCount());

		ViewGroupHelper.MoveSubViewToFront(group, a);
		assertEquals(Arrays.asList(b, c, a), children(group));
		ViewGroupHelper.MoveSubViewToBack(group, a);
		assertEquals(Arrays.asList(a, b, c), children(group));
		ViewGroupHelper.MoveSubViewInFrontOf(group, a, b);
		assertEquals(Arrays.asList(b, a, c), children(group));
		ViewGroupHelper.MoveSubViewBehind(group, c, b);
		assertEquals(Arrays.asList(c, b, a), children(group));
		ViewGroupHelper.RemoveView(group, b);
		assertEquals(Arrays.asList(c, a), children(group));

		ViewGroupHelper.SetClipping(group, false);
		assertFalse(group.getClipChildren());

		// A circle mask leaves the corners clear and the middle drawn
		ViewHelper.SetColor(a, Color.RED);
		ViewHelper.SetFrame(a, 100, 100, 50, 50);
		ViewGroupHelper.SetCircleMask(group);
		ViewsTest.layOut();
		Bitmap masked = ViewHelper.GetViewBitmap(group);
		assertEquals(0, masked.getPixel(1, 1));
		assertEquals(Color.RED, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
	}

	static java.util.List<View> children(ViewGroup group) {
		java.util.List<View> children = new java.util.ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++) {
			children.add(group.getChildAt(i));
		}
		return children;
	}

	@Test
	public void labelTextFontAndFit() {
		TextView label = TextViewHelper.Create();
		ViewHelper.SetFrame(label, 200, 30, 100, 100);
		TextViewHelper.SetText(label, "Box");
		TextViewHelper.SetFont(label, "serif", 12);
		TextViewHelper.SetTextAlignment(label, 2);
		TextViewHelper.SetTextColor(label, Color.BLUE);
		assertEquals("Box", TextViewHelper.GetText(label));
		assertEquals(12 * DDMActivity.textScale, label.getTextSize(), 0.01);
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, label.getGravity());
		assertEquals(Color.BLUE, label.getCurrentTextColor());
		int[] size = TextViewHelper.SizeToFit(label);
		assertTrue(size[0] > 0 && size[1] > 0);

		assertTrue(Arrays.asList(FontHelper.GetSupportedFonts()).containsAll(Arrays.asList("monospace", "serif", "sans-serif")));
		assertNotNull(new ViewHelper().GetSystemFont());
	}

	@Test
	public void editFieldReportsTextFocusAndDone() {
		View field = ViewsTest.framed(EditTextHelper.CreateEditText(9), 100, 20, 60, 20);
		MyEditText edit = (MyEditText) ((EditTextWithClose) field).editText;
		assertEquals("", EditTextHelper.GetPlaceHolder(field));
		EditTextHelper.SetHint(field, "Name");
		EditTextHelper.SetText(field, "Ann");
		assertEquals("Ann", EditTextHelper.GetText(field));
		assertEquals("Name", EditTextHelper.GetPlaceHolder(field));
		assertTrue(AppTestBase.engineCalls("nativeOnTextChanged").contains("9"));

		EditTextHelper.SetDoneCallback(field, 31);
		edit.requestFocus();
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("31"), AppTestBase.engineCalls("nativeDoCallback"));

		EditTextHelper.SetNumericOnly(field, true);
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, edit.getInputType());
	}

	@Test
	public void editFieldFitsFontToFrameAndDrawsBorder() {
		View field = ViewsTest.framed(EditTextHelper.CreateEditText(9), 140, 30, 100, 100);
		MyEditText edit = (MyEditText) ((EditTextWithClose) field).editText;
		EditTextHelper.SetClearButtonMode(field, EditTextWithClose.MODE_NEVER);
		EditTextHelper.SetMinimumFontSize(field, 2);
		EditTextHelper.SetFont(field, "", 60);
		EditTextHelper.SetText(field, "Hi");
		float shortSize = edit.getTextSize();
		String longText = "A text far longer than the field";
		EditTextHelper.SetText(field, longText);
		assertTrue(shortSize > edit.getTextSize() && edit.getTextSize() > 2 * DDMActivity.textScale);
		assertTrue(edit.getPaint().measureText(longText) < field.getLayoutParams().width);

		EditTextHelper.SetBackgroundColor(field, Color.WHITE);
		int middle = field.getLayoutParams().height / 2;
		assertEquals(Color.WHITE, ViewHelper.GetViewBitmap(field).getPixel(0, middle));
		EditTextHelper.SetBorderStyle(field, 1);
		Bitmap line = ViewHelper.GetViewBitmap(field);
		assertEquals(Color.BLACK, line.getPixel(0, middle));
		assertEquals(Color.BLACK, line.getPixel(0, 0));
		// A rounded rectangle leaves the corner to the background
		EditTextHelper.SetBorderStyle(field, 3);
		Bitmap rounded = ViewHelper.GetViewBitmap(field);
		assertEquals(Color.GRAY, rounded.getPixel(0, middle));
		assertEquals(Color.WHITE, rounded.getPixel(0, 0));
	}

	@Test
	public void emojiFilterAndTextLimit() {
		View field = EditTextHelper.CreateEditText(9);
		MyEditText edit = (MyEditText) ((EditTextWithClose) field).editText;
		EditTextHelper.SetAllowEmoji(field, false);
		EditTextHelper.SetTextLimit(field, 5);
		// An inserted chunk that holds an emoji is dropped whole
		edit.append("ab");
		edit.append("x\uD83D\uDE00");
		edit.append("cdefg");
		assertEquals("abcde", EditTextHelper.GetText(field));

		EditTextHelper.SetAllowEmoji(field, true);
		EditTextHelper.SetTextLimit(field, 0);
		edit.append("\u2764");
		assertEquals("abcde\u2764", EditTextHelper.GetText(field));
	}

	@Test
	public void richEditFormattedTextRoundTrips() {
		RichEdit rich = RichEditHelper.Create(77);
		ViewsTest.framed(rich, 200, 60, 100, 100);
		RichEditHelper.SetText(rich, "Hello box");
		assertEquals("Hello box", RichEditHelper.GetText(rich));
		assertTrue(RichEditHelper.HasText(rich));

		// Sizes survive the scaling to pixels and back
		DDMActivity.textScale = 0.93f;
		String formatted = "9;Hello box;2;2;1;0;5;33;1;40;0;9;18;" + Gravity.CENTER;
		RichEditHelper.SetFormatedText(rich, formatted);
		assertEquals("Hello box", RichEditHelper.GetText(rich));
		assertEquals(formatted, RichEditHelper.GetFormatedText(rich));

		// Text past the limit is cut, with the cursor at its end
		RichEditHelper.SetTextLimit(rich, 5);
		RichEditHelper.SetText(rich, "Hello box");
		assertEquals("Hello", RichEditHelper.GetText(rich));
		RichEditHelper.SetFormatedText(rich, formatted);
		assertEquals(5, rich.getSelectionStart());
		RichEditHelper.SetTextLimit(rich, 100);

		// A long text shrinks until it fits the field's height
		RichEditHelper.SetText(rich, "A long text that takes many lines at a large size, far more than the field holds");
		assertTrue(RichEditHelper.AdjustFontSizeToFitViewSize(rich, 5, 60, 0, 0, true));
		ViewGroup.LayoutParams lp = rich.getLayoutParams();
		rich.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(rich.getMeasuredHeight() <= lp.height);
		assertTrue(RichEditHelper.GetFontSize(rich) > 5);

		RichEditHelper.SetNumericOnly(rich, true);
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, rich.getInputType());
		RichEditHelper.SetMultiFormatEnabled(rich, false);
		RichEditHelper.SetText(rich, "");
		// The initial style of an empty field: bold from 0 to 0, growing over typed text
		assertTrue(RichEditHelper.SetDefaultStyle(rich, new int[] { RichEdit.FLAG_BOLD, 1 }));
		assertTrue(RichEditHelper.GetFormatedText(rich).startsWith("0;;1;" + RichEdit.TYPE_STYLE + ";1;0;0;"));
	}

	@Test
	public void popoversStayOnScreenAndTellEngine() {
		Rect game = DDMActivity.gameRect;
		// Near each edge of the game area
		int[][] anchors = { { game.left + 5, game.centerY() }, { game.right - 5, game.centerY() },
				{ game.centerX(), game.top + 5 }, { game.centerX(), game.bottom - 5 } };
		for (int[] at : anchors) {
			for (boolean vertical : new boolean[] { true, false }) {
				View anchor = new View(activity);
				DDMActivity.rootViewGroup.addView(anchor, new AbsoluteLayout.LayoutParams(2, 2, at[0] - game.left - 1, at[1] - game.top - 1));
				ViewsTest.layOut();
				ViewGroup content = new AbsoluteLayout(activity);
				content.setLayoutParams(new ViewGroup.LayoutParams(120, 60));
				PopoverView.PopView(anchor, content, vertical);
				PopoverView popover = PopoverView.current;
				View box = popover.getChildAt(0), arrow = popover.getChildAt(1);
				AbsoluteLayout.LayoutParams b = (AbsoluteLayout.LayoutParams) box.getLayoutParams();
				AbsoluteLayout.LayoutParams a = (AbsoluteLayout.LayoutParams) arrow.getLayoutParams();
				String where = Arrays.toString(at) + " " + vertical;
				assertTrue(where, b.x >= game.left && b.x + b.width <= game.right);
				if (vertical) {
					assertTrue(where, b.y + b.height == a.y || a.y + a.height == b.y);
				} else {
					assertTrue(where, b.x + b.width == a.x || a.x + a.width == b.x);
				}
				PopoverView.DismissPopover(null);
				DDMActivity.rootViewGroup.removeView(anchor);
			}
		}
		assertEquals(8, AppTestBase.engineCalls("nativeOnDismiss").size());

		// The same box shown twice over the game, then twice in a popup window
		View anchor = ViewsTest.framed(ViewHelper.Create(), 40, 20, 100, 300);
		ViewGroup box = new AbsoluteLayout(activity);
		box.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
		for (int i = 0; i < 2; i++) {
			PopoverView.PopView(anchor, box, true);
			assertTrue(box.getParent() == PopoverView.current);
			PopoverView.DismissPopover(null);
		}
		for (int i = 0; i < 2; i++) {
			PopoverHelper.PopoverView(anchor, box);
			assertTrue(PopoverHelper.popupWindow.isShowing());
			assertEquals(100, PopoverHelper.popupWindow.getWidth());
			PopoverHelper.DismissPopover(box);
			assertNull(PopoverHelper.popupWindow);
		}

		RichEdit rich = RichEditHelper.Create(5);
		ViewsTest.framed(rich, 100, 30, 100, 300);
		RichEditHelper.PopoverView(rich, box);
		RichEditHelper.popup.dismiss();
		assertEquals(1, AppTestBase.engineCalls("nativeOnPopoverDismissed").size());
		RichEditHelper.PopoverView(rich, box);
		RichEditHelper.DismissPopover(box);
		assertEquals(1, AppTestBase.engineCalls("nativeOnPopoverDismissed").size());
	}

	@Test
	public void waitingIndicatorSpins() {
		DDMWaitingIndicator indicator = DDMWaitingIndicator.CreateInstance();
		indicator.StartAnimation();
		assertNotNull(indicator.getAnimation());
		assertNotNull(indicator.getDrawable());
		indicator.StopAnimation();
		assertNull(indicator.getAnimation());
	}

	@Test
	public void glViewTransparencyAndPausedSnapshot() {
		DDMOpenglView gl = new DDMOpenglView(activity);
		ViewsTest.framed(gl, 20, 20, 100, 100);
		ViewHelper.SetTransparent(gl, true);
		assertFalse(gl.isOpaque());

		gl.setSurfaceTexture(new SurfaceTexture(0));
		controller.pause();
		String saved = gl.getSavedPngFilePath();
		assertTrue(new java.io.File(saved).isFile());
		assertNotNull(new TextureHelpView(gl).snapshot);
		controller.resume();
		assertNull(gl.getSavedPngFilePath());
	}
}
