/*
 * Draggable float icon. onTouchEvent uses the touch slop to tell a tap from a drag: a tap swaps
 * the icon for the big window, and a drag moves the window, shows the drop target and highlights
 * it while the icon overlaps it. On release over the drop target the icon either leaves at once
 * or, when the dialog tip is on, shows a confirmation dialog. The dialog's listeners in this
 * package share dialog, dialogShowing and the down position. A release that does not exit snaps
 * the icon to the nearer side, and the position is saved through WMManager.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetor.sdklm.LoadingDialog;
import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.utils.DeviceUtils;

public class FloatWindowSmallView extends LinearLayout {
	/**
	 * Icon size read from the layout by each constructor and used by FloatWindowMgr as the window
	 * size; being static, it holds the last constructed icon's values.
	 */
	public static int viewWidth;
	public static int viewHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	/**
	 * Current touch position in screen pixels, with the status bar height taken off y.
	 */
	private float rawX;
	private float rawY;
	/**
	 * Touch point inside the view at ACTION_DOWN, so the same point of the icon stays under the
	 * finger while dragging.
	 */
	private float touchOffsetX;
	private float touchOffsetY;
	private ImageView iconView;    
	/**
	 * Position at ACTION_DOWN; package-visible because SmallViewExitClickListener snaps and saves
	 * it on exit.
	 */
	float downRawX = 0, downRawY = 0;
	private boolean moved = false;
	/**
	 * Set by the dialog listeners and on a drop over the target; while it is true, updateLayout
	 * keeps the icon invisible.
	 */
	boolean dialogShowing = false;
	LoadingDialog dialog;
    private boolean visibleFlag = true;
    
	public FloatWindowSmallView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(context, "wm_layout_small_float", "layout"), this);
		iconView = (ImageView) findViewById(DeviceUtils.getResourceId(context, "wm_samll_float_iv", "id"));
		// These are the declared layout sizes, not measured ones, so the layout must give fixed
		// sizes for them to be pixels.
		viewWidth = iconView.getLayoutParams().width;
		viewHeight = iconView.getLayoutParams().height;
	}


	public WindowManager.LayoutParams getParams(){
		return this.params;
	}
	
	public void setParams(WindowManager.LayoutParams params){
		this.params = params;
	}
	

	public void setVisible(boolean visible){
		this.visibleFlag = visible;
    	if(!visible){
    		this.setVisibility(View.INVISIBLE);
    	}else{
    		this.setVisibility(View.VISIBLE);
    	}
    	
    }
	/**
	 * Keeps the grab point under the finger: raw x 500 with offset 40 gives window x 460. The
	 * image switches to the right-hand drawable past half the screen width. params must have been
	 * set through setParams first.
	 */
	private void updateLayout(){
		params.x = (int) (rawX - touchOffsetX);
		params.y = (int) (rawY - touchOffsetY);
		int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		if (rawX > screenWidth / 2) {						
			iconView.setImageResource(DeviceUtils.getResourceId(getContext(), "wm_float_small_right", "drawable"));			
		} else {
			iconView.setImageResource(DeviceUtils.getResourceId(getContext(), "wm_float_small_left", "drawable"));			
		}
		windowManager.updateViewLayout(this, params);
		if(dialogShowing){
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isOverBottomWindow(float x, float y){
		RectF tipRect = FloatWindowMgr.getBottomWindowRectF();
	    // Tests the four corners of an icon-sized box centred on (x, y): a 100-pixel icon at (540,
	    // 30) has corners at x 490 and 590 and y -20 and 80.
	    float leftTopXRaw = x - getWidth()/2;
	    float rightTopXRaw = x + getWidth()/2;
	    float leftBottomYRaw = y - getHeight()/2;
	    float rightBottomYRaw = y + getHeight()/2;
	    return   tipRect.contains(leftTopXRaw, leftBottomYRaw)
	    		||tipRect.contains(rightTopXRaw, leftBottomYRaw)
	    		||tipRect.contains(leftTopXRaw, rightBottomYRaw)
	    		||tipRect.contains(rightTopXRaw, rightBottomYRaw);
	}
	
	public boolean isDialogShowing(){
		return dialogShowing;
	}
	
	public boolean isVisible(){
		return visibleFlag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is taken as the status bar height, so rawY is measured from
		// below the status bar.
		int statusBarHeight = frame.top;
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;		
		int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX and getY are relative to this view, giving the grab offset.
			touchOffsetX = event.getX();
			touchOffsetY = event.getY();
			downRawX = rawX;
			downRawY = rawY; 
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:							
			// Distance from the down point, e.g. down (100,100) and now (103,104) gives 5;
			// movement counts as a drag only once this reaches the touch slop.
			int distance = (int) (Math.sqrt(Math.abs((downRawX - (int) rawX) * (downRawX - (int) rawX)
					+ (downRawY - (int) rawY) * (downRawY - (int) rawY))));
			if (distance >= ViewConfiguration.getTouchSlop()) {
				moved = true;
				updateLayout();
				// The drop target becomes visible only once a drag has started.
				FloatWindowMgr.showBottomWindow(getContext());
				if(isOverBottomWindow(rawX, rawY)){
					FloatWindowMgr.setBottomViewLight(true);
				}else{
					FloatWindowMgr.setBottomViewLight(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				moved = false;
				FloatWindowMgr.isTipDown = false;				
				//判断是否拖到底部dialog区域
				if(isOverBottomWindow(rawX, rawY)){
					// Set before either branch, so the updateLayout further down in this handler
					// keeps the icon hidden.
					dialogShowing = true;
					// With the tip off, the icon exits at once, doing the same steps as
					// SmallViewExitClickListener: the down position, not the drop point, is
					// snapped to an edge and saved.
					if(!WMManager.getInstance(getContext()).getDialogTip()){
						FloatWindowMgr.removeSmallWindow(getContext());//移除浮动窗口
						WMManager.getInstance(getContext()).setExitFloat(true);//离开浮动窗口
						FloatWindowMgr.shadowBottomWindow(getContext());//隐藏上提示窗
						int compute_screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
						float compute_xInScreen = compute_screenWidth / 2;
						if (downRawX <= compute_xInScreen) {
							//铺底左边
							downRawX = 0;				
						} else {
							//铺底右边
							downRawX = compute_screenWidth;
						}
						WMManager.getInstance(getContext()).setFloatX(downRawX);//记录浮窗距离左右离开时候的位置
						WMManager.getInstance(getContext()).setFloatY(downRawY);//记录浮窗距离头部离开时候的位置
						// The icon is off the screen now: no snap or layout update below.
						return true;
					}else{				
						// The dialog listeners reach back into this view through its package
						// fields; the dialog's checkbox decides whether the next drop shows it
						// again.
						dialog = new LoadingDialog(getContext(), 4, null);						
						dialog.setPositiveListener(new SmallViewExitClickListener(this));	
						dialog.setNegativeListener(new DialogCancelClickListener(this));
						dialog.setOnShowListener(new DialogShowListener(this));
						dialog.setOnDismissListener(new DialogDismissListener(this));
						dialog.setTipCheckListener(new DialogTipCheckListener(this));               	
						dialog.show();
						FloatWindowMgr.shadowBottomWindow(getContext());//隐藏上提示窗	
						// Stays hidden until DialogDismissListener makes it visible again.
						setVisibility(View.INVISIBLE);
						dialog.setTitle("温馨提示！");						
						dialog.setMessage("翻转手机可以隐藏/显示小图标");
						dialog.setPositiveText("确定");
						dialog.setNegativeText("取消");
						
		            
					}				
				}else{
					FloatWindowMgr.shadowBottomWindow(getContext());//隐藏上提示窗
				}					
				
				// Snaps to the nearer edge: on a 1080 screen a release at 600 sets rawX to 1080,
				// and one at 540 or less sets it to 0. touchOffsetX still holds the grab offset,
				// so updateLayout places x at rawX minus that offset.
				if (rawX <= screenWidth / 2) {
					//铺底左边
					rawX = 0;				
				} else {
					//铺底右边
					rawX = screenWidth;
				}				
				updateLayout();				
				// The saved raw values are used directly as window x and y by createSmallWindow
				// later.
				WMManager.getInstance(getContext()).setFloatX(rawX);//记录浮窗距离左右离开时候的位置
				WMManager.getInstance(getContext()).setFloatY(rawY);//记录浮窗距离头部离开时候的位置				
			} else {				
				// A tap: the big window is created first because createBigWindow measures the icon
				// and reads its parameters, and only then is the icon removed.
				FloatWindowMgr.createBigWindow(getContext());
				FloatWindowMgr.removeSmallWindow(getContext());
			}
			touchOffsetY = touchOffsetX = 0;			
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
    
}
