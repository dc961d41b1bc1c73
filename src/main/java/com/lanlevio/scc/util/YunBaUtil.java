/*
 * Turns a pushed message into a system notification, reading its JSON through JsonUtil. Text that
 * is not JSON, or that lacks an android object, is still shown, as the raw message under the app
 * name.
 */
package com.lanlevio.scc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lanlevio.scc.hicc2.R;

import org.json.JSONObject;

public class YunBaUtil {

	private static final String CHANNEL_ID = "yunba";
	private static int nNotifyId = 0;

	/**
	 * Posts a notification for a YunBa message: title and text from its "android" object (title,
	 * alert), else the app name and the message itself. False when there is nothing to show.
	 */
	public static boolean showNotifation(Context context, String topic, String msg) {
		if (StringUtil.isEmpty(msg)) {
			return false;
		}
		JSONObject jsonAndroid = JsonUtil.getJSONOBject(JsonUtil.newJSON(msg), "android");
		String strTitle = JsonUtil.getString(jsonAndroid, "title");
		String strText = JsonUtil.getString(jsonAndroid, "alert");
		if (StringUtil.isEmpty(strTitle)) {
			strTitle = context.getString(R.string.app_name);
		}
		if (StringUtil.isEmpty(strText)) {
			strText = msg;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs a channel, and creating one with an existing id
			// only updates it, so this runs on each call. The channel's shown name is the topic,
			// or the channel id when there is no topic.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, topic == null ? CHANNEL_ID : topic,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(strTitle).setContentText(strText)
				.setAutoCancel(true);
		// A new id on each call, so one message does not replace the one before it.
		manager.notify(++nNotifyId, builder.build());
		return true;
	}
}
