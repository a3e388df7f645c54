/*
 * Shows a full-size overlay with a frame animation centred in it, started by showLoading and
 * stopped by hideLoading. When blockTouch has been called, the overlay also takes in touches while
 * it is shown.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;

public class CusLoadingView extends RelativeLayout {

	private ImageView imageView;
	private AnimationDrawable animation;
	private boolean touchBlocked = false;
	
	public CusLoadingView(Context context) {
		super(context);
		initView(context);
	}

	public CusLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    public CusLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
	
	public void blockTouch(){
		touchBlocked = true;
	}
	
	/**
	 * With useHistory true the current animation just starts again. With false it is stopped,
	 * cleared and reloaded from the resource before starting.
	 */
	public void showLoading(boolean useHistory){
		setVisibility(View.VISIBLE);
		
		if(!useHistory){
			animation = (AnimationDrawable) imageView.getDrawable();
			animation.stop();
			imageView.setImageDrawable(null);
			imageView.setImageResource(AppResources.Drawable.loading);
			animation = (AnimationDrawable) imageView.getDrawable();
		}
		
		animation.start();
	}
	
	public void hideLoading(){
		setVisibility(View.GONE);
		animation.stop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming the event while the overlay is blocking and visible keeps touches from
		// reaching the views underneath.
		if (touchBlocked && isShown()) {
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	private void initView(Context context) {
		// In edit mode imageView and animation stay null, so showLoading and hideLoading must not
		// run there.
		if (isInEditMode()) {
			return;
		}

		imageView = new ImageView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		imageView.setLayoutParams(lp);
		imageView.setImageResource(AppResources.Drawable.loading);
		animation = (AnimationDrawable) imageView.getDrawable();

		addView(imageView);
		// The overlay starts hidden.
		hideLoading();
	}

}
