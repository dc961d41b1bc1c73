/*
 * Reads and writes one string per key in a private preferences file named by the caller. A missing
 * key reads back as the empty string, and writes commit synchronously.
 */
package com.lanlevio.scc.util;

import android.content.Context;

/**
 * Text values kept in the preferences file named by strName.
 */
public class SharedPreferencesUtil {

	public static String getSharePreference(Context context, String strKey, String strName) {
		return context.getSharedPreferences(strName, Context.MODE_PRIVATE).getString(strKey, "");
	}

	public static void setSharePreference(Context context, String strKey, String strValue, String strName) {
		context.getSharedPreferences(strName, Context.MODE_PRIVATE).edit().putString(strKey, strValue).commit();
	}
}
