/*
 * On each tab change, reloads the activity's four fragment fields from the fragment manager by
 * tag. It opens one transaction held in activity.fragmentTransaction and hides every fragment
 * found. It then maps the tab tag to an index and lets isTab add or show the chosen fragment in
 * that same transaction before the commit. isTab must run after the hides and before the commit,
 * or its change would be lost or undone.
 */
package com.norvetor.sdklm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

/**
 * 切换页签：隐藏已加入的Fragment，再由isTab加入或显示所选页签的Fragment并更新题头。
 * 页签按tag换算成四页签编号(0 用户中心，1 更多游戏，2 联系客服，3 游戏官网)，不论是否有更多游戏页签。
 */
final class TabChangedListener implements TabHost.OnTabChangeListener {
	final WMMainActivity activity;

	TabChangedListener(WMMainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public final void onTabChanged(String tabId) {
		FragmentManager manager = activity.getSupportFragmentManager();
		// Runs the previous switch's transaction first, so the fragments it added are found by tag.
		manager.executePendingTransactions();
		activity.fragmentUser = (FragmentUser) manager.findFragmentByTag(WMMainActivity.userTag);
		activity.fragmentGame = (FragmentGame) manager.findFragmentByTag(WMMainActivity.gameTag);
		activity.fragmentOurs = (FragmentOurs) manager.findFragmentByTag(WMMainActivity.oursTag);
		activity.fragmentWeb = (FragmentWeb) manager.findFragmentByTag(WMMainActivity.webTag);

		activity.fragmentTransaction = manager.beginTransaction();
		hide(activity.fragmentUser);
		hide(activity.fragmentGame);
		hide(activity.fragmentOurs);
		hide(activity.fragmentWeb);

		int index;
		if (WMMainActivity.gameTag.equals(tabId)) {
			index = 1;
		} else if (WMMainActivity.oursTag.equals(tabId)) {
			index = 2;
		} else if (WMMainActivity.webTag.equals(tabId)) {
			index = 3;
		} else {
			// Any tag not matched above, including the user tag, maps to index 0.
			index = 0;
		}
		activity.currentTab = index;
		activity.isTab(index);
		activity.fragmentTransaction.commit();
	}

	/**
	 * Fragments not yet added come back null from the lookup and are skipped.
	 */
	private void hide(Fragment fragment) {
		if (fragment != null) {
			activity.fragmentTransaction.hide(fragment);
		}
	}
}
