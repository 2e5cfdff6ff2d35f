/*
 * Sends the launcher broadcast that adds a home-screen shortcut to an activity, and reads the
 * version name of an installed package.
 */
package hz.dodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SystemUtil {

	/**
	 * Asks the launcher to put a shortcut to this activity on the home screen.
	 */
	public static void addShortCut(Activity at, String name, int icon) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// Uses the calling activity's own class, so the shortcut reopens whichever activity called
		// this method.
		launch.setClassName(at.getPackageName(), at.getClass().getName());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(at, icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		at.sendBroadcast(shortcut);
	}

	/**
	 * Throws NameNotFoundException when pkg is not installed.
	 */
	public static String getVName(Context ctx, String pkg) throws PackageManager.NameNotFoundException {
		return ctx.getPackageManager().getPackageInfo(pkg, 0).versionName;
	}
}
