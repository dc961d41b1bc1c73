/*
 * Exercises VolleyUtil.sendRequest from a thread of its own, as the app's tasks call it, while
 * waitFor keeps the main looper running so that Volley can deliver its answer. Parameters go in as
 * key/value pairs, and the JSON answer comes back through an AtomicReference. The tests check the
 * session cookie round trip against the backend's request log, the cookie header hook and
 * cancelling by tag, the Wi-Fi-only limit, and the error answer that a port with no listener
 * produces.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.toolbox.StringRequest;
import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.util.VolleyUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** VolleyUtil.sendRequest, called off the main thread as the app's tasks call it. */
public class RequestTest extends AppHost {

	/**
	 * Reads pairs as key, value, key, value; with an odd count, pairs[i + 1] throws.
	 */
	static JSONObject send(String url, String... pairs) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// The answer is set only when sendRequest returns on this thread; waitFor returns it as
		// soon as it is non-null, or fails after 20 s.
		new Thread(() -> answer.set(VolleyUtil.getInstance().sendRequest(url, params))).start();
		return waitFor("answer", answer::get);
	}

	/**
	 * Marks a connected network of the given ConnectivityManager type as active, which is what
	 * NetUtil.getConnectedType reads.
	 */
	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	@Test
	public void postsParamsAsJsonAndKeepsSessionCookie() throws Exception {
		backend();
		JSONObject login = send(ApplicationController.SERVER_URL, "type", "login", "strLoginId", "student", "strPassword", "123456");
		assertEquals(0, login.getJSONObject("return").getInt("nCode"));
		String token = login.getJSONObject("response").getString("appAuthToken");
		// Each backend log line holds the method, the request type and the platform and Cookie
		// headers; the first request has no cookie yet.
		assertEquals("POST login platform: Andriod Cookie: null", backend.log.get(0));
		String cookie = VolleyUtil.getInstance().getCookie();
		assertTrue(cookie, cookie.matches("SESSIONID=[-0-9a-f]+;Path=/;"));

		JSONObject nav = send(ApplicationController.SERVER_URL, "type", "getTopNav", "appAuthToken", token);
		assertEquals("示范学院", nav.getJSONObject("response").getString("schoolName"));
		// The second request sends back exactly the cookie that the login answer set.
		assertEquals("POST getTopNav platform: Andriod Cookie: " + cookie, backend.log.get(1));
	}

	@Test
	public void plainSetCookieIsKeptAndOwnTagsCancel() {
		VolleyUtil volley = VolleyUtil.getInstance();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Set-Cookie", "SESSIONID=1");
		// A Set-Cookie without attributes, "SESSIONID=1", comes out as the Cookie header
		// "SESSIONID=1;".
		volley.addSessionCookie(headers);
		assertEquals("SESSIONID=1;", headers.get("Cookie"));

		// Nothing listens on port 9, but this request is only queued and then cancelled by its
		// tag, never checked for an answer.
		StringRequest request = new StringRequest("http://127.0.0.1:9/", null, null);
		volley.addToRequestQueue(request, "nav");
		volley.cancelPendingRequests("nav");
		assertTrue(request.isCanceled());
	}

	@Test
	public void wifiOnlyLimitSendsNothingOffWifi() throws Exception {
		backend();
		// With netLimit 1 on a mobile network, sendRequest answers NSTATE 99999 and nothing
		// reaches the backend.
		ApplicationController.netLimit = 1;
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(99999, send(ApplicationController.SERVER_URL, "type", "login").getInt("NSTATE"));
		assertTrue(backend.log.isEmpty());
		network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi the request goes through; a login without id and password gets nCode 1.
		assertEquals(1, send(ApplicationController.SERVER_URL, "type", "login").getJSONObject("return").getInt("nCode"));
	}

	@Test
	public void failureGivesNetErrorState() throws Exception {
		// Port 9 refuses the connection, so the error answer is used, and its strMsg ends with the
		// URL that failed.
		JSONObject answer = send("http://127.0.0.1:9/api", "type", "login");
		assertEquals(99999, answer.getInt("NSTATE"));
		assertTrue(answer.getString("strMsg").endsWith("url:http://127.0.0.1:9/api"));
	}
}
