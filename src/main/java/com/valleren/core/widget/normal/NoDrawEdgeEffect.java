/*
 * Supplies an edge effect that never draws, so no overscroll glow appears; returning false tells
 * the caller that no further frames are needed.
 */
package com.valleren.core.widget.normal;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

public class NoDrawEdgeEffect extends EdgeEffect {

	public NoDrawEdgeEffect(Context context) {
		super(context);
	}

	@Override
	public boolean draw(Canvas canvas) {
		return false;
	}
}
