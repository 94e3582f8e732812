/*
 * Loads images by URL through three layers: a BitmapLruCache in memory, one file per URL in the
 * cache directory, and the network. loadImage answers from memory when it can. Otherwise it
 * records the caller's callback in callbacks under the URL and, for the first request of that URL,
 * starts a DownloadTask thread that posts its result to the ImageHandler built around this
 * manager. decodeFile is called from those worker threads.
 */
package com.norvetor.sdklm.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class ImageManager {
    private final Handler handler = new ImageHandler(this);
    BitmapLruCache memoryCache;
    File cacheDir;
    Context appContext;
    /**
     * Maps each URL to its latest callback; a repeated request for a pending URL overwrites the
     * earlier callback instead of starting another download.
     */
    HashMap callbacks;

    public ImageManager(Context context, File cache_fileDir) {
        this(context, cache_fileDir, DEFAULT_MAX_IMAGES); // 80張圖片
    }

    public ImageManager(Context context, File cache_fileDir,int maxIamgesCount) {
        this.cacheDir = cache_fileDir;
        this.appContext = context.getApplicationContext();
        callbacks = new HashMap();
        memoryCache = new BitmapLruCache(maxIamgesCount);
    }



    /**
     * Returns null when the file is missing, cannot be decoded, or decoding runs out of memory.
     */
    final Bitmap decodeFile(File f) {
        if (f.exists()) {
            Bitmap bitmap = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(fis);
                // a cache file that could not be decoded is removed; one that memory was short for stays
                if (bitmap == null) {
                    f.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Drops every cached bitmap to free memory for later decodes; this call still
                // returns null.
                memoryCache.clear();
                System.gc();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        } else {
            return null;
        }
    }

    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return memoryCache.get(url);
    }

    public File getCacheFileDirs() {
        return cacheDir;
    }

    /**
     * Returns true only for a memory hit with a non-null callback. An empty URL reports null to
     * the callback at once and returns false.
     */
    public boolean loadImage(String url, int itemId, ImageDownloaderCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onImageLoaded(null, url, itemId);
            }
            return false;
        }

        Bitmap bitmap = memoryCache.get(url);
        // With a null callback a cached bitmap is not reported, and the call falls through to the
        // file and download path.
        if (bitmap != null && callback != null) {
            callback.onImageLoaded(bitmap, url, itemId);
            return true;
        }

        if (!callbacks.containsKey(url)) {
            callbacks.put(url, callback);
            DownloadTask task = new DownloadTask(this);
            // The file name is UrlHasher.hash of the URL plus .jpg; DownloadTask decodes that file
            // first and downloads only if it yields nothing.
            task.configure(handler, cacheDir, UrlHasher.hash(url) + ".jpg", url, itemId);
            new Thread(task).start();
            return false;
        } else {
            callbacks.put(url, callback);
            return false;
        }
    }

    /**
     * Threads already started are not stopped and still post their results to the handler.
     */
    public void release() {
        callbacks.clear();
        memoryCache.clear();
    }

    private static final int DEFAULT_MAX_IMAGES = 80;
}
