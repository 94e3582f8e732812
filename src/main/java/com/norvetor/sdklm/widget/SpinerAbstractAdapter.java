/*
 * List adapter for a spinner popup whose rows show each item's text with a delete button. style 0
 * picks one row layout and any other value picks a second; both must contain the same two ids.
 * Rows are recycled through a SpinnerItemHolder tag, and each delete button gets an
 * AccountDeleteClickListener for that row's item. removeItem drops an item and closes the popup
 * once none remain.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetor.sdklm.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义Adapter
 *
 */
public abstract class SpinerAbstractAdapter extends BaseAdapter {
	/**
	 * Items are shown by their toString text, which getItem returns.
	 */
	private List items = new ArrayList();
	private int style;
	private LayoutInflater inflater;
	private int selectedIndex = 0;
	Context context;
	private SpinerPopupWindow dialog;
	
	public SpinerAbstractAdapter(Context context, int style, SpinerPopupWindow dialog) {
		this.style = style;
		this.dialog = dialog;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void removeItem(String info) {
		// List.remove(Object) drops only the first element equal to info.
		items.remove(info);
		notifyDataSetChanged();
		if(items.size() == 0) {
			dialog.dismiss();
		}
	}
	public final void setItems(List items, int index) {
		// Keeps the caller's list itself and does not call notifyDataSetChanged. An empty list
		// sets the index to -1; otherwise index is kept as given.
		this.items = items;
		this.selectedIndex = this.items.size() > 0 ? index : this.items.size() - 1;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i).toString();
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpinnerItemHolder holder;
		if(style==0){
			if (convertView == null) {
				// Inflated without a parent, so the root layout parameters of the row layout are
				// not applied from the list.
				convertView = inflater.inflate(DeviceUtils.getResourceId(context, "wm_spiner_item_layout", "layout"), null);
				holder = new SpinnerItemHolder();
				holder.textView = ((TextView) convertView.findViewById(DeviceUtils.getResourceId(context, "textView", "id")));
				holder.imageView = ((ImageView) convertView.findViewById(DeviceUtils.getResourceId(context, "wm_btn_delete", "id")));
				convertView.setTag(holder);
			} else {
				holder = (SpinnerItemHolder) convertView.getTag();
			}
		}else{
			if (convertView == null) {
				convertView = inflater.inflate(DeviceUtils.getResourceId(context, "wm_spiner_proq_item_layout", "layout"), null);
				holder = new SpinnerItemHolder();
				holder.textView = ((TextView) convertView.findViewById(DeviceUtils.getResourceId(context, "textView", "id")));
				holder.imageView = ((ImageView) convertView.findViewById(DeviceUtils.getResourceId(context, "wm_btn_delete", "id")));
				convertView.setTag(holder);
			} else {
				holder = (SpinnerItemHolder) convertView.getTag();
			}
		}
		
		String item = (String) this.getItem(position);
		// Text from the first '+' on is hidden: "user1+abc" shows "user1".
		if(item.contains("+")){
			holder.textView.setText(
					item.substring(0, item.indexOf("+")));
		}else{
			holder.textView.setText(item);
		}
		// A new listener is set on every bind, so a recycled row deletes the item it currently
		// shows.
		holder.imageView.setOnClickListener(new AccountDeleteClickListener(this, item));
		return convertView;
	}

	/**
	 * 条目选择监听，position为所选条目的位置
	 */
	public interface IOnItemSelectListener {
		void onItemClick(int position);
	}

}
