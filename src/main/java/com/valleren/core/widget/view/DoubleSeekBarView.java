/*
 * Draws a horizontal track with either two thumbs that bound a selected range (mode 0) or a single
 * thumb that fills from the left (modes 1 and 2), and reports thumb positions as percentages. preX
 * and aftX are pixel offsets along the track. initPositions sets them up on the first measure, and
 * touch events then move and clamp them and call updateOil. updateOil converts both offsets to
 * values from 0 to 100 and invalidates the view, and onDraw paints the track, fill and thumbs
 * before passing those values to the listener. setSeekBarMode must be called before the first
 * measure for a single-thumb bar to start at the right end.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

public class DoubleSeekBarView extends View {

	/**
	 * Offsets of the two thumb centers from trackLeft, kept between 0 and trackWidth by the clamp
	 * methods.
	 */
	private int preX = 0;
	private int aftX = 0;
	/**
	 * Whole percentages of the track, recomputed by updateOil; these are the values handed to the
	 * listener.
	 */
	private int preOil = 0;
	private int aftOil = 100;
	private int mode = 0;
	private int trackTop = 0;
	private int trackLeft = 0;
	private int selectedWidth = 0;

	private int padding = 0;
	private int minPos;
	private int maxPos;
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * Holds 0 when no thumb is held, 1 while the first thumb is dragged and 2 while the second is;
	 * on ACTION_DOWN, hitTest's codes 3 and 4 are folded into 1 and 2.
	 */
	private int touchState = 0;
	private Drawable preThumb;
	private Drawable aftThumb;
	private Paint prePaint;
	private Paint afterPaint;
	private Paint bgPaint;

	private int trackWidth;
	private int total;

	private boolean initialized;

	private OnSeekBarChangeListener listener;

	private static final int[] EMPTY_STATE = new int[] {};
	private static final int[] PRESSED_STATE = new int[] {
			android.R.attr.state_pressed, android.R.attr.state_window_focused };

	/**
	 * Holds the touch x of the previous event and is updated after every event, so each
	 * ACTION_MOVE shifts a thumb by the distance since the last event.
	 */
	float lastTouchX = 0;
	float deltaX = 0;

	public DoubleSeekBarView(Context context) {
		this(context, null);
	}

	public DoubleSeekBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DoubleSeekBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * Keeps the first thumb at or above minPos. In mode 0 it also stays at least half a thumb left
	 * of the second thumb: with thumbWidth 40 and aftX 300, x = 290 becomes 280. In modes 1 and 2
	 * it is capped at maxPos instead.
	 */
	private int clampPosition(int x) {

		if (x <= minPos)
			x = minPos;

		if (mode == 0) {
			if (x > aftX - thumbWidth / 2) {
				x = aftX - thumbWidth / 2;
			}
		} else if (mode == 1 || mode == 2) {
			if (x > maxPos)
				x = maxPos;
		}

		return x;
	}

	/**
	 * The body runs only on the first onMeasure, because it needs the measured width; later layout
	 * passes keep the current positions.
	 */
	private void initPositions() {
		if (!initialized) {
			initialized = true;

			// 轨道长度=控件实际长度减去滑钮长度
			trackWidth = getMeasuredWidth() - thumbWidth;
			selectedWidth = trackWidth;
			minPos = 0;
			maxPos = trackWidth;

			if (mode != 0) {
				preX = maxPos;
			}

			aftX = maxPos;

			// 原点Y坐标 = (thumb高度 - 轨道进度条宽度) / 2
			trackTop = (thumbHeight - padding) / 2;
			// 原点X坐标 = thumb的宽度/2
			trackLeft = thumbWidth / 2;
			// 总份数
			total = trackWidth;
			updateOil(preX, aftX);
		}
	}

	private void init(Context context) {

		// 获取资源
		Resources res = getResources();
		// 进度条的宽度 2dp
		padding = DensityUtil.dpToPx(context, 2.0F);

		// 小滑块
		preThumb = res.getDrawable(AppResources.CalendarResources.slide_up);
		aftThumb = res.getDrawable(AppResources.CalendarResources.slide_down);

		// 小滑块的宽度
		thumbWidth = preThumb.getIntrinsicWidth();
		// 小滑块的高度
		thumbHeight = preThumb.getIntrinsicHeight();

		prePaint = new Paint();
		prePaint.setStrokeCap(Paint.Cap.ROUND);
		prePaint.setAntiAlias(true);
		prePaint.setStyle(Paint.Style.FILL);
		prePaint.setColor(0xFF0AC5D2);

		afterPaint = new Paint();
		afterPaint.setStrokeCap(Paint.Cap.ROUND);
		afterPaint.setAntiAlias(true);
		afterPaint.setStyle(Paint.Style.FILL);
		afterPaint.setColor(0xFF0AC5D2);

		bgPaint = new Paint();
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(0xFFD9D9D9);
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawRect(trackLeft, trackTop, trackLeft + trackWidth, trackTop
				+ padding, bgPaint);
	}

	/**
	 * Mirrors clampPosition for the second thumb: it is capped at maxPos and kept at least half a
	 * thumb right of preX.
	 */
	private int clampAft(int x) {

		if (x >= maxPos)
			x = maxPos;

		if (x < preX + thumbWidth / 2)
			x = preX + thumbWidth / 2;

		return x;
	}

	/**
	 * Truncates toward zero: with total 400, a start of 100 gives (100 / 400) * 100 = 25. The
	 * invalidate here triggers the redraw that notifies the listener.
	 */
	private void updateOil(int start, int end) {
		preOil = (int) (((float) (start - minPos) / total) * 100);
		aftOil = (int) (((float) (end - minPos) / total) * 100);
		this.invalidate();
	}

	/**
	 * Draws the whole track rectangle through a clip, so only the clipped span appears in the fill
	 * color. In mode 0 that span lies between the thumbs; in modes 1 and 2 it runs from the left
	 * end to preX. Mode 2 then fills the remainder, from preX to the right end, with afterPaint.
	 */
	private void drawProgress(Canvas canvas) {
		canvas.save();

		if (mode == 0) {
			canvas.clipRect(preX + trackLeft, trackTop, aftX + trackLeft,
					trackTop + padding);
		} else if (mode == 1 || mode == 2) {
			canvas.clipRect(trackLeft, trackTop, preX + trackLeft, trackTop+ padding);
		}

		canvas.drawRect(trackLeft, trackTop, trackLeft + trackWidth, trackTop+ padding, prePaint);

		canvas.restore();

		canvas.save();

		if (mode == 2) {
			canvas.clipRect(preX + trackLeft, trackTop,
					trackLeft+trackWidth, trackTop
							+ padding);
			canvas.drawRect(trackLeft, trackTop, trackLeft + trackWidth,
					trackTop + padding, afterPaint);
		}

		canvas.restore();
	}

	/**
	 * Each thumb is centered on trackLeft plus its offset, so at offset 0 it spans 0 to thumbWidth
	 * and stays inside the view; the second thumb is drawn only in mode 0.
	 */
	private void drawThumbs(Canvas canvas) {
		preThumb.setBounds(trackLeft + preX - thumbWidth / 2, 0, trackLeft
				+ preX + thumbWidth / 2, thumbHeight);
		preThumb.draw(canvas);

		if (mode == 0) {
			aftThumb.setBounds(trackLeft + aftX - thumbWidth / 2, 0, trackLeft
					+ aftX + thumbWidth / 2, thumbHeight);

			aftThumb.draw(canvas);
		}
	}

	/**
	 * Returns 1 or 2 when the touch lands inside the first or second thumb's box, which is one
	 * thumb wide and the full view height. It returns 3 left of the first thumb, 4 right of the
	 * second, and 0 elsewhere, for example between the thumbs. In modes 1 and 2, any touch off the
	 * thumb returns 3.
	 */
	public int hitTest(MotionEvent evt) {
		int touch = 0;

		int bottom = thumbHeight;

		if(mode==0)
		{
			if (evt.getY() >= 0 && evt.getY() <= bottom
					&& evt.getX() >= trackLeft + preX - thumbWidth / 2
					&& evt.getX() <= trackLeft + preX + thumbWidth / 2) {
				touch = 1;
			} else if (evt.getY() >= 0 && evt.getY() <= bottom
					&& evt.getX() >= trackLeft + aftX - thumbWidth / 2
					&& evt.getX() <= trackLeft + aftX + thumbWidth / 2) {
				touch = 2;
			}
			else if(evt.getX()<trackLeft+preX-thumbWidth/2)
			{
				touch=3;
			}
			else if(evt.getX()>trackLeft+aftX+thumbWidth/2)
			{
				touch=4;
			}
		}
		else if(mode==1||mode==2)
		{
			if (evt.getY() >= 0 && evt.getY() <= bottom
					&& evt.getX() >= trackLeft + preX - thumbWidth / 2
					&& evt.getX() <= trackLeft + preX + thumbWidth / 2) {
				touch = 1;
			}
			else
			{
				touch=3;
			}
		}

		return touch;
	}

	public void setProgressColors(int colorFrom, int colorTo) {
		prePaint.setColor(colorFrom);
		afterPaint.setColor(colorTo);
		this.invalidate();

	}

	public int getAftOil() {
		return this.aftOil;
	}

	public int getMode() {
		return mode;
	}

	public int getPreOil() {
		return this.preOil;
	}

	public int getTotal() {
		return total;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBackground(canvas);

		drawProgress(canvas);

		drawThumbs(canvas);

		// Runs on every draw, not only after a change; in the single-thumb modes both reported
		// values are preOil.
		if (listener != null) {
			listener.onProgressChanged(this, preOil, mode == 0 ? aftOil
					: preOil);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always the thumb height, and trackTop centers the track vertically within
		// it.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = thumbHeight;

		setMeasuredDimension(width, height);

		initPositions();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {

		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Stops parent views from taking over the gesture while a thumb is being dragged.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);

			touchState = hitTest(evt);

			if (touchState == 1) {
				preThumb.setState(PRESSED_STATE);
			} else if (touchState == 2) {
				aftThumb.setState(PRESSED_STATE);
			}
			else if(touchState==3)
			{
				// A touch beside a thumb jumps that thumb to the touch x, and the rest of the
				// gesture is treated as a drag of it.
				preThumb.setState(PRESSED_STATE);
				preX = clampPosition((int) evt.getX());
				touchState=1;
			}
			else if(touchState==4)
			{
				aftThumb.setState(PRESSED_STATE);
				aftX = clampAft((int) evt.getX());
				touchState=2;
			}

		} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchState == 1) {
				deltaX = evt.getX() - lastTouchX;
				// Adding a float to an int field truncates the sum on each move.
				preX += deltaX;
				preX = clampPosition(preX);
				selectedWidth = aftX - preX;
			} else if (touchState == 2) {
				deltaX = evt.getX() - lastTouchX;
				aftX += deltaX;
				aftX = clampAft(aftX);
				selectedWidth = aftX - preX;
			}

		} else if (evt.getAction() == MotionEvent.ACTION_UP
				|| evt.getAction() == MotionEvent.ACTION_CANCEL) {
			preThumb.setState(EMPTY_STATE);
			aftThumb.setState(EMPTY_STATE);
			touchState = 0;
		}

		lastTouchX = evt.getX();

		// Runs for every action, including ACTION_UP, so each event redraws the bar and notifies
		// the listener.
		updateOil(preX, aftX);

		return true;
	}

	/**
	 * 设置滑竿监听接口
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 滑竿移动数据回调
	 * 
	 */
	public interface OnSeekBarChangeListener {
		public void onProgressChanged(DoubleSeekBarView view, int startValue,
				int endValueTo);
	}

	/**
	 * 设置滑竿类型
	 * 
	 * @param type
	 *            0为双滑块滑竿，1为单滑块，2为单滑块且滑块右侧以第二种颜色填充
	 */
	public void setSeekBarMode(int type) {
		this.mode = type;
	}
}
