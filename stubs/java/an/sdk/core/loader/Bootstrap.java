// Small stand-in written for this project; replaces an unknown outside SDK loader that can't be had here.
// Loads nothing; the caller simply goes on.
package an.sdk.core.loader;

import android.content.Context;
import android.util.Log;

public class Bootstrap {
	public static void init(Context ctx)
	{
		Log.i("Bootstrap", "stand-in loader: nothing loaded");
	}
}
