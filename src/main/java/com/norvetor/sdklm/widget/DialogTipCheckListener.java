/*
 * Saves the exit dialog's checkbox into the WMManager dialog-tip setting, inverted, so that
 * checking the box turns the tip off.
 */
package com.norvetor.sdklm.widget;

import android.widget.CompoundButton;

import com.norvetor.sdklm.WMManager;

final class DialogTipCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final FloatWindowSmallView smallView;

  DialogTipCheckListener(FloatWindowSmallView smallView)
  {
    this.smallView = smallView;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    // Checked means the dialog should not appear again: FloatWindowSmallView then removes the icon
    // at once on a drop over the drop target.
    if (isChecked)
    {
      WMManager.getInstance(this.smallView.getContext()).setDialogTip(false);
      return;
    }
    WMManager.getInstance(this.smallView.getContext()).setDialogTip(true);
  }
}
