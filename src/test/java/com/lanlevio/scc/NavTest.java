/*
 * Checks what the main screen builds from the nav data the local backend serves after login. It
 * covers the school logo; the tab pages with their auth headers; the downloaded tab icons and the
 * stored nav version; tab texts, colours and icon size; and switching tabs. It also covers an
 * unchanged version, a single tab with a missing icon, and a token the server does not know. Tests
 * that replace the nav file rely on AppHost's cleanup to point it back.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.db.ImageService;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The header, the tabs from getBottomNav and switching between them. */
public class NavTest extends AppHost {

	/**
	 * The three tab buttons in order, matched by index with the expected texts below.
	 */
	static final int[] TABS = { R.id.schedule_layout, R.id.notice_layout, R.id.match_layout };


	@Test
	public void headerLoadsSchoolLogo() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		NetworkImageView logo = activity.findViewById(R.id.img_school);
		assertEquals("http://127.0.0.1:18080/images/logo.png", logo.getImageURL());
		// Polls the request log, so the test passes only once the image request has reached the
		// backend.
		waitFor("logo fetched", () -> backend.log.contains("GET /images/logo.png"));
	}

	@Test
	public void tabsLoadPagesWithHeadersAndGetDownloadedIcons() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		String token = new UserService().getUserJson().getString("strToken");
		List<String> urls = new ArrayList<String>();
		ViewGroup tabPages = activity.findViewById(R.id.container);
		// Every tab page's WebView must have loaded with the user's token and the platform header,
		// not just the shown one.
		for (int i = 0; i < tabPages.getChildCount(); i++) {
			WebView view = web(tabPages.getChildAt(i));
			Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
			assertEquals(token, headers.get("appAuthToken"));
			assertEquals("android", headers.get("platform"));
			urls.add(shadowOf(view).getLastLoadedUrl());
		}
		for (int n = 1; n <= 3; n++) {
			assertTrue(urls.contains("http://127.0.0.1:18080/pages/tab.html?n=" + n));
			// Each tab's icon was downloaded and stored under naImage plus its number.
			assertTrue(new ImageService().hasImageInfo("naImage" + n));
		}
		// Version 1 from the nav data is saved here; the missing-icon test below shows it left
		// empty when a download fails.
		assertEquals("1", SharedPreferencesUtil.getSharePreference(activity, "naVersion", FragmentMainActivity.TAG));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.square_layout).getVisibility());
		String[] texts = { "首页", "招聘", "我的" };
		for (int i = 0; i < TABS.length; i++) {
			RadioButton tab = activity.findViewById(TABS[i]);
			assertEquals(texts[i], tab.getText().toString());
			Drawable top = tab.getCompoundDrawables()[1];
			assertTrue(top instanceof StateListDrawable);
			// Icons are drawn at 24 dp whatever their downloaded size, with the same rounding
			// SetIconSizeRadioButton uses.
			assertEquals(top.getBounds().width(), (int) (24 * activity.getResources().getDisplayMetrics().density + 0.5f));
			// Tab 3 has no colours in the nav data: the defaults apply.
			assertEquals(Color.parseColor("#0093ff"), tab.getTextColors().getColorForState(
					new int[] { android.R.attr.state_checked, android.R.attr.state_enabled }, 0));
			assertEquals(Color.parseColor("#666666"), tab.getTextColors().getColorForState(
					new int[] { android.R.attr.state_enabled }, 0));
		}
		assertTrue(((RadioButton) activity.findViewById(R.id.schedule_layout)).isChecked());
		assertEquals("http://127.0.0.1:18080/pages/tab.html?n=1", url(shown(activity, R.id.container)));
	}

	@Test
	public void radioGroupSwitchesTabs() throws Exception {
		FragmentMainActivity activity = launchLoggedIn();
		activity.findViewById(R.id.match_layout).performClick();
		settle();
		assertEquals("http://127.0.0.1:18080/pages/tab.html?n=3", url(shown(activity, R.id.container)));
		activity.findViewById(R.id.notice_layout).performClick();
		settle();
		assertEquals("http://127.0.0.1:18080/pages/tab.html?n=2", url(shown(activity, R.id.container)));
	}

	@Test
	public void unchangedNavVersionDownloadsNoIcons() throws Exception {
		FragmentMainActivity activity = launch();
		// Storing the version the server will send, before login, makes the app treat its icons as
		// current, so none are fetched.
		SharedPreferencesUtil.setSharePreference(activity, "naVersion", "1", FragmentMainActivity.TAG);
		login(activity, "student", "123456");
		// Waits on a tab button, then drains, so a late icon request would already be in the log
		// before it is checked.
		waitFor("tabs", () -> activity.findViewById(R.id.notice_layout).getVisibility() == View.VISIBLE);
		drain();
		assertFalse(backend.log.contains("GET /images/tab.png"));
		assertFalse(new ImageService().hasImageInfo("naImage1"));
	}

	@Test
	public void oneTabHidesFooterAndAMissingIconKeepsTheOldVersion() throws Exception {
		File nav = File.createTempFile("nav", ".properties");
		// A nav file with version 2 and a single tab whose icon path names a file the backend does
		// not have.
		Files.writeString(nav.toPath(), "version=2\nschoolName=s\nschoolLogo=images/logo.png\nnoticeUrl=pages/notice.html\n"
				+ "tab1=pages/tab.html?n=1|images/missing.png|images/tab_checked.png|a||\n");
		backend().navFile = nav;
		FragmentMainActivity activity = launchLoggedIn();
		assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
		assertEquals("http://127.0.0.1:18080/pages/tab.html?n=1", url(shown(activity, R.id.container)));
		assertTrue(backend.log.contains("GET /images/missing.png"));
		// The failed icon download leaves naVersion at its empty default instead of 2.
		assertEquals("", SharedPreferencesUtil.getSharePreference(activity, "naVersion", FragmentMainActivity.TAG));
	}

	@Test
	public void unknownTokenShowsServerTextAndNoTabs() throws Exception {
		backend();
		// A stored user whose token the backend never issued, so the start-up requests are
		// refused.
		new UserService().addUser("student", "not-issued");
		FragmentMainActivity activity = launch();
		assertEquals("用户未登录，请重新登录", LoginTest.hint());
		// The toast follows the dialog; waitFor treats a null text as not yet shown.
		waitFor("login-expired toast", () -> ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户未登录，或身份验证已过期"));
		drain();
		assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());
	}
}
