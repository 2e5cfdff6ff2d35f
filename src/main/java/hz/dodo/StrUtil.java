package hz.dodo;

import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StrUtil {

	/**
	 * The day of the time, e.g. "2026-12-16".
	 */
	public static String formatTime1(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * Size in B, KB, MB or GB with up to two decimals; a negative size is unknown.
	 */
	public static String formatSize(long size) {
		if (size < 0) {
			return "未知";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.##").format(value) + units[unit];
	}

	/**
	 * The text wrapped into lines no wider than width; line breaks in the text are kept.
	 */
	public static String[] getDesArray(String text, int width, Paint paint) {
		List<String> lines = new ArrayList<String>();
		for (String part : text.split("\n")) {
			int start = 0;
			do {
				int count = paint.breakText(part, start, part.length(), true, width, null);
				// At least one character per line, so a too narrow width still ends.
				count = Math.max(count, Math.min(1, part.length() - start));
				lines.add(part.substring(start, start + count));
				start += count;
			} while (start < part.length());
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * The start of the text that fits in width.
	 */
	public static String breakText(String text, int width, Paint paint) {
		return text.substring(0, paint.breakText(text, true, width, null));
	}
}
