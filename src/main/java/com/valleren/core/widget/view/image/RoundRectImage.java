/*
 * A rounded image view that can show upload or download style progress once it is given a uid.
 * Until ProgressManager reports 100 for that uid, it draws a translucent rounded mask with the
 * percentage centered on top. While the overlay is showing, onDraw schedules another draw every 16
 * ms, so the number refreshes without outside calls.
 */
package com.valleren.core.widget.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valleren.core.AppResources;
import com.valleren.core.controller.ProgressManager;
import com.valleren.util.DensityUtil;

public class RoundRectImage extends RoundedImageView {

	/**
	 * 0 means no progress is tracked, so no overlay is drawn.
	 */
	private long uid;
	private int xRadius = 10;
	@SuppressWarnings("unused")
	private int yRadius = 10;
	private Paint textPaint = new Paint();
	private Paint backgroundPaint = new Paint();

	public RoundRectImage(Context context) {
		super(context);
		init(context, null);
	}

	public RoundRectImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundRectImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					AppResources.Styleables.RoundRectImage);
			// Both radii are read as plain integers rather than dimensions, with 10 as the
			// default. Only xRadius becomes the corner radius.
			xRadius = ta.getInt(AppResources.Styleables.RoundRectImage_xRadius, xRadius);
			yRadius = ta.getInt(AppResources.Styleables.RoundRectImage_yRadius, yRadius);
			super.cornerRadius = xRadius;
			ta.recycle();
		}

			// Paints are set up for every constructor, with or without attributes.
			backgroundPaint.setARGB(80, 0, 0, 0);

			textPaint.setARGB(255, 255, 255, 255);
			textPaint.setTextSize(DensityUtil.spToPx(context, 13));
			textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (uid == 0) {
			return;
		}

		int progress = ProgressManager.getInstance().getProgressById(uid);
		if (progress == 100) {
			return;
		}

		// Corner radii are cornerRadius percent of the view size. With radius 10 and a 200 × 100
		// view, they are 20 px and 10 px.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				cornerRadius * getWidth() / 100, cornerRadius * getHeight()
						/ 100, backgroundPaint);

		float textHeightMargin = (textPaint.descent() - textPaint.ascent()) / 2;
		// The baseline sits (descent − ascent) / 4 below the vertical center, which roughly
		// centers the digits.
		canvas.drawText(progress + "%", getWidth() / 2, textHeightMargin / 2
				+ getHeight() / 2, textPaint);
		// Keeps redrawing about every 16 ms while progress is below 100. The early returns above
		// end the loop once progress reaches 100 or uid is 0.
		this.postInvalidateDelayed(16);// 60fps
	}

	public void setUseRoundRect(boolean isUseRoundRect) {
		
	}

	public void setxRadius(int xRadius) {
		this.xRadius = xRadius;
		super.cornerRadius = xRadius;
		invalidate();
	}

	/**
	 * Does not invalidate; the overlay appears on the next draw.
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}
}
