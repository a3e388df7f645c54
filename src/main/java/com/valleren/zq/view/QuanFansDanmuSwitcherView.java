/*
 * Inflates layout_quan_fans_danmu_switcher into this RelativeLayout and passes an unread count to
 * the CusRedPointView inside it.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.zq.R;

public class QuanFansDanmuSwitcherView extends RelativeLayout {
	private CusRedPointView redPoint;

	public QuanFansDanmuSwitcherView(Context context) {
		super(context);
		initView(context);
	}

	public QuanFansDanmuSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QuanFansDanmuSwitcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_quan_fans_danmu_switcher, this);
		// Every constructor runs this, so the layout must contain a CusRedPointView with id
		// red_point, or setUnreadCount fails.
		redPoint = (CusRedPointView) findViewById(R.id.red_point);
	}
	
	public void setUnreadCount(int unreadCount) {
		redPoint.setCurrentCount(unreadCount);
	}
}
