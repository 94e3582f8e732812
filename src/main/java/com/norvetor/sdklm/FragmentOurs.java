/*
 * Shows a contact page for support channels read from WMManager: QQ numbers and player groups as
 * underscore-separated strings, a hotline number and service hours. onCreateView builds the list
 * from the values WMManager already holds, then starts a ServerRequestTask. When callback receives
 * task id 9, it re-reads the same four values and rebuilds the list. Each row's underlined
 * right-hand label carries a tag, and onClick matches that tag against the parsed number arrays or
 * the hotline text to open a QQ card or the dialer. Only buildContacts fills those arrays, so
 * clicks rely on it having run.
 */
package com.norvetor.sdklm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetor.sdklm.task.ServerRequestTask;
import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.OnCallBackListener;

public class FragmentOurs extends Fragment implements OnClickListener, OnCallBackListener {
	/**
	 * Application context taken in onCreate; because it is not an Activity, every QQ intent
	 * onClick starts through it sets FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	private ServerRequestTask loadTask;
	private TextView versionView;
	private String qqs;
	private String qqGroups;
	private String contactPhone;
	private String[] qqList;
	private String[] qqGroupList;
	private String serviceTime;
	private LinearLayout container;
	
	/**
	 * Inflating with vg as root attaches the divider to vg itself, so the returned view is vg
	 * rather than the divider, and callers ignore it.
	 */
	private View addDivider(ViewGroup vg){
		return View.inflate(getActivity(), DeviceUtils.getResourceId(getActivity(),"wm_layout_item_divider", "layout"),vg);
	}
	
	/**
	 * Builds one row of three labels where only the right label is clickable; its tag is the key
	 * onClick dispatches on, so rows sharing a tag trigger the same action.
	 */
	private View createContactItem(String viewTag,String leftText,String midText,String rightText,boolean isShowRight){
		View view = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			      .inflate(DeviceUtils.getResourceId(getActivity(),"wm_layout_item_contact", "layout"),
			        null,false);
		TextView view1 = (TextView) view.findViewById(DeviceUtils.getResourceId(getActivity(),"wm_tv0", "id"));
		view1.setText(leftText);
		TextView view2 = (TextView) view.findViewById(DeviceUtils.getResourceId(getActivity(),"wm_tv1", "id"));
		view2.setText(midText);
		TextView view3 = (TextView) view.findViewById(DeviceUtils.getResourceId(getActivity(),"wm_tv2", "id"));
		// setFlags replaces the paint's whole flag set, leaving underline as the only flag.
		view3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		view3.setText(rightText);
		if(isShowRight){
			view3.setVisibility(View.VISIBLE);
		}else{
			view3.setVisibility(View.GONE);
		}
		
		view3.setTag(viewTag);
		view3.setOnClickListener(FragmentOurs.this);
		return view;
	}
	
	private void buildContacts(){
		// Clearing first lets callback rebuild the list without stacking a second copy under the
		// first.
		container.removeAllViews();
		ViewGroup vg = (ViewGroup) ((LayoutInflater) getActivity()
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			      .inflate(DeviceUtils.getResourceId(getActivity(),"wm_layout_item_group", "layout"),
			        null,false);
		if(qqs != null){
			// The arrays kept here are what onClick searches; for example "111_222" gives two rows
			// tagged "111" and "222", each followed by a divider.
			qqList = qqs.split("_");
			for(int i=0;i<qqList.length;i++){
				vg.addView(createContactItem(qqList[i], "客服QQ", qqList[i], "咨询", true));
				addDivider(vg);
			}
		}
		// Unlike qqs, an empty group string is skipped; group labels count from 1, so index 0
		// becomes "玩家1群".
		if(qqGroups != null && !TextUtils.isEmpty(qqGroups)){
			qqGroupList = qqGroups.split("_");
			for(int i=0;i<qqGroupList.length;i++){
				vg.addView(createContactItem(qqGroupList[i], "玩家"+(i+1)+"群", qqGroupList[i], "交流", true));
				addDivider(vg);
			}
		}
		
		if(contactPhone != null){
			vg.addView(createContactItem("客服热线", "客服热线", contactPhone, "拨打", true));
			addDivider(vg);
		}
		
		// Service hours come last with no divider and with the right label hidden, so its tag can
		// never be clicked.
		if(serviceTime != null){
			vg.addView(createContactItem("服务时间", "服务时间", serviceTime, "拨打", false));
		}
		container.addView(vg);
	}
	
	@Override
	public void callback(int taskId, Object result) {
		// Values are re-read from WMManager; result itself is ignored here.
		if(taskId == 9){
			qqs = WMManager.getInstance(getActivity()).getQQs();
			qqGroups = WMManager.getInstance(getActivity()).getQQGroups();
			contactPhone = WMManager.getInstance(getActivity()).getContactPhone();
			serviceTime = WMManager.getInstance(getActivity()).getServiceTime();
			buildContacts();
		}
	}

	@Override
	public void onClick(View v) {
		// A tag found in both arrays opens both a person card and a group card; when no app
		// handles the intent, a toast asks for QQ to be installed instead.
		if(qqList != null){
			for(int i=0;i<qqList.length;i++){
				if(qqList[i].equals(v.getTag())){
					try {
					    Intent intent =new Intent();
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin="+qqList[i]+"&card_type=person&source=qrcode"));
				        context.startActivity(intent);     	  
					    } catch (ActivityNotFoundException e) { 
					    	DeviceUtils.showToast(context, "请先安装QQ!");
					    }
				}
			}
		}
		
		if(qqGroupList != null){
			for(int i=0;i<qqGroupList.length;i++){
				if(qqGroupList[i].equals(v.getTag())){
					final Intent intent = new Intent();
				    try {  
				    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin="+qqGroupList[i]+"&card_type=group&source=qrcode"));
				        context.startActivity(intent);
				    } catch (ActivityNotFoundException e) {
				    	DeviceUtils.showToast(context, "请先安装QQ!");
				    }
				}
			}
			
		}
		
		// The dial intent goes through the Activity and so needs no new-task flag; it uses
		// contactPhone as it stands at click time.
		if(v.getTag().equals("客服热线")){
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				DeviceUtils.getResourceId(getActivity(), "wm_fragment_ours", "layout"), container, false);
		
		this.container = (LinearLayout) view.findViewById(DeviceUtils.getResourceId(getActivity(), "wm_baseLayout", "id"));
		versionView = (TextView) view.findViewById(DeviceUtils.getResourceId(getActivity(), "wm_tv_ver", "id"));
		
		qqs = WMManager.getInstance(getActivity()).getQQs();
		qqGroups = WMManager.getInstance(getActivity()).getQQGroups();
		contactPhone = WMManager.getInstance(getActivity()).getContactPhone();
		serviceTime = WMManager.getInstance(getActivity()).getServiceTime();
		buildContacts();
		
		versionView.setText("示例工作室 v2.0.9 版权所有");
		
		// Started without a request payload; its result reaches callback, which acts only on task
		// id 9.
		loadTask = new ServerRequestTask(getActivity(),null, this);
		loadTask.execute();
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// contacts still out must not call back into a fragment that is gone
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

}
