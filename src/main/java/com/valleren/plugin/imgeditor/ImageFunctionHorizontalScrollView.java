/*
 * A horizontal scroll view that shows a sliding window of adapter views inside its only child, a
 * LinearLayout. When a drag reaches scrollLimit, it drops the leftmost view and appends the next
 * adapter item. When a drag reaches the left edge, it drops the rightmost view and prepends an
 * earlier item. A map from each view to its adapter index lets clicks report positions, and every
 * shift passes the change listener the window offset and the first view.
 */
package com.valleren.plugin.imgeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ImageFunctionHorizontalScrollView extends
		HorizontalScrollView implements View.OnClickListener {
	private OnCurrentImageChangeListener changeListener;
	
	public interface OnCurrentImageChangeListener {
		void onCurrentImageChanged(int position, View view);
	}
	
	public interface OnItemClickListener{
		void onItemClick(View v , int position);
	}

	/**
	 * The window size back from headIndex. shiftBackward prepends the item at headIndex minus this
	 * value.
	 */
	private int preloadCount;
	private int screenWidth;
	private int scrollLimit;
	/**
	 * Adapter index of the most recently appended view, which is the rightmost item in the window.
	 */
	private int headIndex;
	/**
	 * The number of forward shifts not yet undone. At 0 it blocks backward shifts, and it is
	 * passed to the change listener as the position.
	 */
	private int windowCount;
	private LinearLayout container;
	private ImageFunctionAdapter adapter;
	/**
	 * Only views currently in the container have entries. Each shift removes the entry of the view
	 * it drops and adds one for the view it inserts.
	 */
	private Map<View , Integer> viewIndexMap = new HashMap<View , Integer>();
	private OnItemClickListener itemClickListener;
	
	public ImageFunctionHorizontalScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;

	}

	protected void shiftForward() {
		// Stops once headIndex reaches adapter.getCount() - 1, so no item beyond that index is
		// requested.
		if (headIndex == adapter.getCount() - 1)
			return;
		scrollTo(0, 0);
		viewIndexMap.remove(container.getChildAt(0));
		container.removeViewAt(0);
		headIndex++;
		View view = adapter.getView(headIndex, null, container);
		view.setOnClickListener(this);
		container.addView(view);
		viewIndexMap.put(view, headIndex);
		windowCount++;

		if (changeListener != null) {
			notifyCurrentImageChanged();
		}
	}

	protected void shiftBackward() {
		if (windowCount == 0)
			return;
		// For example, with preloadCount 4 and headIndex 6, the item at index 2 is inserted at the
		// front. A negative index means the window is already at the start.
		int indexToAdd = headIndex - preloadCount;
		if (indexToAdd < 0)
			return;
		int last = container.getChildCount() - 1;
		viewIndexMap.remove(container.getChildAt(last));
		container.removeViewAt(last);
		View view = adapter.getView(indexToAdd, null, container);
		viewIndexMap.put(view, indexToAdd);
		container.addView(view, 0);
		view.setOnClickListener(this);
		scrollTo(scrollLimit, 0);
		headIndex--;
		windowCount--;
		
		if (changeListener != null) {
			notifyCurrentImageChanged();
		}
	}
	
	public void notifyCurrentImageChanged(){
		// Must be called only while a listener is set. Both shift methods check this before
		// calling.
		changeListener.onCurrentImageChanged(windowCount , container.getChildAt(0));
	}
	
	@Override
	public void onClick(View v) {
		if(itemClickListener != null){
			// The position comes from viewIndexMap, so only views inserted by the shift methods
			// report an index.
			itemClickListener.onItemClick(v , viewIndexMap.get(v));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The container is read again on every measure. It must be the first child and a
		// LinearLayout, or the cast fails.
		container = (LinearLayout) getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int currentX = getScrollX();
			// Both checks run on every move event: a position at or past scrollLimit triggers a
			// forward shift, and exactly 0 triggers a backward shift. The event still goes to the
			// superclass, so normal scrolling continues.
			if (currentX >= scrollLimit) {
				shiftForward();
			}
			if (currentX == 0) {
				shiftBackward();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setCurrentImageChangeListener(
			OnCurrentImageChangeListener currentImageChangeListener) {
		this.changeListener = currentImageChangeListener;

	}
	
	public void setOnItemClickListener(ImageFunctionHorizontalScrollView.OnItemClickListener listener){
		itemClickListener = listener;
	}
}
