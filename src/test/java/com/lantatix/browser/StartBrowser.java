/*
 * Launches the browser on the local test server with an optional start URL from the url system
 * property. It waits for the launch report and the update check, then writes a screenshot of the
 * window to target/screen.png and asserts that the browser view is the activity's content.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartBrowser [-Durl=http://www.site.example/]` launches the
 * browser on the host and saves the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser extends HostTest {

	@Test
	public void start() throws Exception {
		serverFile("index.html", "<html><head><title>主页</title></head><body>主页</body></html>");
		String url = System.getProperty("url");
		// An unset or empty property means no start URL, so the browser opens its own start page.
		BrowserAt at = launch(url == null || url.isEmpty() ? null : url);
		// Only http pages get a simulated page load; a file: start page needs none.
		if (at.web.webview.getUrl().startsWith("http")) {
			pageLoad(at.web.webview, at.web.webview.getUrl());
		}
		waitFor(() -> serverLog().contains("action=launcher") && at.getSharedPreferences(at.getPackageName(), 0)
				.contains("auto_update"), 10000);
		at.web.invalidate();
		screenshot(at.getWindow().getDecorView(), new File("target/screen.png"));
		assertEquals(at.web, at.findViewById(android.R.id.content).getParent() == null ? null
				: ((android.view.ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(serverLog().contains("action=launcher"));
	}
}
