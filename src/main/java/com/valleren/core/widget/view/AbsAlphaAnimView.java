/*
 * Shows a queue of keys one at a time in a single child view that fades in, stays, and fades out,
 * with subclasses creating the view, binding each key and comparing keys. show either starts an
 * animation at once or queues the key while one is running. A delayed runnable posted after each
 * animation then dequeues the next key, or clears the current one if nothing is waiting. ready and
 * pendingKeys are the shared state: ready is false from the start of an animation until that
 * runnable runs, and pendingKeys is guarded by its own monitor.
 */
package com.valleren.core.widget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public abstract class AbsAlphaAnimView<KEY> extends RelativeLayout {
	
	protected Context context;
	
	protected KEY currentKey; 
	
	protected final ArrayList<KEY> pendingKeys = new ArrayList<KEY>();
	
	protected boolean ready = true;
	
	public AbsAlphaAnimView(Context context) {
		super(context);
		init(context);
	}

	public AbsAlphaAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsAlphaAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Runs on the view's handler after delay; setting ready to true before calling show makes the
	 * dequeued key start at once instead of being queued again.
	 */
	private void postNextKey(long delay){
		postDelayed(new Runnable(){
			@Override
			public void run() {
				synchronized(pendingKeys){
					if(!pendingKeys.isEmpty()){
						ready = true;
						show(pendingKeys.remove(0));
					}else{
						currentKey = null;
						ready = true;
					}
				}
			}
		}, delay);
	}

	private void init(Context context){
		
		this.context = context;
		
		applyLayoutParams();
		addView(createView());
		hideView();
	}
	
	/**
	 * With the default 300 ms fades and no pending keys this is 300 + 300 + 3000 = 3600 ms.
	 */
	private long getTotalDuration(int pendings){
		return (2 * getAlphaChangeAnimDuration()) + getStayDuration(pendings);
	}
	
	/**
	 * Shortens the stay by 300 ms for each key queued when the animation starts, never going below
	 * 1000 ms: 2 pending keys give 2400 ms, and 7 or more give 1000 ms.
	 */
	protected long getStayDuration(int pendings){
		return Math.max(1000L, 3000L - (pendings * 300));
	}
	
	/**
	 * how long does alpha change animation run
	 * 
	 * @return duration
	 */
	protected long getAlphaChangeAnimDuration(){
		return 300;
	}

	protected void applyLayoutParams(){
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	
	}
	
	public void show(KEY key){
			if(!ready){
				synchronized(pendingKeys){
					pendingKeys.add(key);
				}
			}else{
				
				// A repeat of the key already on screen does not restart the animation;
				// postNextKey(0) moves straight to the next queued key, or clears currentKey if
				// there is none.
				if(currentKey != null && key != null && isSameKey(currentKey, key)){
					//the same key with current showing, no animation
					postNextKey(0);
				}else{
					currentKey = key;
					ready = false;
					int pendings = pendingKeys.size();
					animateIn(key, pendings);
					// The extra 100 ms gives the fade-out time to finish before the next key is
					// shown.
					postNextKey(getTotalDuration(pendings) + 100);
				}
			}
		}
	
	protected void animateIn(KEY key, final int pendings){
		
		bindKey(key);
		
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator inAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
		inAnim.setDuration(getAlphaChangeAnimDuration());
		inAnim.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			
			}

			@Override
			public void onAnimationStart(Animator arg0) {
				setVisibility(View.VISIBLE);
			}
		});
		 
		ObjectAnimator outAnim = ObjectAnimator.ofFloat(this, "alpha",  1f, 0f);
		// The fade-out waits for the stay duration, and because the set plays its animators
		// sequentially, that wait begins only after the fade-in ends.
		outAnim.setStartDelay(getStayDuration(pendings));
		outAnim.setDuration(getAlphaChangeAnimDuration());
		outAnim.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			
			}

			@Override
			public void onAnimationStart(Animator arg0) {

			}
		});
		
		animatorSet.playSequentially(inAnim, outAnim);
		animatorSet.start();
		
	}
	
	protected abstract boolean isSameKey(KEY key1, KEY key2);
	
	protected void hideView(){
		setVisibility(View.GONE);
	}
	
	protected abstract void bindKey(KEY key);
	
	protected abstract View createView();

	protected final int colors[] = {
		0xFF300F00,
		0xFF0F00F0,
		0xFF0FF000,
		0xFF000F0F,
		0xFF00F0F0,
		0xFF00F00F,
		0xFF00F0F0
	};
}
