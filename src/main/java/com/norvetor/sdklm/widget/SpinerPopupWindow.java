/*
 * Drop-down popup that lists account names. The constructor inflates a layout and wires its
 * ListView to a SpinnerListAdapter in the current display mode, and the owner then fills it
 * through setItems. Tapping a row dismisses the popup first and then reports the row's position to
 * the registered select listener, if one is set.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvetor.sdklm.utils.DeviceUtils;

import java.util.List;

public final class SpinerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * This is 0 when the constructor runs, so the divider-removal branch for mode 1 is not taken.
     */
    private int displayMode = 0;
    //保存上下文
    private Context context;
    private ListView listView;
    private SpinerAbstractAdapter.IOnItemSelectListener itemSelectListener;
    //SpinnerListAdapter
    private SpinnerListAdapter adapter;

    public SpinerPopupWindow(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(this.context).inflate(DeviceUtils.getResourceId(this.context, "wm_spiner_window_layout", "layout"), null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key events such as Back, which dismisses it.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#cccccc"));
        this.setBackgroundDrawable(dw);
        // The inflated layout must contain a ListView with the id listview, or the calls below
        // fail on null.
        listView = (ListView) contentView.findViewById(DeviceUtils.getResourceId(this.context, "listview", "id"));
        if (displayMode == 1) {
            listView.setDivider(null);
        }
        adapter = new SpinnerListAdapter(this.context, displayMode, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public final void setItemSelectListener(SpinerAbstractAdapter.IOnItemSelectListener l) {
        itemSelectListener = l;
    }

    /**
     * 设置数据
     *
     * @param items
     */
    public final void setItems(List<String> items) {
        // A null list leaves the current items unchanged; the 0 is passed through to the adapter.
        if (items != null) {
            adapter.setItems(items, 0);
        }
    }

    /**
     * 条目点击事件
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing before the callback means the listener runs with the popup already closed.
        dismiss();
        if (itemSelectListener != null) {
            itemSelectListener.onItemClick(position);
        }
    }
}
