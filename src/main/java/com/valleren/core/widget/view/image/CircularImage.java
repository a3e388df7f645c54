/*
 * An image view that builds on the rounded image drawn by RoundedImageView and can add three
 * things: a placeholder fill behind the image, two progress arcs along its border and a caption
 * bar across its lower part. The corner radius comes from getDefaultRadius(). That returns a large
 * value for a full circle, or a small one when goodCircle is false, and init and setGoodCircle
 * both apply it again. Progress and caption settings live in fields that onDraw reads. The caption
 * geometry is worked out on the first captioned draw and kept after that.
 */
package com.valleren.core.widget.view.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valleren.core.AppResources;

public class CircularImage extends RoundedImageView {

	public static final int grayColor = AppResources.Colors.gray;
	private boolean goodCircle = true;
	private Paint paint, borderPaint;
	private Context context;
	private RectF borderRect;
	/**
	 * bottomBarHeight stays 0 until the first captioned draw. That draw derives it and textSize
	 * from the view height, and neither is recomputed later.
	 */
	private int bottomBarHeight = 0, fillColor, textColor;
	private float textSize = 0, textOffset = 0;
	private String text = "";
	private boolean showText = false, showProgress = false, needPlaceHolder=false;
	/**
	 * Fractions of a half circle: 1.0 sweeps 180 degrees.
	 */
	private double firstProgress, secondProgress;

	public CircularImage(Context context) {
		super(context);
		init(context, null);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Both arcs meet at the top, which is 270 degrees. The first arc ends there and grows
	 * counterclockwise: with firstProgress 0.5 it starts at 180 and sweeps 90, covering the
	 * upper-left quarter. The second arc starts at the top and sweeps clockwise by secondProgress
	 * × 180. The rectangle is inset by half the stroke width so the stroke stays inside the view.
	 * It is created on first use and reused afterwards.
	 */
	private void drawProgress(Canvas canvas) {
		if (borderRect == null) {
			borderRect = new RectF(getBorderWidth() / 2, getBorderWidth() / 2,
					getWidth() - getBorderWidth() / 2, getHeight()
							- getBorderWidth() / 2);
		}
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);
		}
		borderPaint.setStrokeWidth(getBorderWidth());
		borderPaint.setColor(0xff1bb7c2);
		canvas.drawArc(borderRect, 270 - (float) (firstProgress * 180),
				(float) (firstProgress * 180), false, borderPaint);

		borderPaint.setColor(0xffec344d);
		canvas.drawArc(borderRect, 270,
				(float) (secondProgress * 180), false, borderPaint);
	}

	/**
	 * Hides the border and the progress arcs. setBorderWidth redraws only if the width actually
	 * changes.
	 */
	public void loadDrawable() {
		setBorderWidth(0f);
		showProgress = false;
	}

	/**
	 * Runs after RoundedImageView's constructor, which looked up the radius before goodCircle was
	 * read, so the radius is set again here. With no attributes, goodCircle keeps its default of
	 * true. With attributes, the scale type is forced to CENTER_CROP.
	 */
	public void init(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs == null) {
			super.cornerRadius = getDefaultRadius();
			paint = new Paint();
			return;
		}
		TypedArray ta = context.obtainStyledAttributes(attrs,
				AppResources.Styleables.CircularImage);
		goodCircle = ta.getBoolean(AppResources.Styleables.CircularImage_isGoodCircle, true);
		super.cornerRadius = getDefaultRadius();
		setScaleType(ImageView.ScaleType.CENTER_CROP);
		ta.recycle();
		paint = new Paint();
	}

	@Override
	protected float getDefaultRadius() {
		return goodCircle ? 10000 : 10;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Filled before super.onDraw so the image covers it wherever the image has opaque pixels.
		if(needPlaceHolder){
			canvas.drawColor(-2500135);
		}
		super.onDraw(canvas);
		if (showProgress) {
			drawProgress(canvas);
		}
		if (showText) {
			// caption bar over the lower part of the image
			if (bottomBarHeight == 0) {
				// With a view 200 px tall, the bar is 80 px high and the text size is 48 px.
				bottomBarHeight = (int) (getHeight() * 0.4f);
				textSize = bottomBarHeight * 0.6f;
				paint.setTextSize(textSize);
				paint.setTextAlign(Paint.Align.CENTER);

			}
			paint.setColor(fillColor);
			Bitmap bit = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas tmpCanvas = new Canvas(bit);
			paint.setStyle(Paint.Style.FILL);
			// Draws the fill into a separate bitmap, with corner radii equal to getDefaultRadius()
			// / 100 of the view size. With goodCircle false and a width of 200 px, the radius is
			// 20 px.
			tmpCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
					getWidth() * getDefaultRadius() / 100, getHeight()
							* getDefaultRadius() / 100, paint);
			// DST_OUT erases everything above the bar, leaving only the bar with its rounded lower
			// edge. The xfermode is cleared before the text is drawn so the text paints normally.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			tmpCanvas.drawRect(new RectF(0, 0, getWidth(), getHeight()
					- bottomBarHeight), paint);
			paint.setXfermode(null);
			paint.setColor(textColor);
			float topHeight = getHeight() - bottomBarHeight;
			float bottomHeight = getHeight();
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Centers the font's top-to-bottom box inside the bar. The box top goes half the
			// leftover space below the bar top, and subtracting fm.top (a negative value) moves
			// from the box top down to the baseline.
			float ty = topHeight + (bottomHeight - topHeight - fm.bottom + fm.top)/2-fm.top;
			tmpCanvas.drawText(text, getWidth() / 2, ty, paint);
			tmpCanvas.drawBitmap(bit, 0, 0, paint);
			canvas.drawBitmap(bit, 0, 0, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Writes cornerRadius directly; no redraw is requested here.
	 */
	public void setGoodCircle(boolean goodCircle) {
		this.goodCircle = goodCircle;
		cornerRadius = getDefaultRadius();
	}

	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public void setNeedPlaceHolder(boolean needHolder){
		this.needPlaceHolder=needHolder;
		postInvalidate();
	}
}
