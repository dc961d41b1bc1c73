/*
 * Hosts the app's first-level web page in a WebView and routes its links and script calls to other
 * fragments. onCreateView creates the handler and the user service, reads the login headers, then
 * builds and loads the WebView only when a strUrl argument is present, and finally registers push
 * tags. The page is requested only once, because isLoadOk turns later loadWebView calls from
 * onFragmentVisible into no-ops. Script calls on java2js either open the reused
 * WelcomeListFragment through LocalHandler or show a logout dialog, whose confirm button deletes
 * stored users and opens the LoginFragment. After a message is tapped, pushToLv2Page and
 * pushToLv3Page open the second or third level directly.
 */
package com.lanlevio.scc.fragment.welcome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.fragment.common.BaseFragment;
import com.lanlevio.scc.fragment.login.LoginFragment;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.DataCleanManager;
import com.lanlevio.scc.util.DensityUtil;
import com.lanlevio.scc.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WelcomeFragment extends BaseFragment {

	/****************************************************************************
	 * 基础常量
	 ****************************************************************************/
	public String TAG = "WelcomeFragment";

	/****************************************************************************
	 * 基础View
	 ****************************************************************************/
	private WebView mWebView;
	private View mContentView = null;

	/****************************************************************************
	 * 基础消息相关
	 ****************************************************************************/
	private String strUrl = null;
	// Built in initService, before initView loads the page whose script posts through it.
	private LocalHandler mHandler = null;
	// Set after the first loadUrl and never reset in this class, so the page is requested only
	// once per fragment instance.
	private boolean isLoadOk = false;

	/****************************************************************************
	 * 子级相关
	 ****************************************************************************/
	private WelcomeListFragment mWelcomeListFragment = null;
	private UserService userService = null;
	private LoginFragment mLoginFragment = null;
	// Request headers from the activity, sent with the first load and with same-host navigation.
	private HashMap<String, String> extraHeaders = null;
	AlertDialog dialogExit = null;
	View mViewPopupExit = null;
	// Title and message text placed into the logout dialog's two text views.
	String strTips = "退出登录";
	String strConText = "确认退出当前用户吗";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.mRootView = inflater.inflate(R.layout.fragment_welcome, null);
		this.initService();
		// Must run before initView, because initView ends in loadWebView, which sends these
		// headers.
		this.getLoginData();
		this.initView(); // 需要根据登录添加额外请求
		this.initJpushAlias();
		return mRootView;
	}

	/** 当前Fragment可见 */
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// After the first successful call from initView this does nothing, so showing the fragment
		// again keeps the current page instead of reloading it.
		this.loadWebView();
	}

	/** 初始化视图操作 */
	public void initView() {
		this.strUrl = this.getArguments().getString("strUrl");
		// With no URL the WebView is never configured and mWebView stays null, which loadWebView
		// checks before loading.
		if (!StringUtil.isEmpty(this.strUrl)) {
			this.mWebView = (WebView) this.mRootView.findViewById(R.id.webview);
			WebSettings settings = mWebView.getSettings();
			settings.setUseWideViewPort(true);
			this.mWebView.getSettings().setSupportZoom(true);
			this.mWebView.getSettings().setBuiltInZoomControls(true);
			settings.setLoadWithOverviewMode(true);
			this.mWebView.getSettings().setDisplayZoomControls(false);
			settings.setJavaScriptEnabled(true);
			this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.mWebView.getSettings().setDomStorageEnabled(true);
			this.mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = this.getActivity().getCacheDir().getAbsolutePath();
			this.mWebView.getSettings().setAppCachePath(appCachePath);
			this.mWebView.getSettings().setAllowFileAccess(true);
			this.mWebView.getSettings().setAppCacheEnabled(true);
			CookieSyncManager.createInstance(getActivity().getApplicationContext());
			// Every stored WebView cookie is cleared at setup, so the first page starts without
			// cookies left from earlier sessions.
			CookieManager.getInstance().removeAllCookie();
			this.mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView mWebView, String strUrl) {
					super.onPageFinished(mWebView, strUrl);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) {
					boolean isHandled = false;
					// Non-web schemes go to the system as an ACTION_VIEW intent. Same-host http(s)
					// links reload here with extraHeaders. Other hosts return false and load in
					// the WebView without those headers.
					if (!(strUrl.startsWith("http:") || strUrl.startsWith("https:"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
						startActivitySafely(intent);
						isHandled = true;
					} else if (isSameHost(strUrl)) {
						mWebView.loadUrl(strUrl, extraHeaders);
						isHandled = true;
					}
					return isHandled;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// No reload view is shown here, and isLoadOk is already true, so
					// onFragmentVisible will not request the failed page again.
					view.stopLoading();
				}
			});
			this.mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}
			});
			// Exposes mainToSecond and toExitLogin to page script under the name java2js.
			this.mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");
			this.loadWebView();
		}
	}

	/** Fragment所用Service的初始化 */
	public void initService() {
		this.mHandler = new LocalHandler();
		this.userService = new UserService();
	}

	/** 获取登录额外参数 */
	public void getLoginData() {
		extraHeaders = FragmentMainActivity.getInstance().getWebExtraHeaders();
	}

	public void loadWebView() {
		// 地址为空时未创建WebView
		if (!this.isLoadOk && this.mWebView != null) {
			this.mWebView.loadUrl(this.strUrl, this.extraHeaders);
			this.isLoadOk = true;
		}
	}

	/** 地址是否与当前页面同一主机 */
	private boolean isSameHost(String url) {
		if (url == null || strUrl == null)
			return false;
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(strUrl).getHost());
	}

	/** JS操作层到Android中层 */
	class JavaScriptObject {
		@JavascriptInterface
		public void mainToSecond(String strUrl) {
			// Bridge calls arrive off the UI thread, so the URL travels in a message to
			// LocalHandler, which opens the list page only for same-host URLs.
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			Bundle bundle = new Bundle();
			bundle.putString("strUrl", strUrl);
			message.setData(bundle);
			mHandler.sendMessageDelayed(message, 0);
		}
		@JavascriptInterface
		public void toExitLogin() {
			// Posted to the handler so the dialog is built on the handler's thread rather than on
			// the bridge thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showExitLoginDialog();
				}
			});
		}
	}

	/** 延迟消息处理 */
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				String strUrl = msg.getData().getString("strUrl");
				// A URL from another host, or a null one, is ignored without notice.
				if (isSameHost(strUrl)) {
					toDetail(strUrl);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/** 当前该Fragment只能为一级页面功能，固在此处直接定向要打开的详细页为二级页 */
	public void toDetail(String strUrl) {
		// Creates and registers the list fragment once; each call then overwrites its strUrl
		// argument and shows it at z-index 1.
		if (this.mWelcomeListFragment == null) {
			this.mWelcomeListFragment = new WelcomeListFragment();
			this.mWelcomeListFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(this.mWelcomeListFragment);
			this.mWelcomeListFragment.setArguments(new Bundle());
		}
		this.mWelcomeListFragment.setZIndex(1);
		this.mWelcomeListFragment.getArguments().putString("strUrl", strUrl);
		OnInfoClick(this.mWelcomeListFragment, this);
	}

	/*********************************************
	 * 	清空本地文件
	 *********************************************/
	public void toCleanCache() {
		DataCleanManager.clearAllCache(getActivity());
	}
	
	/*********************************************
	 * 退出登录确认对话框
	 *********************************************/
	public void showExitLoginDialog() {
		// The dialog is built on the first call and kept, so later calls only show it again with
		// its listeners already attached.
		if(this.dialogExit == null) { // 未创建
			this.dialogExit = new AlertDialog.Builder(getActivity()).create();
			// The dialog is shown before its window is sized and its content view is replaced.
			this.dialogExit.show();
			int screenWidth = DensityUtil.getScreenWidthPx(this.getActivity());
			Window dialogWindow = this.dialogExit.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			// The width is 80% of the screen, so a 1080 px wide screen gives a dialog 864 px wide.
			p.width = (int) (screenWidth * 0.8);
			dialogWindow.setAttributes(p);
			mViewPopupExit = LayoutInflater.from(getActivity()).inflate(R.layout.popup_toexit, null);
			this.dialogExit.setContentView(mViewPopupExit);
			TextView txtTip = (TextView)mViewPopupExit.findViewById(R.id.txtTip);
			TextView txtContext = (TextView)mViewPopupExit.findViewById(R.id.txtContext);
			txtTip.setText(strTips);
			txtContext.setText(strConText);
			View btnToLogin = this.mViewPopupExit.findViewById(R.id.btnToBack);
			View btnCancel = this.mViewPopupExit.findViewById(R.id.btnCancel);
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the stored users, opens the login page and then closes the dialog.
					WelcomeFragment.this.userService.delete(); // 清空所有用户
					WelcomeFragment.this.toLogin();
					WelcomeFragment.this.dialogExit.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WelcomeFragment.this.dialogExit.dismiss();
				}
			});
		} else {
			this.dialogExit.show();
		}
	}

	/** 跳转至登录页面 */
	public void toLogin() {
		// LoginFragment is created and registered once, and later logouts reuse it.
		if (this.mLoginFragment == null) { // 检查登录页是否已创建
			this.mLoginFragment = new LoginFragment();
			FragmentMainActivity.getInstance().addPage2Fragment(this.mLoginFragment);
			this.mLoginFragment.setBackFragment(this);
			this.mLoginFragment.setZIndex(1);
		}
		OnInfoClick(this.mLoginFragment, this);
	}

	/** 点击动态消息之后跳转到二级页 */
	public void pushToLv2Page(String strUrl) {
		// A second-level target opens the same way as a list link from the page.
		this.toDetail(strUrl);
	}

	/** 点击动态消息之后跳转到三级页 */
	public void pushToLv3Page(String strUrl) {
		if (this.mWelcomeListFragment == null) {
			this.mWelcomeListFragment = new WelcomeListFragment();
			this.mWelcomeListFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(this.mWelcomeListFragment);
			this.mWelcomeListFragment.setArguments(new Bundle());
		}
		this.mWelcomeListFragment.setZIndex(1);
		// The list page is shown first and then asked to open the detail page itself, so the third
		// level is reached through the second.
		this.mWelcomeListFragment.getArguments().putString("strUrl", "");
		OnInfoClick(this.mWelcomeListFragment, this);
		this.mWelcomeListFragment.toDetail(strUrl);
	}

	public void initJpushAlias() {
		Set<String> tags = new HashSet<String>();
		tags.add("android");
		// Sets the single tag android with a null alias; the result only reaches the log through
		// callback.
		JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tags, callback);
	}

	TagAliasCallback callback = new TagAliasCallback() {
		@Override
		public void gotResult(int responseCode, String alias, Set<String> tags) {
			// Logs the response code and the tags that were set.
			Log.i(TAG, "TagAliasCallback setresponseCode:" + responseCode);
			Log.i(TAG, "TagAliasCallback setresponseCode:" + tags);
		}
	};
}
