/*
 * Holds one spinner row's views: the account name text and its delete icon.
 */
package com.norvetor.sdklm.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * SpinerPopupWindow的ListView条目
 */
public final class SpinnerItemHolder {
    public TextView textView;//用户名称
    public ImageView imageView;//删除按钮
}
