/*
 * Keeps one app-wide instance of itself that getInstance() returns once onCreate has run. At
 * startup it reads the main and image server base URLs from string resources into static fields,
 * which stay empty strings until then. It then sets up the two toast helpers and the push service.
 * It also holds the current user's JSON in memory, which setUser and getUserJson share and
 * hasToken reads.
 */
package com.lanlevio.scc.activity;

import android.app.Application;

import com.lanlevio.scc.constant.ConstantUtil;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.JPushUtil;
import com.lanlevio.scc.util.JsonUtil;
import com.lanlevio.scc.util.ToastUtil;
import com.lanlevio.scc.util.ToastUtilDialog;

import org.json.JSONObject;

public class ApplicationController extends Application {
	static final String TAG = "ApplicationController";	
	public static String SERVER_URL="";
	public static String IMG_SERVER_URL="";
	public static int netLimit=ConstantUtil.NET_TYPE_ALL;
	private static ApplicationController sInstance = null;
	private JSONObject mUser = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything called later in onCreate already gets this instance from
		// getInstance().
		sInstance = this;
		
		SERVER_URL=getResources().getString(R.string.server_url);
		IMG_SERVER_URL=getResources().getString(R.string.img_server_url);

		ToastUtil.inital();
		ToastUtilDialog.getInstance().inital();
		
		JPushUtil.getInstance().initJPushService();
		
	}
	
	public static synchronized ApplicationController getInstance() {
		return sInstance;
	}
	
	public void setUser(JSONObject user) {
		mUser = user;
	}
	
	public JSONObject getUserJson() {
		return mUser;
	}
	
	/**
	 * Returns true only when a user is set and its "strToken" value is non-empty; a null user or a
	 * missing or empty token gives false.
	 */
	public boolean hasToken() {
		boolean bFlag = false;
		if(mUser != null) {
			String strToken = JsonUtil.getString(mUser, "strToken");
			if(strToken != null && strToken.length() > 0) {
				bFlag = true;
			}
		}
		return bFlag;
	}
	
	/**
	 * Ends the app by killing its own process id, then asks the VM to exit.
	 */
	public static void exitSystem() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);		
	}

}
