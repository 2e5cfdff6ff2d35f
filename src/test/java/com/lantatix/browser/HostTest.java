package com.lantatix.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

/**
 * The host's part for the start and the tests: a device with an SD card and Wi-Fi, the server
 * stand-in behind the JVM proxy setting, the launcher starting BrowserAt and the services it asks
 * for, and touches and page loads delivered as the system and a real WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	StubServer server;
	File serverDir;
	String oldHost, oldPort;
	ActivityController<BrowserAt> controller;

	@Before
	public void hostUp() throws Exception {
		serverDir = Files.createTempDirectory("stub").toFile();
		server = StubServer.start(0, serverDir);
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
	}

	@After
	public void hostDown() {
		quiet();
		server.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Starts BrowserAt as the launcher does, or through a VIEW intent when url is given, then
	 * starts the services it asked for.
	 */
	BrowserAt launch(String url) {
		Intent it;
		if (url == null) {
			it = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		} else {
			it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ResolveInfo ri = app().getPackageManager().resolveActivity(it, 0);
			it.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		controller = Robolectric.buildActivity(BrowserAt.class, it).setup();
		startServices();
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	static void startServices() {
		Intent it;
		while ((it = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(it.getComponent().getClassName());
				Robolectric.buildService(c, it).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds; false after timeoutMs.
	 */
	static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Waits until no update check waits on its timer (UpdateVersion's daemon Timer, 1 s after the
	 * start) and no request or post is on its way, so none reaches the next test.
	 */
	static void quiet() {
		assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName()
				.startsWith("hz.dodo.") || t.isDaemon() && t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING), 30000));
		shadowOf(app()).clearBroadcastIntents();
	}

	String serverLog() {
		try {
			File f = new File(serverDir, "log.txt");
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void serverFile(String name, String content) throws Exception {
		Files.write(new File(serverDir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A finger put down and lifted at (x, y) in the view's coordinates.
	 */
	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.onTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * What a real WebView reports while it loads url and after it has loaded it.
	 */
	static void pageLoad(WebView wv, String url) {
		wv.loadUrl(url);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void screenshot(View root, File png) throws Exception {
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		png.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(png);
		bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}
}
