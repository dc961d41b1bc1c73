/*
 * Reads the app's versionName from the PackageManager through the application singleton. It
 * returns "" and logs the error when the package is not found. VolleyUtil uses this value for its
 * appversion cookie.
 */
package com.lanlevio.scc.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.lanlevio.scc.activity.ApplicationController;

public class VersionUtil extends Handler
{
	private static String	TAG	= "VersionUtil";
	
	/**
	 * 获取app版本号
	 * @return
	 */
	public static String getVersionName()
	{
		String strVersionName = "";
		
		PackageManager packageMgr = ApplicationController.getInstance().getBaseContext().getPackageManager();
		try
		{
			// Flags 0 ask for the basic PackageInfo only, which is enough for versionName.
			PackageInfo info = packageMgr.getPackageInfo(ApplicationController.getInstance().getPackageName(), 0);
			strVersionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		
		return strVersionName;
	}
	
}
