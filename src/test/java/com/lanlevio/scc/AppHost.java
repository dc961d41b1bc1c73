package com.lanlevio.scc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.activity.PreLoginActivity;
import com.lanlevio.scc.db.DBUtil;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.LruImageCache;
import com.lanlevio.scc.util.ToastUtil;
import com.lanlevio.scc.util.ToastUtilDialog;
import com.lanlevio.scc.util.VolleyImageUtil;
import com.lanlevio.scc.util.VolleyUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * The host's part, as a device would do it: the backend stand-in on 127.0.0.1, the app started
 * from its manifest (Application, then the launcher activity), the main looper run until a
 * condition holds, and a new process for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	public static Backend backend;
	public static ActivityController<FragmentMainActivity> main;

	public static Backend backend() throws Exception {
		if (backend == null) {
			backend = Backend.start(new File("stubs/backend"), Backend.PORT);
		}
		return backend;
	}

	/** The launcher activity, then the main screen that it opens. */
	public static FragmentMainActivity launch() throws Exception {
		backend();
		PreLoginActivity splash = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		Intent next = waitFor("splash opens the main screen", () -> shadowOf(splash).getNextStartedActivity());
		main = Robolectric.buildActivity(FragmentMainActivity.class, next).setup();
		settle();
		return main.get();
	}

	/** Logs in through the login page and waits for the first tab. */
	public static FragmentMainActivity launchLoggedIn() throws Exception {
		FragmentMainActivity activity = launch();
		login(activity, "student", "123456");
		waitFor("first tab shown", () -> activity.findViewById(R.id.page1).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.schedule_layout).getVisibility() == View.VISIBLE);
		drain();
		return activity;
	}

	public static void login(FragmentMainActivity activity, String id, String password) {
		((TextView) activity.findViewById(R.id.edtLoginId)).setText(id);
		((TextView) activity.findViewById(R.id.edtPassword)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
	}

	/** Runs the main looper and lets other threads work until the condition holds (20 s at most). */
	public static <T> T waitFor(String what, Supplier<T> condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting: " + what);
	}

	/** Lets animations, delayed messages and fragment transactions finish. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits until no background task is running, so none is left behind for the next test. */
	public static void drain() throws InterruptedException {
		waitFor("background tasks", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		settle();
	}

	/** The page shown last in a container. */
	public static View shown(FragmentMainActivity activity, int containerId) {
		ViewGroup container = activity.findViewById(containerId);
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	public static WebView web(View page) {
		return page.findViewById(R.id.webview);
	}

	public static String url(View page) {
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	/** Ends the process: its singletons go, as on a device, so the next test starts anew. */
	@After
	public void endProcess() throws Exception {
		drain();
		for (Class<?> type : new Class<?>[] { DBUtil.class, VolleyUtil.class, VolleyImageUtil.class, ToastUtil.class,
				ToastUtilDialog.class, LruImageCache.class, FragmentMainActivity.class }) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
						&& field.getType() != String.class) {
					field.setAccessible(true);
					Object value = field.get(null);
					if (value instanceof VolleyUtil) {
						((VolleyUtil) value).getRequestQueue().stop();
					} else if (value instanceof VolleyImageUtil) {
						((VolleyImageUtil) value).getRequestQueue().stop();
					}
					field.set(null, null);
				}
			}
		}
		ApplicationController.netLimit = 0;
		main = null;
		if (backend != null) {
			backend.navFile = new File("stubs/backend/data/nav.properties");
			backend.log.clear();
		}
	}
}
