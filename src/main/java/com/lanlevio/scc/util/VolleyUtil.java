/*
 * Sends JSON POST requests through a shared Volley queue and blocks the caller until a response or
 * an error arrives, returning a JSONObject whose NSTATE marks failures. The singleton registers
 * itself as JsonObjectRequest's cookie helper. checkSessionCookie and addSessionCookie then build
 * one cookie string from the first Set-Cookie, the token, the user id, the OS, the app version and
 * the bind flag, and attach it to every request. invalidCookie clears that state so the next
 * request builds it again.
 */
package com.lanlevio.scc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.zskd.ext.ICookieUtil;
import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.constant.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil  implements ICookieUtil{
	
	private static String TAG = "VolleyUtil";
	public static final String DEFAULT_TAG = "VolleyParttens";
	
	private static VolleyUtil mInstance = null;
	private static Context context = null;
	/**
	 * Built up by checkSessionCookie and sent as the Cookie header until invalidCookie clears it.
	 */
	private String mCookies = "";
	private String mCookieToken = "";
	private String mCookieUser = "";
	public boolean bShowHttpLog = true;
	private boolean bNotifyError = true;
	private RequestQueue mRequestQueue = null;

	public static VolleyUtil getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new VolleyUtil();
			context = ApplicationController.getInstance().getApplicationContext();
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() 
	{
		if (mRequestQueue == null) 
		{
			mRequestQueue = Volley.newRequestQueue(context);
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String strTag) 
	{		
		// An empty tag leaves the request untagged, so the other overload gives it DEFAULT_TAG. A
		// null strTag throws.
		if(strTag.length() != 0)
		{
			req.setTag(strTag);
		}		
		addToRequestQueue(req);
	}

	public <T> void addToRequestQueue(Request<T> req) 
	{
		// A request without a tag gets DEFAULT_TAG, so cancelPendingRequests(DEFAULT_TAG) cancels
		// all of those.
		if (req.getTag() == null)
		{
			req.setTag(DEFAULT_TAG);
		}

		getRequestQueue().add(req);		
	}

	public void cancelPendingRequests(Object tag) 
	{

		if (mRequestQueue != null) 
		{
			// Does nothing if the queue was never created.
			mRequestQueue.cancelAll(tag);
		}
	}
	
	@Override
	public void checkSessionCookie(Map<String, String> headers) 
	{
		//首次登录时
		if(mCookies.length() == 0
				&& headers.containsKey("Set-Cookie"))
		{
			//保存cookies
			String cookies = headers.get("Set-Cookie");
			// Set-Cookie is stored only while mCookies is empty. "A=1; Path=/" is stored as
			// "A=1;Path=/;", and "A=1" as "A=1;".
			int nEnd = cookies.indexOf(";");
			String cookie1 = nEnd < 0 ? cookies : cookies.substring(0, nEnd);
			String cookie2 = nEnd < 0 ? "" : cookies.substring(nEnd + 1).trim() + ";";
			mCookies = cookie1 + ";"+ cookie2;
		}
		
		//获取token
		if(mCookieToken.length() == 0
				&& ApplicationController.getInstance().hasToken())
		{
			JSONObject user = ApplicationController.getInstance().getUserJson();
			
			String token = JsonUtil.getString(user, "strToken");
			if(token != null)
			{
				mCookieToken = token;
			}
			
			mCookieUser = JsonUtil.getString(user, "lUserId");
			
			String cookieToken = "jobhuntertoken=" +  mCookieToken;
			String cookieUserId = "luserid=" +  mCookieUser;
			String cookieOS = "os=android";
			String cookieAppVersion = "appversion="+VersionUtil.getVersionName();
			
			mCookies += cookieToken+";" + cookieUserId+";" +cookieOS +";" + cookieAppVersion+";";
			
			
			// The bind flag is read from shared preferences keyed by the user id and appended only
			// when it equals "true".
			String strBind = SharedPreferencesUtil.getSharePreference(context, mCookieUser, "bind");
			
			if(!StringUtil.isEmpty(strBind) && strBind.equals("true"))
			{
				String cookieBind= "bind=" +  strBind;				
				mCookies += cookieBind +";";
			}
		}	
	}

	@Override
	public void addSessionCookie(Map<String, String> headers) 
	{
		checkSessionCookie(headers);
		
		// The Cookie header is sent only when something has been built, but the platform header is
		// always set.
		if (mCookies.length() != 0) 
		{
			headers.put("Cookie", mCookies);
		}
		//平台类型
		headers.put("platform", "Andriod");
	}

	public void invalidCookie()
	{
		// With all three cleared, the next checkSessionCookie takes the next Set-Cookie and adds
		// the token fields again.
		mCookies = "";
		mCookieToken = "";
		mCookieUser = "";
	}
	
	/*
	 * 同步post
	 */
	public JSONObject sendRequest(String url, HashMap<String, String> params, Handler handler, int msgId, boolean bVerify)
	{
		
		if(!bShowHttpLog)
		{
			String strParams = ""; 
					if(params != null)
					{
						strParams = params.toString();
					}
			Log.e(TAG, "post url:" + url+"\n params:" + strParams);
		}
		
		// In wifi-only mode, any non-wifi connection returns {NSTATE: DATA_NET_ERROR} without
		// sending anything.
		if(ApplicationController.netLimit == ConstantUtil.NET_TYPE_ONLY_WIFI)
		{
			int netTpye = NetUtil.getConnectedType(context);
			if(ConnectivityManager.TYPE_WIFI != netTpye)
			{
				Log.w(TAG, "仅wifi模式下更新，type " + netTpye);
				JSONObject jsonResult = new JSONObject();
				JsonUtil.put(jsonResult, "NSTATE", ConstantUtil.DATA_NET_ERROR);
				return jsonResult;
			}
		}
		
		JSONObject jsonRequest = null;
		if(params != null)
		{
			// The params map becomes the JSON body, and null params give a null body. The map is
			// also passed as the request's last constructor argument.
			jsonRequest = new JSONObject(params);
		}
		 
		ResponseListenerImpl<JSONObject> listener = new ResponseListenerImpl<JSONObject>();
		ErrorListenerImpl errorListener = new ErrorListenerImpl();
		
		// A static setter, so the cookie helper applies to every JsonObjectRequest, not just this
		// one.
		JsonObjectRequest.setCookieUtil(this);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, 
				url, jsonRequest, listener, errorListener, params);
		
		addToRequestQueue(request);
		
		// Polls every 10 ms with no timeout of its own, until one listener holds a result. If a
		// handler is given, it gets a msgId message on each pass.
		while(listener.getResponse() == null
				&& errorListener.getError() == null)
		{
			if(handler != null)
			{
				Message msg = new Message();
				msg.what = msgId;
				handler.sendMessage(msg);
			}
			
			try
			{
				Thread.sleep(10);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		JSONObject jsonResult = new JSONObject();
		if(listener.getResponse() != null)
		{			
			jsonResult = listener.getResponse();
			
			//用戶未登录
			if(JsonUtil.getInt(jsonResult, "NSTATE") == ConstantUtil.DATA_NO_LOGIN)
			{
				String msg = "用户未登录，或身份验证已过期，请重新发送请求";
				ToastUtil.toShowMsg(msg);
				Log.e(TAG, "post url:" + url+"\n 用户未登录");				
			}
		}
		else
		{
			VolleyError error = errorListener.getError();
			try 
			{
				// On error the result is built fresh: NSTATE is DATA_NET_ERROR, and strMsg names
				// the url.
				JsonUtil.put(jsonResult,"NSTATE",ConstantUtil.DATA_NET_ERROR);
				error.getMessage();
				jsonResult.put("strMsg", "网络请求超时，请稍后再试 url:" + url);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}	
			
		}
		return jsonResult;
	}
	
	public JSONObject sendRequest(String url, boolean bVerify) 
	{
		// The shorter overloads pass no params, no handler and msgId 0, and default bVerify to
		// true when it is not given.
		return sendRequest(url, null, null, 0, bVerify);
	}
	
	public JSONObject sendRequest(String url) 
	{
		return sendRequest(url, null, null, 0, true);
	}
	
	public JSONObject sendRequest(String url, HashMap<String, String> params, boolean bVerfiy) 
	{		
		return sendRequest(url, params, null, 0, bVerfiy);
	}

	
	public JSONObject sendRequest(String url, HashMap<String, String> params) 
	{		
		return sendRequest(url, params, null, 0, true);
	}
	
	public String getCookie()
	{
		return mCookies;
	}
	
	public String getUserCookie()
	{
		// The user and token getters return an empty value after "=" until checkSessionCookie has
		// filled the fields, and again after invalidCookie.
		return "luserid=" +  mCookieUser;
	}
	
	public String getTokenCookie()
	{
		return "jobhuntertoken=" +  mCookieToken;
	}
	
	public String getToken()
	{
		return mCookieToken;
	}
}
