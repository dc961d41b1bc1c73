/*
 * Checks the pages above the tabs: the notice pages opened from the header, the second and third
 * levels that tab pages open through their script bridges, link handling, reload after a load
 * error, the back key and logout. js plays the part of page script. It finds the bridge object the
 * WebView registered, invokes the named method on a new thread and waits for it. It then runs the
 * main looper, so the UI work the call posted is done before the asserts.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.hicc2.R;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notice pages, the tab pages' levels, logout and the back key. */
public class PageTest extends AppHost {

	/**
	 * Base of every page the backend serves; URLs outside it, such as OTHER, must be refused by
	 * the bridges.
	 */
	static final String PAGES = "http://127.0.0.1:18080/pages/";

	/**
	 * A host other than the app's, used to check that bridges and link handling treat it
	 * differently.
	 */
	static final String OTHER = "http://other.example/page.html";

	/** The page's script calling a bridge method, on the WebView's bridge thread, not the main one. */
	static void js(View page, String bridge, String method, String... args) throws Exception {
		Object target = shadowOf(web(page)).getJavascriptInterface(bridge);
		FutureTask<Object> call = new FutureTask<Object>(() -> {
			// Invokes every public method with that name. A same-named method with another
			// parameter count throws, and call.get() rethrows that wrapped, failing the test.
			for (Method candidate : target.getClass().getMethods()) {
				if (candidate.getName().equals(method)) {
					candidate.setAccessible(true);
					candidate.invoke(target, (Object[]) args);
				}
			}
			return null;
		});
		new Thread(call).start();
		// Blocks until the bridge call ends, so its exceptions surface here and any UI work it
		// posted is queued before settle runs.
		call.get();
		settle();
	}

	/** A scheme that no app handles is no crash; the app's host loads once, with the headers; another host gets none. */
	static void followLinks(View page) {
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Makes startActivity throw when no activity resolves the intent, so the weixin link
		// checks that the app copes with no handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/chat"));
		assertTrue(client.shouldOverrideUrlLoading(web, PAGES + "detail.html?id=2"));
		assertEquals(PAGES + "detail.html?id=2", shadowOf(web).getLastLoadedUrl());
		assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("platform"));
		client.shouldOverrideUrlLoading(web, OTHER);
		// Either the other host was not loaded here, or it was loaded with no extra headers.
		assertFalse(OTHER.equals(shadowOf(web).getLastLoadedUrl()) && shadowOf(web).getLastAdditionalHttpHeaders() != null);
	}

	static boolean back(FragmentMainActivity activity) {
		// Returns whether the activity consumed back; settle lets any page change it triggered
		// finish.
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		return handled;
	}

	static void click(View view) {
		view.performClick();
		settle();
	}

	static View openNotice(FragmentMainActivity activity) {
		click(activity.findViewById(R.id.img_notice));
		return shown(activity, R.id.container2);
	}

	@Test
	public void noticePagesOpenTheirDetailsAndGoBack() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		View notice = openNotice(activity);
		assertEquals(PAGES + "notice.html", url(notice));
		assertEquals("android", shadowOf(web(notice)).getLastAdditionalHttpHeaders().get("platform"));
		// Refused: the notice page stays shown.
		js(notice, "java2js", "secondToThree", OTHER);
		assertEquals(notice, shown(activity, R.id.container2));
		js(notice, "java2js", "secondToThree", PAGES + "notice_detail.html");
		View noticeDetail = shown(activity, R.id.container2);
		assertEquals(PAGES + "notice_detail.html", url(noticeDetail));
		js(noticeDetail, "js2java", "openAppWin", "通知详情", OTHER);
		assertEquals(noticeDetail, shown(activity, R.id.container2));
		js(noticeDetail, "js2java", "openAppWin", "通知详情", PAGES + "detail.html");
		View detail = shown(activity, R.id.container2);
		assertEquals(PAGES + "detail.html", url(detail));

		// Each page's back view pops one level, in the reverse order of opening.
		click(detail.findViewById(R.id.view_back));
		assertEquals(noticeDetail, shown(activity, R.id.container2));
		click(noticeDetail.findViewById(R.id.view_back));
		assertEquals(notice, shown(activity, R.id.container2));
		click(notice.findViewById(R.id.view_back));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
		// Link handling is checked again on the pages' WebViews after the pages were closed.
		followLinks(notice);
		followLinks(noticeDetail);
	}

	@Test
	public void reloadButtonAfterLoadErrorWithDebounce() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		View notice = openNotice(activity);
		View reload = notice.findViewById(R.id.viewReLoad);
		web(notice).loadUrl("about:blank");
		// Reports a host lookup failure (WebViewClient.ERROR_HOST_LOOKUP is -2), which shows the
		// reload view.
		shadowOf(web(notice)).getWebViewClient().onReceivedError(web(notice), -2, "offline", PAGES + "notice.html");
		assertEquals(View.VISIBLE, reload.getVisibility());
		reload.performClick();
		// The click hides the reload view at once and loads the page's own URL again.
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(PAGES + "notice.html", url(notice));
		shadowOf(web(notice)).getWebViewClient().onReceivedError(web(notice), -2, "offline", PAGES + "notice.html");
		settle();
		// A second click right after the first is ignored by the debounce, so the reload view
		// stays visible.
		reload.performClick();
		assertEquals(View.VISIBLE, reload.getVisibility());
	}

	@Test
	public void tabPageOpensLevelTwoAndThreeAndBackReturns() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		View tab = shown(activity, R.id.container);
		// Refused: the second page stays hidden.
		js(tab, "java2js", "mainToSecond", OTHER);
		assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
		js(tab, "java2js", "mainToSecond", PAGES + "list.html");
		View list = shown(activity, R.id.container2);
		assertEquals(PAGES + "list.html", url(list));
		// The bridge answers only while the page shown, and the page asked for, are on the app's host.
		js(list, "java2js", "secondToThree", OTHER);
		assertEquals(list, shown(activity, R.id.container2));
		// With the shown page on another host, even a request for an app page is refused.
		web(list).loadUrl(OTHER);
		js(list, "java2js", "secondToThree", PAGES + "detail.html");
		assertEquals(list, shown(activity, R.id.container2));
		// Back on the app's host, the same request is accepted.
		web(list).loadUrl(PAGES + "list.html");
		js(list, "java2js", "secondToThree", PAGES + "detail.html");
		View detail = shown(activity, R.id.container2);
		assertEquals(PAGES + "detail.html", url(detail));

		// Back is consumed and pops the third level first.
		assertTrue(back(activity));
		assertEquals(list, shown(activity, R.id.container2));
		click(list.findViewById(R.id.view_back));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page1).getVisibility());
		assertEquals(tab, shown(activity, R.id.container));
		js(tab, "java2js", "mainToSecond", PAGES + "list.html");
		// From level two, back returns to the tabs.
		assertTrue(back(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page1).getVisibility());

		// At the tabs, back asks to exit the app.
		back(activity);
		Dialog exit = ShadowAlertDialog.getLatestDialog();
		assertEquals("退出应用", ((TextView) exit.findViewById(R.id.txtTip)).getText().toString());
	}

	@Test
	public void pageLinksOpenOutsideOrLoadWithHeaders() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		View tab = shown(activity, R.id.container);
		js(tab, "java2js", "mainToSecond", PAGES + "list.html");
		WebView list = web(shown(activity, R.id.container2));
		// A tel: link is handed to the system as an ACTION_VIEW intent instead of loading in the
		// page.
		assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "tel:10086"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		js(shown(activity, R.id.container2), "java2js", "secondToThree", PAGES + "detail.html");
		followLinks(shown(activity, R.id.container2));
		followLinks(tab);

		back(activity);
		// After back the list page is shown again, and its links behave as before.
		followLinks(shown(activity, R.id.container2));
		// Error recovery on a page that was covered and shown again reloads that page's own URL.
		list.loadUrl("about:blank");
		shadowOf(list).getWebViewClient().onReceivedError(list, -2, "offline", PAGES + "list.html");
		View reload = shown(activity, R.id.container2).findViewById(R.id.viewReLoad);
		reload.performClick();
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(PAGES + "list.html", shadowOf(list).getLastLoadedUrl());
	}

	@Test
	public void logoutAsksThenDeletesUserAndShowsLogin() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		View tab = shown(activity, R.id.container);
		js(tab, "java2js", "toExitLogin");
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		assertEquals("退出登录", ((TextView) dialog.findViewById(R.id.txtTip)).getText().toString());
		assertEquals("确认退出当前用户吗", ((TextView) dialog.findViewById(R.id.txtContext)).getText().toString());
		// Cancel closes the dialog and keeps the stored user.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(new UserService().getUserJson() != null);

		js(tab, "java2js", "toExitLogin");
		// The same dialog object is shown again, rather than a new one.
		assertTrue(dialog.isShowing());
		// btnToBack confirms the logout: the user is deleted and the login page opens in the
		// second container.
		click(dialog.findViewById(R.id.btnToBack));
		assertNull(new UserService().getUserJson());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page2).getVisibility());
		assertTrue(shown(activity, R.id.container2).findViewById(R.id.edtLoginId) != null);
	}
}
