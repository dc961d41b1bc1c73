/*
 * Drives the login form on the main screen against the local backend. It reads the outcome from
 * the hint dialog, the stored user and the backend's request log.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.hicc2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login page, its checks and the server's answers. */
public class LoginTest extends AppHost {

	/**
	 * Runs the looper, then polls the newest dialog until it has a content text view, and returns
	 * that view's text.
	 */
	static String hint() throws InterruptedException {
		settle();
		return waitFor("hint dialog", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View text = (dialog == null) ? null : dialog.findViewById(R.id.txtContent);
			return (text == null) ? null : ((TextView) text).getText().toString();
		});
	}

	@Test
	public void goodLoginStoresUserSendsItsCookiesAndShowsTabs() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		JSONObject user = new UserService().getUserJson();
		assertEquals("student", user.getString("lUserId"));
		assertTrue(ApplicationController.getInstance().hasToken());
		assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
		// The session cookie from the login answer, then the user's cookies, go with the next requests.
		String topNav = backend.log.stream().filter(line -> line.startsWith("POST getTopNav")).findFirst().get();
		assertTrue(topNav, topNav.contains("SESSIONID=") && topNav.contains("jobhuntertoken=" + user.getString("strToken"))
				&& topNav.contains("luserid=student;os=android;appversion=1.0;"));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeSending() throws Exception {
		FragmentMainActivity activity = launch();
		login(activity, "", "");
		// hint reads the newest dialog, so the second check passes only if a new dialog with the
		// password message was shown.
		assertEquals("请输入用户名", hint());
		login(activity, "student", "");
		assertEquals("请输入密码", hint());
		// An empty request log shows both empty-field checks ran in the app, with no request sent.
		assertTrue(backend.log.isEmpty());
	}

	@Test
	public void refusedLoginShowsServerText() throws Exception {
		FragmentMainActivity activity = launch();
		login(activity, "student", "wrong");
		assertEquals("用户名或密码错误", hint());
		assertNull(new UserService().getUserJson());
	}

	@Test
	public void noAnswerShowsNetworkError() throws Exception {
		FragmentMainActivity activity = launch();
		// Points later requests at a port the test expects no answer from. It is set after launch,
		// so start-up requests still reach the backend.
		ApplicationController.SERVER_URL = "http://127.0.0.1:9/api";
		login(activity, "student", "123456");
		assertEquals("网络异常，请稍候重试...", hint());
		assertNull(new UserService().getUserJson());
	}
}
