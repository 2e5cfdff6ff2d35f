package hz.dodo;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes in px for the views that draw themselves.
 */
public class HZDodo {
	/**
	 * Movement in px after which a touch counts as a drag rather than a tap.
	 */
	public static final int sill = 30;

	public float density;
	int fw, fh, sbar;

	/**
	 * fullScreen false leaves the status bar out of the height given by getFh.
	 */
	public HZDodo(Activity at, boolean fullScreen) {
		DisplayMetrics dm = new DisplayMetrics();
		at.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		fw = dm.widthPixels;
		try {
			int id = at.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0) {
				sbar = at.getResources().getDimensionPixelSize(id);
			}
		} catch (Exception e) {
			Logger.e("HZDodo status bar:" + e.toString());
		}
		fh = fullScreen ? dm.heightPixels : dm.heightPixels - sbar;
	}

	public int getFw() {
		return fw;
	}

	public int getFh() {
		return fh;
	}

	public int getSBar() {
		return sbar;
	}
}
