/*
 * Drives page downloads from the WebView's download listener through the VDownloadPrompt dialog
 * into DownloadManager requests, and checks the long-press context menus for images and links. The
 * helpers fire the listener or set a hit-test result, then read back what was shown, and dm
 * exposes the requests the browser enqueued. LegacyRequest replaces the destination setter so the
 * public download folder exists before a destination is recorded. download runs one sequence, each
 * step relying on the request count left by the one before. extraName checks how a taken file name
 * is numbered.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;


import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Page downloads through VDownloadPrompt and DownloadManager, and the long-press menus.
 */
@Config(shadows = DownloadTest.LegacyRequest.class)
public class DownloadTest extends HostTest {

	/** Host's part: for targetSdk 19 (legacy storage) the platform makes any public folder. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The Request being shadowed, returned by the setter so calls can still be chained as on
		 * the platform class.
		 */
		@RealObject
		DownloadManager.Request real;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The folder is only created when it is not yet a directory; a failed mkdirs throws
			// instead of recording a path that cannot be written.
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IllegalStateException("Unable to create directory: " + dir);
			}
			// Records the destination as the folder plus subPath, which the tests later read
			// through getDestination.
			setDestinationFromBase(dir, subPath);
			return real;
		}
	}

	/** The page asks for a download; returns the prompt shown. */
	static VDownloadPrompt prompt(BrowserAt at, String url, long size) {
		// Mimetype and content disposition are null, so the tests expect the prompt's name to come
		// from the URL's last segment.
		shadowOf(at.web.webview).getDownloadListener().onDownloadStart(url, "UA", null, null, size);
		// The prompt is the view set as the download dialog's content.
		return (VDownloadPrompt) MenuTest.content(at.web.downloadDialog);
	}

	/** Long-press on a hit of the type; returns the context menu's titles joined by "|". */
	static String longPress(BrowserAt at, int type, String extra) {
		shadowOf(at.web.webview).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		// True only if the long-press produced a menu, which the next line reads as the latest
		// alert dialog.
		assertTrue(at.web.webview.showContextMenu());
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Items are joined with "|", so three items a, b, c give "a|b|c".
		String s = "" + d.getAdapter().getItem(0);
		for (int i = 1; i < d.getAdapter().getCount(); i++) {
			s += "|" + d.getAdapter().getItem(i);
		}
		return s;
	}

	/** Picks item i of the context menu shown last. */
	static void pick(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	static ShadowDownloadManager dm(BrowserAt at) {
		return shadowOf((DownloadManager) at.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void download() throws Exception {
		BrowserAt at = launch(null);
		String page = "http://www.site.example/", apk = page + "f/app.apk";
		pageLoad(at.web.webview, page);
		VDownloadPrompt p = prompt(at, apk, 2048);
		assertEquals("app.apk", p.name);
		assertEquals("2KB", p.contents[1]);
		// The centre of the left button in the prompt's bottom row, the same spot MenuTest.ok taps
		// to confirm.
		tap(p, p.cen_w - p.dialogw / 4, p.dtotalh - p.dialogbth / 2);
		assertFalse(at.web.downloadDialog.isShowing());
		assertEquals(1, dm(at).getRequestCount());
		DownloadManager.Request r = dm(at).getRequest(0);
		assertEquals(apk, shadowOf(r).getUri().toString());
		// The destination recorded by LegacyRequest ends in the browser's download folder plus the
		// file name.
		assertTrue(shadowOf(r).getDestination().getPath().endsWith("/dodo/browser/download/app.apk"));

		// no SD card: a toast and nothing enqueued
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, confirming the prompt only shows a toast, so the count stays at 1;
		// storage is mounted again before the next enqueue.
		p = prompt(at, apk, 2048);
		tap(p, p.cen_w - p.dialogw / 4, p.dtotalh - p.dialogbth / 2);
		assertEquals("sd卡不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm(at).getRequestCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// an image: save, share
		String img = page + "i/p.png";
		assertEquals("保存图片|分享图片", longPress(at, WebView.HitTestResult.IMAGE_TYPE, img));
		// Item 0 saves the image, adding a second request to the same folder.
		pick(0);
		assertEquals(2, dm(at).getRequestCount());
		r = dm(at).getRequest(1);
		assertEquals(img, shadowOf(r).getUri().toString());
		assertTrue(shadowOf(r).getDestination().getPath().endsWith("/dodo/browser/download/p.png"));
		longPress(at, WebView.HitTestResult.IMAGE_TYPE, img);
		pick(1);
		// Item 1 shares, starting a chooser whose text is the image URL.
		assertEquals(img, MenuTest.chooserText(at));

		// a link: open in a new window, share, refresh
		String link = page + "next.html";
		assertEquals("新窗口打开|分享网页|刷新", longPress(at, WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
		pick(0);
		// Item 0 opens a second WebView, which becomes at.web and loads the link.
		assertEquals(2, at.webviews.size());
		assertEquals(link, at.web.webview.getUrl());
		longPress(at, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
		pick(1);
		assertEquals(link, MenuTest.chooserText(at));
		longPress(at, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
		pick(2);
		// Item 2 reloads the current page once.
		assertEquals(1, shadowOf(at.web.webview).getReloadInvocations());
	}

	/** getExtraName numbers a taken name; the prompt then shows the same-name notice. */
	@Test
	public void extraName() throws Exception {
		BrowserAt at = launch(null);
		String dir = at.downRootPath;
		File folder = new File(dir);
		folder.mkdirs();
		// A free name comes back unchanged, a taken one gets "(1)" before the extension, then
		// "(2)" once "(1)" is also taken; a name without an extension gets the number at its end.
		assertEquals("a.txt", BrowserUtil.getExtraName(at, dir, "a.txt"));
		new File(folder, "a.txt").createNewFile();
		assertEquals("a(1).txt", BrowserUtil.getExtraName(at, dir, "a.txt"));
		new File(folder, "a(1).txt").createNewFile();
		assertEquals("a(2).txt", BrowserUtil.getExtraName(at, dir, "a.txt"));
		new File(folder, "README").createNewFile();
		assertEquals("README(1)", BrowserUtil.getExtraName(at, dir, "README"));

		VDownloadPrompt p = prompt(at, "http://www.site.example/a.txt", 10);
		// The prompt shows the numbered name and sets its same-name flag; a free name leaves the
		// flag off.
		assertEquals("a(2).txt", p.contents[2]);
		assertTrue(p.bSameName);
		p = prompt(at, "http://www.site.example/b.txt", 10);
		assertFalse(p.bSameName);
	}
}
