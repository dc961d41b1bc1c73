package com.android.volley.zskd.ext;

import java.util.Map;

/**
 * The app's cookie hook in Volley: requests get their headers from addSessionCookie, and the
 * headers of each answer go to checkSessionCookie.
 */
public interface ICookieUtil {

	void checkSessionCookie(Map<String, String> headers);

	void addSessionCookie(Map<String, String> headers);
}
