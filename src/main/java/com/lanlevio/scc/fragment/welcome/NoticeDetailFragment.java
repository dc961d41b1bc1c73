/*
 * Shows a web page in a WebView inside the page stack. Each time the fragment becomes visible it
 * loads the strUrl argument with extra headers from FragmentMainActivity, and each time it is
 * hidden it swaps in a blank page. Links using http or https stay in the WebView and others go to
 * outside apps; the extra headers go only to links with the same scheme, host and port as strUrl.
 * Page scripts can call js2java.openAppWin, which passes through LocalHandler to the main thread
 * and, for a same-origin address, opens a WelcomeListDetailFragment that is created once and
 * reused.
 */
package com.lanlevio.scc.fragment.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.fragment.common.BaseFragment;
import com.lanlevio.scc.hicc2.R;

import java.util.HashMap;

public class NoticeDetailFragment extends BaseFragment {

	public View viewBack = null;
	public TextView txtTitle = null;
	private WebView mWebView = null;
	private View viewReload = null;
	/**
	 * Set on each show and cleared on the next history update, which wipes the WebView history so
	 * the back key cannot return to pages from an earlier visit.
	 */
	private Boolean isWebClear = false;

	private String strTitle = null;
	private String strUrl = null;
	/**
	 * Static, so the reload debounce is shared by all instances; its starting value of 0 lets the
	 * first click through.
	 */
	private static long lastClickTime;

	private Handler mHandler = null;
	private WelcomeListDetailFragment mWelcomeListDetailFragment = null;

	private HashMap<String, String> extraHeaders = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		mRootView = LayoutInflater.from(getActivity().getBaseContext())
				.inflate(R.layout.fragment_notice, null);
		// Creating the handler here, on the main thread, binds LocalHandler to the main looper.
		// extraHeaders is read before any page load needs it.
		initService();
		getLoginData();
		initView();
		initWebView();
		return mRootView;
	}

	public void initService() {
		mHandler = new LocalHandler();
	}

	public void getLoginData() {
		extraHeaders = FragmentMainActivity.getInstance().getWebExtraHeaders();
	}

	public void initView() {

		viewBack = mRootView.findViewById(R.id.view_back);
		txtTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
		viewBack.setOnClickListener(viewOnClickListener);
		viewReload = mRootView.findViewById(R.id.viewReLoad);
		viewReload.setOnClickListener(viewOnClickListener);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true); 
		mWebView.getSettings().setBuiltInZoomControls(true); 
		settings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置WebView不使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);
		// app cache 设置
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		CookieSyncManager.createInstance(getActivity().getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Every WebView cookie is removed at setup, so requests start without stored cookies.
		cookieManager.removeAllCookie();

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView mWebView, String strUrl) {
				super.onPageFinished(mWebView, strUrl);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				boolean bReturn = false;
				// True is returned in both branches, so the WebView never follows a link on its
				// own.
				if (strUrl.startsWith("http:") || strUrl.startsWith("https:")) {
					// Extra headers are sent only when the target matches the origin of the page
					// loaded from strUrl.
					if (isSameOrigin(strUrl)) {
						view.loadUrl(strUrl, extraHeaders);
					} else {
						view.loadUrl(strUrl);
					}
					bReturn = true;
				} else {
					bReturn = true;
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(strUrl));
					startActivitySafely(intent);
				}
				return bReturn;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// On a load error, loading stops and the reload view is shown; clicking it hides
				// the view and loads strUrl again.
				view.stopLoading();
				showReLoad();
			}

			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				if (isWebClear) {
					isWebClear = false;
					mWebView.clearHistory();
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				strTitle = title;
				Log.d("ANDROID_LAB", "TITLE=" + title);
				
				txtTitle.setText(title);
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bResponse = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back walks the WebView history first; when there is none, returning
						// false lets the key reach other handlers.
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							bResponse = true;
						} else {
							bResponse = false;
						}
					}
				}
				return bResponse;
			}
		});
		/**
		 * 添加JS调用代码 js2java 是调用对象的名字，必须和JS中调用对象的名字相同
		 */
		mWebView.addJavascriptInterface(new JavaScriptObject(), "js2java");
	}

	/**
	 * 定义JS需要调用的方法 被JS调用的方法必须加入@JavascriptInterface注解
	 */
	class JavaScriptObject {
		@JavascriptInterface
		public void openAppWin(String title, String url) {
			// 从handler获取消息
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			// 通过Bundle类传递数据
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);
			message.setData(bundle);
			// Script calls arrive on a WebView background thread, so the work is posted to
			// mHandler to run toDetail on the main thread; only the url is read there.
			mHandler.sendMessageDelayed(message, 0);
		}
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		isWebClear = true;
		// Requires arguments that contain strUrl; the value is read again on every show, so
		// callers can change it between visits.
		strUrl = getArguments().getString("strUrl");
		loadWebView();
	}

	@Override
	public void onFragmentHidden() {
		super.onFragmentHidden();
		if (mWebView != null) {
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		}
	}

	private boolean isSameOrigin(String strTarget) {
		if (strUrl == null || strTarget == null) {
			return false;
		}
		Uri base = Uri.parse(strUrl);
		Uri target = Uri.parse(strTarget);
		// Example: a base with no explicit port (getPort returns -1) and a target that writes port
		// 443 count as different origins. Scheme and host are compared ignoring case.
		return base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	public void showReLoad() {
		viewReload.setVisibility(View.VISIBLE);
	}

	public void hiddeReLoad() {
		viewReload.setVisibility(View.GONE);
	}

	public void loadWebView() {
		mWebView.loadUrl(strUrl, extraHeaders);
	}

	View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_back:
				FragmentMainActivity.getInstance().showPage2BackFragment(
						getBackFragment(), NoticeDetailFragment.this);
				break;
			case R.id.viewReLoad:
				long time = System.currentTimeMillis();
				long timeD = time - lastClickTime;
				// Example: of clicks at 0 ms and 1500 ms, the second is ignored, while a click
				// 2500 ms after the first reloads. If the clock steps back, timeD goes negative
				// and the click goes through.
				if ((0 < timeD) && (timeD < 2000)) {
					return;
				}
				lastClickTime = time;
				hiddeReLoad();
				loadWebView();
				break;
			default:
				break;
			}
		}
	};

	/** 打开页面js传来的地址 */
	public void toDetail(String strUrl) {
		// The detail fragment is created and registered with the activity only once. Later calls
		// reuse it and overwrite its strUrl argument before showing it.
		if (mWelcomeListDetailFragment == null) {
			mWelcomeListDetailFragment = new WelcomeListDetailFragment();
			mWelcomeListDetailFragment.setArguments(new Bundle());
			mWelcomeListDetailFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(mWelcomeListDetailFragment);
		}
		mWelcomeListDetailFragment.setZIndex(3);
		mWelcomeListDetailFragment.getArguments().putString("strUrl", strUrl);
		OnInfoClick(mWelcomeListDetailFragment, this);
	}

    class LocalHandler extends Handler {

		public static final int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				String url = msg.getData().getString("url");
				// Addresses from other origins are dropped here.
				if (isSameOrigin(url)) {
					toDetail(url);
				}
				break;
			default:
				break;	
			}
			super.handleMessage(msg);
		}
	}
}
