/*
 * Shows a second-level web page inside a WebView and forwards its links to a detail fragment.
 * onCreateView creates the handler, reads the login extra headers, binds the back and reload views
 * and configures the WebView, in that order. Each time the fragment becomes visible it reads
 * strNoticeUrl from its arguments, marks the history for clearing and loads that URL with the
 * headers. Same-host navigation stays in the WebView with the headers attached, and page script
 * calls java2js.secondToThree, which passes through LocalHandler and opens a reused
 * NoticeDetailFragment. Hiding the fragment blanks the page, and a load error reveals a reload
 * view that ignores repeated taps.
 */
package com.lanlevio.scc.fragment.welcome;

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

public class NoticeFragment extends BaseFragment {

	/****************************************************************************
	 * 基础View
	 ****************************************************************************/
	public View viewBack = null;
	public TextView txtTitle = null;
	/**
	 * Configured once in initWebView and reused across visits; onFragmentHidden blanks it rather
	 * than destroying it.
	 */
	private WebView mWebView = null;
	private View viewReload = null;

	/****************************************************************************
	 * 基础消息相关
	 ****************************************************************************/
	private Boolean isWebClear = false;
	private String strTitle = null;
	/**
	 * Page URL read from the strNoticeUrl argument on each onFragmentVisible; it is null until
	 * then, so isSameHost returns false for every link before the first visit.
	 */
	private String strUrl = null;
	private Handler mHandler = null;

	/****************************************************************************
	 * 子级相关
	 ****************************************************************************/
	private WelcomeListDetailFragment mWelcomeListDetailFragment = null;
	private NoticeDetailFragment detailFragment = null;
	private HashMap<String, String> extraHeaders = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		// Replaces whatever the base class inflated with this fragment's own layout; every
		// findViewById below reads from this root, so it must be assigned first.
		mRootView = LayoutInflater.from(this.getActivity().getBaseContext()).inflate(R.layout.fragment_notice, null);
		// The handler must exist before page script can call secondToThree, and the headers must
		// be read before any load sends them.
		this.initService();
		this.getLoginData();
		this.initView();
		this.initWebView();
		return mRootView;
	}

	/** Fragment所用Service的初始化 */
	public void initService() {
		// Created on the thread that runs onCreateView, so its messages are delivered there, which
		// lets calls arriving from page script reach the views.
		this.mHandler = new LocalHandler();
	}
	
	/** 获取登录额外参数 */
	public void getLoginData() {
		this.extraHeaders = FragmentMainActivity.getInstance().getWebExtraHeaders();
	}

	/** Fragment所用View的初始化 */
	public void initView() {
		this.viewBack = mRootView.findViewById(R.id.view_back);
		this.txtTitle = (TextView)mRootView.findViewById(R.id.txtTitle);
		this.viewBack.setOnClickListener(viewOnClickListener);
		this.viewReload = mRootView.findViewById(R.id.viewReLoad);
		this.viewReload.setOnClickListener(viewOnClickListener);
	}
	
	private void initWebView() {
		this.mWebView = (WebView)mRootView.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		mWebView.getSettings().setSupportZoom(true);  
		mWebView.getSettings().setBuiltInZoomControls(true);  
		settings.setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); 
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(1024*1024*8);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();  
		mWebView.getSettings().setAppCachePath(appCachePath); 
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		CookieSyncManager.createInstance(getActivity().getApplicationContext());  
		// Every stored WebView cookie is dropped when the view is set up, so pages start without
		// cookies from earlier sessions; the headers from getLoginData go with the loads instead.
		CookieManager.getInstance().removeAllCookie();  
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView mWebView, String strUrl) {
				super.onPageFinished(mWebView, strUrl);
			}
			@Override 
			public boolean shouldOverrideUrlLoading(WebView mWebView, String strUrl) { 
				boolean isHandled = false;
				// A non-web scheme, for example tel:123, goes to the system as an ACTION_VIEW
				// intent instead of loading. A same-host http(s) link is reloaded here so that
				// extraHeaders go with it. Any other http(s) host returns false, and the WebView
				// then loads it itself without those headers.
				if (!(strUrl.startsWith("http:")||strUrl.startsWith("https:"))) {  
			        Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse(strUrl));  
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
				// Stops the failing load and shows the reload view; tapping that view hides it and
				// calls loadWebView again.
				view.stopLoading();
				showReLoad();
			}
			@Override   
		    public void doUpdateVisitedHistory(WebView view, String url,boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// isWebClear is set on every onFragmentVisible, so the first history update of a
				// new visit wipes the entries of the previous visit, and the back key cannot
				// return to them.
				if(isWebClear) {
					isWebClear = false;
					mWebView.clearHistory();
				}
		    }
		});  
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				strTitle = title;
				Log.d("ANDROID_LAB", "TITLE=" + title);
				// The title bar follows the title of the loaded document.
				txtTitle.setText(title);
            }  
		}); 
		mWebView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean backGo = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back presses walk the WebView history first; returning false when there is
					// nothing to go back to lets the key reach the normal back handling.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
						mWebView.goBack();
						backGo = true;
					}
				}
				return backGo;
			}
		});
		// Exposes secondToThree to page script under the name java2js.
		mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");
	}
	
	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		// The flag must be set before loadWebView so that the history update from this load clears
		// the old entries.
		this.isWebClear = true;
		this.strUrl = this.getArguments().getString("strNoticeUrl");
		this.loadWebView();
	}
	
	@Override
	public void onFragmentHidden() {
	    super.onFragmentHidden();
	    if (mWebView != null) {
	    	// Loading empty HTML blanks the page while it is hidden, so the next visit does not
	    	// briefly show the old content.
	    	mWebView.loadDataWithBaseURL(null,"", "text/html", "utf-8", null);
	    }
	}

	/** 显示重载入按钮 */
	public void showReLoad() {
		this.viewReload.setVisibility(View.VISIBLE);
	}
	
	/** 隐藏重载入按钮 */
	public void hiddeReLoad() {
		this.viewReload.setVisibility(View.GONE);
	}
	
	/** 重新加载页面 */
	public void loadWebView() {
		this.mWebView.loadUrl(this.strUrl, this.extraHeaders);
	}

	/** JS操作层到Android中层 */
	class JavaScriptObject {
		@JavascriptInterface
		public void secondToThree(String strUrl) {
			// WebView calls bridge methods off the UI thread, so the URL is packed into a message
			// and handed to LocalHandler, which opens the detail page on its own thread; the delay
			// of 0 only queues the message.
			Message message = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			Bundle bundle = new Bundle();
			bundle.putString("strUrl", strUrl);
			message.setData(bundle);
			mHandler.sendMessageDelayed(message, 0);
		}
	}
	
	/** 地址是否与当前页面同一主机 */
	private boolean isSameHost(String url) {
		if (url == null || strUrl == null)
			return false;
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(strUrl).getHost());
	}

	/** 延迟消息处理 */
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_DELAY:
				String strUrl = msg.getData().getString("strUrl");
				// Only URLs on the current page's host open the detail page; any other URL is
				// dropped without notice.
				if (isSameHost(strUrl)) {
					toDetail(strUrl);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/** 当前该Fragment只能为二级检测页，固在此处直接定向要打开的详细页即三级页 */
	public void toDetail(String strUrl) {
		// The detail fragment is created and registered once and then reused; later calls only
		// overwrite its strUrl argument before showing it at z-index 2.
		if(this.detailFragment == null) {
			this.detailFragment = new NoticeDetailFragment();
			this.detailFragment.setArguments(new Bundle());
			this.detailFragment.setBackFragment(this);
			FragmentMainActivity.getInstance().addPage2Fragment(this.detailFragment);
		}
		this.detailFragment.setZIndex(2);
		this.detailFragment.getArguments().putString("strUrl", strUrl);
		OnInfoClick(this.detailFragment, this);
	}
	
	/**
	 * Static, so the double-tap window is shared by every NoticeFragment instance.
	 */
	private static long lastClickTime;
	/** 页面点击事件 */
	View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		/****************************************************************************
		 * 按钮点击事件入口
		 ****************************************************************************/
		@Override
		public void onClick(View v) {
			
			/*********************************
			 * 路由事件
			 *********************************/
			switch (v.getId()) {
			case R.id.viewReLoad:
				/*********************************
				 * 防止双击
				 *********************************/
				long time = System.currentTimeMillis();
				long timeD = time - lastClickTime;
				// Taps within 2000 ms of the last accepted tap are ignored. With lastClickTime at
				// 1000, a tap at 2500 (difference 1500) is dropped and a tap at 3100 reloads. The
				// first tap is accepted because lastClickTime starts at 0, and a zero or negative
				// difference, as after the clock moves back, is accepted too.
				if (0 < timeD && timeD < 2000) {
					break;
				}
				lastClickTime = time;
				hiddeReLoad();
				loadWebView();
				break;
			case R.id.view_back:
				// Hands the fragment returned by getBackFragment to the activity's first-level
				// slot.
				FragmentMainActivity.getInstance().showPage1Fragment(NoticeFragment.this.getBackFragment());
				break;
			}
		}
	};
}
