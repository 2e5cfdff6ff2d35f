/*
 * Reports whether the active network is connected; no network and any exception both give false.
 */
package hz.dodo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatus {

	/**
	 * True when the active network is connected.
	 */
	public static boolean getNetStatus(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network.
			return info != null && info.isConnected();
		} catch (Exception e) {
			Logger.e("NetStatus:" + e.toString());
		}
		return false;
	}
}
