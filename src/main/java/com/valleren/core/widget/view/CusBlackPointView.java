/*
 * Subclass of CusRedPointView that adds nothing of its own; each of its three constructors passes
 * its arguments straight to the matching parent constructor.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class CusBlackPointView extends CusRedPointView {

	public CusBlackPointView(Context context) {
		super(context);
	}

	public CusBlackPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CusBlackPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
