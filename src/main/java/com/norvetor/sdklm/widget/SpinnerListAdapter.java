/*
 * Concrete adapter that adds nothing to SpinerAbstractAdapter, passing on the context, display
 * mode and owning popup.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;

public final class SpinnerListAdapter extends SpinerAbstractAdapter {

    public SpinnerListAdapter(Context context, int displayMode, SpinerPopupWindow parent) {
        super(context, displayMode, parent);
    }
}
