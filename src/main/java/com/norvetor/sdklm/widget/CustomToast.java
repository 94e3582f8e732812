/*
 * Builds a short toast whose view is inflated from a layout resource looked up by name. The
 * message goes into that layout's text view, and the toast is pinned across the top of the screen.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetor.sdklm.utils.DeviceUtils;

public final class CustomToast extends Toast {

    /**
     * 创建自定义hint
     */
    public static Toast createToast(Context context, CharSequence msg) {
        Toast customToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout params of the layout's root view.
        View layout = inflater.inflate(DeviceUtils.getResourceId(context, "wm_layout_newtoast", "layout"), null);
        // The inflated layout must contain the wm_tips_tv TextView, or tipsView is null when setText
        // runs.
        TextView tipsView = (TextView) layout.findViewById(DeviceUtils.getResourceId(context, "wm_tips_tv", "id"));
        tipsView.setText(msg);
        DeviceUtils.getStatusBarHeight(context);
        customToast.setView(layout);
        // With TOP and FILL_HORIZONTAL and zero offsets, the view spans the screen width at its
        // top edge.
        customToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        customToast.setDuration(Toast.LENGTH_SHORT);
        return customToast;
    }

    /**
     * createToast does not use this constructor; it builds a plain Toast.
     */
    protected CustomToast() {
        super(null);
    }

}
