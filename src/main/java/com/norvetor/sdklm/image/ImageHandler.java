/*
 * Attached to the main looper in its constructor, so cache writes and callbacks run on the main
 * thread whichever thread sent the message.
 */
package com.norvetor.sdklm.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the what=1 result of an image DownloadTask on the main thread: a loaded bitmap goes into
 * the memory cache, and the callback stored for the url is removed and called (with null when
 * the load failed).
 */
final class ImageHandler extends Handler {
	final ImageManager owner;

	ImageHandler(ImageManager owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		Bundle data = msg.getData();
		String url = data.getString("imageUrl");
		int itemId = data.getInt("itemId");
		Bitmap bitmap = (Bitmap) msg.obj;
		// Nothing is cached for a url whose load failed.
		if (bitmap != null) {
			owner.memoryCache.put(url, bitmap);
		}
		// Removing the callback rather than just reading it means each stored callback fires at
		// most once; a later message for the same url finds none.
		ImageDownloaderCallback callback = (ImageDownloaderCallback) owner.callbacks.remove(url);
		if (callback != null) {
			callback.onImageLoaded(bitmap, url, itemId);
		}
	}
}
