/*
 * Keeps one lazily made instance whose initJPushService starts the JPush client with the
 * application object as its context.
 */
package com.lanlevio.scc.util;

import cn.jpush.android.api.JPushInterface;

import com.lanlevio.scc.activity.ApplicationController;

public class JPushUtil {

	private static JPushUtil mInstance = null;

	public static JPushUtil getInstance() {
		if (mInstance == null) {
			mInstance = new JPushUtil();
		}
		return mInstance;
	}

	public void initJPushService() {
		JPushInterface.init(ApplicationController.getInstance());
	}
}
