package com.valleren.core.widget.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

public class CusBgColorEditText extends EditText {

	private Paint linePaint;
	private Context context;
	private int lineY;
	private int lineEndX;

	public CusBgColorEditText(Context context) {
		super(context);
		this.context = context;
		linePaint = new Paint();
	}

	public CusBgColorEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public CusBgColorEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		linePaint = new Paint();

		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleables.CusBgColorEditText, 0, 0);
		int color = 0;
		// Only the first attribute actually present in the XML is checked. If that attribute is
		// not under_line_color, color stays 0, which is fully transparent.
		int colorIndex = typedArray.getIndex(0);
		if (colorIndex == AppResources.Styleables.CusBgColorEditText_under_line_color) {
			color = typedArray.getColor(colorIndex, context.getResources().getColor(AppResources.Colors.blackzi));
		}

		linePaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(DensityUtil.dipToPx(context, 1));
		// With a measured size of 300 × 100 px, the line runs from (10, 90) to (290, 90).
		canvas.drawLine(10, lineY, lineEndX, lineY, linePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		lineEndX = getMeasuredWidth() - 10;
		lineY = getMeasuredHeight() - 10;
	}

}
