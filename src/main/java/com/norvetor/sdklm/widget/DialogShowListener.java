/*
 * Sets the small icon's dialogShowing flag once the exit dialog is on screen, which keeps
 * updateLayout hiding the icon, and logs a warning line.
 */
package com.norvetor.sdklm.widget;

import android.content.DialogInterface;

import com.norvetor.sdklm.utils.WMLogger;

final class DialogShowListener
  implements DialogInterface.OnShowListener
{
  final FloatWindowSmallView smallView;

  DialogShowListener(FloatWindowSmallView smallView)
  {
    this.smallView = smallView;
  }

  @Override
  public final void onShow(DialogInterface dialog)
  {
    this.smallView.dialogShowing = true;
    WMLogger.w("dialog showing");
  }
}
