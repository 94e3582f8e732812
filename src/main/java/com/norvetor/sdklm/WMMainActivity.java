/*
 * Hosts the SDK user centre as a TabHost with user, optional more-games, contact and website tabs,
 * each backed by a fragment in the "realtabcontent" container. The "showTabId" extra selects the
 * opening tab using four-tab numbering (0 user, 1 games, 2 contact, 3 web). When the more-games
 * tab is off, this number is shifted down by one to a TabHost index. setupViews must run before
 * initTab because it calls tabHost.setup() and inflates the indicators that initTab attaches. Tab
 * changes go through TabChangedListener, and isTab adds or shows the matching fragment in
 * fragmentTransaction and updates the title. On the web tab, back first walks the page history.
 */
package com.norvetor.sdklm;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.TabContentFactory;
import com.norvetor.sdklm.utils.WMOrientation;

public class WMMainActivity extends FragmentActivity {

	private TabHost tabHost;
	private TabWidget tabWidget;

	private RelativeLayout userIndicator;
	private RelativeLayout gameIndicator;
	private RelativeLayout oursIndicator;
	private RelativeLayout webIndicator;

	private TextView titleView;
	private TextView returnView;
	private TextView closeView;

	/**
	 * Index in four-tab numbering; it is used directly for titles and shifted only when selecting
	 * the TabHost tab.
	 */
	private int initialTab;

	FragmentUser fragmentUser;
	FragmentGame fragmentGame;
	FragmentOurs fragmentOurs;
	FragmentWeb fragmentWeb;
	/**
	 * isTab calls add/show on this transaction, so it must be non-null before isTab runs.
	 */
	FragmentTransaction fragmentTransaction;
	
	static String userTag="user";
	static String gameTag="game";
	static String oursTag="ours";
	static String webTag="web";

	/**
	 * onKeyDown compares this against 3 to decide whether back should navigate the web fragment.
	 */
	int currentTab = 0;
	/**
	 * Static, so the double-back timing is shared by every instance of this screen.
	 */
	private static long lastBackPressTime;
	private boolean moreGameOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(DeviceUtils.getResourceId(this, "wm_activity_main", "layout"));
		initialTab = getIntent().getIntExtra("showTabId", 0);
		moreGameOpen = WMManager.getInstance(this).isOpenMoreGame();
		setupViews();
		// 设置切换头,放在initTab之前，避免tabChangeListener的初始化
		updateTitle(initialTab);
		// For tab 0 the listener is attached before the tabs exist. TabHost makes the first added
		// tab current and notifies the listener, which loads the user fragment; the later
		// setCurrentTab(0) changes nothing.
		if (initialTab == 0) {
			tabHost.setOnTabChangedListener(tabChangeListener);
		}

		initTab();
		// 设置切换头,放在initTab之后tabHost有数据
		if (initialTab != 0) {
			tabHost.setOnTabChangedListener(tabChangeListener);
		}
		// Without the games tab, the TabHost has three tabs. showTabId 2 (contact) selects index 1
		// and 3 (web) selects index 2; 0 stays 0.
		if (!moreGameOpen && initialTab > 0) {
			// 没有更多游戏tab时,只有user、ours、web三个tab
			tabHost.setCurrentTab(initialTab - 1);
		} else {
			// 有更多游戏tab时,user、game、ours、web四个tab
			tabHost.setCurrentTab(initialTab);
		}

		// Runs again after tab selection so the title matches initialTab even if the listener
		// changed it.
		updateTitle(initialTab);

	}

	// 设置各tab
	public void initTab() {
		// 建立tab
		TabHost.TabSpec userSpec = tabHost.newTabSpec(userTag);
		// Stays null unless more games is enabled; every later use is guarded by the same flag.
		TabHost.TabSpec gameSpec = null;
		if (moreGameOpen) {
			gameSpec = tabHost.newTabSpec(gameTag);
		}
		TabHost.TabSpec oursSpec = tabHost.newTabSpec(oursTag);
		TabHost.TabSpec webSpec = tabHost.newTabSpec(webTag);

		// 设置tab的标题样式
		userSpec.setContent(new TabContentFactory(this.getBaseContext()));
		userSpec.setIndicator(userIndicator);
		if (moreGameOpen) {
			gameSpec.setIndicator(gameIndicator);
			gameSpec.setContent(new TabContentFactory(this.getBaseContext()));
		}
		oursSpec.setIndicator(oursIndicator);
		oursSpec.setContent(new TabContentFactory(this.getBaseContext()));
		webSpec.setIndicator(webIndicator);
		webSpec.setContent(new TabContentFactory(this.getBaseContext()));

		// Adding order fixes the TabHost indices: user first, then games when enabled, then
		// contact and web.
		tabHost.addTab(userSpec);
		if (moreGameOpen) {
			tabHost.addTab(gameSpec);
		}
		tabHost.addTab(oursSpec);
		tabHost.addTab(webSpec);
	}

	/**
	 * Cases 0, 2 and 3 always mean user, contact and web. Case 1 means games when enabled and
	 * contact otherwise. Any other value falls back to the user fragment.
	 */
	public void isTab(final int index) {
		switch (index) {
		case 0: // 用户中心
			if (fragmentUser == null) {
				fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), new FragmentUser(),userTag);
			} else {
				fragmentTransaction.show(fragmentUser);
			}
			break;
		case 1:
			if (moreGameOpen) { // 更多游戏
				if (fragmentGame == null) {
					fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), new FragmentGame(),gameTag);
				} else {
					fragmentTransaction.show(fragmentGame);
				}
			} else { // 联系我们
				if (fragmentOurs == null) {
					fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), new FragmentOurs(),oursTag);
				} else {
					fragmentTransaction.show(fragmentOurs);
				}
			}
			break;
		case 2:
			if (fragmentOurs == null) {
				fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), new FragmentOurs(),oursTag);
			} else {
				fragmentTransaction.show(fragmentOurs);
			}
			break;
		case 3:
			if (fragmentWeb == null) {
				// The web fragment is kept in a field because onKeyDown calls goBack on it.
				fragmentWeb = new FragmentWeb();
				fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), fragmentWeb,webTag);
			} else {
				fragmentTransaction.show(fragmentWeb);
			}
			break;
		default:
			if (fragmentUser == null) {
				fragmentTransaction.add(DeviceUtils.getResourceId(this, "realtabcontent", "id"), new FragmentUser(),userTag);
			} else {
				fragmentTransaction.show(fragmentUser);
			}
			break;
		}
		updateTitle(index);
	}

	TabHost.OnTabChangeListener tabChangeListener = new TabChangedListener(this);

	/**
	 * 初始化控件
	 */
	public void setupViews() {
		titleView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_top_title", "id"));
		closeView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_tv_close", "id"));
		returnView = (TextView) findViewById(DeviceUtils.getResourceId(this, "wm_tv_return", "id"));

		// The "home" button is hidden at first; updateTitle shows it only for the web tab.
		returnView.setVisibility(View.INVISIBLE);
		returnView.setText(" 主页");
		returnView.setBackgroundResource(DeviceUtils.getResourceId(this, "wm_web_home_bt_bg", "drawable"));
		Drawable left = getResources().getDrawable(
				DeviceUtils.getResourceId(this, "wm_web_home_drawable_bg", "drawable"));
		// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
		// minimum width and height first.
		left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		returnView.setCompoundDrawables(left, null, null, null);
		returnView.setOnClickListener(new ReturnClickListener(this));
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(new CloseClickListener(this));

		// 加载控件
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);

		// The third child of the TabHost's first LinearLayout is the parent used when inflating
		// indicators, so their layout params resolve without attaching them.
		TabWidget realTabWidget = (TabWidget) ((LinearLayout) tabHost.getChildAt(0)).getChildAt(2);
		// 设置用户Indicator
		userIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				DeviceUtils.getResourceId(this, "wm_layout_tab_indicator", "layout"), realTabWidget, false);
		// The indicator layout has the icon as child 0 and the label as child 1; every indicator
		// below relies on this order.
		TextView userText = (TextView) userIndicator.getChildAt(1);
		ImageView userImage = (ImageView) userIndicator.getChildAt(0);
		userImage.setBackgroundResource(DeviceUtils.getResourceId(this, "wm_selector_tab_user", "drawable"));
		userText.setText("用户中心");

		// 设置游戏Indicator
		gameIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				DeviceUtils.getResourceId(this, "wm_layout_tab_indicator", "layout"), realTabWidget, false);

		TextView gameText = (TextView) gameIndicator.getChildAt(1);
		ImageView gameImage = (ImageView) gameIndicator.getChildAt(0);
		gameImage.setBackgroundResource(DeviceUtils.getResourceId(this, "wm_selector_tab_game", "drawable"));
		gameText.setText("更多游戏");
		// 设置联系我们
		oursIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				DeviceUtils.getResourceId(this, "wm_layout_tab_indicator", "layout"), realTabWidget, false);
		TextView oursText = (TextView) oursIndicator.getChildAt(1);
		ImageView oursImage = (ImageView) oursIndicator.getChildAt(0);
		oursImage.setBackgroundResource(DeviceUtils.getResourceId(this, "wm_selector_tab_ours", "drawable"));
		oursText.setText("联系客服");

		// 设置游戏官网Indicator
		webIndicator = (RelativeLayout) LayoutInflater.from(this).inflate(
				DeviceUtils.getResourceId(this, "wm_layout_tab_indicator", "layout"), realTabWidget, false);
		TextView webText = (TextView) webIndicator.getChildAt(1);
		ImageView webImage = (ImageView) webIndicator.getChildAt(0);
		webImage.setBackgroundResource(DeviceUtils.getResourceId(this, "wm_selector_tab_web", "drawable"));
		webText.setText("游戏官网");

		// TabHost requires setup() before addTab, which is why setupViews runs before initTab in
		// onCreate.
		tabHost.setup(); // 初始化TabHost容器

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentTab == 3 && keyCode == KeyEvent.KEYCODE_BACK) {// 游戏网页返回上一页
			// goBack returning false means there is no earlier page, so back switches to the
			// double-press exit.
			if (!fragmentWeb.goBack()) {
				// Two presses within 2000 ms close the screen. A press at 0 ms shows the toast,
				// 1500 ms later it exits, but 2500 ms later it shows the toast again and restarts
				// the timer.
				if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
					finish();
				} else {
					Toast.makeText(this, "已是最后一页,再按一次退出", Toast.LENGTH_SHORT).show();
					lastBackPressTime = System.currentTimeMillis();
				}
			}
			return false;
		} else if (currentTab != 3 && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更新题头
	 * 
	 * @param index
	 */
	private void updateTitle(int index) {
		// Uses four-tab numbering; only the web tab (3) shows the home button.
		switch (index) {
		case 0:
			titleView.setText("用户中心");
			returnView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			titleView.setText("更多游戏");
			returnView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			titleView.setText("联系我们");
			returnView.setVisibility(View.INVISIBLE);
			break;
		case 3:
			titleView.setText("游戏官网");
			returnView.setVisibility(View.VISIBLE);
			break;
		// Unknown indices get the user title but leave the home button's visibility unchanged.
		default:
			titleView.setText("用户中心");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation is re-applied on every resume from the SDK-wide setting, as on the login
		// screen.
		if (WMManager.getInstance(this).getOrientation() == WMOrientation.LANDSCAPE.getValue()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
