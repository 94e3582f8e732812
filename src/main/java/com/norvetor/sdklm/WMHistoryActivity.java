/*
 * Lists the current user's charge records (mode 0) or consume records (mode 1), as chosen by the
 * "mode" extra. onCreate sets up the matching header and adapter, then queryRecords starts a
 * ServerRequestTask for the current UserInfo. The reply comes back through callback, which fills
 * the adapter from the JSON list. While the adapter is empty, the list shows a loading view
 * wrapped in HistoryLoadingView, which switches to its empty or error state after a reply.
 */
package com.norvetor.sdklm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetor.sdklm.entity.ChargeRecord;
import com.norvetor.sdklm.entity.ConsumeRecord;
import com.norvetor.sdklm.entity.UserInfo;
import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMStatusCode;
import com.norvetor.sdklm.widget.LoadingStateView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WMHistoryActivity extends BaseActivity {
	private TextView titleView;
	private TextView returnView;

	private LinearLayout chargeLayout;
	private LinearLayout consumeLayout;
	private TextView chargeCountView;
	private TextView consumeCountView;
	private ListView listView;
	private LoadingStateView emptyView;
	private ChargeHistoryAdapter chargeAdapter;
	private ConsumeHistoryAdapter consumeAdapter;

	int mode;

	/**
	 * Looks up a resource by name in this package; returns 0 when no resource has that name.
	 */
	private int getResourceId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this, "wm_activity_history", "layout"));

		Intent intent = getIntent();
		// Defaults to charge records. Any mode other than 0 or 1 sets no adapter and sends no
		// query.
		mode = intent.getIntExtra("mode", 0);

		titleView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_top_title", "id"));
		returnView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_tv_return", "id"));
		returnView.setVisibility(View.VISIBLE);

		chargeCountView = (TextView) findViewById(getResourceId("wm_tv_num_charge", "id"));
		consumeCountView = (TextView) findViewById(getResourceId("wm_tv_num_consume", "id"));

		listView = (ListView) findViewById(getResourceId("wm_listview", "id"));
		View loadingView = findViewById(getResourceId("wm_layout_loading", "id"));
		
		
		
		emptyView = new HistoryLoadingView(WMHistoryActivity.this, this, loadingView);

		// The list shows this view whenever its adapter is empty or missing, so it also covers the
		// time before the reply arrives.
		listView.setEmptyView(emptyView.getRootView());
		
		chargeLayout = (LinearLayout) findViewById(getResourceId("wm_ll_charge", "id"));
		consumeLayout = (LinearLayout) findViewById(getResourceId("wm_ll_consume", "id"));

		returnView.setOnClickListener(new HistoryReturnListener(this));
		if (mode == 0) {
			titleView.setText("充值记录");
			chargeLayout.setVisibility(View.VISIBLE);
			consumeLayout.setVisibility(View.GONE);
			chargeAdapter = new ChargeHistoryAdapter(WMHistoryActivity.this);
			listView.setAdapter(chargeAdapter);
		} else if (mode == 1) {
			titleView.setText("消费记录");
			chargeLayout.setVisibility(View.GONE);
			consumeLayout.setVisibility(View.VISIBLE);
			consumeAdapter = new ConsumeHistoryAdapter(WMHistoryActivity.this);
			listView.setAdapter(consumeAdapter);
		}
		queryRecords(mode);
	}

	void queryRecords(int mode) {
		if (mode == 0) {
			UserInfo user = WMManager.getInstance(this).getCurUserInfo();
			// The request type is written onto the shared current UserInfo before the task runs:
			// 11 for charge records, 12 for consume records. callback switches on the same two
			// numbers.
			user.setRequestType(11);
			task = new ServerRequestTask(this, user, this);
			task.execute();
		} else if (mode == 1) {
			UserInfo user = WMManager.getInstance(this).getCurUserInfo();
			user.setRequestType(12);
			task = new ServerRequestTask(this, user, this);
			task.execute();
		}
	}

	@Override
	public void callback(int index, Object value) {
		// The base class handles the callback before the cases below.
		super.callback(index, value);
		switch (index) {
		case 11:
			UserInfo user = (UserInfo) value;
			// An empty result shows a toast and leaves the loading view as it is.
			if (TextUtils.isEmpty(user.getResult())) {
				DeviceUtils.showToast(this, "获取数据失败!请检查网络连接!");
			} else {
				try {
					JSONObject jobj = new JSONObject(user.getResult());
					if (jobj.getInt("status") == WMStatusCode.STATUS_SUCCESS) {
						JSONObject dataJson = jobj.getJSONObject("data");
						// The count line shows the server's size field, not the number of entries
						// parsed, so the two can differ.
						int size = dataJson.getInt("size");
						chargeCountView.setText(Html.fromHtml("<FONT color=#000000>共有</FONT><FONT color=#ff0000>" + size + "</FONT><FONT color=#000000>条记录</FONT>"));
						// getString gives the list's JSON text, which is parsed again as an array;
						// each element becomes one record added to the adapter.
						String listStr = dataJson.getString("list");
						JSONArray jArry = new JSONArray(listStr);
						for(int i = 0;i<jArry.length();i++){
							ChargeRecord record = ChargeRecord.fromJson(jArry.getJSONObject(i));
							chargeAdapter.add(record);
						}
						chargeAdapter.notifyDataSetChanged();
						// The empty state appears only after a successful reply with no records.
						// A reply that can't be read shows the error state, other failures a toast
						// or nothing.
						if(chargeAdapter.getCount() == 0){
							emptyView.showNullState();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					emptyView.showErrorState();
				}
			}
			break;
		case 12:
			// Consume replies go through showRecords, which follows the same steps as the charge
			// case but uses the consume count view and adapter.
			showRecords((UserInfo) value);
			break;

		default:
			break;
		}
	}

	private void showRecords(UserInfo user) {
		if (TextUtils.isEmpty(user.getResult())) {
			DeviceUtils.showToast(this, "获取数据失败!请检查网络连接!");
		} else {
			try {
				JSONObject jobj = new JSONObject(user.getResult());
				if (jobj.getInt("status") == WMStatusCode.STATUS_SUCCESS) {
					JSONObject dataJson = jobj.getJSONObject("data");
					int size = dataJson.getInt("size");
					consumeCountView.setText(Html.fromHtml("<FONT color=#000000>共有</FONT><FONT color=#ff0000>" + size + "</FONT><FONT color=#000000>条记录</FONT>"));
					String listStr = dataJson.getString("list");
					JSONArray jArry = new JSONArray(listStr);
					for(int i = 0;i<jArry.length();i++){
						ConsumeRecord record = ConsumeRecord.fromJson(jArry.getJSONObject(i));
						consumeAdapter.add(record);
					}
					consumeAdapter.notifyDataSetChanged();
					if(consumeAdapter.getCount() == 0){
						emptyView.showNullState();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				emptyView.showErrorState();
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Orientation follows the SDK setting on each resume.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE.getValue()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
