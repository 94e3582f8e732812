/*
 * sizeOf is not overridden, so each bitmap counts as one entry and maxCount limits images, never
 * bytes.
 */
package com.norvetor.sdklm.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps by url, holding at most maxCount images; the least recently used one
 * is dropped first.
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {

	BitmapLruCache(int maxCount) {
		super(maxCount);
	}

	final void clear() {
		evictAll();
	}
}
