package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import hz.dodo.FileUtil;
import hz.dodo.StrUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, the launch report sent again and the once-a-day checks.
 */
public class StartTest extends HostTest {

	@Test
	public void firstStart() throws Exception {
		new FileUtil().writePrivate(app(), "private_mode", "1");
		BrowserAt at = launch(null);
		assertEquals(1, at.webviews.size());
		assertEquals("file:///android_asset/start.html", at.web.webview.getUrl());
		// BrowserAt joins the files dir and "set/" without a separator
		assertTrue(new File(at.getFilesDir().getAbsolutePath() + "set/.processFirstStart").exists());
		assertEquals(1, shortcuts());
		assertFalse(app().getFileStreamPath("private_mode").exists());
		assertTrue(waitFor(() -> new File(at.getFilesDir(), "new").exists(), 15000));
		assertTrue(serverLog().contains("action=new&channel=00"));
		assertTrue(waitFor(() -> serverLog().contains("action=launcher&channel=00"), 15000));
		// the daily checks ran: home page info asked, update answer (NA) remembered for today
		assertTrue(new File(at.dataRootPath + "set/.checkhomeinfo").exists());
		assertTrue(waitFor(() -> today().equals(prefs().getString("auto_update", null)), 15000));
	}

	@Test
	public void failedReportSentAgainWhenNetworkReturns() throws Exception {
		serverFile("log.fail", "");
		BrowserAt at = launch(null);
		assertTrue(waitFor(() -> !running("hz.dodo.PostLog") && at.send_flag == 0, 15000));
		// the "new" marker only follows a post that went through
		assertFalse(new File(at.getFilesDir(), "new").exists());
		new File(serverDir, "log.fail").delete();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(() -> serverLog().contains("action=launcher&channel=00") && at.send_flag == 1, 15000));
		assertFalse(serverLog().contains("action=new"));
	}

	@Test
	public void nextStartSameDay() throws Exception {
		BrowserAt at = launch(null);
		assertTrue(waitFor(() -> new File(at.getFilesDir(), "new").exists() && !running("hz.dodo.RC_GET")
				&& today().equals(prefs().getString("auto_update", null)), 15000));
		File check = new File(at.dataRootPath + "set/.checkhomeinfo");
		new FileUtil().write("x", check.getPath());
		// same day: no shortcut, no "new" report, no home page check, no update check
		restart();
		assertNull(shadowOf(app()).peekNextStartedService());
		assertEquals("x", new FileUtil().read(check.getPath()));
		assertEquals(1, shortcuts());
		assertTrue(waitFor(() -> count(serverLog(), "action=launcher") == 2 && !running("hz.dodo.PostLog"), 15000));
		assertEquals(1, count(serverLog(), "action=new"));
		// next day both checks run again
		check.setLastModified(System.currentTimeMillis() - 86400000L);
		prefs().edit().putString("auto_update", StrUtil.formatTime1(System.currentTimeMillis() - 86400000L)).commit();
		restart();
		assertFalse("x".equals(new FileUtil().read(check.getPath())));
		assertNotNull(shadowOf(app()).peekNextStartedService());
	}

	/** Next start of the launcher entry, leaving the services it asks for unstarted. */
	void restart() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(BrowserAt.class,
				app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
	}

	static int shortcuts() {
		return (int) shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	static int count(String s, String part) {
		return s.split(part, -1).length - 1;
	}

	static String today() {
		return StrUtil.formatTime1(System.currentTimeMillis());
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(app().getPackageName(), 0);
	}

	/** Whether a thread of the given class (PostLog's posts, RC_GET requests) is still at work. */
	static boolean running(String cls) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(cls));
	}
}
