/*
 * Turns large height changes of this layout into EventBus events, posting an Intent whose action
 * says whether it grew or shrank.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 在onSizeChanged（）中判断高度变化的大小，超过100px时通过EventBus发送变高或变矮的消息
 *
 */
public class SendSizeChangeMsgRelativeLayout extends RelativeLayout {

	public SendSizeChangeMsgRelativeLayout(Context context) {
		super(context);

	}

	public SendSizeChangeMsgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SendSizeChangeMsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The change must exceed 100 px: going from oldh 1800 to h 1000 differs by 800 and posts
		// the lower event, while a change of exactly 100 posts nothing. On first sizing oldh is 0,
		// so any height above 100 posts the higher event.
		if (h - oldh > 100) {
			Intent iKeyBoardChange1 = new Intent("INTENT_CHANGE_HIGHER");
			EventBus.getDefault().post(iKeyBoardChange1);
		} else if (oldh - h > 100) {
			Intent iKeyBoardChange2 = new Intent("INTENT_CHANGE_LOWER");
			EventBus.getDefault().post(iKeyBoardChange2);
		}

	}

}
