/*
 * A circular image view whose default corner radius is fixed at 10000, so it stays round no matter
 * what goodCircle is set to.
 */
package com.valleren.core.widget.view.image;

import android.content.Context;
import android.util.AttributeSet;

public class CircleImg extends CircularImage {

	public CircleImg(Context context) {
		super(context);
	}

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected float getDefaultRadius() {
		return 10000;
	}
}
