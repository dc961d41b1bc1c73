package com.lanlevio.scc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The loading image shown while a page loads.
 */
public class DurianLoading extends ImageView {

	public DurianLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
