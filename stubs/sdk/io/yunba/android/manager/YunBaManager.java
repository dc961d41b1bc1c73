package io.yunba.android.manager;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the YunBa push SDK's YunBaManager (push service, not served here): report only
 * logs what would be sent back to the service.
 */
public class YunBaManager {

	private static final String TAG = "YunBaManager";

	public static void report(Context context, String code, String topic) {
		Log.i(TAG, "report " + code + " for topic " + topic);
	}
}
