/*
 * Builds and opens the OnekeyShare panel for sharing a link, with the app icon on the image server
 * as the shared image. The instance registers itself as the panel's share-button listener. toShare
 * adds a custom "我的收藏" entry that runs the caller's click listener, and toShareOther shows the
 * same panel without it. Both need the Activity given to the constructor, which loads the logo
 * bitmap from its resources and hosts the panel.
 */
package com.lanlevio.scc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.hicc2.R;

import java.util.HashMap;
import java.util.List;

public class ShareUtil implements PlatformListFakeActivity.OnShareButtonClickListener{
	
	private static final String TAG = "ShareUtil";
	/**
	 * Set once by the constructor and used both for resources and as the host passed to oks.show.
	 */
	private Activity activity = null;
	
	public ShareUtil(Activity activity)
	{
		this.activity = activity;
	}
	/**
	 * 分享链接，附带“我的收藏”按钮
	 * @param strSharedUrl
	 * @param strSharedTitle
	 * @param strText
	 * @param ocListener
	 */
	public void toShare(String strSharedUrl, String strSharedTitle, String strText, View.OnClickListener ocListener)
	{
		OnekeyShare oks = new OnekeyShare();
		oks.setOnShareButtonClickListener(this);
		Bitmap myShareIcon =ImgUtil.getImageSrc(activity.getResources(),
	              R.drawable.shared_attention,activity);
		// The same bitmap is passed for both image arguments, and a tap on this entry goes to
		// ocListener instead of a share platform.
		oks.setCustomerLogo(myShareIcon, myShareIcon, "我的收藏", ocListener);		
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setTitle(strSharedTitle);
							
		oks.setText(strText);
					
		oks.setUrl(strSharedUrl);
						
		oks.setImageUrl(ApplicationController.IMG_SERVER_URL + "/public/images/app/icon.png");
		
		// The title link and the content link both point at the shared URL.
		oks.setTitleUrl(strSharedUrl);																
		
		oks.show(activity);
	}
	
	 public void toShareOther(String strSharedUrl, String strSharedTitle, String strText)
	 {
		 OnekeyShare oks = new OnekeyShare();
		 oks.setOnShareButtonClickListener(this);
			//关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
			// 标题
		 oks.setTitle(strSharedTitle);
			// 分享文本
		 oks.setText(strText);
			// 分享链接
		 oks.setUrl(strSharedUrl);
			
		 oks.setImageUrl(ApplicationController.IMG_SERVER_URL + "/public/images/app/icon.png");
		 oks.setTitleUrl(strSharedUrl);
			// 启动分享GUI
		 oks.show(activity);
	 }
	 
	@Override
	public void onClick(View v, List<Object> checkPlatforms) 
	{
		// Only the first selected platform is examined, so an empty list would throw
		// IndexOutOfBoundsException. A platform that is neither of the WeChat types nor QQ leaves
		// the map holding only "type".
		Object selPlat = checkPlatforms.get(0);
		HashMap<String,String> eventIds = new HashMap<>();
		eventIds.put("type", "Position");		
		if (selPlat instanceof Wechat) {//如果用户选中的是微信好友
			eventIds.put("platform", "微信好友");
		} else if(selPlat instanceof WechatMoments)
		{
			eventIds.put("platform", "微信朋友圈");
		}else if(selPlat instanceof QQ)
		{
			eventIds.put("platform", "QQ");
		} 
		
	}
	
}
