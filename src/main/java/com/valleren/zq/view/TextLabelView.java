/*
 * Draws a rounded-rectangle card whose top-right corner is cut by a triangular label with text
 * along its diagonal, plus an optional curved arrow shape in the bottom-right corner. Colors,
 * paddings, sizes and text come from XML attributes read once in readAttributes and are kept
 * partly in LabelStyle, which owns the text paint and its measured bounds. Setters update those
 * fields and call refresh so onMeasure and onDraw pick them up. onMeasure fixes viewWidth and
 * viewHeight, which every shape in onDraw is built from.
 */
package com.valleren.zq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valleren.zq.AppResources;

/**
 * A custom view that defines a label for a view.
 */
public class TextLabelView extends View {



	private static final String TAG = TextLabelView.class.getSimpleName();

	private int fillColor;

	private float labelTopPadding;

	private float labelBottomPadding;

	private int viewWidth;

	private int viewHeight;

	private float cornerRadius;

	private Paint fillPaint;

	private LabelStyle labelStyle = new LabelStyle();

	private boolean show = true;

	private Paint bgPaint;

	private int bgColor;

	private boolean lower = false;

	private Paint lowerPaint;

	private int lowerColor;

	private float arrowWidth;

	private float arrowHeight;

	public TextLabelView(Context context) {

		this(context, null);

	}

	public TextLabelView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

	}

	public TextLabelView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		readAttributes(context, attrs);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TextLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

		super(context, attrs, defStyleAttr, defStyleRes);

		readAttributes(context, attrs);

	}

	/**
	 * invalidate redraws with the new values; requestLayout makes onMeasure run again.
	 */
	private void refresh() {

		invalidate();

		requestLayout();

	}

	/**
	 * Attributes are read by index into AppResources.StyleAttrs.LabelView, so each number here
	 * must match that array's order. createPaint must come before measureText, which measures with
	 * the new paint.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleAttrs.LabelView);

		labelTopPadding = a.getDimension(2, dpToPx(7));

		labelBottomPadding = a.getDimension(1, dpToPx(3));

		fillColor = a.getColor(11, Color.parseColor("#66000000"));

		bgColor = a.getColor(0, Color.parseColor("#e8f3f7"));

		lowerColor = a.getColor(3, Color.TRANSPARENT);

		labelStyle.textColor = a.getColor(7, 0xFFFFFFFF);

		labelStyle.textSize = a.getDimension(8, spToPx(11));

		cornerRadius = a.getDimension(10, dpToPx(15));

		arrowWidth = a.getDimension(5, dpToPx(30));

		arrowHeight = a.getDimension(4, dpToPx(10));

		String text = a.getString(6);

		if (text != null) labelStyle.text = text;

		labelStyle.typeface = a.getInt(9, 2);

		a.recycle();

		labelStyle.createPaint();

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		fillPaint.setColor(fillColor);

		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		bgPaint.setColor(bgColor);

		lowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		lowerPaint.setColor(lowerColor);

		// Software rendering for this view; canvas.clipPath, used in the pre-KitKat branches of
		// onDraw, was not supported under hardware acceleration on early releases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		labelStyle.measureText();

	}

	/**
	 * Draws along the diagonal from (viewWidth − pathLen, 0) to (viewWidth, pathLen), a line
	 * textWidth + 2·topPadding long. The center-aligned paint puts the text mid-line, and the
	 * vertical offset (textHeight + topPadding)·√2/2 moves the baseline that far off the line,
	 * away from the corner.
	 */
	private void setText(Canvas canvas) {

		float pathLen = (float) (labelStyle.textWidth * (Math.sqrt(2) / 2) + labelTopPadding * Math.sqrt(2));
		Path textPath = new Path();
		textPath.moveTo(viewWidth - pathLen, 0);
		textPath.lineTo(viewWidth, pathLen);
		canvas.drawTextOnPath(labelStyle.text, textPath, 0, (float) ((labelStyle.textHeight + labelTopPadding) * (Math.sqrt(2) / 2)), labelStyle.paint);
	}

	/**
	 * Rounds to nearest: 7 dp at density 2.75 gives 19.25 + 0.5 = 19.75, truncated to 19 px.
	 */
	public int dpToPx(float dp) {

		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);

	}

	public float spToPx(float sp) {

		return sp * getContext().getResources().getDisplayMetrics().scaledDensity;

	}

	public float getLabelBottomPadding() {

		return labelBottomPadding;

	}

	public float getLabelTopPadding() {

		return labelTopPadding;

	}

	public String getPrimaryText() {

		return labelStyle.text;

	}

	public float getPrimaryTextSize() {

		return labelStyle.textSize;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// save and the matching restore keep the clips set in the pre-KitKat branches from
		// carrying over to later draws.
		canvas.save();

		if (show) {

			// Leg length of the corner triangle: with text 40×12 px and paddings 7 and 3, 40·0.707
			// + 22·1.414 ≈ 28.3 + 31.1 = 59.4 px.
			float pathLen = (float) (labelStyle.textWidth * (Math.sqrt(2) / 2) + (labelStyle.textHeight + labelTopPadding + labelBottomPadding) * Math.sqrt(2));

			Path labelPath = new Path();
			labelPath.moveTo(viewWidth, 0);
			labelPath.lineTo(viewWidth - pathLen, 0);
			labelPath.lineTo(viewWidth, pathLen);
			labelPath.close();

			Path textPath = new Path();

			textPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, Path.Direction.CW);

			// Path.op needs KitKat, so older releases get the same shapes by clipping the canvas
			// instead. Intersecting with the rounded rectangle trims the triangle where the corner
			// is rounded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				labelPath.op(textPath, Path.Op.INTERSECT);
			} else {
				canvas.clipPath(textPath, Region.Op.INTERSECT);
			}

			// The label is painted first, then the background with the label area cut out, so the
			// background never covers the label or its text.
			canvas.drawPath(labelPath, fillPaint);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setText(canvas);
				textPath.op(labelPath, Path.Op.DIFFERENCE);
			} else {
				setText(canvas);
				canvas.clipPath(labelPath, Region.Op.DIFFERENCE);
			}

			canvas.drawPath(textPath, bgPaint);

			// The arrow runs up the right edge to three quarters of arrowHeight, curves to the
			// point half arrowWidth in and half arrowHeight up, rises to full arrowHeight, then
			// drops to the bottom edge arrowWidth from the right. It is clipped to the rounded
			// rectangle and painted in lowerColor, which defaults to transparent.
			if (lower) {
				Path arrowPath = new Path();

				arrowPath.moveTo(viewWidth, viewHeight);
				arrowPath.lineTo(viewWidth, viewHeight - arrowHeight / 4 * 3);
				arrowPath.quadTo(viewWidth - arrowWidth / 2, viewHeight, viewWidth - arrowWidth / 2, viewHeight - arrowHeight / 2);
				arrowPath.lineTo(viewWidth - arrowWidth / 2, viewHeight - arrowHeight);
				arrowPath.lineTo(viewWidth - arrowWidth, viewHeight);
				arrowPath.close();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					arrowPath.op(textPath, Path.Op.INTERSECT);
				} else {
					canvas.clipPath(textPath, Region.Op.INTERSECT);
				}
				canvas.drawPath(arrowPath, lowerPaint);
			}

		} else {
			Path textPath = new Path();

			textPath.addRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, Path.Direction.CW);

			canvas.drawPath(textPath, bgPaint);

			if (lower) {

				Path arrowPath = new Path();

				arrowPath.moveTo(viewWidth, viewHeight);
				arrowPath.lineTo(viewWidth, viewHeight - arrowHeight / 4 * 3);
				arrowPath.quadTo(viewWidth - arrowWidth / 2, viewHeight, viewWidth - arrowWidth / 2, viewHeight - arrowHeight / 2);
				arrowPath.lineTo(viewWidth - arrowWidth / 2, viewHeight - arrowHeight);
				arrowPath.lineTo(viewWidth - arrowWidth, viewHeight);
				arrowPath.close();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					arrowPath.op(textPath, Path.Op.INTERSECT);
				} else {
					canvas.clipPath(textPath, Region.Op.INTERSECT);
				}

				canvas.drawPath(arrowPath, lowerPaint);
			}
		}

		canvas.restore();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Without an exact width the view is a 100 dp square, e.g. 300 px at density 3. With an
		// exact width, both spec sizes are taken as given, even when the height mode is not exact.
		viewHeight = dpToPx(100);
		viewWidth = dpToPx(100);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			//Must be this size
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		}

		setMeasuredDimension(viewWidth, viewHeight);

	}

	public void setLabelBottomPadding(float dp) {

		this.labelBottomPadding = dpToPx(dp);

		refresh();

	}

	public void setLabelTopPadding(float dp) {

		this.labelTopPadding = dpToPx(dp);

	}

	public void setLower(boolean lower) {

		this.lower = lower;

		refresh();

	}

	public void setPrimaryText(int resId) {

		labelStyle.text = getContext().getString(resId);

		labelStyle.measureText();

		refresh();

	}

	public void setPrimaryText(String text) {

		labelStyle.text = text;

		labelStyle.measureText();

		refresh();

	}

	public void setPrimaryTextColor(int textColor) {

		labelStyle.textColor = textColor;

		labelStyle.createPaint();

		labelStyle.measureText();

		refresh();

	}

	public void setPrimaryTextColorResource(int textColorResId) {

		labelStyle.textColor = ContextCompat.getColor(getContext(), textColorResId);

		labelStyle.createPaint();

		labelStyle.measureText();

		refresh();

	}

	/**
	 * Set the text size of the primary text of this label.
	 *
	 * @param sp Primary text size in sp.
	 */
	public void setPrimaryTextSize(float sp) {

		labelStyle.textSize = spToPx(sp);

		labelStyle.createPaint();

		labelStyle.measureText();

		refresh();

	}

	public void setShow(boolean show) {

		this.show = show;

		refresh();
	}

	public void setTextBackGroundColorResource(int textBackGroundColorResId) {

		fillColor = ContextCompat.getColor(getContext(), textBackGroundColorResId);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		fillPaint.setColor(fillColor);

		refresh();
	}

	private static class LabelStyle {

		String text = "";

		Paint paint;

		int textColor;

		float textSize;

		int typeface;

		float textHeight;

		float textWidth;

		/**
		 * typeface 1 gives sans serif and 2 bold; any other value keeps the paint's default. A new
		 * Paint is built each time, so measureText must follow to refresh the bounds.
		 */
		void createPaint() {

			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			this.paint.setColor(textColor);

			this.paint.setTextAlign(Paint.Align.CENTER);

			this.paint.setTextSize(textSize);

			if (typeface == 1) {

				this.paint.setTypeface(Typeface.SANS_SERIF);

			} else if (typeface == 2) {

				this.paint.setTypeface(Typeface.DEFAULT_BOLD);

			}

		}

		/**
		 * Stores the tight pixel box of the glyphs, which sizes the triangle in onDraw; paint must
		 * already exist.
		 */
		void measureText() {

			Rect textRect = new Rect();

			paint.getTextBounds(text, 0, text.length(), textRect);

			textWidth = textRect.width();

			textHeight = textRect.height();

		}

	}
}
