/*
 * Reads the active network from ConnectivityManager and classifies it.
 */
package cn.calbetor.module.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
	// 网络类型: 0 无网络, 1 WIFI, 2 移动网络, 3 其它
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A missing network and one that exists but is not connected both give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_MOBILE:
			return 2;
		default:
			// Any other type, for example Ethernet or Bluetooth, gives 3.
			return 3;
		}
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Same test as the 0 case of getNetworkType.
		return info != null && info.isConnected();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
