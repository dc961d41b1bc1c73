/*
 * Shows toasts from any thread by posting a Message to a Handler, which shows the text with the
 * application context. inital must run first, because toShowMsg and toShowMsgLong use mHandler
 * directly. The Handler binds to the Looper of the thread that called inital, and the toasts are
 * shown there.
 */
package com.lanlevio.scc.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanlevio.scc.activity.ApplicationController;

public class ToastUtil {
	
	private static final String TAG = "ToastUtil";
	private static final int MSG_COMMON = 0;
	private static final int MSG_LONG = 1;
	
	/**
	 * Created once; a second inital call only logs a warning.
	 */
	private static Handler mHandler = null;
	
	public static void inital()
	{
		if (mHandler == null) 
		{
			mHandler = new ToastHandler();
		} 
		else 
		{
			Log.w(TAG, "ToastUtil 已被初始化....");
		}
	}
	
    public static  void toShowMsg(String strMsg)
    {
    	Message msg = new Message();
    	msg.what = MSG_COMMON;
    	
    	Bundle postData = new Bundle();
    	
    	// The text travels in the bundle under "msg", the key handleMessage reads back.
    	postData.putString("msg", strMsg);
    	msg.setData(postData);
    	mHandler.sendMessage(msg);
    }
    
    public static void toShowMsgLong(String strMsg)
    {
    	Message msg = new Message();
    	msg.what = MSG_LONG;
    	
    	Bundle postData = new Bundle();
    	
    	postData.putString("msg", strMsg);
    	msg.setData(postData);
    	
    	mHandler.sendMessage(msg);
    }
    
    static class ToastHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			// what picks the duration: MSG_COMMON gives a short toast and MSG_LONG a long one.
			// Other values show nothing.
			switch(msg.what)
			{
			case MSG_COMMON:
				showMsg(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
				break;
			case MSG_LONG:
				showMsg(msg.getData().getString("msg"), Toast.LENGTH_LONG);
				break;
			}				
			
			super.handleMessage(msg);
		}
		
		private static void showMsg(String strMsg, int length)
		{			
			Toast.makeText(ApplicationController.getInstance().getBaseContext(), strMsg, length).show();
		}
		
	}
}
