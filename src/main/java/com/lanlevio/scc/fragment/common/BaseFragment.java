/*
 * Serves as the base for the app's page fragments. It inflates a shared layout and keeps the
 * back-fragment link and z-index that FragmentMainActivity navigation works with. It turns show
 * and hide changes into the onFragmentVisible and onFragmentHidden hooks for subclasses. It also
 * offers two loading indicators: a ProgressDialog and a view the caller supplies. onCreateView
 * must run before showLodingDialog or setTitle, and setViewLoading must run before showLoading or
 * hiddenLoading.
 */
package com.lanlevio.scc.fragment.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.widget.DurianLoading;

public class BaseFragment extends Fragment {

	// 当前碎片的类名
	public String TAG = BaseFragment.class.getSimpleName();
	public View mRootView = null;
	// 当前页面的父页面
	public Fragment mBackFragment = null;

	public View mViewBack = null; // 返回区域

	private DurianLoading dialog = null;

	/**
	 * Stacking level set by navigation code; it is only stored and returned here.
	 */
	private int mZIndex = 0;
	// fragment是否初始化过数据标记
	public boolean isPrepared = false;

	/**
	 * The message is reapplied on every showLodingDialog, so a tip set with setLoadingDialogTip
	 * takes effect on the next show.
	 */
	private String mStrTip = "努力加载中...";
	private ProgressDialog mLoadingDialog = null;

	public View mViewLoading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		mRootView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.fragment_common, null);
		mViewBack = mRootView.findViewById(R.id.mBack);
		initLoadingDialog();
		dialog = (DurianLoading) mRootView.findViewById(R.id.tel_login_loading_img);
		return mRootView;
	}

	public void setBackFragment(Fragment backFragment) {
		this.mBackFragment = backFragment;
	}

	public Fragment getBackFragment() {
		return mBackFragment;
	}

	public void setTitle(String strTitle) {
		TextView txtHeader = (TextView) mRootView.findViewById(R.id.tvTop);
		txtHeader.setText(strTitle);
	}

	public void init() {
		
	}
	
	public void setZIndex(int nIndex) {

		mZIndex = nIndex;
	}

	public int getZIndex() {

		return mZIndex;
	}

	public void OnInfoClick(Fragment nextFragment,Fragment backFragment) {

		FragmentMainActivity.getInstance().showPage2Fragment(nextFragment,backFragment);
	}

	/** 打开页面里的非http链接; 没有能打开它的应用时只记录 */
	public void startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Decides by isVisible() rather than the hidden flag, and isVisible() also requires the
		// fragment to be added with its view attached. isPrepared becomes true on the first
		// visible change and is never reset here.
		if (isVisible()) {
			// fragment重新显示到最前端
			onFragmentVisible();
			if (!isPrepared) {
				isPrepared = true;
			}
		} else {
			// fragment被隐藏
			onFragmentHidden();
		}
	}
	
	public void onFragmentVisible() {
		
	}
	
	public void onFragmentHidden() {
		
	}
	
    public void initLoadingDialog() {
    	
    	// Built during onCreateView; showLodingDialog and hiddenLoadingDialog dereference it, so
    	// calling them earlier throws NullPointerException.
    	mLoadingDialog = new ProgressDialog(getActivity());
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setMessage(mStrTip);
	}
	
	public void setLoadingDialogTip(String strTip) {
		
		mStrTip = strTip;
	}
	
	public void showLodingDialog() {
		
		mLoadingDialog.setMessage(mStrTip);
		mLoadingDialog.show();
		mLoadingDialog.setCancelable(true);

	}
	
	public void hiddenLoadingDialog() {
		
		mLoadingDialog.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the bundle holds isHidden as true, the fragment hides itself in a new transaction.
		if(null != outState){
			if(outState.getBoolean("isHidden")){
				getFragmentManager().beginTransaction().hide(this).commit();
			}
		}
	}
	
	public void setViewLoading(View viewLoading, int nResId) {
		setViewLoading(viewLoading, nResId, 0);
	}
	
	public void setViewLoading(View viewLoading, int nResBelowId, int nResAboveId) {
		
		mViewLoading = viewLoading;
		// Zero means no rule, so the two-argument overload adds only BELOW. The view's layout
		// params must be RelativeLayout.LayoutParams or the cast throws ClassCastException.
		if (nResBelowId != 0) {
			((RelativeLayout.LayoutParams)mViewLoading.getLayoutParams()).addRule(RelativeLayout.BELOW, nResBelowId);
		}
		if (nResAboveId != 0) {
			((RelativeLayout.LayoutParams)mViewLoading.getLayoutParams()).addRule(RelativeLayout.ABOVE, nResAboveId);
		}
	}
	
	public void showLoading() {
		// mViewLoading stays null until setViewLoading is called.
		mViewLoading.setVisibility(View.VISIBLE);
	}
	
	public void hiddenLoading() {
		mViewLoading.setVisibility(View.GONE);
	}

}
