/*
 * Shows a message in a WelcomeDetailDailog set near the bottom of the screen that closes itself
 * after one second, acting as a toast tied to a given Context. Callers take the getInstance
 * singleton, call inital once so the Handler exists, then call toShowMsg. toShowMsg stores the
 * context in a static field and posts the text, and the Handler reads that field when it runs, so
 * the context from the latest call is the one used. The Handler keeps the dialog and rebuilds it
 * only when the context changes.
 */
package com.lanlevio.scc.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.widget.WelcomeDetailDailog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提示框工具类
 */
public class ToastUtilDialog {
	
	private static final String TAG = "ToastUtilDialog";
	private static final int MSG_COMMON_NEW = 0;
	private Handler mHandler = null;
	public static ToastUtilDialog toast = null;	
	/**
	 * Shared with the handler. A second toShowMsg made before the first message is handled
	 * overwrites it.
	 */
	private static Context context = null;
	public void inital()
	{
		if (mHandler == null) 
		{
			// The Handler binds to the calling thread's Looper, and dialogs are shown on that
			// thread.
			mHandler = new ToastHandler();
			Log.w(TAG, "ToastUtilDialog 初始化OK....");
		} 
		else 
		{		
			Log.w(TAG, "ToastUtilDialog 已被初始化....");
		}
	}
	
	public static ToastUtilDialog getInstance()
	{	
		// Created on the first call; later calls return the same object.
		if(toast == null)
		{
			toast = new ToastUtilDialog();
			
			return toast;
		}
		else
		{
			return toast;
		}	
	}
  
    public void toShowMsg(String strMsg, Context mContext)
    {
    	ToastUtilDialog.context = mContext;
    	
    	Message msg = new Message();
    	msg.what = MSG_COMMON_NEW;
    	
    	Bundle postData = new Bundle();
    	
    	postData.putString("msg", strMsg);
    	msg.setData(postData);
    	// mHandler is null until inital has run.
    	mHandler.sendMessage(msg);
    }
    
    
    class ToastHandler extends Handler
	{
    	String strMsg = null;
    	String strMsg2 = null;
    	
    	View mViewPopupResume = null;
    	WelcomeDetailDailog dialogResume = null;
    	Context dialogContext = null;
    		
		@Override
		public void handleMessage(Message msg) 
		{	
			switch(msg.what)
			{
			case MSG_COMMON_NEW:
				strMsg = msg.getData().getString("msg");
				showMsg(strMsg);
				break;			
			}				
			
			super.handleMessage(msg);
		}
		
		private void showMsg(String strMsg)
		{			
			showResumeFilePop(ToastUtilDialog.context, strMsg);	
		}
		
		public void showResumeFilePop(Context context, String strMsg) {
			// A null or empty message shows nothing.
			if (!StringUtil.isEmpty(strMsg)) {

				// The dialog is reused while messages come with the same context, and made anew
				// for another one.
				if (dialogResume == null || dialogContext != context) {
					dialogResume = new WelcomeDetailDailog(context,R.style.dialogToast);
					dialogContext = context;
				}
				dialogResume.setCanceledOnTouchOutside(false);
				
				dialogResume.show();

				//延迟关闭
				final Timer t = new Timer();
				// The task runs on the Timer's own thread after 1000 ms, and it cancels its Timer
				// so that thread ends after one run. It dismisses whatever dialogResume holds at
				// that moment, which can be a dialog built later for a new context.
				t.schedule(new TimerTask() {					
					@Override
					public void run() {
						dialogResume.dismiss();	
						t.cancel();
					}
				}, 1000);

				/**************************设置参数********************************/
				// 获取此对话框的Window
				Window dialogWindow = dialogResume.getWindow();
				// 获取对话框的布局参数，
				WindowManager.LayoutParams p = dialogWindow.getAttributes();
				// 将对话框对齐方式设置为底部
				dialogWindow.setGravity(Gravity.BOTTOM);
				// 横向偏移为0
				p.x = 0;
				// 纵向偏移200
				p.y = 200;
				// These settings are applied after show: gravity is set to the bottom, and p.y
				// lifts the window 200 px from the bottom edge.
				dialogWindow.setAttributes(p);

				/******************************填充数据********************************/
				mViewPopupResume = LayoutInflater.from(context).inflate(R.layout.popup_hint_dialog, null);

				TextView tvConText = (TextView) mViewPopupResume.findViewById(R.id.txtContent);
				tvConText.setText(strMsg);

				// Each message inflates a fresh layout and replaces the dialog's content after it
				// is shown.
				dialogResume.setContentView(mViewPopupResume);
			}
		}
		
	}
}
