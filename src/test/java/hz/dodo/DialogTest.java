/*
 * Shows SDlg dialogs from a bare Robolectric Activity and drives them the way a user would. Every
 * dialog gets a listener that appends "tag:type" to clicks, and taps are synthetic DOWN/UP events
 * sent straight to sdlgview. After each show and tap the main looper is idled so that posted work
 * has run before the asserts. The expected click lists show that the left button reports 1, the
 * right one 2 and back 3. The second test swaps DDlg's canvas for a recording one to see which
 * labels get drawn.
 */
package hz.dodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * SDlg/SDlgView/DDlg as a caller uses them, from a plain Activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the wrapping
public class DialogTest {
	/**
	 * JUnit makes a new instance for each test, so the list starts empty per test but collects the
	 * clicks of every dialog shown within that test, in order.
	 */
	List<String> clicks = new ArrayList<String>();
	Activity at = Robolectric.buildActivity(Activity.class).setup().get();
	int fw = at.getResources().getDisplayMetrics().widthPixels;
	int fh = at.getResources().getDisplayMetrics().heightPixels;

	SDlg show(String title, String msg, String left, String right) {
		SDlg d = new SDlg(at, (tag, type) -> clicks.add(tag + ":" + type), android.R.style.Theme_Dialog, title, msg,
				left, right, "t", fw, fh);
		d.show();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** A tap at x on the middle of the button bar. */
	static void tapButton(SDlg d, float x) {
		DDlg m = d.sdlgview.messageDialog;
		// This is the bottom edge of a dialog of dialogHeight centred in height, less half the
		// bar. For example, height 800, dialogHeight 300 and bar 60 give 550 - 30 = 520, the bar's
		// middle row.
		float y = (m.height + m.dialogHeight) * 0.5f - m.buttonBarHeight * 0.5f;
		long t = SystemClock.uptimeMillis();
		// Both events share one time and point, so the view sees a tap in place and not a drag.
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, a, x, y, 0);
			d.sdlgview.onTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonsAndBackReportTagAndTypeAndClose() {
		String msg = "这是一段很长的提示文字，需要在对话框里折成好几行才能完整地显示出来，一行放不下。";
		SDlg d = show("提示", msg, "确定", "取消");
		DDlg m = d.sdlgview.messageDialog;
		assertEquals("提示", m.title);
		assertTrue(m.lines.size() > 1);
		// The lines joined back give the message exactly, so wrapping neither drops nor adds
		// characters.
		assertEquals(msg, String.join("", m.lines));
		assertEquals(2, m.buttonCount);
		assertTrue(d.isShowing());
		// A tap at 0.3 of the width lands on the left button, and one at 0.7 lands on the right.
		tapButton(d, fw * 0.3f);
		assertFalse(d.isShowing());

		d = show("提示", msg, "确定", "取消");
		tapButton(d, fw * 0.7f);
		assertFalse(d.isShowing());

		d = show("提示", msg, "确定", "取消");
		d.onBackPressed();
		assertFalse(d.isShowing());

		// one button, in the middle
		d = show("提示", "短", "知道了", null);
		assertEquals(1, d.sdlgview.messageDialog.buttonCount);
		tapButton(d, fw * 0.5f);
		assertFalse(d.isShowing());
		// The order is left, right, back, then the lone button, whose left label makes it report
		// 1.
		assertEquals("[t:1, t:2, t:3, t:1]", clicks.toString());
	}

	@Test
	public void rightLabelAloneAndSharedDialogAfterDestory() {
		// only the right label: the one button shows it and reports 2
		SDlg d = show("提示", "短", null, "关闭");
		DDlg m = d.sdlgview.messageDialog;
		List<String> texts = new ArrayList<String>();
		// drawText only records the string, and it is set before m.show() so that show's drawing
		// lands here.
		m.canvas = new Canvas(Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		m.show();
		assertTrue(texts.contains("关闭"));
		// With the left label null, no default left text is drawn.
		assertFalse(texts.contains("确定"));
		tapButton(d, fw * 0.5f);
		assertFalse(d.isShowing());
		assertEquals("[t:2]", clicks.toString());

		// the shared dialog draws again after destory
		DDlg.getInstance(PaintUtil.paint, fw, fh).destory();
		DDlg s = DDlg.getInstance(PaintUtil.paint, fw, fh);
		s.setCnt(null, "提示", "短", "确定", null, "u");
		assertNotNull(s.show());
	}
}
