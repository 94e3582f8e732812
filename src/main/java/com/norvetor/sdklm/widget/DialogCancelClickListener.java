/*
 * Handles the cancel button of the small icon's exit dialog: it closes the dialog and, only when
 * no float window is up, creates the small window again.
 */
package com.norvetor.sdklm.widget;

import android.view.View;

final class DialogCancelClickListener
  implements View.OnClickListener
{
  final FloatWindowSmallView smallView;

  DialogCancelClickListener(FloatWindowSmallView smallView)
  {
    this.smallView = smallView;
  }

  @Override
  public final void onClick(View view)
  {
    this.smallView.dialog.dismiss();
    if (!FloatWindowMgr.isWindowShowing()) FloatWindowMgr.createSmallWindow(this.smallView.getContext());
  }
}
