/*
 * Checks smaller helpers inside a Robolectric app: ToastUtil and the ToastUtilDialog hint,
 * ShareUtil's share panels, FileAdpater's rows, VolleyImageUtil's shared queue and cache,
 * ThreadExt's event thread, and VersionUtil with WelcomeFragment's cache cleaning. Most tests use
 * a bare Activity built by Robolectric.setupActivity. The image test needs the backend. The last
 * test launches the real main screen.
 */
package com.lanlevio.scc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.toolbox.NetworkImageView;
import com.lanlevio.scc.adapter.FileAdpater;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.fragment.welcome.WelcomeFragment;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.FileExplorer;
import com.lanlevio.scc.util.ShareUtil;
import com.lanlevio.scc.util.ThreadExt;
import com.lanlevio.scc.util.ToastUtil;
import com.lanlevio.scc.util.ToastUtilDialog;
import com.lanlevio.scc.util.VersionUtil;
import com.lanlevio.scc.util.VolleyImageUtil;
import com.lanlevio.scc.widget.NetWorkCircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages, share, file list, network images, ThreadExt and versions. */
public class UtilTest extends AppHost {

	@Test
	public void messagesShowToastsAndBriefHintDialog() throws Exception {
		ToastUtil.toShowMsgLong("long");
		settle();
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		Activity activity = Robolectric.setupActivity(Activity.class);
		// An empty message shows no dialog at all.
		ToastUtilDialog.getInstance().toShowMsg("", activity);
		settle();
		assertNull(ShadowDialog.getLatestDialog());
		ToastUtilDialog.getInstance().toShowMsg("已保存", activity);
		settle();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals("已保存", ((TextView) hint.findViewById(R.id.txtContent)).getText().toString());
		// The hint sits at the bottom of the window.
		assertEquals(Gravity.BOTTOM, hint.getWindow().getAttributes().gravity);
		// waitFor runs the looper in 10 ms steps, so the delayed close can run.
		waitFor("hint closes after 1 s", () -> !hint.isShowing());

		// The first activity has finished: the next message is shown on the one it came with.
		activity.finish();
		Activity next = Robolectric.setupActivity(Activity.class);
		ToastUtilDialog.getInstance().toShowMsg("已发送", next);
		settle();
		// The dialog's context wraps the activity, so its base context shows which activity it was
		// shown on.
		assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	/**
	 * Keeps the platform objects that each click passes on, after ShareUtil has handled the click.
	 */
	static class RecordingShare extends ShareUtil {
		final List<Object> picked = new ArrayList<Object>();

		RecordingShare(Activity activity) {
			super(activity);
		}

		@Override
		public void onClick(View v, List<Object> checkPlatforms) {
			super.onClick(v, checkPlatforms);
			picked.addAll(checkPlatforms);
		}
	}

	@Test
	public void shareOpensPanelWithCustomEntryAndPlatforms() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RecordingShare share = new RecordingShare(activity);
		List<String> collected = new ArrayList<String>();
		share.toShare("http://127.0.0.1:18080/pages/detail.html", "招聘会", "本周五", v -> collected.add("我的收藏"));
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("招聘会", shadowOf(panel).getTitle().toString());
		// The message text is the description, the page URL and the icon URL, joined by newlines.
		assertEquals("本周五\nhttp://127.0.0.1:18080/pages/detail.html\nhttp://127.0.0.1:18080/public/images/app/icon.png",
				((TextView) shadowOf(panel).getView()).getText().toString());
		assertEquals("我的收藏", shadowOf(panel).getItems()[0].toString());
		// Item 0 is the custom entry and calls the given listener; item 1 is the first platform,
		// which is QQ.
		shadowOf(panel).clickOnItem(0);
		assertEquals(Collections.singletonList("我的收藏"), collected);
		shadowOf(panel).clickOnItem(1);
		assertTrue(share.picked.get(0) instanceof QQ);

		share.toShareOther("http://127.0.0.1:18080/pages/detail.html", "招聘会", "本周五");
		panel = ShadowAlertDialog.getLatestAlertDialog();
		// The other panel has three items; item 1 there is Wechat.
		assertEquals(3, shadowOf(panel).getItems().length);
		shadowOf(panel).clickOnItem(1);
		assertTrue(share.picked.get(1) instanceof Wechat);
	}

	@Test
	public void fileListRecyclesRowsAndUpdates() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ViewGroup parent = new FrameLayout(activity);
		FileAdpater adapter = new FileAdpater(activity, new FileExplorer.Item[] {
				new FileExplorer.Item("简历.doc", R.drawable.img_school_dft), new FileExplorer.Item("照片.png", R.drawable.shared_attention) });
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, parent);
		assertEquals("简历.doc", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
		// Passing the row back as the convertView reuses that same view and binds it to the new
		// item.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("照片.png", ((TextView) row.findViewById(R.id.txt1)).getText().toString());
		assertEquals(R.drawable.shared_attention, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		// Null data leaves the adapter empty rather than failing.
		adapter.updateDatas(null);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void networkImagesShareOneQueueAndCache() throws Exception {
		backend();
		Activity activity = Robolectric.setupActivity(Activity.class);
		String url = "http://127.0.0.1:18080/images/logo.png";
		NetWorkCircleImageView circle = new NetWorkCircleImageView(activity);
		circle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The first load goes over HTTP, so the test waits until a drawable is set.
		VolleyImageUtil.toGetHttpImage(circle, url);
		waitFor("image", () -> circle.getDrawable());
		NetworkImageView plain = new NetworkImageView(activity);
		plain.setLayoutParams(circle.getLayoutParams());
		VolleyImageUtil.toGetHttpImage(plain, url);
		// The second view gets its drawable at once, without the looper running; the backend logs
		// only one GET, so the image came from the shared cache.
		assertNotNull(plain.getDrawable());
		assertEquals(1, backend.log.stream().filter(line -> line.equals("GET /images/logo.png")).count());
	}

	@Test
	public void threadExtHandlesEventsInOrderOnItsThread() throws Exception {
		List<String> handled = Collections.synchronizedList(new ArrayList<String>());
		ThreadExt worker = new ThreadExt() {
			@Override
			public void threadProc(Bundle event) {
				// Records each action together with whether it ran on the worker thread itself.
				handled.add(event.getString(ACTION) + "@" + (Thread.currentThread() == this));
			}
		};
		worker.setDaemon(true);
		worker.start();
		waitFor("worker waits", () -> worker.getState() == Thread.State.WAITING);
		// The worker is waiting for events here; join(500) times out, and the worker is still
		// alive after the interrupt.
		worker.interrupt();
		worker.join(500);
		assertTrue("an interrupt while waiting leaves the worker running", worker.isAlive());
		// The null event is skipped, and the others are handled in the order they were added.
		for (String action : new String[] { "a", null, "b", "c" }) {
			Bundle event = null;
			if (action != null) {
				event = new Bundle();
				event.putString(ThreadExt.ACTION, action);
			}
			worker.addEvent(event);
		}
		waitFor("three events", () -> handled.size() == 3);
		assertEquals(List.of("a@true", "b@true", "c@true"), handled);
	}

	@Test
	public void versionsAndCacheCleaning() throws Exception {
		FragmentMainActivity activity = launch();
		assertEquals("1.0", VersionUtil.getVersionName());
		// getVersion puts the app's name in front of the version name.
		assertEquals("智慧就业中心1.0", activity.getVersion());
		WelcomeFragment page = new WelcomeFragment();
		page.setArguments(new Bundle());
		activity.addPage2Fragment(page);
		settle();
		File dir = new File(activity.getCacheDir(), "web");
		dir.mkdirs();
		assertTrue(new File(dir, "page.html").createNewFile());
		// toCleanCache empties the cache directory, subfolders included, so the cache directory
		// ends up with no entries and the "web" folder is gone.
		page.toCleanCache();
		assertEquals(0, activity.getCacheDir().listFiles().length);
		assertFalse(dir.exists());
	}
}
