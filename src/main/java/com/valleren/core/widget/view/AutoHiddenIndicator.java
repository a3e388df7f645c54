/*
 * Draws a horizontal row of page-indicator dots that fades in when shown and fades out after 2.5
 * seconds without another show call. setNodeCount rebuilds the dots from an inflated node layout.
 * selectNode gives the dot at one index the active image and the rest the inactive one. show
 * restarts the hide timer through a handler message with what code 1, and the shown flag keeps
 * repeated show calls from replaying the fade-in until the hide message has run.
 */
package com.valleren.core.widget.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

import java.util.ArrayList;

public class AutoHiddenIndicator extends LinearLayout {

	private Context context;
	private boolean shown;
	
	private Handler hideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1, the one queued by show, hides the row; it clears shown so that
			// the next show fades in again.
			if(msg.what == 1){
				shown = false;
				fadeOut();
			}
		}
	};

	private final int minNodeCount = 1;

	public AutoHiddenIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AutoHiddenIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AutoHiddenIndicator(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	private void fadeIn(){
		ObjectAnimator inAnim = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1f);
		inAnim.setDuration(500);
		AnimatorSet set = new AnimatorSet();
		set.play(inAnim);
		set.start();
	}
	
	private void fadeOut(){
		ObjectAnimator inAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
		inAnim.setDuration(500);
		AnimatorSet set = new AnimatorSet();
		set.play(inAnim);
		set.start();
	}
	
	public void show(){
		if(!shown){
			shown = true;
			fadeIn();
		}
		setVisibility(View.VISIBLE);
		// Removing any queued hide message before sending a new one makes each call push the
		// fade-out to 2500 ms after the latest show.
		hideHandler.removeMessages(1);
		hideHandler.sendEmptyMessageDelayed(1, 2500);
	}
	
	private ArrayList<IndicatorNode> nodes =new ArrayList<IndicatorNode>();

	/**
	 * A position outside 0 to count minus 1 leaves every node inactive.
	 */
	public void selectNode(int position) {
		for(int i = 0; i < nodes.size(); i++){
			IndicatorNode node = nodes.get(i);
			if(i == position){
				node.setActive();
			}else{
				node.setInactive();
			}
		}
	}

	public void setNodeCount(int count) {

			// Each call discards all previous nodes, so the dot count always equals the last count
			// passed; a zero or negative count leaves the row empty.
			nodes.clear();
			removeAllViews();
			
			for(int i = 0; i < count; i++){
				IndicatorNode newNode = new IndicatorNode(this.context);
				nodes.add(newNode);
				addView(newNode);
				
				// Every node after the first gets a 5 dp left margin, so count nodes have count
				// minus 1 gaps between them.
				if(i != 0){
					MarginLayoutParams lp = (MarginLayoutParams) newNode.getLayoutParams();
					lp.leftMargin = DensityUtil.dpToPx(context, 5.0F);
					newNode.setLayoutParams(lp);
				}
			}
	}

	private class IndicatorNode extends RelativeLayout {

		private ImageView image;

		private final int activeRes = AppResources.Color.black;
		
		private final int inactiveRes = AppResources.Color.white;

		public IndicatorNode(Context context) {
			super(context);
			initView();
		}
		
		private void initView(){
			LayoutInflater.from(AutoHiddenIndicator.this.context).inflate(
					AppResources.Layout.layout_auto_hidden_indicator_node, this);

			image = (ImageView)findViewById(AppResources.Id.img);
		}
		
		public void setActive(){
			image.setImageResource(activeRes);
		}
		
		public void setInactive(){
			image.setImageResource(inactiveRes);
		}
	}
}
