/*
 * A separately named card view that behaves exactly like CusIMCardView; each constructor only
 * forwards its arguments to the matching parent constructor.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.util.AttributeSet;

public class CusVirtualHomeCard extends CusIMCardView {

	public CusVirtualHomeCard(Context context) {
		super(context);
	}

	public CusVirtualHomeCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusVirtualHomeCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
