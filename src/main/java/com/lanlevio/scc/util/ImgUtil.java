/*
 * Decodes a resource id into a Bitmap through BitmapFactory, scaled for the resources' screen
 * density.
 */
package com.lanlevio.scc.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtil {

	public static Bitmap getImageSrc(Resources res, int nResId, Activity activity) {
		return BitmapFactory.decodeResource(res, nResId);
	}
}
