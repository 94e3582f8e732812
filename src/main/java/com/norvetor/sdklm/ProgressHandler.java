/*
 * Handler that updates one ApkAdapter download row on the handler's thread. Message 0 resets the
 * label to 0%, message 1 calls refreshDownloadState, and any other code is ignored.
 */
package com.norvetor.sdklm;

import android.os.Handler;
import android.os.Message;

/**
    * 更新下载进度
    * 
    *
    */
final class ProgressHandler extends Handler {

   final ApkAdapter.AppItemLayout itemLayout;

   ProgressHandler(ApkAdapter.AppItemLayout itemLayout) {
       this.itemLayout = itemLayout;
   }

   @Override
   public void handleMessage(Message msg) {
       switch (msg.what) {
       case 0:
           itemLayout.downloadLabel.setText("0%");
           break;
       case 1:
           itemLayout.refreshDownloadState();
           break;
       }
   }

}
