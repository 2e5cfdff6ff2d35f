package com.lantatix.browser;

import static com.lantatix.browser.PageStateTest.URL;
import static com.lantatix.browser.PageStateTest.tapButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import hz.dodo.FileUtil;

/**
 * The address bar and its suggestions.
 */
@Config(shadows = PageStateTest.HostWebView.class)
public class AddressBarTest extends HostTest {
	/** The search page's URL with the URL-encoded word. */
	static void assertSearch(String word, String url) {
		assertTrue(url, url.startsWith("http://") && url.contains("/s?") && url.endsWith("&word=" + word));
	}

	@Before
	public void pages() {
		new PageStateTest().pages();
	}

	/** Types text into the focused box and taps the right-hand button; the URL then loaded. */
	static String open(BrowserAt at, String text) {
		at.web.autoEdit.requestFocus();
		at.web.autoEdit.setText(text);
		tapButton(at);
		return at.web.webview.getUrl();
	}

	@Test
	public void addressBar() {
		BrowserAt at = launch(null);
		EditText box = at.web.autoEdit;
		MWebView wv = at.web.webview;
		// home page: the focused box is empty and offers search
		assertTrue(box.requestFocus());
		assertEquals("", box.getText().toString());
		assertEquals(4, at.web.btnType);
		box.setText("news.site.example/a");
		assertEquals(1, at.web.btnType);
		tapButton(at);
		assertEquals(URL, wv.getUrl());
		pageLoad(wv, URL);
		assertEquals("新闻", box.getText().toString());
		// focus shows the URL, losing it the title again
		box.requestFocus();
		assertEquals(URL, box.getText().toString());
		at.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertFalse(box.isFocused());
		assertEquals("新闻", box.getText().toString());
		assertEquals(3, at.web.btnType);
		// other text searches
		box.requestFocus();
		box.setText("你好 a");
		assertEquals(4, at.web.btnType);
		tapButton(at);
		assertSearch("%E4%BD%A0%E5%A5%BD+a", wv.getUrl());
		// the keyboard's action opens
		box.requestFocus();
		box.setText("m.site.example");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("http://m.site.example", wv.getUrl());
	}

	@Test
	public void addressRules() {
		BrowserAt at = launch(null);
		// a dot and two letters make an address
		assertEquals("http://a.co", open(at, "a.co"));
		assertSearch("a.c", open(at, "a.c"));
		assertSearch("v1.23", open(at, "v1.23"));
		// a scheme typed is kept
		assertEquals("https://x.site.example/p", open(at, "https://x.site.example/p"));
		assertEquals("http://y.site.example/", open(at, "http://y.site.example/"));
		// nothing typed opens nothing
		assertEquals("http://y.site.example/", open(at, ""));
	}

	@Test
	public void addressSuggestions() {
		BrowserAt at = launch(null);
		MWebView wv = at.web.webview;
		for (String url : new String[] { URL, "http://news.site.example/b/c", "http://plain.example",
				"https://secure.site.example/s" }) {
			pageLoad(wv, url);
		}
		new FileUtil().write("书签\nhttp://bm.site.example/x\n0\nbm.site.example\n", at.dataRootPath + "cache/.label");
		// next start
		controller.pause().stop().destroy();
		at = launch(null);
		AutoCompleteTextView box = (AutoCompleteTextView) at.web.autoEdit;
		assertTrue(waitFor(() -> box.getAdapter() != null, 10000));
		ListAdapter a = box.getAdapter();
		List<Object> hosts = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			hosts.add(a.getItem(i));
		}
		assertEquals(Arrays.asList("news.site.example", "plain.example", "secure.site.example", "bm.site.example"), hosts);
	}
}
