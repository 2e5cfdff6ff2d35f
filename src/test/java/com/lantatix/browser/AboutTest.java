/*
 * Robolectric test that opens BrowserAt's about page with changView(5) and taps its rows at
 * positions recomputed from the screen height. It checks the update check's toast and broadcast
 * order, the website intent, and the scrolling function page.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantatix.browser.setting.VFunction;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The about page.
 */
public class AboutTest extends HostTest {

	@Test
	public void about() throws Exception {
		// the start's own update check is done for today
		StartTest.prefs().edit().putString("auto_update", StartTest.today()).commit();
		BrowserAt at = launch(null);
		at.changView(5);
		assertTrue(FeedbackTest.drawn(at.vAbout).contains("浏览器 V1.0(00)"));
		// rows as VAbout lays them out
		int fh = at.fh, tth = (int) (fh * 0.085f), a2 = 430 * fh / 1200, unith = 92 * fh / 1200;
		// At fh 1200, a4 = 60 + 43 * 6 = 318, and a5 takes the rest: 1200 - 102 - 430 - 184 - 318
		// = 166.
		int a4 = 30 * fh / 1200 * 2 + 258 * fh / 7200 * 6, a5 = fh - tth - a2 - unith * 2 - a4;
		// 检查更新: waiting animation while the server answers NA
		tap(at.vAbout, at.fw / 2f, tth + a2 + unith / 2f);
		assertTrue(waitFor(() -> "当前为最新版本,无需更新".equals(FeedbackTest.toast()), 15000));
		List<String> actions = shadowOf(app()).getBroadcastIntents().stream().map(Intent::getAction)
				.collect(Collectors.toList());
		assertTrue(actions.contains("com.lantatix.show"));
		// The show broadcast must come before dismiss, so the waiting animation starts before it
		// ends.
		assertTrue(actions.indexOf("com.lantatix.show") < actions.indexOf("com.lantatix.dismiss"));
		// website
		tap(at.vAbout, at.fw / 2f, fh - a5 - a4 / 8f);
		Intent site = shadowOf(at).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.site.example", site.getDataString());
		// function introduction, which scrolls
		tap(at.vAbout, at.fw / 2f, tth + a2 + unith * 1.5f);
		assertEquals(7, at.curPage);
		View f = ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(f instanceof VFunction);
		assertTrue(FeedbackTest.drawn(f).contains("一、多窗口管理"));
		// The two 100 px upward moves make a drag rather than a tap, so a positive scrollY shows
		// the content moved.
		touch(f, MotionEvent.ACTION_DOWN, 100, 300);
		touch(f, MotionEvent.ACTION_MOVE, 100, 200);
		touch(f, MotionEvent.ACTION_MOVE, 100, 100);
		touch(f, MotionEvent.ACTION_UP, 100, 100);
		assertTrue(f.getScrollY() > 0);
	}
}
