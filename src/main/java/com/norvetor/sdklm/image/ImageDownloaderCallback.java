/*
 * Single-method listener that ImageHandler takes out of ImageManager.callbacks by url and calls
 * once.
 */
package com.norvetor.sdklm.image;

import android.graphics.Bitmap;

/**
 * Receives the result of ImageManager.loadImage on the main thread. bitmap is null when the url
 * was empty or the image could not be loaded; index is the itemId given to loadImage.
 */
public interface ImageDownloaderCallback {
	void onImageLoaded(Bitmap bitmap, String url, int index);
}
