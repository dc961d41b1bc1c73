package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.activity.PreLoginActivity;
import com.lanlevio.scc.db.AdverstService;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.ToastUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The app's start, the splash screen and the first start with no user. */
public class AppStartTest extends AppHost {

	@Test
	public void appStartReadsUrlsAndStartsMessagesAndPush() {
		assertEquals("http://127.0.0.1:18080/api", ApplicationController.SERVER_URL);
		assertEquals("http://127.0.0.1:18080", ApplicationController.IMG_SERVER_URL);
		// The push library's first log line must mention the app's package.
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(0).msg.contains("com.lanlevio.scc.hicc2"));
		ToastUtil.toShowMsg("hello");
		// Runs the main looper so any posted toast exists before the latest one is read.
		settle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashOpensMainScreenWithPushPageAndFinishes() throws Exception {
		// The extras a push would carry, a page level and a page URL, which are expected unchanged
		// on the main screen's intent.
		Intent launch = new Intent().putExtra("page_lv", "2").putExtra("page_url", "http://127.0.0.1:18080/pages/list.html");
		PreLoginActivity splash = Robolectric.buildActivity(PreLoginActivity.class, launch).setup().get();
		Intent next = waitFor("main screen", () -> shadowOf(splash).getNextStartedActivity());
		assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("page_lv"));
		assertEquals("http://127.0.0.1:18080/pages/list.html", next.getStringExtra("page_url"));
		assertTrue(splash.isFinishing());
		// No outside network: the ad download failed, and nothing was stored.
		assertNull(new AdverstService().getstrVersion());
	}

	@Test
	public void splashStoresDownloadedAd() throws Exception {
		backend();
		// Built without setup, so onCreate does not run; initService is called by hand and only
		// the ad path is exercised.
		PreLoginActivity splash = Robolectric.buildActivity(PreLoginActivity.class).get();
		splash.initService();
		splash.toLoadAdverst("http://127.0.0.1:18080/images/logo.png", "true", "1000");
		AdverstService ads = new AdverstService();
		assertEquals("1000", ads.getstrVersion());
		assertEquals("true", ads.getstrIsOpenAdverst());
		assertNotNull(ads.getImage());
	}

	@Test
	public void firstStartShowsLoginAndBackAsksToExit() throws Exception {
		FragmentMainActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.page1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page2).getVisibility());
		assertTrue(activity.findViewById(R.id.edtLoginId).isShown());
		// onKeyDown returns true because back is consumed to show the exit dialog instead of
		// closing the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog exit = ShadowAlertDialog.getLatestDialog();
		assertEquals("退出应用", ((TextView) exit.findViewById(R.id.txtTip)).getText().toString());
		assertEquals("确认退出智慧就业中心吗", ((TextView) exit.findViewById(R.id.txtContext)).getText().toString());
		exit.findViewById(R.id.btnCancel).performClick();
		assertFalse(exit.isShowing());
	}
}
