/*
 * Runs the app rather than checking it: it launches the app through AppHost, prints the visible
 * view tree, and can log in when the login property is set.
 */
package com.lanlevio.scc;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.widget.WelcomeDetailDailog;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a device would (mvn -q test -Dtest=StartApp) and prints what the screen
 * shows. With -Dlogin=id:password it then logs in on the login page and prints the main screen.
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		FragmentMainActivity activity = launch();
		print("started", activity);
		// Split with limit 2, so that a password may hold colons: "a:b:c" gives the id "a" and the
		// password "b:c".
		String login = System.getProperty("login");
		if (login != null && login.contains(":")) {
			String[] parts = login.split(":", 2);
			login(activity, parts[0], parts[1]);
			// The login answer leads either to the first tab or to a WelcomeDetailDailog, so the
			// wait accepts either.
			waitFor("login answered", () -> activity.findViewById(R.id.page1).getVisibility() == View.VISIBLE
					|| ShadowDialog.getLatestDialog() instanceof WelcomeDetailDailog);
			drain();
			print("after login", activity);
			if (ShadowDialog.getLatestDialog() instanceof WelcomeDetailDailog) {
				print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "hint: ");
			}
		}
	}

	private static void print(String title, FragmentMainActivity activity) {
		System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	/**
	 * An invisible view is skipped together with all of its children. Each line shows the class,
	 * the id's entry name, any non-empty text and a WebView's last URL; each level of depth adds
	 * two spaces.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof WebView) {
			line += " " + Shadows.shadowOf((WebView) view).getLastLoadedUrl();
		}
		System.out.println(line);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
