package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ShareSDK's one-key share panel (social share service, not served here). show
 * opens a plain dialog titled with the share's title, showing its text, url and image url over a
 * list: the custom entry, if one was set, then
 * QQ, Wechat and WechatMoments. The custom entry runs its listener; a platform goes to the
 * share-button listener in a one-item list. Nothing is sent anywhere.
 */
public class OnekeyShare {

	private static final String[] PLATFORMS = { "QQ", "Wechat", "WechatMoments" };

	private PlatformListFakeActivity.OnShareButtonClickListener mShareListener = null;
	private String mCustomLabel = null;
	private View.OnClickListener mCustomListener = null;
	private String mTitle = null;
	private String mText = null;
	private String mUrl = null;
	private String mImageUrl = null;

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		mShareListener = listener;
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
		mCustomLabel = label;
		mCustomListener = listener;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void show(Context context) {
		final List<String> labels = new ArrayList<String>();
		if (mCustomLabel != null) {
			labels.add(mCustomLabel);
		}
		for (String platform : PLATFORMS) {
			labels.add(platform);
		}
		TextView content = new TextView(context);
		content.setText(mText + "\n" + mUrl + "\n" + mImageUrl);
		new AlertDialog.Builder(context).setTitle(mTitle).setView(content)
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String label = labels.get(which);
						if (label.equals(mCustomLabel)) {
							if (mCustomListener != null) {
								mCustomListener.onClick(null);
							}
						} else if (mShareListener != null) {
							List<Object> platforms = new ArrayList<Object>();
							platforms.add(label.equals("QQ") ? new QQ() : label.equals("Wechat") ? new Wechat() : new WechatMoments());
							mShareListener.onClick(null, platforms);
						}
					}
				}).show();
	}
}
