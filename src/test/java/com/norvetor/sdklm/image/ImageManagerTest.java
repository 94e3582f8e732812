/*
 * Checks where ImageManager.loadImage gets a bitmap from. The first load goes to the network and
 * calls back later (returns false), a memory hit calls back at once (returns true), and after
 * release() a load is served from the file cache with no second request. Every callback carries
 * the caller's index, and a failed download or an empty url calls back with a null bitmap.
 */
package com.norvetor.sdklm.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norvetor.sdklm.WMManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.AppTest;

public class ImageManagerTest extends AppTest {

	/**
	 * Each callback stored as {bitmap, url, index}, in the order the callbacks came.
	 */
	private final List<Object[]> loaded = new ArrayList<Object[]>();
	private final ImageDownloaderCallback callback = new ImageDownloaderCallback() {
		@Override
		public void onImageLoaded(Bitmap bitmap, String url, int index) {
			loaded.add(new Object[] { bitmap, url, index });
		}
	};

	/** Network, then memory, then the file cache after a release; failures and empty urls call back null. */
	@Test
	public void loadsFromNetworkMemoryAndFileCache() throws Exception {
		ImageManager images = WMManager.getInstance(app).getImageManager();
		String url = server.url() + "/ads/icon?pkg=com.example.chess";
		// False: not in memory yet, so the callback comes later, once the looper runs.
		assertFalse(images.loadImage(url, 4, callback));
		waitFor(() -> loaded.size() == 1);
		assertEquals(48, ((Bitmap) loaded.get(0)[0]).getWidth());
		assertEquals(4, loaded.get(0)[2]);
		// The memory hit calls back before returning, which is why the list reaches 3 after only
		// one more wait.
		assertTrue(images.loadImage(url, 5, callback));

		images.release();
		// release empties the memory cache, but the file written by the first download stays.
		assertNull(images.getBitmap(url));
		assertFalse(images.loadImage(url, 6, callback));
		waitFor(() -> loaded.size() == 3);
		assertEquals(48, ((Bitmap) loaded.get(2)[0]).getWidth());
		// Only one request for the icon path in total, so the third load was served from the file.
		assertEquals(1, server.received.stream().filter(r -> r.get("path").equals("/ads/icon")).count());

		images.loadImage(server.url() + "/ads/icon?pkg=none", 7, callback);
		waitFor(() -> loaded.size() == 4);
		assertNull(loaded.get(3)[0]);
		images.loadImage("", 8, callback);
		// No wait here: an empty url calls back with null at once.
		assertEquals(5, loaded.size());
		assertNull(loaded.get(4)[0]);
	}
}
