/*
 * A lazy singleton holding a Volley RequestQueue built on the application context, used to load
 * remote images into NetworkImageView and NetWorkCircleImageView. Each toGetHttpImage call makes a
 * new ImageLoader, but over the same queue and the shared LruImageCache instance, so cached
 * bitmaps are reused across calls.
 */
package com.lanlevio.scc.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.widget.NetWorkCircleImageView;

public class VolleyImageUtil {
	
	private static  String TAG = "VolleyImageUtil";
	public static final String DEFAULT_TAG = "VolleyImageParttens";
	
	private static VolleyImageUtil mInstance = null;
	private static Context context = null;
	private RequestQueue mRequestQueue = null;

	public static VolleyImageUtil getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new VolleyImageUtil();
			// The context is set only when the singleton is first made, and getRequestQueue
			// depends on it.
			context = ApplicationController.getInstance().getApplicationContext();
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() 
	{
		if (mRequestQueue == null) 
		{
			// Created on first use and reused after that.
			mRequestQueue = Volley.newRequestQueue(context);
		}

		return mRequestQueue;
	}
	
	public static void toGetHttpImage(NetworkImageView networkImageView, String imageUrl)
	{
	    LruImageCache lruImageCache = LruImageCache.instance();
	    networkImageView.setImageUrl(imageUrl, new ImageLoader(getInstance().getRequestQueue(), lruImageCache));  
	}
	
	public static void toGetHttpImage(NetWorkCircleImageView networdImageView, String imageUrl)
	{
		LruImageCache lruImageCache = LruImageCache.instance();
		networdImageView.setImageUrl(imageUrl, new ImageLoader(getInstance().getRequestQueue(), lruImageCache));
	}
}
