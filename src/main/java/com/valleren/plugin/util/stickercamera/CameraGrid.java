/*
 * Draws a rule-of-thirds grid over a camera preview: two vertical and two horizontal
 * semi-transparent white lines at one and two thirds of the view's width and height. Each draw
 * also records how much taller than wide the view is, and getTopWidth reports that value. It stays
 * 0 until the first onDraw of a tall view and is not reset if the view later becomes wide.
 */
package com.valleren.plugin.util.stickercamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 相机预览的九宫格辅助线
 */
public class CameraGrid extends View
{
	private Paint paint;
	private int topWidth = 0;
	private boolean showGrid = true;

	public CameraGrid(Context context)
	{
		this(context, null);
	}

	public CameraGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(120);
		paint.setStrokeWidth(1);
	}

	public int getTopWidth()
	{
		return topWidth;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width < height)
		{
			// For example, a 720x1280 view gives 1280 - 720 = 560.
			topWidth = height - width;
		}
		if(showGrid){
//		    画竖线
			canvas.drawLine(width / 3, 0, width / 3, height, paint);
			canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint);
			
			//		画横线
			canvas.drawLine(0, height / 3, width, height / 3, paint);
			canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, paint);
		}
	}
	
	/**
	 * The grid is not invalidated here, so the change only shows at the next redraw.
	 */
	public void setShowGrid(boolean show){
		this.showGrid = show;
	}

}
