package hz.dodo;

import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The shared Paint and text sizes in px. Sizes follow a 720 px wide layout (fontS_3 is 30 there)
 * and scale with the screen width. fontHH_n is half the text height: centre y + fontHH_n is the
 * baseline that centres a line on that y.
 */
public class PaintUtil {
	public static Paint paint;
	public static PaintFlagsDrawFilter pfd;
	public static int fontS_2, fontS_3, fontS_4, fontS_5;
	public static int fontHH_2, fontHH_3, fontHH_4, fontHH_5;
	static PaintUtil instance;

	public static PaintUtil getInstance(WindowManager wm) {
		if (instance == null) {
			instance = new PaintUtil(wm);
		}
		return instance;
	}

	PaintUtil(WindowManager wm) {
		paint = new Paint();
		paint.setAntiAlias(true);
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int w = Math.min(dm.widthPixels, dm.heightPixels);
		fontS_2 = w * 34 / 720;
		fontS_3 = w * 30 / 720;
		fontS_4 = w * 26 / 720;
		fontS_5 = w * 22 / 720;
		fontHH_2 = fontS_2 * 7 / 20;
		fontHH_3 = fontS_3 * 7 / 20;
		fontHH_4 = fontS_4 * 7 / 20;
		fontHH_5 = fontS_5 * 7 / 20;
	}
}
