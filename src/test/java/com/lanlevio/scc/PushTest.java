/*
 * Drives the app's push receivers by sending, through the Application, the broadcasts the push
 * libraries would send, then checks what the app opens, shows or logs. A notification-opened
 * intent carries a small JSON with a page level and a page URL. When the main screen is the top
 * task, that page goes straight into a container of the running main screen. When the app is in
 * the background, the receiver starts the splash instead, which hands the intent on to the main
 * screen. The remaining tests check the boot action, a custom message, and a YunBa message with
 * its notification and report codes.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.activity.PreLoginActivity;
import com.lanlevio.scc.hicc2.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The JPush and YunBa receivers. */
public class PushTest extends AppHost {

	/**
	 * The page URL the notifications ask for; the page file lies under PageTest.PAGES.
	 */
	static final String LIST = PageTest.PAGES + "list.html";

	/**
	 * Receivers run on the main looper, so settle must run before any assert reads what they did.
	 */
	static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}

	/**
	 * Builds the extra as JSON; for example, opened("2", LIST) gives
	 * {"page_lv":"2","page_url":"…list.html"} under EXTRA_EXTRA.
	 */
	static Intent opened(String level, String url) {
		return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"page_lv\":\"" + level + "\",\"page_url\":\"" + url + "\"}");
	}

	/**
	 * True if any line logged under the tag during this test contains the text.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void openedNotificationWithMainOnTopOpensThePage() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		// Robolectric's ActivityManager reports no running tasks unless it is told of some, so the
		// main screen is set here as the top activity of the only task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, FragmentMainActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// A level-2 page and then a level-3 page both end up as the last visible page in
		// container2, and the second replaces the first there.
		broadcast(opened("2", LIST));
		assertEquals(LIST, url(shown(activity, R.id.container2)));
		broadcast(opened("3", PageTest.PAGES + "detail.html"));
		assertEquals(PageTest.PAGES + "detail.html", url(shown(activity, R.id.container2)));
	}

	@Test
	public void openedNotificationInBackgroundRestartsThroughSplash() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		// Picks another tab first, so the later assert shows that the notification switched tabs.
		activity.findViewById(R.id.match_layout).performClick();
		settle();
		Application app = RuntimeEnvironment.getApplication();
		// Pausing and stopping puts the app in the background, so the receiver takes the restart
		// path.
		main.pause().stop();
		broadcast(opened("1", LIST));
		// getNextStartedActivity removes the intent it returns, so the same start is not seen
		// twice.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(PreLoginActivity.class.getName(), restart.getComponent().getClassName());
		PreLoginActivity splash = Robolectric.buildActivity(PreLoginActivity.class, restart).setup().get();
		// singleTask: the running main screen gets the splash's intent and comes back to the front.
		main.newIntent(waitFor("main screen", () -> shadowOf(splash).getNextStartedActivity())).restart().resume();
		settle();
		// The level-1 notification leaves the first tab's page, tab.html?n=1, in the main
		// container, in place of the tab that was picked before.
		assertEquals(PageTest.PAGES + "tab.html?n=1", url(shown(activity, R.id.container)));
		// Handled once: coming back to the app later keeps the tab the user chose.
		activity.findViewById(R.id.match_layout).performClick();
		main.pause().resume();
		settle();
		// match_layout leads to tab.html?n=3; it stays after pause and resume, so the notification
		// is not applied a second time.
		assertEquals(PageTest.PAGES + "tab.html?n=3", url(shown(activity, R.id.container)));
	}

	@Test
	public void bootStartsPushAndOtherActionsAreLogged() {
		// Counting relative to the number before makes the check hold whatever was logged earlier;
		// the boot action must add exactly one line.
		int before = ShadowLog.getLogsForTag("JPushInterface").size();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(before + 1, ShadowLog.getLogsForTag("JPushInterface").size());
		broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
		assertTrue(logged("MyJPushReceiver", "接受到推送下来的自定义消息"));
	}

	@Test
	public void yunBaMessageRestartsAppNotifiesAndReports() throws Exception {
		// The android part carries the alert text, the title and extras; the extras reappear on
		// the restart intent.
		String message = "{\"android\":{\"alert\":\"新职位\",\"title\":\"招聘\",\"extras\":{\"page_lv\":\"2\",\"page_url\":\"" + LIST + "\"}}}";
		broadcast(new Intent("io.yunba.android.MESSAGE_RECEIVED_ACTION").putExtra("topic", "news").putExtra("message", message));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PreLoginActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("2", restart.getStringExtra("page_lv"));
		assertEquals(LIST, restart.getStringExtra("page_url"));
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("招聘", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("新职位", shadowOf(shown.get(0)).getContentText().toString());
		// Code 1000 is reported for a message that was handled.
		assertTrue(logged("YunBaManager", "report 1000 for topic news"));

		// An empty message adds no notification and is reported with 1001.
		broadcast(new Intent("io.yunba.android.MESSAGE_RECEIVED_ACTION").putExtra("topic", "news").putExtra("message", ""));
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertTrue(logged("YunBaManager", "report 1001 for topic news"));
	}
}
