/*
 * Handles YunBa message and presence broadcasts. For a message it parses the JSON, reads page_lv
 * and page_url from android.extras, and starts PreLoginActivity with them unless
 * FragmentMainActivity is on top, in which case it only logs. After that, whether or not parsing
 * succeeded, it asks YunBaUtil to show a notification and reports the outcome code for the topic
 * to YunBaManager. Presence broadcasts are only logged.
 */
package com.lanlevio.scc.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlevio.scc.activity.PreLoginActivity;
import com.lanlevio.scc.util.JsonUtil;
import com.lanlevio.scc.util.StringUtil;
import com.lanlevio.scc.util.YunBaUtil;

import io.yunba.android.manager.YunBaManager;

import java.util.List;

import org.json.JSONObject;

public class ZPPushReceiver extends BroadcastReceiver
{

	public final static String TAG = "ZPPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both values stay null for any action other than the two YunBa actions handled below.
		String topic = null;
		String msg = null;

		if ("io.yunba.android.MESSAGE_RECEIVED_ACTION".equals(intent.getAction()))
		{
            topic = intent.getStringExtra("topic"); 
            msg = intent.getStringExtra("message"); 
            
            JSONObject jsonMsg = JsonUtil.newJSON(msg);
            // Only a parsed object goes on to page routing, while the notification step below runs
            // in every case.
            if(jsonMsg != null)
            {
            	JSONObject jsonResult = JsonUtil.getJSONOBject(jsonMsg, "android");
            	JsonUtil.getString(jsonResult, "alert");
            	JsonUtil.getString(jsonResult, "title");
            	JsonUtil.getString(jsonResult, "builder_id");
            	JSONObject extras = JsonUtil.getJSONOBject(jsonResult, "extras");
            	
            	// Routing depends on the extras object, and without it no activity is started.
            	if(extras != null)
            	{
            		String page_lv = JsonUtil.getString(extras, "page_lv");
            		String page_url = JsonUtil.getString(extras, "page_url");
            		Intent intentToNext = new Intent();
            		intentToNext.putExtra("page_lv", page_lv);
            		intentToNext.putExtra("page_url", page_url);
            		
					String strMainActivity = "com.lanlevio.scc.activity.FragmentMainActivity";
					// Unlike MyJPushReceiver, the foreground case here only logs and does not pass
					// the intent to the main activity.
					if(isForeground(context, strMainActivity))
					{
						Log.e(TAG, "callByReceiver from receiver");
					}
					else
					{
						intentToNext.setClass(context, PreLoginActivity.class);
						// These are the same flags MyJPushReceiver uses: NEW_TASK because the
						// context is not an activity, and CLEAR_TOP to reuse an existing
						// PreLoginActivity.
						intentToNext.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentToNext);
					}
            	}
            }
            
        	// The boolean from showNotifation picks the report code, which is "1000" when the
        	// notification is shown and "1001" when it fails.
        	if (YunBaUtil.showNotifation(context, topic, msg))
        	{
        		YunBaManager.report(context, REPORT_MSG_SHOW_NOTIFICARION, topic);
        	}
        	else
        	{
        		YunBaManager.report(context, REPORT_MSG_SHOW_NOTIFICARION_FAILED, topic);
        	}

		}
		else if ("io.yunba.android.PRESENCE_RECEIVED_ACTION".equals(intent.getAction()))
		{
			topic = intent.getStringExtra("topic");
			String payload = intent.getStringExtra("message");
			StringBuilder showMsg = new StringBuilder();
			// The literal labels are appended before the values, so topic "t" with payload "p"
			// logs "Received message presence: topic = t message = p".
			showMsg.append("Received message presence: ").append("topic").append(" = ").append(topic).append(" ")
					.append("message").append(" = ").append(payload);
			Log.d("DemoReceiver", showMsg.toString());
		}
	}
    
    /**
     * These are the codes sent to YunBaManager.report after each notification attempt.
     */
    private static final String REPORT_MSG_SHOW_NOTIFICARION = "1000";
    private static final String REPORT_MSG_SHOW_NOTIFICARION_FAILED = "1001";
    
	private boolean isForeground(Context context, String className) 
	{
        if (context == null || StringUtil.isEmpty(className)) 
        {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This returns only the most recent task, whose topActivity is then compared with
        // className.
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
