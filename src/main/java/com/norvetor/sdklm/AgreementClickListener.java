/*
 * Click handler that switches the WMActionActivity's view flipper to its second child, sets the
 * activity's step to 4 and puts the registration agreement title in its title text.
 */
package com.norvetor.sdklm;

import android.view.View;

final class AgreementClickListener implements View.OnClickListener {
    final WMActionActivity activity;

    AgreementClickListener(WMActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        activity.viewFlipper.setDisplayedChild(1);
        activity.step = 4;
        activity.titleText.setText("用户注册协议");
    }
}
