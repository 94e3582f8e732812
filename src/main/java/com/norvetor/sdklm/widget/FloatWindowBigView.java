/*
 * Expanded menu panel that FloatWindowMgr adds in place of the small icon. The constructor picks a
 * left or right layout and slide-in animation from the side code, then finds four menu rows by tag
 * and wires a click listener to each. The game row is hidden when more-games is off.
 * playExitAnimation slides the container out, and its FloatBigViewAnimListener removes this window
 * and brings the icon back when the slide ends.
 */
package com.norvetor.sdklm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetor.sdklm.WMManager;
import com.norvetor.sdklm.utils.DeviceUtils;

public class FloatWindowBigView extends LinearLayout {
	/**
	 * Side codes: createBigWindow passes 0 when the icon's centre is in the left half of the
	 * screen, otherwise 1.
	 */
	int leftSide = 0;
	int rightSide = 1;
	int side;
	Context context;
    public FloatWindowBigView(Context c, int side) {
        super(c);
        this.side = side;
        context = c;
        if(side == leftSide){
        	// The layout is inflated into this view itself, so the findViewById and
        	// findViewWithTag lookups below search its tree.
        	LayoutInflater.from(c).inflate(DeviceUtils.getResourceId(c, "wm_layout_big_float_left", "layout"), this);
        }else{
        	LayoutInflater.from(c).inflate(DeviceUtils.getResourceId(c, "wm_layout_big_float_right", "layout"), this);
        }
        container = findViewById(DeviceUtils.getResourceId(context, "wm_big_float_view", "id"));
        contentView = findViewById(DeviceUtils.getResourceId(context, "wm_float_content", "id"));
        Animation animation = null;
        if(this.side == leftSide){ 
        	// Only the container slides in; the rest of the panel appears without animation.
        	animation = AnimationUtils.loadAnimation(context,DeviceUtils.getResourceId(context, "wm_slide_in_left", "anim"));
        }else if(this.side == rightSide){
        	animation = AnimationUtils.loadAnimation(context,DeviceUtils.getResourceId(context, "wm_slide_in_right", "anim"));
        }
        container.startAnimation(animation);
        // The icon and the menu rows are found by view tag rather than id, so the inflated layouts
        // must set these exact tags.
        iconView = (ImageView) findViewWithTag("wm_big_float_iv");
        iconView.setOnClickListener(new FloatIconClickListener(this));
        userLayout = (LinearLayout) findViewWithTag("wm_float_user");
        gameLayout = (LinearLayout) findViewWithTag("wm_float_game");
        oursLayout = (LinearLayout) findViewWithTag("wm_float_ours");
        webLayout = (LinearLayout) findViewWithTag("wm_float_web");
        // The more-games row stays in the layout but is set to GONE, so it takes no space in the
        // panel.
        if(!WMManager.getInstance(context).isOpenMoreGame()){
        	gameLayout.setVisibility(View.GONE);
        }
        userLayout.setOnClickListener(new FloatUserClickListener(this));
        gameLayout.setOnClickListener(new FloatGameClickListener(this));
        oursLayout.setOnClickListener(new FloatOursClickListener(this));
        webLayout.setOnClickListener(new FloatWebClickListener(this));
    }

    // Slides the big window out to its side; the listener swaps it back for the small window
    static void playExitAnimation(FloatWindowBigView view, int side) {
        Animation animation = null;
        if(side == view.leftSide){
        	animation = AnimationUtils.loadAnimation(view.context,DeviceUtils.getResourceId(view.context, "wm_slide_out_left", "anim"));
        }else if(side == view.rightSide){
        	animation = AnimationUtils.loadAnimation(view.context,DeviceUtils.getResourceId(view.context, "wm_slide_out_right", "anim"));
        }
        view.container.startAnimation(animation);
        // The listener is attached right after startAnimation, before the animation is drawn, so
        // onAnimationEnd still reaches it.
        animation.setAnimationListener(new FloatBigViewAnimListener(view));
    }

    private ImageView iconView;
    private LinearLayout userLayout,gameLayout,oursLayout,webLayout;
    //弹出布局的mainview
    private View container;
	private View contentView;
}
