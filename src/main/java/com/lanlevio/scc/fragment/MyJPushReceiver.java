/*
 * Handles the boot broadcast and JPush broadcasts. On boot it starts the JPush service, it logs
 * each JPush action, and on a notification tap it reads page_lv and page_url from the JSON extras
 * and routes them on. If FragmentMainActivity is the top activity, the intent goes to the running
 * instance; otherwise PreLoginActivity starts in a new task. isForeground compares the top
 * activity of the most recent task against a full class name.
 */
package com.lanlevio.scc.fragment;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.activity.PreLoginActivity;
import com.lanlevio.scc.util.JPushUtil;
import com.lanlevio.scc.util.JsonUtil;
import com.lanlevio.scc.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver
{
	private NotificationManager nm;
	private static final String TAG = "MyJPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The boot branch does not return, so a boot intent also passes through the JPush chain
		// below and is logged as unhandled.
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{//第一次开机
			JPushUtil.getInstance().initJPushService();
		}
		
		if (nm == null)
		{
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// The bundle is used only when a notification is opened.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			Log.e(TAG, "JPush用户注册成功");
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction()))
		{ 
			Log.e(TAG, "接受到推送下来的自定义消息"); 
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction()))
		{
			Log.e(TAG, "接受到推送下来的通知"); 
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction()))
		{
			Log.e(TAG, "用户点击打开了通知");
			openNotification(context, bundle); 
		}
		else
		{
			Log.e(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 打开通知处理函数。
	 */
	private void openNotification(Context context, Bundle bundle)
	{
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.e(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.e(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG, "extras : " + extras);
		
		// page_lv and page_url are read from the custom extras JSON, not from the title or alert
		// text.
		JSONObject jsonObject = JsonUtil.newJSON(extras);
		String page_lv = JsonUtil.getString(jsonObject, "page_lv");
		String page_url = JsonUtil.getString(jsonObject, "page_url");
		
		Intent intent = new Intent();
		intent.putExtra("page_lv", page_lv);
		intent.putExtra("page_url", page_url);

		// This name is compared with the top activity's full class name, so it must match
		// FragmentMainActivity's package path exactly.
		String strMainActivity = "com.lanlevio.scc.activity.FragmentMainActivity";
		if(isForeground(context, strMainActivity))
		{
			// When the main screen is already showing, the running instance receives the intent
			// directly and no new activity is started.
			FragmentMainActivity.getInstance().callByReceiverOnForeground(intent);
		}
		else
		{
			intent.setClass(context, PreLoginActivity.class);
			// NEW_TASK is required because a receiver's context is not an activity, and CLEAR_TOP
			// removes any activities sitting above an existing PreLoginActivity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	private boolean isForeground(Context context, String className)
	{
		// A null context or an empty name counts as not in the foreground.
		if (context == null || StringUtil.isEmpty(className))
		{
			return false;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns only the most recent one, and its topActivity is the screen
		// currently shown.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0)
		{
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
			{
				return true;
			}
		}

		return false;
	}


}
