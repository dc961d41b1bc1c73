/*
 * Sends a JSON body through Volley and parses the answer as a JSONObject, with one static cookie
 * hook around every exchange. Once setCookieUtil has installed a hook, getHeaders lets it write
 * the session cookie into each request's headers, and parseNetworkResponse hands it each answer's
 * headers before the body is decoded. With no hook, both steps are skipped. The form parameters
 * given to the constructor come back unchanged from getParams.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.zskd.ext.ICookieUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JsonObjectRequest: Volley's, with the session cookie hook. It takes the place of the
 * class of that name in the Volley jar.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {

	/**
	 * Static, so a hook set after a request was built still applies when that request sends.
	 */
	private static ICookieUtil sCookieUtil = null;
	private final HashMap<String, String> mParams;

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			HashMap<String, String> params) {
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
		mParams = params;
	}

	public static void setCookieUtil(ICookieUtil cookieUtil) {
		sCookieUtil = cookieUtil;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map on each call, so cookies the hook writes never carry over from one request to
		// another.
		Map<String, String> headers = new HashMap<String, String>();
		if (sCookieUtil != null) {
			sCookieUtil.addSessionCookie(headers);
		}
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		if (sCookieUtil != null) {
			sCookieUtil.checkSessionCookie(response.headers);
		}
		try {
			// The charset comes from the Content-Type header, else PROTOCOL_CHARSET. An unknown
			// charset or malformed JSON becomes a ParseError for the error listener.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
