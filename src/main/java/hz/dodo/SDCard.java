package hz.dodo;

import android.content.Context;
import android.os.Environment;

public class SDCard {

	/**
	 * The external storage root when it is mounted, else the app's own files folder.
	 */
	public static String getSDCardRootPath(Context ctx) {
		if (checkSdcard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return ctx.getFilesDir().getAbsolutePath();
	}

	public static boolean checkSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
