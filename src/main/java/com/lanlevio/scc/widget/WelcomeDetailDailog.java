/*
 * A plain Dialog built with the theme resource the caller passes.
 */
package com.lanlevio.scc.widget;

import android.app.Dialog;
import android.content.Context;

public class WelcomeDetailDailog extends Dialog {

	public WelcomeDetailDailog(Context context, int theme) {
		super(context, theme);
	}
}
