/*
 * Lets callers chain lookups without null checks. Each getter accepts a null object and returns a
 * fallback, so newJSON on bad text, then getJSONOBject, then getString yields null rather than
 * throwing.
 */
package com.lanlevio.scc.util;

import com.lanlevio.scc.constant.ConstantUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of org.json values: a missing object or key gives null (or INVALID_CODE for
 * numbers) instead of an exception.
 */
public class JsonUtil {

	public static JSONObject newJSON(String strJson) {
		if (strJson == null) {
			return null;
		}
		try {
			return new JSONObject(strJson);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getString(JSONObject obj, String strKey) {
		// A key that holds JSON null gives null here, where optString alone would return the text
		// "null".
		if (obj == null || !obj.has(strKey) || obj.isNull(strKey)) {
			return null;
		}
		return obj.optString(strKey);
	}

	public static int getInt(JSONObject obj, String strKey) {
		if (obj == null || !obj.has(strKey)) {
			return ConstantUtil.INVALID_CODE;
		}
		// A value that is not a number, such as "abc", also gives INVALID_CODE, while "12" gives
		// 12.
		return obj.optInt(strKey, ConstantUtil.INVALID_CODE);
	}

	public static JSONObject getJSONOBject(JSONObject obj, String strKey) {
		return (obj == null) ? null : obj.optJSONObject(strKey);
	}

	public static JSONArray getJSONArray(JSONObject obj, String strKey) {
		JSONArray array = (obj == null) ? null : obj.optJSONArray(strKey);
		// Never null: a missing or non-array key gives an empty array, so callers can loop to
		// length() directly.
		return (array == null) ? new JSONArray() : array;
	}

	public static JSONObject getItemByIndex(JSONArray array, int nIndex) {
		return (array == null) ? null : array.optJSONObject(nIndex);
	}

	public static void put(JSONObject obj, String strKey, Object value) {
		try {
			obj.put(strKey, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
