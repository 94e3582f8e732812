/*
 * Drop target shown at the top of the screen while the small icon is dragged; FloatWindowMgr adds
 * it as a window of its own. It is measured at construction so FloatWindowMgr can centre it, and
 * it starts invisible. Its check area's size becomes the rectangle that the icon's position is
 * tested against. setViewLight marks it selected while the icon overlaps it.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.norvetor.sdklm.utils.DeviceUtils;
import com.norvetor.sdklm.utils.WMLogger;

/**
 * 
 * 此类的作用说明： 浮窗退出时的底部提示浮窗显示界面
 */
public class FloatWindowBottomView extends LinearLayout {	
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View checkArea;
	private boolean visible;	 
	public static int mWidth, mHeight;  

    public FloatWindowBottomView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(DeviceUtils.getResourceId(context, "wm_tip_exit_flaot", "layout"), this);     
        checkArea = findViewById(DeviceUtils.getResourceId(context, "checkarea", "id")); 	        
        // UNSPECIFIED specs measure the content at its natural size before the view is attached;
        // addBottomWindow reads the result through getMeasuredWidth.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	this.measure(w, h);	
    	// visible is still false here, so the view starts INVISIBLE until showBottomWindow is
    	// called during a drag.
    	setVisible(visible);
    	WMLogger.w( "w:"+w+",h:"+h);
    }
    
    
    public WindowManager.LayoutParams getParams(){
    	return this.params;
    }
    
    public void setParams(WindowManager.LayoutParams params){
    	this.params = params;
    }
    
    public void setViewLight(boolean state){
		// setSelected also reaches the child views; any visible change comes from the inflated
		// layout's drawables.
		setSelected(state);
	}
    
    public int getCheckWidth(){
    	// getWidth is 0 until the view has been laid out, so the hit rectangle is empty before
    	// then.
    	if(checkArea!=null){
    		return checkArea.getWidth();
    	}else{
    		WMLogger.w("checkArea can not be null");
    		return 0;
    	}
    }
    
    public int getCheckHeight(){
    	if(checkArea!=null){
    		return checkArea.getHeight();
    	}else{
    		WMLogger.w("checkArea can not be null");
    		return 0;
    	}
    }
    public void setVisible(boolean visible){
    	this.visible = visible;
    	if(!visible){
    		this.setVisibility(View.INVISIBLE);
    	}else{
    		this.setVisibility(View.VISIBLE);
    	}
    	
    }
    public boolean isVisible(){
    	return this.visible;
    }

}
