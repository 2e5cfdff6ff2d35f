/*
 * Tests the app update flow against the local test server. offer writes the version descriptor and
 * an apk of a chosen size, mobile() makes the active network mobile, and archive registers
 * signatures for the installed package and for the downloaded apk path. On mobile, a prompt dialog
 * appears first. Without mobile(), the download starts with no prompt, and an archive signed by
 * someone else is discarded. The tests press dialog buttons by geometry and read the download
 * notification (id 1). The end of each update run is counted through stopService broadcasts.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hz.dodo.FileUtil;
import hz.dodo.UpdateDialog;

import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app update, asked at start (auto mode) or from the about page.
 */
public class UpdateTest extends HostTest {

	@Test
	public void promptDownloadInstall() throws Exception {
		offer(2, 0, 100000);
		// On a mobile network, the update asks first with the prompt dialog instead of downloading
		// quietly.
		mobile();
		launch(null);
		Dialog prompt = dialog("升级提示");
		assertTrue(FeedbackTest.drawn(view(prompt)).contains("新版本"));
		// the device knows the archive once it is there: the installed package and signature
		archive("0102");
		press(prompt, true);
		Dialog install = dialog("安装提示");
		assertEquals("点击安装", text(R.id.tv_precent));
		press(install, true);
		Intent it = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertEquals(apk(), it.getData().getPath());
		// The installed file is the full 100000-byte apk served by offer.
		assertEquals(100000, new File(apk()).length());
	}

	@Test
	public void wifiDownloadsQuietlyAndRefusesForeignApk() throws Exception {
		offer(2, 0, 100000);
		// an archive of another signer on record at the apk path is neither reused nor kept
		archive("0a0b");
		// No mobile() call here, so the download starts without a prompt, which is why no dialog
		// appears.
		launch(null);
		// One stopService broadcast marks the end of the update run.
		assertTrue(waitFor(() -> stops() == 1, 15000));
		assertEquals("下载失败", text(R.id.tv_size));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(apk()).exists());
		// Neither the finished apk nor the .hdd partial file is left behind.
		assertFalse(new File(apk() + ".hdd").exists());
	}

	@Test
	public void cancelFromNotification() throws Exception {
		offer(2, 0, 10);
		mobile();
		launch(null);
		Dialog prompt = dialog("升级提示");
		archive("0102");
		// Waits until the launch report and the version check are done, so that the apk request is
		// the only one to reach the socket, which accepts a single connection.
		assertTrue(waitFor(() -> !StartTest.running("hz.dodo.PostLog") && !StartTest.running("hz.dodo.RC_GET"), 15000));
		// an apk host that sends 100000 of 655360 bytes, then waits
		CountDownLatch rest = new CountDownLatch(1);
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread host = new Thread(() -> {
			try (Socket s = ss.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Reads request header lines up to the blank line that ends them.
				while (!r.readLine().isEmpty()) {
				}
				OutputStream o = s.getOutputStream();
				o.write("HTTP/1.0 200 OK\r\nContent-Length: 655360\r\n\r\n".getBytes());
				o.write(new byte[100000]);
				o.flush();
				// The download stalls here after 100000 bytes until the latch is released.
				rest.await();
				o.write(new byte[555360]);
			} catch (Exception e) {
			}
		});
		host.setDaemon(true);
		host.start();
		// The HTTP proxy port is pointed at the local socket, so the apk request is served by it
		// and gets the 655360-byte length.
		System.setProperty("http.proxyPort", "" + ss.getLocalPort());
		press(prompt, true);
		File part = new File(apk() + ".hdd");
		// 65536 of 655360 bytes is exactly 10%, so the progress text can read 10% well before the
		// 100000 bytes sent have all been written.
		assertTrue(waitFor(() -> part.length() >= 65536 && "进度10%".equals(text(R.id.tv_precent)), 15000));
		assertEquals("点击取消", text(R.id.tv_size));
		// The notification's content intent is the cancel action that the size line points to.
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing the host lets the stalled read return, so the download sees the cancel and
		// stops.
		rest.countDown();
		assertTrue(waitFor(() -> stops() == 1, 15000));
		ss.close();
		assertFalse(new File(apk()).exists());
		assertTrue(part.length() < 655360);
		assertEquals("点击取消", text(R.id.tv_size));
		// No install dialog followed; the prompt is still the latest dialog.
		assertEquals(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void declinedNotOfferedAgainForcedDeclineExits() throws Exception {
		offer(2, 0, 10);
		mobile();
		launch(null);
		press(dialog("升级提示"), false);
		// A declined version code is stored under the external dodo directory, in a file named
		// after the package.
		assertEquals("2", new FileUtil().read(Environment.getExternalStorageDirectory() + "/dodo/" + app().getPackageName()));
		assertEquals(1, stops());
		// next day's start: version 2 is not offered again
		StartTest.prefs().edit().putString("auto_update", "2000-01-01").commit();
		controller.pause().stop().destroy();
		BrowserAt at = launch(null);
		// The second run ends without showing a new prompt, because version 2 was declined.
		assertTrue(waitFor(() -> stops() == 2, 15000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a forced version 3 declined from the about page's check closes the browser
		offer(3, 1, 10);
		at.changView(5);
		// Position of the check-update row on the about page. For fh = 1200: tth = 102, a2 = 430,
		// unith = 92, so the tap is at y = 102 + 430 + 46 = 578.
		int tth = (int) (at.fh * 0.085f), a2 = 430 * at.fh / 1200, unith = 92 * at.fh / 1200;
		tap(at.vAbout, at.fw / 2f, tth + a2 + unith / 2f);
		press(dialog("升级提示"), false);
		// Declining a forced update (isforce=1) finishes the activity.
		assertTrue(waitFor(() -> at.isFinishing(), 15000));
	}

	@Test
	public void forcedDeclinedAtStartExits() throws Exception {
		offer(3, 1, 10);
		mobile();
		BrowserAt at = launch(null);
		press(dialog("升级提示"), false);
		assertTrue(waitFor(() -> at.isFinishing(), 15000));
	}

	void offer(int code, int force, int size) throws Exception {
		// The descriptor holds the version code and name, the apk file name, the force flag and
		// the update log.
		serverFile("update.properties", "v_code=" + code + "\nv_name=" + code + ".0\napk=new.apk\nisforce=" + force
				+ "\nupdatelog=新版本;修复问题\n");
		// The served apk is size bytes long, which the install test compares against.
		serverFile("new.apk", "a".repeat(size));
	}

	static void mobile() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	static String apk() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dodo/apk/browser_1.apk";
	}

	/** The installed app signed with 0102, and an archive at apk() signed with sig. */
	static void archive(String sig) {
		PackageManager pm = app().getPackageManager();
		// The installed package is given signature 0102, so an archive is accepted only if it
		// carries that signature too.
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] { new Signature("0102") };
		PackageInfo pi = new PackageInfo();
		pi.packageName = app().getPackageName();
		pi.versionCode = 2;
		pi.signatures = new Signature[] { new Signature(sig) };
		// The archive is reported as version 2 of the same package, signed with sig.
		shadowOf(pm).setPackageArchiveInfo(apk(), pi);
	}

	/** Waits for the update dialog with that title. */
	static Dialog dialog(String title) {
		// Polls until the latest dialog is a showing UpdateDialog with the title drawn on it.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& FeedbackTest.drawn(view(ShadowDialog.getLatestDialog())).contains(title), 15000));
		return ShadowDialog.getLatestDialog();
	}

	static View view(Dialog d) {
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps 确定 (left) or 取消 (right) in the button strip at the bottom of the card. */
	static void press(Dialog d, boolean ok) throws Exception {
		View v = view(d);
		// The card is vertically centred, so its bottom edge is at (height + dialog_h)/2, and the
		// tap is half a button height above it. For example, with height 1200, dialog_h 600 and
		// dialog_bh 100, y = 900 - 50 = 850.
		tap(v, v.getWidth() * (ok ? 0.25f : 0.75f), (int) ((v.getHeight() + field(v, "dialog_h")) * 0.5f) - field(v, "dialog_bh") / 2);
	}

	static int field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the view's own class, so the field must be declared
		// there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The update download notification uses id 1.
		return shadowOf(nm).getNotification(1);
	}

	/** A text of the download notification, null before it shows. */
	static String text(int id) {
		Notification n = notification();
		// The content view is re-applied on each call, so the text is whatever was posted last.
		return n == null ? null : "" + ((TextView) n.contentView.apply(app(), null).findViewById(id)).getText();
	}

	/** stopService broadcasts so far: the update service ends its run. */
	static long stops() {
		// Each finished update run sends one stopService broadcast, so the count is the number of
		// runs ended so far.
		return shadowOf(app()).getBroadcastIntents().stream().filter(i -> "stopService".equals(i.getAction())).count();
	}
}
