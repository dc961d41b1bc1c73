package com.lanlevio.scc.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Keeps the error delivered on the main thread for a thread that polls getError.
 */
public class ErrorListenerImpl implements Response.ErrorListener {

	private volatile VolleyError mError = null;

	@Override
	public void onErrorResponse(VolleyError error) {
		mError = error;
	}

	public VolleyError getError() {
		return mError;
	}
}
