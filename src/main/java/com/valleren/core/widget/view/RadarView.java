/*
 * Draws a radar scan image centred in the view and, while searching, rotates it 3 degrees per
 * frame. onMeasure builds the image once, scaled to a square as wide as the view, and fixes the
 * centre. onDraw rotates around that centre and keeps requesting frames through invalidate until
 * setSearching(false).
 */
package com.valleren.core.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valleren.core.AppResources;

@SuppressLint("DrawAllocation")
public class RadarView extends ImageView {

	private Bitmap scanBitmap;
	private boolean searching = true;

	private int angle = 0;

	/** 控件宽、高 */
	private int viewWidth, viewHeight;
	private Context context;
	/** x轴-中心位置 */
	int centerX;
	/** y轴-中心位置 */
	int centerY;

	public RadarView(Context context) {
		super(context);
		setContext(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		if (searching) {
			canvas.rotate(angle, centerX, centerY);// 绕中心点旋转
			canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
			// angle keeps growing, but rotation repeats every 360 degrees, so 120 frames make one
			// full turn.
			angle += 3;
		} else {
			canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
		}
		canvas.restore();
		if (searching) {
			// Invalidating from onDraw schedules the next frame, which is what drives the
			// animation loop.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Setup runs only once a non-zero width is seen; a zero width returns early, and the next
		// measure tries again.
		if (viewWidth == 0 || viewHeight == 0) {
			viewWidth = this.getMeasuredWidth();
			viewHeight = this.getMeasuredHeight();
			if (viewWidth == 0) {
				return;
			}

			Bitmap b = BitmapFactory.decodeResource(context.getResources(), AppResources.CalendarResources.radar_scan_img);
			// 按控件宽度缩放为正方形
			scanBitmap = Bitmap.createScaledBitmap(b, viewWidth, viewWidth, false);

			centerX = viewWidth / 2;
			// centerY is also taken from the width to match the square bitmap, so on a view taller
			// than it is wide the image sits in the top square.
			centerY = viewWidth / 2;
		}
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
		invalidate();// 强制重绘

	}
}
