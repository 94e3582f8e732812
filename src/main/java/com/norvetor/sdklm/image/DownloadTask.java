/*
 * Background job that fetches one image for ImageManager. It first decodes the cache file named in
 * configure. Only when that gives nothing does it download the URL into the same file through
 * WMTools.downloadFile and decode again. Both branches end by sending one message with what 1 to
 * the handler, with the URL and item id in its data and the bitmap, or null, in obj.
 */
package com.norvetor.sdklm.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.norvetor.sdklm.utils.WMTools;

import java.io.File;

final class DownloadTask implements Runnable{
    private Handler handler;
    private File dir;
    private String fileName;
    private String imgUrl;
    private int itemId;
    final ImageManager owner;
    
    DownloadTask(ImageManager owner){
        this.owner = owner;
    }
    
    /**
     * Must be called before the task runs; until then handler is null and run fails at
     * obtainMessage.
     */
    public final void configure(Handler handler, File file, String fileName, String str, int itemId){
        this.handler = handler;
        dir = file;
        this.fileName = fileName;
        imgUrl = str;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        // Decoding and downloading yield to foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Message message = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("imageUrl", imgUrl);
        bundle.putInt("itemId", itemId);
        message.setData(bundle);
        // ImageManager passes this same cacheDir in as dir, so creating it here gives the download
        // a folder to write into.
        if (!owner.cacheDir.exists()){
            owner.cacheDir.mkdirs(); // create folder
        }
        Bitmap bitmap = owner.decodeFile(new File(dir, fileName));
        if (bitmap != null) {
            message.obj = bitmap;
            handler.sendMessage(message);
        } else {
            if (WMTools.downloadFile(owner.appContext, imgUrl, dir, fileName)) {
                File f = new File(dir, fileName);
                bitmap = owner.decodeFile(f);
            }
            // If the download fails or the new file cannot be decoded, obj is null, so the
            // receiver gets a null bitmap.
            message.obj = bitmap;
            handler.sendMessage(message);
        } 
    }
}
