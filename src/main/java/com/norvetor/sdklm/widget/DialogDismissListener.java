/*
 * Restores the small icon when the exit dialog closes and clears dialogShowing, so later drags
 * through updateLayout no longer keep the icon invisible.
 */
package com.norvetor.sdklm.widget;

import android.content.DialogInterface;
import android.view.View;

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
    // The icon reappears on any dismissal, whether confirm or cancel.
    this.smallView.setVisibility(View.VISIBLE);
    this.smallView.dialogShowing = false;
  }
}
