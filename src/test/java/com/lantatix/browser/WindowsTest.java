package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The window list (VNW) opened from the nav bar, and VIEW intents opening new windows.
 */
public class WindowsTest extends HostTest {

	/** Taps the windows button of the nav bar and returns the list it shows. */
	static VNW windows(BrowserAt at) {
		tap(at.web, at.fw * 7 / 10, at.fh - 5);
		assertFalse(at.web.bShowNewWindow);
		return at.web.nwview;
	}

	/** Taps the new-window (left) or delete-all (right) button under the rows. */
	static void button(BrowserAt at, boolean left) {
		VNW nw = windows(at);
		tap(nw, left ? at.fw / 4 : at.fw * 3 / 4, at.webviews.size() * nw.unith + nw.unith / 2);
	}

	@Test
	public void windows() throws Exception {
		// a VIEW intent at the start opens its URL in a second window
		BrowserAt at = launch("http://www.one.example/");
		assertEquals(2, at.webviews.size());
		assertEquals("http://www.one.example/", at.web.webview.getUrl());
		MWebView one = at.web.webview;

		// switch to the home window (tap on its title)
		Thread.sleep(5);
		VNW nw = windows(at);
		tap(nw, at.fw / 2, nw.unith / 2);
		assertSame(at.webviews.get(0), at.web.webview);
		assertTrue(at.web.isHomePage(at.web.webview));
		assertTrue(at.web.bShowNewWindow);

		// new windows up to 10, then the toast and no 11th
		while (at.webviews.size() < 10) {
			button(at, true);
		}
		assertSame(at.webviews.get(9), at.web.webview);
		button(at, true);
		assertEquals(10, at.webviews.size());
		assertEquals("窗口数目已经达到上限", ShadowToast.getTextOfLatestToast());
		// the list stays open at the cap; the windows button closes it
		tap(at.web, at.fw * 7 / 10, at.fh - 5);
		assertEquals(-1, at.web.indexOfChild(at.web.nwview));

		// at 10 a VIEW intent replaces the least recently used window (the first URL's)
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.two.example/")));
		assertEquals(10, at.webviews.size());
		assertFalse(at.webviews.contains(one));
		assertSame(at.webviews.get(1), at.web.webview);
		assertEquals("http://www.two.example/", at.web.webview.getUrl());

		// close a background window, then the current one (the one before it shows)
		MWebView third = at.webviews.get(2);
		nw = windows(at);
		tap(nw, at.fw * 11 / 12, nw.unith * 5 / 2);
		assertEquals(9, at.webviews.size());
		assertFalse(at.webviews.contains(third));
		assertFalse(at.web.bShowNewWindow);
		tap(nw, at.fw * 11 / 12, nw.unith * 3 / 2);
		assertEquals(8, at.webviews.size());
		assertSame(at.webviews.get(0), at.web.webview);
		assertTrue(at.web.bShowNewWindow);
		assertEquals(-1, at.web.indexOfChild(nw));

		// close all others after the confirm
		button(at, false);
		assertTrue(at.web.nwview.delDialog.isShowing());
		MenuTest.ok(at.web.nwview.delDialog);
		assertEquals(1, at.webviews.size());
		assertSame(at.webviews.get(0), at.web.webview);
	}

	@Test
	public void closingTheLoneWindowKeepsTheCapReplacement() throws Exception {
		BrowserAt at = launch(null);
		pageLoad(at.web.webview, "http://www.one.example/");
		VNW nw = windows(at);
		tap(nw, at.fw * 11 / 12, nw.unith / 2);
		assertEquals(1, at.webviews.size());
		while (at.webviews.size() < 10) {
			button(at, true);
		}
		for (int i = 0; i < 10; i++) {
			Thread.sleep(2);
			nw = windows(at);
			tap(nw, at.fw / 2, nw.unith * i + nw.unith / 2);
		}
		MWebView oldest = at.webviews.get(0);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.two.example/")));
		assertEquals(10, at.webviews.size());
		assertFalse(at.webviews.contains(oldest));
		assertSame(at.webviews.get(0), at.web.webview);
		assertEquals("http://www.two.example/", at.web.webview.getUrl());
	}

	@Test
	public void viewIntentAtTheCapShowsTheBrowser() {
		BrowserAt at = launch(null);
		while (at.webviews.size() < 10) {
			button(at, true);
		}
		at.changView(2);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.two.example/")));
		assertEquals(1, at.curPage);
		assertSame(at.web, ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://www.two.example/", at.web.webview.getUrl());
	}
}
