/*
 * Runs the login screen. A tap checks that both fields are non-empty and posts the credentials
 * from an AsyncTask through VolleyUtil. On success it stores the login id and returned token in
 * UserService and asks FragmentMainActivity to rebuild its login state and navigation bars. Any
 * stored user and its cookie are discarded at the start of each tap, and both fields are emptied
 * whenever the fragment is shown again.
 */
package com.lanlevio.scc.fragment.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevio.scc.activity.ApplicationController;
import com.lanlevio.scc.activity.FragmentMainActivity;
import com.lanlevio.scc.constant.ConstantUtil;
import com.lanlevio.scc.db.UserService;
import com.lanlevio.scc.fragment.common.BaseFragment;
import com.lanlevio.scc.hicc2.R;
import com.lanlevio.scc.util.JsonUtil;
import com.lanlevio.scc.util.ToastUtilDialog;
import com.lanlevio.scc.util.VolleyUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

	public String TAG = LoginFragment.class.getSimpleName();
	
	private EditText edtLoginId = null;
	private EditText edtPassword = null;
	private Button btnLogin = null;

	private ProgressDialog mProgressDialog = null;
	private UserService userService = null;
	/**
	 * Written by OnLoginTask.doInBackground and read in onPostExecute, which AsyncTask runs
	 * afterwards on the UI thread.
	 */
	private String strLoginId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Super still runs for the loading dialog it builds; mRootView is then replaced with the
		// login layout.
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_login, null);
		initService();
		initView();
		return mRootView;
	}

	@Override
	public void onFragmentVisible() {
		super.onFragmentVisible();
		if (edtLoginId.length() != 0) {
			edtLoginId.setText("");
		}
		if (edtPassword.length() != 0) {
			edtPassword.setText("");
		}
	}

	public void initService() {

		userService = new UserService();
	}

	public void initView() {

		edtLoginId = (EditText) mRootView.findViewById(R.id.edtLoginId);
		edtPassword = (EditText) mRootView.findViewById(R.id.edtPassword);
		btnLogin = (Button) mRootView.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(onCLKListnerLogin);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("登录中，请稍后");
		mProgressDialog.setCancelable(true);
	}

	View.OnClickListener onCLKListnerLogin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			JSONObject objUser = userService.getUserJson();
			// The stored user is removed before validation, so even a tap that fails the
			// empty-field check leaves no user stored.
			if (objUser != null) {
				userService.delete();
				VolleyUtil.getInstance().invalidCookie();
			}

			// 检测输入信息
			int nCode = checkLoginInfo();
			if (nCode != 0) {
				showErrorMsg(nCode);
			} else {
				// Skipping while the dialog is showing keeps a second tap from starting another
				// request while one is pending.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
					String strLoginId = edtLoginId.getText().toString();
					String strPassword = edtPassword.getText().toString();
					new OnLoginTask().execute(strLoginId, strPassword);
				}
			}
		}

	};

	/**
	 * Returns 0 when both fields have text, 1 for an empty login id and 2 for an empty password.
	 * The id is checked first, so two empty fields give 1.
	 */
	private int checkLoginInfo() {

		int nCode = 0;

		String strLoginId = edtLoginId.getText().toString();
		String strPassword = edtPassword.getText().toString();
		if (strLoginId.length() == 0) {
			nCode = 1;
		} else if (strPassword.length() == 0) {
			nCode = 2;
		}

		return nCode;
	}

	private void showErrorMsg(int nCode) {

		String strMsg = "";
		switch (nCode) {
		case 1:
			strMsg = "请输入用户名";
			break;
		case 2:
			strMsg = "请输入密码";
			break;
		// Any other code leaves the message empty, and that empty message is still shown.
		default:
			break;
		}

		ToastUtilDialog.getInstance().toShowMsg(strMsg, getActivity());
	}

	class OnLoginTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			
			String strURL = ApplicationController.SERVER_URL;
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("type", "login");
			mapParams.put("strLoginId", params[0]);
			mapParams.put("strPassword", params[1]);
			strLoginId = params[0];
			// Runs on the worker thread, so this call blocks there until it returns the response
			// JSON.
			return VolleyUtil.getInstance().sendRequest(
					strURL, mapParams);
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			mProgressDialog.dismiss();
			super.onPostExecute(jsonResult);
			JSONObject jsonReturn = JsonUtil.getJSONOBject(jsonResult,
					"return");
			// A result without a return object is treated as a network error.
			if (jsonReturn == null) {
				ToastUtilDialog.getInstance().toShowMsg(
						"网络异常，请稍候重试...", getActivity());
			} else {
				int nState = JsonUtil.getInt(jsonReturn, "nCode");
				// Equality with DATA_OK is tested before the positive-code branch, so DATA_OK wins
				// even if its value is positive. Other positive codes show strText and log
				// strInfo; anything else shows a busy message.
				if (nState == ConstantUtil.DATA_OK) {
					JSONObject objResp = JsonUtil.getJSONOBject(jsonResult,
							"response");
					String strToken = JsonUtil.getString(objResp,
							"appAuthToken");
					// The login id comes from the field set in doInBackground, and the token comes
					// from the response object rather than the return object.
					userService.addUser(strLoginId,strToken);
					// 重新设置Navigation数据
					FragmentMainActivity.getInstance().getLoginState();
					FragmentMainActivity.getInstance().setHeaderNavData();
					FragmentMainActivity.getInstance().setBottomNavData();
				} else if (nState > 0) {
					String strErrorText = JsonUtil.getString(jsonReturn,
							"strText");
					ToastUtilDialog.getInstance().toShowMsg(strErrorText,
							getActivity());
					String strErrorInfo = JsonUtil
							.getString(jsonReturn, "strInfo");
					Log.e(TAG, strErrorInfo);
				} else {
					ToastUtilDialog.getInstance().toShowMsg(
							"服务器繁忙，请稍候重试...", getActivity());
				}
			}
		}
	}
}
