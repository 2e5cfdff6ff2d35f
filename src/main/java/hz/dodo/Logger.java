package hz.dodo;

import android.util.Log;

/**
 * Writes the library's messages to the system log under one tag.
 */
public class Logger {
	static final String TAG = "hz.dodo";

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void d(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}
}
