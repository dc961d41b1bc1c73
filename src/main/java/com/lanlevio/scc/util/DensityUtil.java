/*
 * Gives the screen width in pixels from the display metrics.
 */
package com.lanlevio.scc.util;

import android.content.Context;

public class DensityUtil {

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
