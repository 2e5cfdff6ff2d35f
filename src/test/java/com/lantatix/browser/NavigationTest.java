package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The navigation bar (back, forward, home) and the back and menu keys.
 */
@Config(shadows = PageStateTest.HostWebView.class)
public class NavigationTest extends HostTest {
	static final String A = "http://a.site.example/", B = "http://b.site.example/";

	/** The n-th of the five nav bar buttons (1 back, 2 forward, 3 menu, 4 windows, 5 home). */
	static void nav(BrowserAt at, int n) {
		tap(at.web, at.fw * (2 * n - 1) / 10, at.fh - 2);
	}

	@Test
	public void navigationBarAndKeys() {
		BrowserAt at = launch(null);
		MWebView wv = at.web.webview;
		String home = wv.getUrl();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(at);
		int count = sp.getInt("homepage_count", 0);
		// home is greyed and inert on the home page
		nav(at, 5);
		assertEquals(home, wv.getUrl());
		assertEquals(count, sp.getInt("homepage_count", 0));
		assertFalse(PageStateTest.host(wv).paused);
		pageLoad(wv, A);
		pageLoad(wv, B);
		nav(at, 1);
		assertEquals(A, wv.getUrl());
		nav(at, 2);
		assertEquals(B, wv.getUrl());
		nav(at, 5);
		assertEquals(home, wv.getUrl());
		assertEquals(count + 1, sp.getInt("homepage_count", 0));
		// menu key
		at.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertTrue(at.web.menuPop.isShowing());
		assertEquals(at.web.menuView, at.web.menuPop.getContentView());
		at.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertFalse(at.web.menuPop.isShowing());
		// back key goes back, then asks, then exits
		for (String url : new String[] { B, A, home }) {
			at.onKeyUp(KeyEvent.KEYCODE_BACK, null);
			assertEquals(url, wv.getUrl());
		}
		at.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再次点击退出客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(at.isFinishing());
		at.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(at.isFinishing());
	}
}
