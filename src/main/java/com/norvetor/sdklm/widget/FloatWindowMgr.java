/*
 * Static holder for three overlay windows: the small draggable icon, the expanded menu and the
 * drop target shown while dragging. All three are added through one cached WindowManager with the
 * same WindowManager.LayoutParams object, so the big window opens where the icon was.
 * createSmallWindow must run first whenever nothing is showing, because it builds the parameters
 * that addBottomWindow and createBigWindow then change. Removing the icon also removes the drop
 * target, and isWindowShowing decides when the manager and parameters are rebuilt.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.utils.WMLogger;

/**
 * 
 * 此类的作用说明： 浮窗展示时UI管理类
 */
public class FloatWindowMgr {
	private static FloatWindowSmallView smallWindow;
    private static FloatWindowBigView bigWindow;
    private static FloatWindowBottomView bottomWindow;
    private static WindowManager windowManager;	
    public static boolean isTipDown  ;   
    private static WindowManager.LayoutParams layoutParams;
    /**
     * Screen size in pixels, refreshed on every getWindowManager call and read by createBigWindow,
     * addBottomWindow and getBottomWindowRectF.
     */
    private static int screenWidth;
    private static int screenHeight;

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Read on each call, so a rotation is reflected in the next window placement.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Kept while a window is up. Once all are removed, the next window belongs to the context
		// it is given (the game activity may be a new one), with new parameters.
		if (windowManager == null || !isWindowShowing()) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = null;
		}
		return windowManager;
	}
	
	/**
	 * Needs the parameters that createSmallWindow builds, or layoutParams is null. Only the first
	 * call creates and positions the view; later calls add the existing view again with the
	 * parameters as they stand.
	 */
	private static void addBottomWindow(Context context){
		WindowManager windowManager = getWindowManager(context);
		if(bottomWindow==null){
			bottomWindow = new FloatWindowBottomView(context);
    		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    		// Centres the measured view: a 1080-pixel screen and a 400-pixel view give 540 - 200 =
    		// 340.
    		layoutParams.x = screenWidth/2 - bottomWindow.getMeasuredWidth() / 2;
    		layoutParams.y = 0;
		}
    	windowManager.addView(bottomWindow, layoutParams);
    	WMLogger.i("create bottomWindow view ");
	}
	
	/**
	 * 切换各种状态时调用
	 * @param context
	 */
	public static void changeAllWindowsState(Context context){
		//先判断如果存在两个状态的View，即有大小状态的View
		if(isWindowShowing()){
			// While a window is up, only the icon's visibility is toggled; the window stays added.
			if(smallWindow!=null&&smallWindow.isVisible()){
				smallWindow.setVisible(false);//如果小化则不显示
			}else if(smallWindow!=null){
				smallWindow.setVisible(true);
			}
		}else{//不存在两个状态的View，即无小状态的View
			if(smallWindow==null){//判断如果无小状态的则进行创建
				// The icon is created from the SDK init context, not from the context passed in.
				createSmallWindow(WMManager.getInstance(context).getSdkInitInfo().getContext());
			}
		}
	}
	
	/**
	 * 创建一个大浮动窗口。
	 */
	public static void createBigWindow(Context context) {
		// Reads smallWindow and layoutParams.x, so it must run while the icon still exists;
		// FloatWindowSmallView removes the icon only after this call.
		WindowManager windowManager = getWindowManager(context);
    	float xInScreen = screenWidth / 2;
		if (bigWindow == null) {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        	// The icon is measured to get its width, and its centre is x + width/2: x 0 and width
        	// 120 give 60, which is at most 540 on a 1080 screen, so the left panel is chosen.
        	smallWindow.measure(w, h);
        	int viewWidth = smallWindow.getMeasuredWidth();
			int viewCenterX = layoutParams.x + viewWidth / 2;
			if (viewCenterX<=xInScreen) {
				//左边
				bigWindow = new FloatWindowBigView(context,0);
			} else {
				//右边
				bigWindow = new FloatWindowBigView(context,1);
			}
		}				
		// Added with the shared layoutParams, so the big window takes the small icon's position;
		// its size is its own (createSmallWindow sets the icon's size back).
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManager.addView(bigWindow, layoutParams);
	}

	/**
	 * 创建一个小浮动窗口。
	 */
	public static void createSmallWindow(Context context) {
	
		WindowManager windowManager = getWindowManager(context);
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			// Parameters are built with the first window after none was up. Later calls reuse them
			// and only reset position and size below.
			if (layoutParams == null) {
				layoutParams = new WindowManager.LayoutParams();
				
				layoutParams.type = 1028;
				layoutParams.format = PixelFormat.RGBA_8888;
				layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				// NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL
				// passes touches outside this window on to other windows.
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;	
				// Runs before the icon's x, y and size are set, so the drop target gets
				// MATCH_PARENT width and y 0. It also makes the isBottomWindowShowing check that
				// follows skip a second add.
				addBottomWindow(context);//上提示浮窗可以控制显示隐藏
					
				layoutParams.x = (int) WMManager.getInstance(context).getFloatX();
				layoutParams.y = (int) WMManager.getInstance(context).getFloatY();
				layoutParams.width = FloatWindowSmallView.viewWidth;
				layoutParams.height = FloatWindowSmallView.viewHeight;
				
			}
		}
		// Re-adds the drop target when the icon is created again later, since removeSmallWindow
		// removes both.
		if(!isBottomWindowShowing())addBottomWindow(context);//上提示浮窗可以控制显示隐藏		
		// Position and size are reset on every call because the other windows change the same
		// object; the stored values are where the last drag ended.
		layoutParams.x = (int) WMManager.getInstance(context).getFloatX();
		layoutParams.y = (int) WMManager.getInstance(context).getFloatY();
		layoutParams.width = FloatWindowSmallView.viewWidth;
		layoutParams.height = FloatWindowSmallView.viewHeight;
		// The icon keeps this object and moves its window by writing x and y into it.
		smallWindow.setParams(layoutParams);
		windowManager.addView(smallWindow, layoutParams);			 
		WMLogger.i("create smallWindow view ");
	}

	/**
	 * Centres a rectangle of the check area's size horizontally at the top: a 1080 screen and a
	 * 300-wide area give left 390 and right 690. Returns null when no drop target exists.
	 */
	public static RectF getBottomWindowRectF(){
		RectF tipRect = new RectF();
		if(bottomWindow!=null){
			tipRect.left = (screenWidth - bottomWindow.getCheckWidth())/2;
			tipRect.top = 0;
			tipRect.right = (screenWidth + bottomWindow.getCheckWidth())/2;
			tipRect.bottom = bottomWindow.getCheckHeight();
		}else{
			WMLogger.w("bottomWindow can not be null" );
			return null;
		}
		return tipRect;
	}

	public static void setBottomViewLight(boolean state){
		if(state){
			if(bottomWindow!=null){
				bottomWindow.setViewLight(true);
			}else{
				WMLogger.w("bottomWindow can not be null" );
			}
		}else{
			if(bottomWindow!=null){
				bottomWindow.setViewLight(false);
			}else{
				WMLogger.w("bottomWindow can not be null" );
			}
		}
	}

	public static void showBottomWindow(Context context){
		// Only changes the visibility of an existing drop target; it never creates one.
		if(isBottomWindowShowing()){
			 bottomWindow.setVisible(true);
		}else{
			WMLogger.w("显示tip窗  bottom view object dont exist!");
		}
	}

	public static void shadowBottomWindow(Context context){
		if(isBottomWindowShowing()){
			bottomWindow.setVisible(false);
		}else{
			WMLogger.w("影藏tip窗 bottom view object dont exist!");
		}
	}
	
	/**
	 * 将小悬浮窗从屏幕上移除。
	 */
	public static void removeSmallWindow(Context context) {
		// With no icon this does nothing, even when the drop target is still added.
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			WMLogger.i("smallWindow has been removed");
			windowManager.removeView(smallWindow);
			smallWindow = null;
			
			WindowManager windowBottomManager = getWindowManager(context);
			if (bottomWindow != null) {
				WMLogger.i("bottomWindow has been removed");
				windowBottomManager.removeView(bottomWindow);
				bottomWindow = null;
			}					
		}
	}

	/**
	 * 将大悬浮窗从屏幕上移除。
	 */
	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}

	/**
	 * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上。
	 * 
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isWindowShowing() {
		return smallWindow != null || bigWindow != null;
	}
	
	public static boolean isBottomWindowShowing(){
		return bottomWindow != null;
	}
	
	public static boolean isSmallViewDialogShowing(){
		// False when no icon exists.
		return smallWindow != null?smallWindow.isDialogShowing():false;
	}
	

}
