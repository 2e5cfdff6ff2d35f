/*
 * Checks the home page update against the stub server: a newer index.html on the server is saved
 * to set/index.html and loaded at the next launch, while a server copy older than the local one is
 * never fetched and the local file stays as it was.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hz.dodo.FileUtil;

import java.io.File;

import org.junit.Test;

/**
 * The daily home page update.
 */
public class HomepageUpdateTest extends HostTest {

	@Test
	public void newerHomePageFetchedAndUsedNextStart() throws Exception {
		serverFile("index.html", "<html>新主页</html>");
		BrowserAt at = launch(null);
		// The first launch still shows the bundled start page; the fetched copy is used only on
		// the next start.
		assertEquals("file:///android_asset/start.html", at.web.webview.getUrl());
		String local = at.dataRootPath + "set/index.html";
		assertTrue(waitFor(() -> "<html>新主页</html>".equals(new FileUtil().read(local)), 15000));
		// The first activity is torn down before the second launch reads the saved page.
		controller.pause().stop().destroy();
		assertEquals("file:///" + local, launch(null).web.webview.getUrl());
	}

	@Test
	public void olderHomePageNotFetched() throws Exception {
		serverFile("index.html", "<html>旧主页</html>");
		// Dating the server file one day back makes it older than the local copy.
		new File(serverDir, "index.html").setLastModified(System.currentTimeMillis() - 86400000L);
		String local = BrowserUtil.getDataPath(app()) + "set/index.html";
		new FileUtil().write("<html>本地</html>", local);
		BrowserAt at = launch(null);
		// t.php's date is written to .checkhomeinfo; no index.php request follows
		String check = at.dataRootPath + "set/.checkhomeinfo";
		// The "" + turns a missing file into "null", so the wait keeps polling instead of
		// throwing; it ends once the check file holds a date and no RC_GET request is still
		// running.
		assertTrue(waitFor(() -> ("" + new FileUtil().read(check)).startsWith("20") && !StartTest.running("hz.dodo.RC_GET"), 15000));
		assertEquals("<html>本地</html>", new FileUtil().read(local));
	}
}
