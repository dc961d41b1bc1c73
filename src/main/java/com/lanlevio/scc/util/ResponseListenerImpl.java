package com.lanlevio.scc.util;

import com.android.volley.Response;

/**
 * Keeps the answer delivered on the main thread for a thread that polls getResponse.
 */
public class ResponseListenerImpl<T> implements Response.Listener<T> {

	private volatile T mResponse = null;

	@Override
	public void onResponse(T response) {
		mResponse = response;
	}

	public T getResponse() {
		return mResponse;
	}
}
