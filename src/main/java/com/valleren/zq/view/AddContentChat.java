/*
 * Draws a line chart of StatisticData counts, with a top axis labelled by a rounded maximum and a
 * bottom axis labelled 0. Each point sits at the centre of an equal-width column across the width
 * minus an 80 px label margin. onDraw draws the axes, then the lines, then the points, and drawing
 * the points also stores each one's position and tap area on its data object. A tap released
 * inside a stored area selects that entry and redraws it with a highlight and a bubble showing its
 * count.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valleren.zq.model.StatisticData;

import java.util.ArrayList;

public class AddContentChat extends View {

	private Paint linePaint;
	private Paint textPaint;
	private Paint smallTextPaint;
	/** 数据 */
	private ArrayList<StatisticData> dataList;
	private StatisticData selectedData;
	/** 是否显示提示 */
	private boolean showTooltip = false;
	/** 屏幕宽度 */
	private int screenWidth = 0;

	public AddContentChat(Context context) {
		super(context);
		init();
	}

	public AddContentChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		dataList = new ArrayList<StatisticData>();

		linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(0x5F666666);
		linePaint.setAntiAlias(true);
		linePaint.setTextAlign(Paint.Align.CENTER);

		textPaint = new Paint();
		textPaint.setStrokeWidth(5);
		textPaint.setTextSize(30);
		textPaint.setColor(0xFF666666);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		smallTextPaint = new Paint();
		smallTextPaint.setStrokeWidth(5);
		smallTextPaint.setTextSize(20);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setColor(0xFF0099FF);
		smallTextPaint.setTextAlign(Paint.Align.CENTER);

		invalidate();
	}

	/**
	 * 画点和日期
	 */
	private void drawBars(Canvas canvas) {
		int lineCount = dataList.size();
		for (int i = 0; i < dataList.size(); i++) {
			// Centre of column i: for width 480 and two points, the usable width is 400, giving x
			// = 100 and 300.
			int x = (getWidth() - 80) * (2 * i + 1) / (lineCount * 2);
			textPaint.setColor(0xFF666666);
			// A date with three dash parts shows "second.third"; two parts show the second part
			// followed by 月; any other shape shows no label.
			String[] month = dataList.get(i).date.split("-");
			if (month.length == 3)
				canvas.drawText(month[1] + "." + month[2], x, getHeight() - 5, textPaint);
			else if (month.length == 2)
				canvas.drawText(month[1] + "月", x, getHeight() - 5, textPaint);
			textPaint.setColor(0xFF666666);
			// Maps the count between height-40 (zero) and 40 (getMax()). Example: height 280,
			// count 15, max 20 gives 240 - 150 = 90.
			int y = getHeight() - 40 - dataList.get(i).contentCount * (getHeight() - 80) / getMax();
			canvas.drawCircle(x, y, 10, textPaint);
			StatisticData data = dataList.get(i);
			// Tap area is a 40 px square around the point; onTouchEvent relies on it being set by
			// the latest draw.
			data.touchRect = new RectF(x - 20, y - 20, x + 20, y + 20);
			data.pointX = x;
			data.pointY = y;
		}
	}

	/**
	 * Draw axis
	 * 
	 * @param number
	 *            0上边的坐标,1下边的坐标
	 */
	private void drawAxis(Canvas canvas, int number) {
		linePaint.setColor(0xFF666666);
		textPaint.setColor(0xFF666666);
		// Index 0 draws the top axis with the rounded maximum, and any other index draws the
		// bottom axis with 0. Labels sit 50 px from the right edge.
		int y = number == 0 ? 40 : getHeight() - 40;
		String text = number == 0 ? getMax() + "" : "0";
		canvas.drawLine(10, y, getWidth() - 80, y, linePaint);
		canvas.drawText(text, getWidth() - 50, y + 7, textPaint);
	}

	/**
	 * draw selected point
	 */
	private void drawSelectedPoint(Canvas canvas) {
		linePaint.setColor(0x8FBBBBBB);
		canvas.drawCircle(selectedData.pointX, selectedData.pointY, 30, linePaint);
	}

	/**
	 * 画线
	 */
	private void drawPolyline(Canvas canvas) {
		int lineCount = dataList.size();
		linePaint.setColor(0x8F666666);
		for (int i = 1; i < dataList.size(); i++) {
			int y1 = getHeight() - 40 - dataList.get(i - 1).contentCount * (getHeight() - 80) / getMax();
			int y2 = getHeight() - 40 - dataList.get(i).contentCount * (getHeight() - 80) / getMax();
			// Each segment joins the centres of columns i-1 and i, the same x values drawBars
			// uses.
			canvas.drawLine((getWidth() - 80) * (2 * i - 1) / (lineCount * 2), y1,
					(getWidth() - 80) * (2 * i + 1) / (lineCount * 2), y2, linePaint);
		}
	}

	/**
	 * 画气泡
	 */
	private void drawTooltip(Canvas canvas) {
		textPaint.setColor(0xFF666666);
		Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
		// Baseline that vertically centres the text in a 60 px box; adding pointY - 30 places that
		// box around the point.
		int baseline = (60 - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
		textPaint.setTextAlign(Paint.Align.CENTER);
		Path path = new Path();
		// Points within 120 px of the left edge get the bubble on their right, with its arrow tip
		// 30 px from the point; other points get it on their left.
		if (selectedData.pointX < 120) {
			path.moveTo(selectedData.pointX + 50, selectedData.pointY - 30);
			path.lineTo(selectedData.pointX + 130, selectedData.pointY - 30);
			path.lineTo(selectedData.pointX + 130, selectedData.pointY + 30);
			path.lineTo(selectedData.pointX + 50, selectedData.pointY + 30);
			path.lineTo(selectedData.pointX + 30, selectedData.pointY);
			path.close();
			linePaint.setColor(0xAFCCCCCC);
			canvas.drawPath(path, linePaint);
			canvas.drawText(selectedData.contentCount + "", selectedData.pointX + 90, baseline + selectedData.pointY - 30,
					textPaint);
		} else {
			path.moveTo(selectedData.pointX - 130, selectedData.pointY - 30);
			path.lineTo(selectedData.pointX - 50, selectedData.pointY - 30);
			path.lineTo(selectedData.pointX - 30, selectedData.pointY);
			path.lineTo(selectedData.pointX - 50, selectedData.pointY + 30);
			path.lineTo(selectedData.pointX - 130, selectedData.pointY + 30);
			path.close();
			linePaint.setColor(0xAFCCCCCC);
			canvas.drawPath(path, linePaint);
			canvas.drawText(selectedData.contentCount + "", selectedData.pointX - 90, baseline + selectedData.pointY - 30,
					textPaint);
		}
	}

	/**
	 * 最大值
	 */
	private int getMax() {
		int max = 0;
		for (StatisticData data : dataList) {
			if (data.contentCount >= max)
				max = data.contentCount;
		}
		// Rounds up to the next multiple of 10 strictly above the maximum, with a floor of 10, so
		// the y divisor is never zero. For example, 25 gives 30, 30 gives 40, and 7 gives 10.
		return max >= 10 ? (max / 10 + 1) * 10 : 10;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 2; i++) {
			drawAxis(canvas, i);
		}
		drawPolyline(canvas);
		drawBars(canvas);
		if (showTooltip) {
			drawSelectedPoint(canvas);
			drawTooltip(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift is handled. It selects the first point whose tap area contains it,
		// and the tooltip stays on after that.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).touchRect != null
						&& dataList.get(i).touchRect.contains(event.getX(), event.getY())) {
					showTooltip = true;
					selectedData = dataList.get(i);
					invalidate();
					break;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Set data for linechat
	 */
	public void setList(ArrayList<StatisticData> list) {
		// Keeps the caller's list and requests a redraw so the chart shows the new data.
		dataList = list;
		invalidate();
	}
}
