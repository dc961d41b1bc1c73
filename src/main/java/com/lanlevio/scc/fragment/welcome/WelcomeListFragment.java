/*
 * Shows a list page in a WebView and opens a reusable detail fragment when the page's script asks
 * for it. The WebView setup, link routing, reload throttle and history clearing follow the same
 * path as the detail page. The WebView also exposes a bridge object named "java2js". Its
 * secondToThree call posts the URL through mHandler, and the handler forwards it to toDetail only
 * if both the current page and the target share the start URL's host. toDetail creates the detail
 * fragment on first use and afterwards only replaces its "strUrl" argument before showing it.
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

import java.util.Map;

public class WelcomeListFragment extends BaseFragment{
	//back, 刷新
	public View viewBack = null;
	public TextView txtTitle = null;
	private WebView mWebView = null;
	
	private View viewReload = null;
	
	private Boolean isWebClear = false;
	
	private String strTitle = null;
	private String strUrl = null;
	
	/**
	 * Created in onCreateView on the thread building the view, so bridge calls are handled on that
	 * thread's looper.
	 */
	private Handler mHandler = null;
	
	private Map<String, String> extraHeaders;
	
	/**
	 * Separate from the detail page's throttle: each class keeps its own static value.
	 */
	private static long lastClickTime;
	
	/**
	 * Created on the first toDetail and reused for every later one.
	 */
	private WelcomeListDetailFragment mWelcomeListDetailFragment = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container,savedInstanceState);
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.fragment_welcomelist, null);
		// mHandler must exist before any page can call the bridge.
		initService();
		getLoginData();
		initView();
		initWebView();
		return mRootView;
	}
	
	public void initService()
	{
		mHandler = new LocalHandler();
	}
	public void getLoginData()
	{
		extraHeaders = FragmentMainActivity.getInstance().getWebExtraHeaders();
	}
	
	public void initView()
	{
		viewBack = mRootView.findViewById(R.id.view_back);
		txtTitle = (TextView)mRootView.findViewById(R.id.txtTitle);
		viewBack.setOnClickListener(viewOnClickListener);
	
		viewReload = mRootView.findViewById(R.id.viewReLoad);
		viewReload.setOnClickListener(viewOnClickListener);
		
	}
	
	@SuppressLint("JavascriptInterface") 
	@SuppressWarnings("deprecation")
	private void initWebView() {
		mWebView = (WebView) mRootView.findViewById(R.id.webview);
		// 设置webview属性
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);// 将图片调整到适合webview大小
		mWebView.getSettings().setSupportZoom(true);// 可以缩放
		mWebView.getSettings().setBuiltInZoomControls(true);// 设置出现缩放工具
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
		mWebView.getSettings().setDisplayZoomControls(false);// 避免出现缩放零件
		
		settings.setJavaScriptEnabled(true);
		
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 设置缓存模式
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 开启 DOM storage API 功能
		mWebView.getSettings().setDomStorageEnabled(true);
		// 设置缓存的大小
		mWebView.getSettings().setAppCacheMaxSize(1024 * 8192);
		String dir = getActivity().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(dir);
		// 开启 Application Caches 功能
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);

		// 清除cookie
		CookieSyncManager.createInstance(getActivity().getApplicationContext());
		// Clears the shared cookie store for all WebViews in the app, including the detail page's.
		CookieManager.getInstance().removeAllCookie();
		

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView mWebView, String strUrl) {
				super.onPageFinished(mWebView, strUrl);
			}

			// Routing matches the detail page: same-host http(s) loads here with headers, other
			// hosts return false, and other schemes become an ACTION_VIEW intent.
			public boolean shouldOverrideUrlLoading(WebView mWebView,
					String strUrl) {
				boolean blRet = false;
				if (strUrl.startsWith("http:")
						|| strUrl.startsWith("https:")) {
					if (isSameHost(strUrl)) {
						mWebView.loadUrl(strUrl, extraHeaders);
						blRet = true;
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(strUrl));
					startActivitySafely(intent);
					blRet = true;
				}
				return blRet;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				showReLoad();
			}
			
			/**
			 * 更新Webview的历史URL相关信息.
			 */
			@Override 
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) { 
			    super.doUpdateVisitedHistory(view, url, isReload);
			    if(isWebClear)
			    {
			    	isWebClear = false;
			    	mWebView.clearHistory();
			    }
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				strTitle = title;
				Log.d("ANDROID_LAB", "TITLE=" + title);
				txtTitle.setText(title);
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener() {// webview can go back
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& mWebView.canGoBack()) {
					mWebView.goBack(); // goBack()
					return true;
				}
				return false;
			}
		});
		
		// Every page loaded in this WebView can call the bridge; the host checks in LocalHandler
		// decide whether a call has any effect.
		mWebView.addJavascriptInterface(new JavaScriptObject(), "java2js");

	}
	
	//当界面显示时将被调用
	@Override
	public void onFragmentVisible()
	{
    	super.onFragmentVisible();
    	isWebClear = true;
    	// Arguments must be set before this fragment is shown.
    	strUrl = getArguments().getString("strUrl");
    	loadWebView();
	}
	
	@Override
	public void onFragmentHidden()
	{
		super.onFragmentHidden();
		if(mWebView != null)
		{
			// Blanked while hidden; the list reloads from strUrl when shown again.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);	
		}
		
	}
	
	View.OnClickListener viewOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.view_back:
				{
					// Unlike the detail page, back here goes through showPage1Fragment with the
					// back fragment.
					FragmentMainActivity.getInstance().showPage1Fragment(getBackFragment());
					break;
				}
				case R.id.viewReLoad:
				{
					long currentTime = System.currentTimeMillis();
					// Calls less than 2000 ms after the last accepted tap are dropped, for example
					// at 1500 ms after it.
					if ( 0 < ( currentTime - lastClickTime )
							&& ( currentTime - lastClickTime ) < 2000)
						break;
					// 登记最后一次点击的时间
					lastClickTime = currentTime;
					
					hiddeReLoad();
					loadWebView();
					break;
				}				
			}				
		}
	};
	
	//DO: 显示重连按钮
	public void showReLoad()
	{
		viewReload.setVisibility(View.VISIBLE);
	}
	
	//DO: 隐藏重连按钮
	public void hiddeReLoad()
	{
		viewReload.setVisibility(View.GONE);		
	}
	
	public void loadWebView()
	{
		mWebView.loadUrl(strUrl,extraHeaders);	
	}

	private boolean isSameHost(String url)
	{
		if (url == null || strUrl == null)
			return false;
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(strUrl).getHost());
	}

	/*****************************************
	 * 供页面js调用, 打开详情页
	 * ***************************************/
	class JavaScriptObject {

		@JavascriptInterface
		public void secondToThree(String strUrl) {
			Message msg = mHandler.obtainMessage(LocalHandler.MSG_HANDLE_DELAY);
			Bundle data = new Bundle();
			data.putString("strUrl", strUrl);
			msg.setData(data);
			mHandler.sendMessageDelayed(msg, 0);
		}
	}
	
	class LocalHandler extends Handler {
		public static final int MSG_HANDLE_DELAY = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HANDLE_DELAY: {
				final String strUrl = msg.getData().getString(
						"strUrl");
				// mWebView.getUrl() is read here on the handler thread; a null current URL or a
				// target on another host drops the request silently.
				if (mWebView != null && isSameHost(mWebView.getUrl()) && isSameHost(strUrl)) {
					toDetail(strUrl);
				}
				break;
			}
			}
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}
	
	};
	
	

		public void toDetail(String strUrl) {
			// On first use the detail gets this list as its back fragment, is registered with the
			// activity as a page-2 fragment, and receives an empty Bundle that later calls reuse.
			if (null == mWelcomeListDetailFragment) {
				mWelcomeListDetailFragment = new WelcomeListDetailFragment();
				mWelcomeListDetailFragment.setBackFragment(this);
				FragmentMainActivity.getInstance().addPage2Fragment(
						mWelcomeListDetailFragment);
				mWelcomeListDetailFragment.setArguments(new Bundle());
			}

			mWelcomeListDetailFragment.setZIndex(2);
			// The detail reads this key in onFragmentVisible, so it must be written before the
			// detail is passed on below.
			mWelcomeListDetailFragment.getArguments().putString("strUrl",
					strUrl);
			OnInfoClick(mWelcomeListDetailFragment, this);
		}
}
