/*
 * Sizes the cache in bytes, not entries. The limit is an eighth of the heap, and each bitmap
 * counts as row bytes times height, so the LruCache evicts the least recently used images once
 * their bytes pass that limit.
 */
package com.lanlevio.scc.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One bitmap cache for every Volley ImageLoader, holding up to an eighth of the heap.
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private static LruImageCache mInstance = null;
	private LruCache<String, Bitmap> mCache = null;

	private LruImageCache() {
		// For example, a 256 MB heap gives a 32 MB cap.
		int nMaxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(nMaxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (mInstance == null) {
			mInstance = new LruImageCache();
		}
		return mInstance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
