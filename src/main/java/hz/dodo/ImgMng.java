package hz.dodo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

/**
 * Decodes bitmaps. Resource bitmaps are decoded once and kept; file bitmaps are read each time.
 */
public class ImgMng {
	static ImgMng instance;
	Context ctx;
	HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

	public static ImgMng getInstance(Context ctx) {
		if (instance == null || instance.ctx != ctx.getApplicationContext()) {
			instance = new ImgMng(ctx.getApplicationContext());
		}
		return instance;
	}

	ImgMng(Context ctx) {
		this.ctx = ctx;
	}

	public Bitmap getBmId(int resId) {
		Bitmap bm = cache.get(resId);
		if (bm == null || bm.isRecycled()) {
			bm = BitmapFactory.decodeResource(ctx.getResources(), resId);
			if (bm != null) {
				cache.put(resId, bm);
			}
		}
		return bm;
	}

	/**
	 * Returns null when the file is missing or is not an image.
	 */
	public Bitmap getBmPath(String path) {
		try {
			if (path != null && new File(path).isFile()) {
				return BitmapFactory.decodeFile(path);
			}
		} catch (Exception e) {
			Logger.e("ImgMng getBmPath:" + e.toString());
		}
		return null;
	}
}
