/*
 * Shows pay methods as grid cells: each ItemStatus picks an icon by its payType and shows a
 * selected mark by its enabled flag. selectItem enables exactly one item and redraws, which makes
 * the grid single-choice. getView reuses cells through a PayTypeHolder kept in each view's tag.
 * The layout, ids and drawables are looked up by name at run time through
 * DeviceUtils.getResourceId.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvetor.sdklm.entity.ItemStatus;
import com.norvetor.sdklm.utils.DeviceUtils;

/**
 * Items must be ItemStatus objects, because every read casts them back; any other item type fails
 * with ClassCastException.
 */
public final class PayMethodAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private GridView gridView;
	private Context context;

	public PayMethodAdapter(Context context , GridView gridView) {
		super(context, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.gridView = gridView;
	}

	/**
	 * Enables the item at position and disables all others; a position outside 0..getCount()-1
	 * leaves every item disabled. Example: with 3 items, selectItem(1) gives false, true, false.
	 */
	public void selectItem(int position) {
		for (int i = 0; i < getCount(); i++) {
			if (position == i) {
				((ItemStatus) getItem(i)).setEnabled(true);
			} else {
				((ItemStatus) getItem(i)).setEnabled(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PayTypeHolder holder;
		if (convertView == null) {
			holder = new PayTypeHolder(PayMethodAdapter.this);
			// Inflated with a null parent, so the root layout params in the XML are not resolved
			// against the grid.
			convertView = inflater.inflate(DeviceUtils.getResourceId(context, "wm_layout_paytype_item", "layout"), null);
			holder.iconView = (ImageView) convertView.findViewById(DeviceUtils.getResourceId(context, "wm_iv", "id"));
			holder.selectedView = (ImageView) convertView.findViewById(DeviceUtils.getResourceId(context, "wm_iv_selected", "id"));
			convertView.setTag(holder);
			

		} else {
			holder = (PayTypeHolder) convertView.getTag();
		}
		ItemStatus itemStatus = (ItemStatus)getItem(position);
		// A payType outside 1..5 sets no icon, so a reused cell keeps the icon of the item it
		// showed before.
		if (itemStatus.getPayType() == 1) {
			holder.iconView.setImageResource(DeviceUtils.getResourceId(context, "wm_pay_yinlian", "drawable"));
		} else if (itemStatus.getPayType() == 2) {
			holder.iconView.setImageResource(DeviceUtils.getResourceId(context, "wm_pay_zhifubao", "drawable"));
		} else if (itemStatus.getPayType() == 3) {
			holder.iconView.setImageResource(DeviceUtils.getResourceId(context, "wm_pay_yidong", "drawable"));
		} else if (itemStatus.getPayType() == 4) {
			holder.iconView.setImageResource(DeviceUtils.getResourceId(context, "wm_pay_dianxin", "drawable"));
		} else if (itemStatus.getPayType() == 5) {
			holder.iconView.setImageResource(DeviceUtils.getResourceId(context, "wm_pay_liantong", "drawable"));
		}
		if (itemStatus.isEnabled()) {
			holder.selectedView.setVisibility(View.VISIBLE);
		} else {
			holder.selectedView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
