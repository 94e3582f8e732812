/*
 * Asks whether to pay from the wallet balance: mode 0 presents the balance as too low and offers a
 * top-up, while mode 1 presents it as enough and offers to pay. The confirm and cancel buttons are
 * wired to listener classes that are given this activity. The server reply comes back through
 * callback, which updates the stored balance and reports the result to the SDK listener.
 * Orientation follows the SDK setting on each resume.
 */
package com.norvetor.sdklm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.norvetor.sdklm.task.ConsumeOrderTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;
import com.norvetor.sdklm.utils.WMLogger;
import com.norvetor.sdklm.utils.WMOrientation;
import com.norvetor.sdklm.utils.WMStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

public class WMDialogActivity extends Activity implements OnCallBackListener{
	private TextView contentView;
	private Button confirmButton;
	private Button cancelButton;
	int mode;
	protected ConsumeOrderTask payTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this, "wm_activity_dialog", "layout"));
		Intent intent = getIntent();
		// Defaults to 1 when the extra is missing; any value other than 0 and 1 keeps the layout's
		// text and button label.
		mode = intent.getIntExtra("mode", 1);
		contentView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_dialog_content", "id"));
		confirmButton = (Button) findViewById(DeviceUtils.getResourceId(this, "wm_dialog_btn0", "id"));
		cancelButton = (Button) findViewById(DeviceUtils.getResourceId(this, "wm_dialog_btn1", "id"));
		if (mode == 0) {
			// The message is built as HTML, so the current balance is shown in its own colour
			// between grey text.
			contentView.setText(Html.fromHtml("<FONT color=#858a8e>您的星果钱包当前余额为</FONT><FONT color=#ff0000>"+ WMManager.getInstance(this).getCurUserInfo().getMiBi()
							+ "麦币</FONT><FONT color=#858a8e>，不足以支付本次交易，是否立即充值？</FONT>"));
			confirmButton.setText("充值麦币");
		} else if(mode == 1) {
			contentView.setText(Html.fromHtml("<FONT color=#858a8e>您的星果钱包当前余额为</FONT><FONT color=#2297dc>"+ WMManager.getInstance(this).getCurUserInfo().getMiBi()
							+ "麦币</FONT><FONT color=#858a8e>，可支付本次交易，是否立即支付？</FONT>"));
			confirmButton.setText("余额支付");
		}
		confirmButton.setOnClickListener(new PayConfirmListener(this));
		cancelButton.setOnClickListener(new PayCancelListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// payTask is cancelled only if something has set it. cancel(true) asks the running task to
		// stop, allowing interruption, so its result is not delivered after the screen is gone.
		if(payTask != null){
			payTask.cancel(true);
		}
	}

	@Override
	public void callback(int index, Object value) {
		switch (index) {
		// Only index 33 is handled; every other index is ignored.
		case 33:
			String jsonContent = (String) value;
			WMLogger.d("jsonContent:"+jsonContent);
			if (!TextUtils.isEmpty(jsonContent)) {
				try {
					JSONObject jobj = new JSONObject(jsonContent);
					// Status 1 takes the new balance from data.miBi and reports success. Any other
					// status reports a balance payment failure and leaves the stored balance
					// unchanged.
					if (jobj.getInt("status") == 1) {
						JSONObject dataJson = jobj.getJSONObject("data");
						WMManager.getInstance(this).getCurUserInfo().setMiBi(dataJson.getInt("miBi"));
						WMManager.getInstance(this).getSdkInitInfo().getSdkListener().onPay(WMStatusCode.SUCCESS);
					} else {
						WMManager.getInstance(this).getSdkInitInfo().getSdkListener().onPay(WMStatusCode.fail_pay_maibi);
					}
					// The dialog closes after a parsed response, and after one that can't be read
					// (onPay(985)). An empty reply leaves it open, and no onPay is sent.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					WMManager.getInstance(this).getSdkInitInfo().getSdkListener().onPay(WMStatusCode.fail_jsonexception);
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (the method returns true) and closes the dialog; every other key goes
		// to the default handling.
		boolean isPressedKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isPressedKey = true;
			finish();
		} else {
			isPressedKey = super.onKeyDown(keyCode, event);
		}
		return isPressedKey;
	}
}
