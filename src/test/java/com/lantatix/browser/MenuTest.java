/*
 * Checks the VMenu popup and its eight cells: bookmark dialog, history page, refresh, settings,
 * share, system download list, search and exit. menu opens the popup with the menu key and taps a
 * cell on a grid four cells wide, while content, ok and chooserText read dialogs and started
 * activities and are shared with DownloadTest.
 */
package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import hz.dodo.ImgMng;

import org.junit.Test;

/**
 * The menu popup (VMenu) and what each of its eight cells does.
 */
public class MenuTest extends HostTest {

	static View content(Dialog d) {
		// The first child of the dialog's content frame is the view set as its content.
		return ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void key(BrowserAt at, int code) {
		// Delivers the key to the activity's onKeyUp directly, as the system would on release.
		at.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Opens the menu with the menu key and taps cell 1-8 (row by row). */
	static void menu(BrowserAt at, int cell) {
		key(at, KeyEvent.KEYCODE_MENU);
		assertTrue(at.web.menuPop.isShowing());
		int u = at.fw / 4;
		// Cells are squares fw/4 wide, filled row by row; with fw 480, cell 6 is tapped at (180,
		// 180).
		tap(at.web.menuView, (cell - 1) % 4 * u + u / 2, (cell - 1) / 4 * u + u / 2);
		assertFalse(at.web.menuPop.isShowing());
	}

	/** Taps 确定 of the confirm prompt (VTextPrompt) in the dialog. */
	static void ok(Dialog d) {
		VTextPrompt p = (VTextPrompt) content(d);
		// The centre of the left button in the prompt's bottom row.
		tap(p, p.cen_w - p.dialogw / 4, p.ttotalh - p.dialogbth / 2);
	}

	/** The text of the share chooser started last. */
	static String chooserText(BrowserAt at) {
		// Consumes the next started activity, so a later call sees the one after it.
		Intent it = shadowOf(at).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, it.getAction());
		return ((Intent) it.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void menu() {
		BrowserAt at = launch(null);
		// the menu button opens it; on the home page add bookmark and refresh do nothing
		tap(at.web, at.fw / 2, at.fh - 5);
		assertTrue(at.web.menuPop.isShowing());
		VMenu mv = at.web.menuView;
		// Drawing loads the cell images; on the home page bookmark and refresh must use the
		// label_nd and refresh_nd images.
		mv.draw(new Canvas(Bitmap.createBitmap(at.fw, mv.mtotalh, Bitmap.Config.ARGB_8888)));
		assertSame(ImgMng.getInstance(at).getBmId(R.drawable.label_nd), mv.label);
		assertSame(ImgMng.getInstance(at).getBmId(R.drawable.refresh_nd), mv.refresh);
		// Tapping cell 1 on the home page only closes the popup.
		tap(at.web.menuView, at.fw / 8, at.fw / 8);
		assertFalse(at.web.menuPop.isShowing());
		menu(at, 3);
		assertNull(at.web.labelDialog);
		assertEquals(0, shadowOf(at.web.webview).getReloadInvocations());

		String url = "http://www.site.example/a.html";
		pageLoad(at.web.webview, url);
		menu(at, 1);
		VLabel label = (VLabel) content(at.web.labelDialog);
		assertEquals(url, label.editUrl.getText().toString());
		// Back closes the bookmark dialog before the next menu is opened.
		at.web.labelDialog.onBackPressed();
		assertFalse(at.web.labelDialog.isShowing());
		menu(at, 3);
		assertEquals(1, shadowOf(at.web.webview).getReloadInvocations());

		menu(at, 2);
		// The history page replaces the browser as the content frame's first child; back returns
		// to page 1.
		assertSame(at.hosView, ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0));
		key(at, KeyEvent.KEYCODE_BACK);
		menu(at, 4);
		assertSame(at.setView, ((ViewGroup) at.findViewById(android.R.id.content)).getChildAt(0));
		key(at, KeyEvent.KEYCODE_BACK);
		assertEquals(1, at.curPage);

		menu(at, 5);
		assertEquals(url, chooserText(at));
		menu(at, 6);
		// Cell 6 opens the system download list.
		assertEquals("com.android.providers.downloads.ui.DownloadList",
				shadowOf(at).getNextStartedActivity().getComponent().getClassName());
		menu(at, 7);
		assertTrue(at.web.searchDialog.isShowing());
		at.web.searchDialog.onBackPressed();
		menu(at, 8);
		// Cell 8 finishes the activity.
		assertTrue(at.isFinishing());
	}
}
