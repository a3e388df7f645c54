/*
 * Extends the library SwipeLayout to tell an optional CusHideTopView, after each touch event,
 * whether a swipe drag is in progress. The constructors look up the library's private drag flag
 * once by reflection, and onTouchEvent reads that flag.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

import java.lang.reflect.Field;

/**
 * 继承SwipeLayout，在触摸事件中根据是否正在拖动通知CusHideTopView
 */
public class MySwipeLayout extends SwipeLayout {

	Field draggedField = null;// 对象用于获取值

	public MySwipeLayout(Context context) {
		super(context);
		initDraggedField();
	}

	public MySwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDraggedField();
	}

	public MySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDraggedField();
	}

	/** 初始化mIsBeingDragged字段，*/
	private void initDraggedField() {

		try {
			// 反射，获得成员变量
			draggedField = Class.forName(SwipeLayout.class.getName()).getDeclaredField("mIsBeingDragged");
			draggedField.setAccessible(true);// 允许访问私有成员变量
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calling super first means the flag read below already reflects this event; its result is
		// returned unchanged.
		boolean handlerTouchEven = super.onTouchEvent(event);
		if (this.cusHideTopView != null) {
			try {

				boolean result = draggedField.getBoolean(this);
				if (result) {
					// 拖动着就不需要拦截
					cusHideTopView.setHideEnabled(false);
				} else {
					cusHideTopView.setHideEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return handlerTouchEven;
	}

	private CusHideTopView cusHideTopView;

	public void setCusHideTopView(CusHideTopView cusHideTopView) {
		this.cusHideTopView = cusHideTopView;
	}

}
