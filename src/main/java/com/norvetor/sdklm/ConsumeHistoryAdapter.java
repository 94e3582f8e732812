/*
 * Binds ConsumeRecord items to rows of the wm_history_consume_item layout. Each row shows the
 * amount spent, the game name, the date and the trade number, plus an underlined copy label. It
 * follows the same recycling pattern as ChargeHistoryAdapter, with a ConsumeHistoryHolder in each
 * row's tag, but has no state column.
 */
package com.norvetor.sdklm;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvetor.sdklm.entity.ConsumeRecord;
import com.norvetor.sdklm.utils.DeviceUtils;

public final class ConsumeHistoryAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	Context context;

	public ConsumeHistoryAdapter(Context context) {
		// The resource id is 0 because getView inflates its own layout, so the adapter's default
		// layout is never used.
		super(context, 0);
		this.context = context;
		this.inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ConsumeHistoryHolder holder;
		// Only a new row is inflated and searched by tag. A recycled row reuses the holder stored
		// in its tag by the earlier setTag call.
		if (convertView == null) {
			holder = new ConsumeHistoryHolder(ConsumeHistoryAdapter.this);
			convertView = inflater.inflate(DeviceUtils.getResourceId(context, "wm_history_consume_item", "layout"), null);
			holder.coinText = (TextView) convertView.findViewWithTag("tv_consume_maibi");//消费麦币
			holder.gameText = (TextView) convertView.findViewWithTag("tv_consume_game");  //游戏
			holder.dateText = (TextView) convertView.findViewWithTag("tv_consume_date");//支出时间
	        holder.tradeNoText = (TextView) convertView.findViewWithTag("tv_consume_tradeno"); //交易单号
			holder.copyText = (TextView) convertView.findViewWithTag("tv_consume_copy");//复制
			convertView.setTag(holder);

		} else {
			holder = (ConsumeHistoryHolder) convertView.getTag();
		}		
		// position位置数据的更新
		ConsumeRecord record = (ConsumeRecord)getItem(position);
		
		holder.coinText.setText(record.getAmount() + "麦币");
		holder.gameText.setText(record.getGameName());
		holder.dateText.setText(record.getDate());
		holder.tradeNoText.setText(record.getTradeNo());
		holder.copyText.setText("复制");
		// setFlags replaces the paint's whole flag set with just the underline flag.
		holder.copyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// A new listener is bound on every call, so the copy action uses the record now shown in
		// this possibly recycled row.
		holder.copyText.setOnClickListener(new ConsumeCopyClickListener(this, record));

		return convertView;
	}

	

}
