/*
 * Checks whether a service with the given class name appears among the services ActivityManager
 * reports as running.
 */
package hz.dodo;

import android.app.ActivityManager;
import android.content.Context;

public class PkgMng {

	public static boolean isRunningService(Context ctx, String className) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Needs an exact match on the full class name. className must not be null.
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
