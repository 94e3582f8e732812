/*
 * Confirm button of the small icon's exit dialog: it closes the dialog, removes the icon and drop
 * target, and marks the float as exited. It then saves the drag's start position, snapped to the
 * nearer edge, through WMManager.
 */
package com.norvetor.sdklm.widget;

import android.view.View;

import com.norvetor.sdklm.WMManager;

final class SmallViewExitClickListener
  implements View.OnClickListener
{
  final FloatWindowSmallView smallView;

  SmallViewExitClickListener(FloatWindowSmallView smallView)
  {
    this.smallView = smallView;
  }

  @Override
  public final void onClick(View view)
  {
    this.smallView.dialog.dismiss();
    FloatWindowMgr.removeSmallWindow(this.smallView.getContext());
    WMManager.getInstance(this.smallView.getContext()).setExitFloat(true);
    FloatWindowMgr.shadowBottomWindow(this.smallView.getContext());
    int screenWidth = this.smallView.getContext().getResources().getDisplayMetrics().widthPixels;
    float halfWidth = screenWidth / 2;
    // A start x of 700 on a 1080 screen becomes 1080, and any value of 540 or less becomes 0.
    if (this.smallView.downRawX <= halfWidth)
    {
      this.smallView.downRawX = 0.0F;
    }
    else
    {
      this.smallView.downRawX = screenWidth;
    }
    WMManager.getInstance(this.smallView.getContext()).setFloatX(this.smallView.downRawX);
    WMManager.getInstance(this.smallView.getContext()).setFloatY(this.smallView.downRawY);
  }
}
