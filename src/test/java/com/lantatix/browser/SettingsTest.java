/*
 * Drives the settings page the way a user would: the menu key, a tap on the settings cell, then
 * taps at computed positions on VSet rows and dialog buttons. After each tap the main looper is
 * idled for two seconds, so delayed switch animations and posted work finish before any assertion.
 * The tests check the flag files under dataRootPath + "set/", the WebSettings of every window, and
 * that state survives a restart, which destroys the activity and launches it again. They also
 * cover the private-mode password dialogs and the clear-records prompt, whose clearing finishes
 * asynchronously, so those checks poll with waitFor.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import hz.dodo.FileUtil;

/**
 * The settings toggles, private mode and clearing history and cache, driven through
 * the menu's settings cell and taps on VSet's rows.
 */
@Config(shadows = PageStateTest.HostWebView.class)
public class SettingsTest extends HostTest {

	/** Runs the main looper, delayed messages (the switch animations) included. */
	static void settle() {
		// Advancing the paused looper's clock by two seconds runs postDelayed messages too, which
		// plain idle() would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Menu key, then the settings cell (top row, right quarter). */
	static VSet openSettings(BrowserAt at) {
		// Unlike the other tests, this one passes a real KeyEvent rather than null.
		at.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		tap(at.web.menuView, at.fw * 7 / 8, at.web.menuView.unith / 2);
		settle();
		// Page index 3 is the settings page; checking it here means that later row taps really
		// land on VSet.
		assertEquals(3, at.curPage);
		return at.setView;
	}

	/** A tap on the n-th row (from 1) under the title bar. */
	static void row(VSet v, int n) {
		// tth, the title bar, is fh / 12 (DSView)
		tap(v, v.fw / 2, v.fh / 12 + (n - 1) * v.unith + v.unith / 2);
		settle();
	}

	/**
	 * Depth-first, pre-order search. It returns the first view of the class, the root included, or
	 * null when there is none.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return (T) v;
		}
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The latest toast's text, then forgets it. */
	static String toast() {
		settle();
		String t = ShadowToast.getTextOfLatestToast();
		// Resetting keeps an older toast from being read as the answer to the next action.
		ShadowToast.reset();
		return t;
	}

	/**
	 * A flag file in the settings directory; its existence is what the toggles record.
	 */
	File set(BrowserAt at, String name) {
		return new File(at.dataRootPath + "set/" + name);
	}

	BrowserAt restart() {
		// Destroying first ends the old activity, so the new one has to read every setting back
		// from disk.
		controller.pause().stop().destroy();
		return launch(null);
	}

	@Test
	public void togglesKeepFlagsApplyToAllWindowsAndSurviveRestart() {
		// Launching with a URL gives two windows, as asserted next, so the loop below shows that
		// the toggles reach every window and not only the current one.
		BrowserAt at = launch("http://www.site.example/");
		assertEquals(2, at.webviews.size());
		VSet v = openSettings(at);
		row(v, 1);
		row(v, 2);
		row(v, 3);
		assertTrue(set(at, ".bshowpictrue").exists());
		assertTrue(set(at, ".busejavascript").exists());
		assertTrue(set(at, ".privateUse").exists());
		for (MWebView w : at.webviews) {
			assertTrue(w.getSettings().getBlockNetworkImage());
			assertFalse(w.getSettings().getJavaScriptEnabled());
		}
		assertTrue(at.web.bPrivate);

		at = restart();
		WebSettings s = at.web.webview.getSettings();
		assertTrue(s.getBlockNetworkImage());
		assertFalse(s.getJavaScriptEnabled());
		// traceless: a finished page leaves no history
		pageLoad(at.web.webview, "http://www.site.example/a.html");
		// With traceless mode on, the history directory is never created, so listFiles returns
		// null rather than an empty array.
		assertNull(new File(at.dataRootPath + "cache/hostory/").listFiles());
		v = openSettings(at);
		// After the restart, the switch positions come from the stored flags: off, off and on.
		assertTrue(v.switchPic == 0 && v.switchPlus == 0 && v.switchPri == 1);

		// and back on
		row(v, 1);
		row(v, 2);
		row(v, 3);
		assertFalse(set(at, ".bshowpictrue").exists());
		assertFalse(set(at, ".busejavascript").exists());
		assertFalse(set(at, ".privateUse").exists());
		// s is the restarted window's settings object, so turning the toggles back off takes
		// effect on the live WebView.
		assertFalse(s.getBlockNetworkImage());
		assertTrue(s.getJavaScriptEnabled());
		assertFalse(at.web.bPrivate);
	}

	EditTextDialog twoFields(BrowserAt at) {
		assertTrue(at.web.editDialog.isShowing());
		// The dialog's content is searched from the decor view down, because the EditTextDialog
		// sits at an unknown depth.
		return find(at.web.editDialog.getWindow().getDecorView(), EditTextDialog.class);
	}

	static String ok(EditTextDialog d, String a, String b) {
		d.edit1.setText(a);
		d.edit2.setText(b);
		// The confirm button is in the left quarter, two pixels above the dialog's bottom edge.
		tap(d, d.fw / 4, d.ltotalh - 2);
		return toast();
	}

	static String ok(BrowserAt at, String a) {
		assertTrue(at.web.singleEditDialog.isShowing());
		SingleEditTextDialog d = find(at.web.singleEditDialog.getWindow().getDecorView(), SingleEditTextDialog.class);
		d.edit.setText(a);
		// The confirm button is a quarter of the dialog width left of its centre, near the bottom
		// edge.
		tap(d, d.cen_w - d.dialogw / 4, d.stotalh - 2);
		return toast();
	}

	@Test
	public void privateModePasswordOnOffChangeAndOffAtNextStart() {
		BrowserAt at = launch(null);
		VSet v = openSettings(at);
		// Private mode is marked by a file in the app's private files directory, not under set/.
		File flag = at.getFileStreamPath("private_mode");

		// first enable: the password twice, bad ones refused
		row(v, 4);
		EditTextDialog d = twoFields(at);
		// Each refused entry shows a toast, and the flag stays absent: empty, a non-digit, 3
		// digits, 9 digits, then two entries that do not match.
		assertEquals("密码不能为空", ok(d, "", ""));
		assertEquals("密码需为4~8的数字", ok(d, "12a4", "12a4"));
		assertEquals("密码需为4~8的数字", ok(d, "123", "123"));
		assertEquals("密码需为4~8的数字", ok(d, "123456789", "123456789"));
		assertEquals("两次密码不匹配", ok(d, "1234", "1235"));
		assertFalse(flag.exists());
		ok(d, "1234", "1234");
		assertFalse(at.web.editDialog.isShowing());
		assertTrue(flag.exists());
		assertTrue(at.web.isPrivateMode);
		assertEquals(1f, v.switchPriMode, 0f);

		// history goes to the private files
		at.changView(1);
		pageLoad(at.web.webview, "http://www.site.example/p.html");
		assertEquals(1, new File(at.getFilesDir(), "hostory").listFiles().length);
		assertNull(new File(at.dataRootPath + "cache/hostory/").listFiles());

		// change the password (row 5 while on), then off
		v = openSettings(at);
		// While private mode is on, row 5 opens the password-change dialog. With private mode off,
		// the same row opens the clear-records prompt, as the last test shows.
		row(v, 5);
		d = twoFields(at);
		ok(d, "5678", "5678");
		assertFalse(at.web.editDialog.isShowing());
		// Turning private mode off asks for no password; the flag file is simply removed.
		row(v, 4);
		assertFalse(flag.exists());
		assertFalse(at.web.isPrivateMode);

		// later enables ask for the (new) password once
		row(v, 4);
		assertEquals("输入密码不正确", ok(at, "1234"));
		assertFalse(at.web.isPrivateMode);
		ok(at, "5678");
		assertFalse(at.web.singleEditDialog.isShowing());
		assertTrue(at.web.isPrivateMode);
		assertTrue(flag.exists());

		// off at the next start
		at = restart();
		assertFalse(flag.exists());
		assertFalse(at.web.isPrivateMode);
		assertEquals(0f, openSettings(at).switchPriMode, 0f);
	}

	/** Toggles the given rows of the prompt (0-3). */
	static void tick(VDelRecPrompt p, int... rows) {
		for (int i : rows) {
			// x is near the card's right edge, inside the margin. y is centred in one of four
			// equal bands of the middle area: row i is at (2i+1)/8 of dialogmdh, so row 0 is at
			// 1/8 and row 3 at 7/8.
			tap(p, p.cen_w + p.dialogw / 2 - p.margin - p.fw / 36, p.dialogtth + p.dialogmdh * (i * 2 + 1) / 8);
		}
	}

	static void ok(VDelRecPrompt p) {
		// The confirm button is a quarter of the dialog width left of centre, at the bottom edge.
		tap(p, p.cen_w - p.dialogw / 4, p.ttotalh - 2);
	}

	@Test
	public void clearRecordsAsTicked() throws Exception {
		BrowserAt at = launch(null);
		pageLoad(at.web.webview, "http://www.site.example/h.html");
		File hos = new File(at.dataRootPath + "cache/hostory/");
		assertEquals(1, hos.listFiles().length);
		// An empty webview.db and a cookie are the form-data and cookie records that the prompt
		// can clear.
		File db = at.getDatabasePath("webview.db");
		db.getParentFile().mkdirs();
		assertTrue(db.createNewFile());
		CookieManager.getInstance().setCookie("http://www.site.example/", "k=v");
		File sel = set(at, ".recordsel");

		VSet v = openSettings(at);
		row(v, 5);
		VDelRecPrompt p = v.drpv;
		assertTrue(v.delDialog.isShowing());
		tick(p, 0, 1, 2, 3);
		// Ticking each row once gave 0,0,0,0, so all four rows started ticked. The choice is
		// written to .recordsel on each tick, as comma-separated 1s and 0s.
		assertEquals("0,0,0,0", new FileUtil().read(sel.getPath()));
		ok(p);
		assertEquals("请至少勾选一个条目", toast());
		// With nothing ticked, confirming only shows a toast and the prompt stays open.
		assertTrue(v.delDialog.isShowing());

		// history and cache only
		tick(p, 0, 2);
		ok(p);
		assertFalse(v.delDialog.isShowing());
		assertEquals("清理成功", toast());
		// Clearing runs asynchronously, so this polls until the history files are gone and the
		// cache clear has been called.
		assertTrue(waitFor(() -> hos.listFiles().length == 0 && shadowOf(at.web.webview).wasClearCacheCalled(), 10000));
		// Rows 1 and 3 were unticked, so the database and the cookie must survive.
		assertTrue(db.exists());
		assertNotNull(CookieManager.getInstance().getCookie("http://www.site.example/"));

		// the ticks are kept; now form data and cookies only
		row(v, 5);
		p = v.drpv;
		// Reopening reads the stored choice back, so the prompt opens with rows 0 and 2 ticked.
		assertArrayEquals(new String[] { "1", "0", "1", "0" }, p.checks);
		tick(p, 0, 1, 2, 3);
		ok(p);
		assertTrue(waitFor(() -> !db.exists() && CookieManager.getInstance().getCookie("http://www.site.example/") == null,
				10000));
		// Toggling all four rows inverts 1,0,1,0 into 0,1,0,1, so only form data and cookies are
		// cleared.
		assertEquals("0,1,0,1", new FileUtil().read(sel.getPath()));
	}
}
