package com.lanlevio.scc.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's internal and external cache folders; the folders themselves stay.
 */
public class DataCleanManager {

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = (dir == null) ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
