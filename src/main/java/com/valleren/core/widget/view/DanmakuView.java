/*
 * Draws short items that scroll across the view in horizontal rows, placed inside a vertical band
 * of the view. Items wait in waitingItems. While drawing, each onDraw frame draws the items
 * already in rows and prunes those that are out, then picks the next waiting item, either after a
 * randomized interval or on every frame. The picked item goes to the right edge of a row with
 * room, and another frame is requested. Items placed by interval picking are also kept in
 * activeItems, so once the queue is empty and the last picked item has left the screen they are
 * queued again and the sequence loops.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valleren.core.AppResources.Styleables;
import com.valleren.plugin.widget.view.DanmakuItem;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 *	弹幕控件
 *用法：<br>
 *DanmakuView dmkView=
 *(DanmakuView)findViewById(RichSquareResources.danmakuView);<br>
 *dmkView.setPickItemInterval(500);<br>
 *dmkView.addItem(new DanmakuItem(this));<br>
 *dmkView.setMaxRunningPerRow(2);<br>
 *dmkView.setMaxRow(3);<br>
 *.....<br>
 *
 */
public class DanmakuView extends View {

	private final Context context;

	/**
	 * max rows show danmaku items
	 */
	private int maxRow = 1;
	/**
	 * time interval for showing danmaku item,
	 * the final pick time=(timeInterval + Random:(-pickIntervalWave ,
	 * pickIntervalWave))
	 */
	private int pickInterval = 1000;
	/**
	 * Half-width, in ms, of the random spread added to pickInterval.
	 */
	private int pickIntervalWave = 200;
	/**
	 * max items running at the same time in one row
	 */
	private int maxRunningPerRow = 1;

	/**
	 * Baseline y in pixels for each row, indexed like rows.
	 */
	private int[] rowY;

	private float startYOffset = 0.1f;
	private float endYOffset = 0.9f;

	private boolean loopEnabled = true;

	/**
	 * Items waiting to appear. The front is polled first and addItem also inserts at the front, so
	 * the most recently added item appears first.
	 */
	private final Deque<DanmakuItem> waitingItems = new LinkedList<DanmakuItem>();
	/**
	 * Items already shown by interval picking, kept here for looping.
	 */
	private final Deque<DanmakuItem> activeItems = new LinkedList<DanmakuItem>();

	private DanmakuItem currentItem;

	/**
	 * Items currently on screen, per row, keyed 0 to maxRow - 1.
	 */
	private HashMap<Integer, ArrayList<DanmakuItem>> rows;

	/**
	 * Starts at 3, which is neither drawing nor paused, so onDraw only clears the canvas until
	 * start() is called.
	 */
	private volatile int renderState = 3;
	private static final int RENDERSTATE_DRAWING = 1;
	private static final int RENDERSTATE_PAUSED = 2;

	private static Random random = new Random();

	/**
	 * Set by onDraw when the queue is empty and the last picked item has scrolled fully past the
	 * left edge. It lets the next interval pick recycle activeItems.
	 */
	private boolean pendingSwap;
	private boolean showDebug = false;
	private Paint debugPaint;

	private LinkedList<Long> frameTimes;
	private LinkedList<Float> debugLines;

	private long lastPickTime = 0;

	public DanmakuView(Context context) {
		this(context, null);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		TypedArray a = this.context.obtainStyledAttributes(attrs,
				Styleables.DanmakuView, 0, 0);

		this.maxRow = a.getInteger(Styleables.DanmakuView_max_row, 1);
		this.pickInterval = a.getInteger(
				Styleables.DanmakuView_pick_interval, 1000);
		this.pickIntervalWave = a.getInteger(
				Styleables.DanmakuView_pick_interval_random_wave, 200);
		this.maxRunningPerRow = a.getInteger(
				Styleables.DanmakuView_max_running_per_row, 1);
		this.showDebug = a.getBoolean(Styleables.DanmakuView_show_debug, false);
		this.startYOffset = a.getFloat(
				Styleables.DanmakuView_start_Y_offset, 0.1f);
		this.endYOffset = a.getFloat(Styleables.DanmakuView_end_Y_offset, 0.9f);

		a.recycle();

		this.validateOffsets(this.startYOffset, this.endYOffset);
		init();
	}

	private void init() {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		this.setup();
	}

	/**
	 * Throws IllegalArgumentException from the constructor unless start is below end, start lies
	 * in [0, 1) and end lies in [0, 1].
	 */
	private void validateOffsets(float start, float end) {
		if (start >= end) {
			throw new IllegalArgumentException(
					"start_Y_offset must < end_Y_offset");
		}
		if (start < 0.0f || start >= 1.0f || end < 0.0f || end > 1.0f) {
			throw new IllegalArgumentException(
					"start_Y_offset and end_Y_offset must between 0 and 1)");
		}
	}

	/**
	 * play mode<br>
	 * 0 play media follow the interval setting<br>
	 * 1 play media immediatly without waiting<br>
	 */
	private int playMode = 0;

	public void setPlayMode(int mode) {
		this.playMode = mode;
	}

	private void pickByInterval(Canvas canvas) {
		// Example: pickInterval 1000 and wave 200 give a random offset of about -200 to 200, so
		// the next pick comes 800 to 1200 ms after the last one. The offset is drawn again on
		// every frame.
		int waveTime = (int) (pickIntervalWave * ((random.nextFloat() * 2.0f) - 1.0f));
		if ((System.currentTimeMillis() - lastPickTime) > waveTime
				+ pickInterval) {
			lastPickTime = System.currentTimeMillis();
			DanmakuItem item = this.waitingItems.pollFirst();
			// With the queue empty, looping on and the last item gone, every item shown so far
			// moves back into the queue in the order it was shown.
			if (item == null && loopEnabled && pendingSwap
					&& !activeItems.isEmpty()) {
				waitingItems.clear();
				waitingItems.addAll(activeItems);
				activeItems.clear();
				item = this.waitingItems.pollFirst();
				pendingSwap = false;
			}
			if (item != null) {
				pendingSwap = false;
				currentItem = item;
				int row = this.findVacantRow(item);
				if (row >= 0) {
					item.setPosition(canvas.getWidth() -2 , rowY[row]);
					item.draw(canvas);
					this.rows.get(row).add(item);
					this.activeItems.add(item);
				} else {
					this.addItem(item);
				}
			}
		}
	}

	private int findVacantRow(DanmakuItem item) {
		try {
			// An empty row wins first, lowest index first. Otherwise rows are tried from a random
			// start, wrapping around: with maxRow 3 and start 2 the order is 2, 0, 1. A row
			// qualifies when it holds at most maxRunningPerRow items and its last item would not
			// collide with the new one. Any exception is logged and returned as -1, meaning no
			// row.
			for (int i = 0; i < maxRow; i++) {
				if (this.rows.get(i).size() == 0) {
					return i;
				}
			}

			int start = random.nextInt(this.maxRow);
			for (int i = 0; i < this.maxRow; i++) {
				ArrayList<DanmakuItem> list = this.rows.get((i + start)
						% this.maxRow);
				if (list.size() <= this.maxRunningPerRow) {
					if (list.get(list.size() - 1).willCollide(item)) {
						continue;
					}
					return (i + start) % this.maxRow;
				}
			}
			return -1;
		} catch (Exception e) {
			Log.w("DanmakuView", "findVacant,Exception:" + e.toString());
		}
		return -1;
	}

	private void setup() {
		if (showDebug) {
			debugPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			debugPaint.setColor(0xFFFFFF00);
			debugPaint.setTextSize(20f);
			frameTimes = new LinkedList<Long>();
			debugLines = new LinkedList<Float>();
		}
		createRowLists();
		this.computeRowPositions();
	}

	/**
	 * Picks one item per frame with no interval. Items placed here are not added to activeItems,
	 * so they take no part in looping.
	 */
	private void pickImmediately(Canvas canvas) {
		DanmakuItem item = this.waitingItems.pollFirst();
		if (item != null) {
			pendingSwap = false;
			currentItem = item;

			int row = this.findVacantRow(item);
			if (row >= 0) {
				item.setPosition(canvas.getWidth() - 2, rowY[row]);
				item.draw(canvas);
				this.rows.get(row).add(item);
				if ((Object) item instanceof View) {
				}
			} else {
				this.addItem(item);
			}
		}
	}

	private void createRowLists() {
		// Rows are rebuilt as new empty lists, which drops any items they held.
		this.rows = new HashMap<Integer, ArrayList<DanmakuItem>>(this.maxRow);
		for (int i = 0; i < this.maxRow; i++) {
			ArrayList<DanmakuItem> list = new ArrayList<DanmakuItem>(
					this.maxRunningPerRow);
			this.rows.put(i, list);
		}
	}

	private void computeRowPositions() {
		// reallocate when the row count has changed
		if (rowY == null || rowY.length != this.maxRow) {
			this.rowY = new int[this.maxRow];
		}
		// The band between the two offsets is split into maxRow equal rows, and each baseline sits
		// one tenth of a row below the row's top. Example: height 1000, offsets 0.1 and 0.9 and
		// maxRow 4 give a row height of 200 and baselines 120, 320, 520, 720. Before layout the
		// height is 0, so onSizeChanged must recompute these.
		float h = this.getHeight() * (this.endYOffset - this.startYOffset);
		h /= this.maxRow;
		float startY = this.getHeight() * this.startYOffset;
		for (int i = 0; i < this.maxRow; i++) {
			this.rowY[i] = (int) (startY + (i + 1) * h - 9 * h / 10);
		}
		// Each call appends the band's boundaries to debugLines.
		if (this.showDebug) {
			this.debugLines.add(startY);
			for (int i = 0; i < this.maxRow; i++) {
				this.debugLines.add(startY + (i + 1) * h);
			}
		}
	}

	private void clearRows() {
		if (rows != null && rows.isEmpty() == false) {
			rows.clear();
		}
	}

	private double getFps() {
		// Frames per second over a window of up to the last 100 frame times: the number of frames
		// recorded divided by the seconds since the oldest one. It returns 0 on the first frame.
		long lastTime = System.nanoTime();
		double fps = 0.0;
		this.frameTimes.addLast(lastTime);
		double delta = (lastTime - frameTimes.getFirst()) / 1000000000.0;
		if (this.frameTimes.size() > 100) {
			this.frameTimes.removeFirst();
		}
		if (delta > 0) {
			fps = this.frameTimes.size() / delta;
		}
		return fps;
	}
	
	public void addItem(DanmakuItem item) {
		synchronized (waitingItems) {
			waitingItems.offerFirst(item);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.renderState == RENDERSTATE_DRAWING) {
			try {
				canvas.drawColor(Color.TRANSPARENT);
				// Items that report isOut are removed while each row is iterated, and the rest are
				// drawn.
				for (int i = 0; i < this.rows.size(); i++) {
					ArrayList<DanmakuItem> row = this.rows.get(i);
					Iterator<DanmakuItem> it = row.iterator();
					while (it.hasNext()) {
						DanmakuItem item = it.next();
						if (item.isOut()) {
							it.remove();
						} else {
							item.draw(canvas);
						}
					}
				}
				if (this.currentItem != null) {
					if (this.waitingItems.isEmpty() && !this.activeItems.isEmpty()) {
						if (this.currentItem.getCurrX()
								+ this.currentItem.getItemWidth() <= 0) {
							this.pendingSwap = true;
						}
					}
				}
				if (playMode == 0) {
					pickByInterval(canvas);
				} else if (playMode == 1) {
					pickImmediately(canvas);
				}
				if (this.showDebug) {
					canvas.drawText("FPS:" + (int) this.getFps(), 5, 20,
							this.debugPaint);
					for (float y : this.debugLines) {
						canvas.drawLine(0, y, this.getWidth(), y,
								this.debugPaint);
					}
				}
			} catch (Exception e ) {
				// An exception in a frame is printed, and the frame still ends with invalidate, so
				// the redraw loop keeps running.
				e.printStackTrace();
			}
			// Requesting a redraw from inside onDraw keeps frames coming for as long as the state
			// is drawing.
			invalidate();
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.computeRowPositions();
	}



	/**
	 * set显示的最多行数
	 * @param maxRow
	 */
	public void setMaxRow(int maxRow) {
		// The row map and row positions are rebuilt for the new count. Items in the old rows stop
		// being drawn, while the queue and activeItems keep theirs.
		this.maxRow = maxRow;
		this.clearRows();
		this.setup();
	}

	/** Starts (or resumes) moving and picking the items. */
	public void start() {
		this.renderState = RENDERSTATE_DRAWING;
		invalidate();
	}

	/** Stops drawing; the queued items are kept for the next start. */
	public void pause() {
		this.renderState = RENDERSTATE_PAUSED;
		invalidate();
	}

	/** Most items running at the same time (in the one row by default). */
	public void setMaxItemCount(int count) {
		setMaxRunningPerRow(count);
	}

	/**
	 * set每行可同时运行最大个数
	 * @param count
	 */
	public void setMaxRunningPerRow(int count) {
		// findVacantRow reads this on each pick, so the new limit applies to the next item placed.
		this.maxRunningPerRow = count;
	}

	/**
	 * set间隔播放时间
	 * @param interval
	 */
	public void setPickItemInterval(int interval) {
		this.pickInterval = interval;
	}

}
