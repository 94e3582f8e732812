/*
 * Binds ChargeRecord items to rows of the wm_history_charge_item layout. Row views are recycled,
 * each holding a ChargeHistoryHolder in its tag. A row shows the amount, the payment type, a
 * coloured state label, the date and the trade number. It also has an underlined copy label whose
 * click listener receives this adapter and that row's record. Records are added through the
 * inherited ArrayAdapter methods, and getView casts each item to ChargeRecord.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetor.sdklm.entity.ChargeRecord;
import com.norvetor.sdklm.utils.DeviceUtils;

public final class ChargeHistoryAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	Context context;

	public ChargeHistoryAdapter(Context context) {
		// The resource id is 0 because getView always inflates its own layout, so the ArrayAdapter
		// default is never used.
		super(context, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChargeHistoryHolder holder;
		// A new row is inflated and its TextViews found by tag only once. Recycled rows get the
		// holder back from getTag, which avoids repeated findViewWithTag calls.
		if (convertView == null) {
			holder = new ChargeHistoryHolder(ChargeHistoryAdapter.this);
			// The layout is looked up by name at run time through DeviceUtils.getResourceId rather
			// than through a generated resource constant.
			convertView = inflater.inflate(DeviceUtils.getResourceId(context, "wm_history_charge_item", "layout"), null);
			holder.moneyText = (TextView) convertView.findViewWithTag("tv_charge_money");//充值麦币
			holder.typeText = (TextView) convertView.findViewWithTag("tv_charge_type");  //充值方式
			holder.stateText = (TextView) convertView.findViewWithTag("tv_charge_state");//充值状态
	        holder.dateText = (TextView) convertView.findViewWithTag("tv_charge_date"); //充值时间
	        holder.tradeNoText = (TextView) convertView.findViewWithTag("tv_charge_tradeno");//交易号
	        holder.copyText = (TextView) convertView.findViewWithTag("tv_charge_copy");//复制
			
			convertView.setTag(holder);

		} else {
			holder = (ChargeHistoryHolder) convertView.getTag();
		}		
		// position位置数据的更新
		ChargeRecord record = (ChargeRecord)getItem(position);

		holder.moneyText.setText(record.getAmount() + "麦币");
		holder.typeText.setText(record.getChargeType());
		// State 1 shows success in wm_green, 0 shows in progress in wm_org, and 2 shows failure in
		// wm_red. Any other value leaves the text and colour as they were, so a recycled row keeps
		// showing its previous record's state.
		if (record.getState() == 1) {
			holder.stateText.setText("充值成功");
			holder.stateText.setTextColor(context.getResources().getColor(DeviceUtils.getResourceId(context, "wm_green", "color")));
		} else if (record.getState() == 0) {
			holder.stateText.setText("充值中");
			holder.stateText.setTextColor(context.getResources().getColor(DeviceUtils.getResourceId(context, "wm_org", "color")));
		} else if (record.getState() == 2) {
			holder.stateText.setText("充值失败");
			holder.stateText.setTextColor(context.getResources().getColor(DeviceUtils.getResourceId(context, "wm_red", "color")));
		}
		holder.dateText.setText(record.getDate());
		holder.tradeNoText.setText(record.getTradeNo());
		holder.copyText.setText("复制");
		holder.copyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// A fresh listener is attached on every bind, so a copy click always refers to the record
		// now in the row, not the one shown before recycling.
		holder.copyText.setOnClickListener(new ChargeCopyClickListener(this, record));

		return convertView;
	}

	

	

}
