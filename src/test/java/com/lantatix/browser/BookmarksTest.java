package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks added, edited, opened and deleted through VLabel and VLabelHos.
 */
public class BookmarksTest extends HostTest {

	/** Fills the bookmark dialog's fields (null keeps one) and taps 确定. */
	static void label(BrowserAt at, String name, String url) {
		VLabel l = (VLabel) MenuTest.content(at.web.labelDialog);
		if (name != null) {
			l.editName.setText(name);
		}
		if (url != null) {
			l.editUrl.setText(url);
		}
		tap(l, l.fw * 7 / 24, l.ltotalh - l.fw * 46 / 720);
	}

	static List<String> lines(String path) throws Exception {
		return new File(path).exists() ? Files.readAllLines(new File(path).toPath()) : Collections.<String>emptyList();
	}

	/** Taps the title bar of the bookmarks/history page at x. */
	static void title(BrowserAt at, int x) {
		tap(at.hosView, x, at.fh / 24);
	}

	/** Taps row i of the bookmark list at x. */
	static void row(BrowserAt at, int x, int i) {
		tap(at.hosView, x, at.fh / 12 + at.hosView.unith * i + at.hosView.unith / 2);
	}

	@Test
	public void bookmarks() throws Exception {
		BrowserAt at = launch(null);
		int fw = at.fw;
		String path = at.dataRootPath + "cache/.label";
		String a = "http://www.a.example/x.html";
		pageLoad(at.web.webview, a);
		MenuTest.menu(at, 1);
		label(at, null, null);
		assertFalse(at.web.labelDialog.isShowing());
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		List<String> f = lines(path);
		assertEquals(Arrays.asList(a, a, "www.a.example"), Arrays.asList(f.get(0), f.get(1), f.get(3)));
		assertTrue(Long.parseLong(f.get(2)) > 0);

		// add from the bookmarks page
		MenuTest.menu(at, 2);
		title(at, fw * 17 / 20);
		label(at, "B", "www.b.example/p");
		f = lines(path);
		assertEquals(Arrays.asList("B", "http://www.b.example/p", "www.b.example"), Arrays.asList(f.get(4), f.get(5), f.get(7)));
		assertEquals(2, at.hosView.labelInfos.size());

		// manage mode: edit the second in place
		title(at, fw * 19 / 20);
		assertTrue(at.hosView.bPushManage);
		row(at, fw * 17 / 20, 1);
		label(at, "B2", null);
		assertEquals("书签修改成功", ShadowToast.getTextOfLatestToast());
		f = lines(path);
		assertEquals(8, f.size());
		assertEquals(Arrays.asList(a, "B2", "http://www.b.example/p"), Arrays.asList(f.get(0), f.get(4), f.get(5)));

		// back leaves manage mode; a tap on a row opens it
		title(at, fw / 10);
		assertFalse(at.hosView.bPushManage);
		row(at, fw / 2, 1);
		assertEquals(1, at.curPage);
		assertEquals("http://www.b.example/p", at.web.webview.getUrl());

		// select one and delete it after the confirm, then select all and delete
		MenuTest.menu(at, 2);
		title(at, fw * 19 / 20);
		row(at, fw * 19 / 20, 0);
		title(at, fw * 19 / 20);
		MenuTest.ok(at.hosView.delDialog);
		assertEquals(Arrays.asList("B2", "http://www.b.example/p"), lines(path).subList(0, 2));
		title(at, fw * 17 / 20);
		title(at, fw * 19 / 20);
		MenuTest.ok(at.hosView.delDialog);
		assertEquals(0, lines(path).size());
	}

	@Test
	public void refusals() throws Exception {
		BrowserAt at = launch(null);
		String path = at.dataRootPath + "cache/.label";
		String a = "http://www.a.example/";
		pageLoad(at.web.webview, a);
		MenuTest.menu(at, 1);
		label(at, " ", null);
		assertEquals("书签标题不能为空", ShadowToast.getTextOfLatestToast());
		label(at, "A", "");
		assertEquals("网址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(path).exists());
		label(at, "A", a);
		// the same page again, and the same URL typed without http:// on the bookmarks page
		MenuTest.menu(at, 1);
		label(at, "A2", null);
		assertEquals("网址输入重复", ShadowToast.getTextOfLatestToast());
		assertTrue(at.web.labelDialog.isShowing());
		at.web.labelDialog.dismiss();
		MenuTest.menu(at, 2);
		title(at, at.fw * 17 / 20);
		label(at, "C", "www.a.example/");
		assertEquals("网址输入重复", ShadowToast.getTextOfLatestToast());
		at.web.labelDialog.dismiss();
		// an edit may keep its own URL, not take another bookmark's
		title(at, at.fw * 17 / 20);
		label(at, "C", "http://www.c.example/");
		title(at, at.fw * 19 / 20);
		row(at, at.fw * 17 / 20, 1);
		label(at, "C", a);
		assertEquals("网址输入重复", ShadowToast.getTextOfLatestToast());
		at.web.labelDialog.dismiss();
		row(at, at.fw * 17 / 20, 0);
		label(at, "A3", null);
		assertEquals("书签修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("A3", a), lines(path).subList(0, 2));
		assertEquals("http://www.c.example/", lines(path).get(5));
	}

	/** A finger put down at y0, moved through ys and lifted at the last. */
	static void drag(View v, int y0, int... ys) {
		touch(v, MotionEvent.ACTION_DOWN, 100, y0);
		for (int y : ys) {
			touch(v, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(v, MotionEvent.ACTION_UP, 100, ys[ys.length - 1]);
	}

	/** DSView through the bookmark list: drag threshold, scroll bounds, taps after a scroll. */
	@Test
	public void scrolling() throws Exception {
		BrowserAt at = launch(null);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			sb.append("T" + i + "\nhttp://www.s.example/" + i + "\n1\nwww.s.example\n");
		}
		new hz.dodo.FileUtil().write(sb.toString(), at.dataRootPath + "cache/.label");
		MenuTest.menu(at, 2);
		VLabelHos hos = at.hosView;
		int top = at.fh / 12, max = top + 20 * hos.unith - at.fh;
		// a drag of 25 px (under HZDodo.sill) is a tap: row 0 opens
		drag(hos, top + 5, top + 30);
		assertEquals(1, at.curPage);
		assertEquals("http://www.s.example/0", at.web.webview.getUrl());

		// a longer drag scrolls by the move that passed the sill and opens nothing
		MenuTest.menu(at, 2);
		hos = at.hosView;
		drag(hos, 400, 380, 200);
		assertEquals(2, at.curPage);
		assertEquals(180, hos.getScrollY());
		// far drags stop at the bottom and at the top
		drag(hos, 400, -2000);
		assertEquals(max, hos.getScrollY());
		drag(hos, 0, 3000);
		assertEquals(0, hos.getScrollY());
		// a tap after a scroll hits the row under the finger
		drag(hos, 400, 220);
		tap(hos, 100, top + 5);
		assertEquals("http://www.s.example/" + (180 + 5) / hos.unith, at.web.webview.getUrl());
	}

	@Test
	public void httpsBookmarkKeepsItsAddress() throws Exception {
		BrowserAt at = launch(null);
		String a = "https://www.secure.example/login";
		pageLoad(at.web.webview, a);
		MenuTest.menu(at, 1);
		label(at, null, null);
		List<String> f = lines(at.dataRootPath + "cache/.label");
		assertEquals(Arrays.asList(a, "www.secure.example"), Arrays.asList(f.get(1), f.get(3)));
		MenuTest.menu(at, 2);
		row(at, at.fw / 2, 0);
		assertEquals(a, at.web.webview.getUrl());
	}
}
