/*
 * Ends the big window's slide-out: when the animation finishes, the big window is removed and the
 * small icon is created again.
 */
package com.norvetor.sdklm.widget;

import android.view.animation.Animation;

import com.norvetor.sdklm.WMManager;

final class FloatBigViewAnimListener
  implements Animation.AnimationListener
{
  final FloatWindowBigView bigView;

  FloatBigViewAnimListener(FloatWindowBigView bigView)
  {
    this.bigView = bigView;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    FloatWindowMgr.removeBigWindow(this.bigView.context);
    // getExitFloat becomes true on the small icon's exit paths, so after an exit no icon returns.
    if (!WMManager.getInstance(this.bigView.context).getExitFloat())
    {
      FloatWindowMgr.createSmallWindow(this.bigView.context);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
  }
}
