/*
 * Checks the WebChromeClient's custom-view handling: onShowCustomView puts the video in a holder
 * added as a new child of the decor view and sets the window's fullscreen flag, a second request
 * while one is shown is refused by calling its callback at once, and onHideCustomView removes the
 * holder, clears the flag and then calls the first callback.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A page's video goes fullscreen over the whole window and comes back.
 */
public class FullscreenTest extends HostTest {

	static boolean fullscreenFlag(BrowserAt at) {
		// Tests the FLAG_FULLSCREEN bit of the current window attributes.
		return (at.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void fullscreenVideo() {
		BrowserAt at = launch(null);
		WebChromeClient chrome = shadowOf(at.web.webview).getWebChromeClient();
		ViewGroup decor = (ViewGroup) at.getWindow().getDecorView();
		// The child count before showing, so the holder is expected at this index.
		int children = decor.getChildCount();
		List<String> hidden = new ArrayList<>();
		View video = new View(at);
		chrome.onShowCustomView(video, () -> hidden.add("first"));
		assertEquals(children + 1, decor.getChildCount());
		ViewGroup holder = (ViewGroup) decor.getChildAt(children);
		assertTrue(holder instanceof DWV.FullscreenHolder);
		assertEquals(video, holder.getChildAt(0));
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, holder.getLayoutParams().height);
		assertTrue(fullscreenFlag(at));
		// a second one while the first is up is refused
		chrome.onShowCustomView(new View(at), () -> hidden.add("second"));
		assertEquals(children + 1, decor.getChildCount());
		assertEquals("[second]", hidden.toString());
		// Hiding drops the holder and the flag; the first callback runs only now, after "second".
		chrome.onHideCustomView();
		assertEquals(children, decor.getChildCount());
		assertFalse(fullscreenFlag(at));
		assertEquals("[second, first]", hidden.toString());
	}
}
