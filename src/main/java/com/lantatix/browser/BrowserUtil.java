package com.lantatix.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import hz.dodo.FileUtil;
import hz.dodo.Logger;
import hz.dodo.SDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the browser. History and bookmark files hold 4-line records: title, URL, time
 * in milliseconds and icon name.
 */
public class BrowserUtil {

	/**
	 * The records of a history or bookmark file; an empty list when the file is missing.
	 */
	public static List<String[]> readHostory(String path) {
		List<String[]> infos = new ArrayList<String[]>();
		String text = new FileUtil().read(path);
		if (text != null) {
			String[] lines = text.split("\n", -1);
			for (int i = 0; i + 3 < lines.length; i += 4) {
				infos.add(new String[] { lines[i], lines[i + 1], lines[i + 2], lines[i + 3] });
			}
		}
		return infos;
	}

	/**
	 * Rewrites the file with the records.
	 */
	public static void saveHosInfos(Context ctx, String path, List<String[]> infos) {
		StringBuilder sb = new StringBuilder();
		for (String[] info : infos) {
			sb.append(info[0]).append("\n").append(info[1]).append("\n").append(info[2]).append("\n").append(info[3])
					.append("\n");
		}
		new FileUtil().write(sb.toString(), path);
	}

	/**
	 * The host part of the URL, the name favicons are saved under and bookmarks store.
	 */
	public static String getIconName(String url) {
		if (url == null) {
			return "";
		}
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = url.indexOf("/", start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}

	public static void saveBitmap(Bitmap bm, String path) {
		FileOutputStream fos = null;
		try {
			new File(path).getParentFile().mkdirs();
			fos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			Logger.e("saveBitmap:" + e.toString());
		} finally {
			FileUtil.close(fos);
		}
	}

	public static void write(InputStream is, String path) {
		FileOutputStream fos = null;
		try {
			new File(path).getParentFile().mkdirs();
			fos = new FileOutputStream(path);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
		} catch (Exception e) {
			Logger.e("BrowserUtil write:" + e.toString());
		} finally {
			FileUtil.close(fos);
		}
	}

	/**
	 * A name not yet taken in the download folder dir: the name itself, else "name(1).ext",
	 * "name(2).ext", ...
	 */
	public static String getExtraName(Context ctx, String dir, String name) {
		int dot = name.lastIndexOf(".");
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String newName = name;
		for (int i = 1; new File(dir, newName).exists(); i++) {
			newName = base + "(" + i + ")" + ext;
		}
		return newName;
	}

	/**
	 * The data root, the same folder as BrowserAt.dataRootPath.
	 */
	public static String getDataPath(Context ctx) {
		return SDCard.getSDCardRootPath(ctx) + "/.dodo/browser/";
	}

	public static void shareSomething(Context ctx, String text) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(it, "分享");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(chooser);
	}

	/**
	 * Logs the message; in debug builds it is also appended to log.txt in the data root.
	 */
	public static void writeLog(Context ctx, String msg, boolean isDebug) {
		Logger.e(msg);
		if (isDebug) {
			new FileUtil().writeAppend(msg + "\n", getDataPath(ctx) + "log.txt");
		}
	}
}
