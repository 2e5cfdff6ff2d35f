package com.lantatix.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import hz.dodo.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * History files written on page finish and the history page of VLabelHos.
 */
public class HistoryTest extends HostTest {

	static final long NOW = System.currentTimeMillis();

	/** A time `back` days ago and its day file name "." + YEAR + MONTH + DAY. */
	static long time(int back) {
		return NOW - back * 86400000L;
	}

	static String day(int back) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time(back));
		return "." + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
	}

	static String rec(String url, int back) {
		return url + "\n" + url + "\n" + time(back) + "\n" + BrowserUtil.getIconName(url) + "\n";
	}

	/** Opens the history tab of the bookmarks/history page. */
	static VLabelHos history(BrowserAt at) {
		MenuTest.menu(at, 2);
		BookmarksTest.title(at, at.fw * 5 / 8);
		assertFalse(at.hosView.bShowLabelView);
		return at.hosView;
	}

	/** Taps at y below the title bar. */
	static void at(BrowserAt at, int x, int y) {
		tap(at.hosView, x, at.fh / 12 + y);
	}

	@Test
	public void history() throws Exception {
		BrowserAt at = launch(null);
		String today = at.dataRootPath + "cache/hostory/" + day(0);
		String a = "http://www.a.example/", b = "http://www.b.example/";
		pageLoad(at.web.webview, a);
		pageLoad(at.web.webview, b);
		pageLoad(at.web.webview, a);
		List<String> f = BookmarksTest.lines(today);
		assertEquals(8, f.size());
		assertEquals(Arrays.asList(b, b, a, a, "www.a.example"), Arrays.asList(f.get(0), f.get(1), f.get(4), f.get(5), f.get(7)));

		// today is expanded; a tap on an entry opens it
		VLabelHos hos = history(at);
		int s = hos.stth, u = hos.unith;
		assertEquals(2, hos.todayHos.size());
		at(at, at.fw / 2, s + u / 2);
		assertEquals(1, at.curPage);
		assertEquals(b, at.web.webview.getUrl());

		// the today header collapses and expands the group
		hos = history(at);
		at(at, at.fw / 2, s / 2);
		assertEquals(-1, hos.curTitle);
		at(at, at.fw / 2, s / 2);
		assertEquals(1, hos.curTitle);

		// manage: select the second entry, delete after the confirm
		BookmarksTest.title(at, at.fw * 19 / 20);
		at(at, at.fw / 2, s + u * 3 / 2);
		BookmarksTest.title(at, at.fw * 19 / 20);
		MenuTest.ok(hos.delDialog);
		assertEquals(1, hos.todayHos.size());
		assertEquals(Arrays.asList(b, b), (f = BookmarksTest.lines(today)).subList(0, 2));
		assertEquals(4, f.size());
	}

	@Test
	public void records() {
		String path = app().getFilesDir() + "/h/.1";
		assertEquals(0, BrowserUtil.readHostory(path).size());
		List<String[]> in = Arrays.asList(new String[] { "标题", "http://x.example/a", "12", "x.example" },
				new String[] { "t", "http://y.example/", "34", "y.example" });
		BrowserUtil.saveHosInfos(app(), path, in);
		assertEquals("标题\nhttp://x.example/a\n12\nx.example\nt\nhttp://y.example/\n34\ny.example\n", new FileUtil().read(path));
		assertTrue(Arrays.deepEquals(in.toArray(), BrowserUtil.readHostory(path).toArray()));
	}

	/** Today, yesterday and earlier files; an earlier entry is deleted from its own day file. */
	@Test
	public void groups() throws Exception {
		BrowserAt at = launch(null);
		String dir = at.dataRootPath + "cache/hostory/";
		FileUtil fu = new FileUtil();
		String e1 = "http://e1.example/", e2 = "http://e2.example/", e3 = "http://e3.example/";
		fu.write(rec("http://t.example/", 0), dir + day(0));
		fu.write(rec("http://y.example/", 1), dir + day(1));
		fu.write(rec(e1, 3) + rec(e2, 3), dir + day(3));
		fu.write(rec(e3, 5), dir + day(5));
		VLabelHos hos = history(at);
		assertEquals("http://t.example/", hos.todayHos.get(0)[1]);
		assertEquals("http://y.example/", hos.yesterdayHos.get(0)[1]);
		assertEquals(3, hos.earlierHos.size());
		int s = hos.stth, u = hos.unith, i = 0;
		while (!hos.earlierHos.get(i)[1].equals(e2)) {
			i++;
		}
		// collapse today, expand earlier, select e2 and delete it
		at(at, at.fw / 2, s / 2);
		at(at, at.fw / 2, s * 5 / 2);
		assertEquals(3, hos.curTitle);
		BookmarksTest.title(at, at.fw * 19 / 20);
		at(at, at.fw / 2, s * 3 + u * i + u / 2);
		BookmarksTest.title(at, at.fw * 19 / 20);
		MenuTest.ok(hos.delDialog);
		assertEquals(2, hos.earlierHos.size());
		assertEquals(rec(e1, 3), fu.read(dir + day(3)));
		assertEquals(rec(e3, 5), fu.read(dir + day(5)));
		assertEquals(rec("http://y.example/", 1), fu.read(dir + day(1)));
	}

	/** Traceless browsing (set/.privateUse) writes no history at all. */
	@Test
	public void traceless() throws Exception {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dodo/browser/";
		new FileUtil().write("", root + "set/.privateUse");
		BrowserAt at = launch(null);
		pageLoad(at.web.webview, "http://www.a.example/");
		assertFalse(new File(root + "cache/hostory").exists());
		assertFalse(new File(at.getFilesDir(), "hostory").exists());
	}

	/** Private mode keeps history and bookmarks in the app's files folder. */
	@Test
	public void privateMode() throws Exception {
		BrowserAt at = launch(null);
		at.web.isPrivateMode = true;
		String a = "http://www.a.example/";
		pageLoad(at.web.webview, a);
		MenuTest.menu(at, 1);
		BookmarksTest.label(at, null, null);
		assertEquals(a, BookmarksTest.lines(at.getFilesDir() + "/hostory/" + day(0)).get(1));
		assertEquals(a, BookmarksTest.lines(at.getFilesDir() + "/.label").get(1));
		assertFalse(new File(at.dataRootPath + "cache/hostory").exists());
		assertFalse(new File(at.dataRootPath + "cache/.label").exists());
		VLabelHos hos = history(at);
		assertEquals(a, hos.todayHos.get(0)[1]);
		assertEquals(1, hos.labelInfos.size());
	}
}
