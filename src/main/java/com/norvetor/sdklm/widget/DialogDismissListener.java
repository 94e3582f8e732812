package com.norvetor.sdklm.widget;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final FloatWindowSmallView smallView;

  DialogDismissListener(FloatWindowSmallView smallView)
  {
    this.smallView = smallView;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    // 0 is View.VISIBLE. The icon reappears on any dismissal, whether confirm or cancel.
    this.smallView.setVisibility(0);
    this.smallView.dialogShowing = false;
  }
}
