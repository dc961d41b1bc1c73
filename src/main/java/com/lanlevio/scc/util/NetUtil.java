package com.lanlevio.scc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	/**
	 * The ConnectivityManager type of the connected network (TYPE_WIFI is 1), or -1 when none is
	 * connected.
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}
}
