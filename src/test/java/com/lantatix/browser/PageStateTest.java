package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import hz.dodo.FileUtil;

/**
 * Page state from the WebView callbacks, and find in page.
 */
@Config(shadows = PageStateTest.HostWebView.class)
public class PageStateTest extends HostTest {
	static final String URL = "http://news.site.example/a";

	/**
	 * The host's WebView as far as Robolectric's lacks it: it takes focus, loads go into the
	 * back/forward history, pages have titles and text that find searches; stop, find next, clear
	 * and pause are recorded; clearing the cache off the main thread throws as on a device.
	 */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {
		static final Map<String, String[]> pages = new HashMap<>(); // url -> {title, text}
		int stops, nexts;
		boolean cleared, paused;

		@RealObject
		WebView real;

		// a real WebView is focusable and its requestFocus ends in View's
		@Implementation
		public void ensureProviderCreated() {
			super.ensureProviderCreated();
			real.setFocusable(true);
			real.setFocusableInTouchMode(true);
		}

		@Implementation
		protected boolean requestFocus(int direction, Rect rect) {
			return reflector(Focus.class, real).requestFocus(direction, rect);
		}

		@ForType(ViewGroup.class)
		interface Focus {
			@Direct
			boolean requestFocus(int direction, Rect rect);
		}

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			super.loadUrl(url, headers);
			pushEntryToHistory(url);
		}

		@Implementation
		protected String getTitle() {
			String[] p = pages.get(getUrl());
			return p == null ? super.getTitle() : p[0];
		}

		@Implementation
		protected int findAll(String find) {
			String[] p = pages.get(getUrl());
			int n = 0;
			String text = p == null ? "" : p[1].toLowerCase();
			for (int i = 0; !find.isEmpty() && (i = text.indexOf(find.toLowerCase(), i)) >= 0; i += find.length()) {
				n++;
			}
			return n;
		}

		@Implementation
		protected void findNext(boolean forward) {
			nexts++;
		}

		@Implementation
		protected void clearMatches() {
			cleared = true;
		}

		@Implementation
		protected void stopLoading() {
			stops++;
		}

		@Implementation
		protected void clearCache(boolean includeDiskFiles) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
			}
			super.clearCache(includeDiskFiles);
		}

		@Implementation
		protected void onPause() {
			super.onPause();
			paused = true;
		}

		@Implementation
		protected void onResume() {
			super.onResume();
			paused = false;
		}
	}

	static HostWebView host(WebView wv) {
		return (HostWebView) Shadow.extract(wv);
	}

	static WebViewClient client(WebView wv) {
		return shadowOf(wv).getWebViewClient();
	}

	static WebChromeClient chrome(WebView wv) {
		return shadowOf(wv).getWebChromeClient();
	}

	/** The address bar's right-hand button. */
	static void tapButton(BrowserAt at) {
		tap(at.web, at.fw * 11 / 12, at.web.titleHeight / 2);
	}

	@Before
	public void pages() {
		HostWebView.pages.clear();
		HostWebView.pages.put(URL, new String[] { "新闻", "News one, news two." });
	}

	@Test
	public void pageState() {
		BrowserAt at = launch(null);
		MWebView wv = at.web.webview;
		// a link in the page starts loading: stop button, progress, title in the box
		wv.loadUrl(URL);
		client(wv).onPageStarted(wv, URL, null);
		chrome(wv).onProgressChanged(wv, 40);
		assertEquals(2, at.web.btnType);
		assertEquals(0.4f, at.web.progress, 0.001f);
		assertEquals("新闻", at.web.autoEdit.getText().toString());
		tapButton(at);
		assertEquals(1, host(wv).stops);
		assertEquals(0f, at.web.progress, 0f);
		// loaded to the end: favicon saved, refresh button, history written
		client(wv).onPageStarted(wv, URL, null);
		chrome(wv).onProgressChanged(wv, 100);
		chrome(wv).onReceivedIcon(wv, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		client(wv).onPageFinished(wv, URL);
		assertTrue(new File(at.dataRootPath + "cache/icon/news.site.example.ddg").length() > 0);
		assertEquals(3, at.web.btnType);
		Calendar c = Calendar.getInstance();
		String hos = new FileUtil().read(at.dataRootPath + "cache/hostory/." + c.get(Calendar.YEAR) + c.get(Calendar.MONTH)
				+ c.get(Calendar.DAY_OF_MONTH));
		assertTrue(hos, hos.startsWith("新闻\n" + URL + "\n") && hos.endsWith("\nnews.site.example\n"));
		tapButton(at);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
	}

	/** The menu's 查找 cell opens VSearch; returns it with the text typed in. */
	static VSearch find(BrowserAt at, String text) {
		at.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		VMenu m = at.web.menuView;
		tap(m, at.fw * 5 / 8, m.unith * 3 / 2);
		VSearch vs = (VSearch) ((ViewGroup) at.web.searchDialog.findViewById(android.R.id.content)).getChildAt(0);
		vs.editSearch.setText(text);
		// 确定
		tap(vs, vs.centerX - vs.dialogw / 4, vs.stotalh - vs.dialogbth / 2);
		assertFalse(at.web.searchDialog.isShowing());
		return vs;
	}

	@Test
	public void findInPage() {
		BrowserAt at = launch(null);
		MWebView wv = at.web.webview;
		pageLoad(wv, URL);
		find(at, "news");
		assertEquals("找到2个结果", ShadowToast.getTextOfLatestToast());
		assertTrue(wv.bShow);
		// find bar at the top right: 下一个, then 关闭
		tap(wv, at.fw * 7 / 10, 2);
		assertEquals(1, host(wv).nexts);
		assertTrue(wv.bShow);
		tap(wv, at.fw * 9 / 10, 2);
		assertFalse(wv.bShow);
		assertTrue(host(wv).cleared);
		find(at, "天气");
		assertEquals("未查找到结果", ShadowToast.getTextOfLatestToast());
		assertFalse(wv.bShow);
	}
}
