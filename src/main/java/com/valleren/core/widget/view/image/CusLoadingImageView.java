/*
 * An image view that plays the singlelineloading animation. init sets the image, caches it as an
 * AnimationDrawable and hides the view. show makes the view visible and starts the animation. hide
 * stops the animation and removes the view from layout with GONE.
 */
package com.valleren.core.widget.view.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valleren.core.AppResources;

public class CusLoadingImageView extends ImageView {

	private AnimationDrawable animation;

	public CusLoadingImageView(Context context) {
		super(context);
		init(context);
	}

	public CusLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CusLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		this.setImageResource(AppResources.Drawables.singlelineloading);
		// The cast requires that resource to be an animation-list; any other drawable type throws
		// ClassCastException here.
		animation = (AnimationDrawable) getDrawable();
		hide();
	}

	public void show() {
		startAnimation(false);
	}

	public void startAnimation(boolean isRestart) {
		setVisibility(View.VISIBLE);
		// Stopping first makes start() replay from the first frame. When isRestart is true,
		// start() is called on the cached drawable and does nothing if it is already running.
		if (!isRestart) {
			animation = (AnimationDrawable) getDrawable();
			animation.stop();
			animation = (AnimationDrawable) getDrawable();
		}
		animation.start();
	}

	public void hide() {
		setVisibility(View.GONE);
		animation.stop();
	}

}
