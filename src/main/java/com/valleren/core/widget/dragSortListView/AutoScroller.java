/*
 * Repeats a scroll step every 12 ms on a Handler until stopScroll clears the scrolling flag, which
 * makes the next posted callback exit. UP and DOWN, and LEFT and RIGHT in POSITION mode, report
 * pixel steps through the two-argument scrollBy. LEFT and RIGHT in COLUMN mode report ±1 through
 * the one-argument scrollBy, at most once per second. After one scroll has started, further
 * scrollToward calls do nothing until stopScroll is called.
 */
package com.valleren.core.widget.dragSortListView;

import android.content.Context;
import android.os.Handler;

/**
 * 自动滚动器
 *
 */
public class AutoScroller {
	/**
	 * Handler() binds to the looper of the thread that creates the scroller, so the callbacks run
	 * on that thread.
	 */
	private Handler handler = new Handler();
	private long lastScrollTime;
	private ScrollListener listener;
	private AutoScrollMode mode = AutoScrollMode.POSITION;
	private boolean scrolling;
	private int scrollStep;

	public AutoScroller(Context ctx, ScrollListener listener) {
		this.listener = listener;
		// Eight density-independent pixels: a density of 2.0 gives a 16-pixel step.
		scrollStep = (int) (ctx.getResources().getDisplayMetrics().density * 8);
	}

	/**
	 * The scrolling guard keeps a second loop from starting, so a new direction is ignored while
	 * one is running.
	 */
	private void startScroll(int scrollStep) {
		if (!scrolling) {
			scrolling = true;
			continueScroll(scrollStep);
		}
	}

	private void startScroll(int xScrollStep, int scrollStep) {
		if (!scrolling) {
			scrolling = true;
			continueScroll(xScrollStep, scrollStep);
		}
	}

	private void continueScroll(final int scrollStep) {
		if (scrolling) {
			// Column mode moves at most one step per second; otherwise reports a zero step
			if (System.currentTimeMillis() - lastScrollTime > 1000) {
				listener.scrollBy(scrollStep);
				lastScrollTime = System.currentTimeMillis();
			} else {
				listener.scrollBy(0);
			}

			// The loop schedules itself again and ends only when scrolling is false at its next
			// run.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					continueScroll(scrollStep);
				}
			}, 12);
		}
	}

	/**
	 * Position mode sends the same x and y step on every 12 ms tick, with no throttling.
	 */
	private void continueScroll(final int xScrollStep, final int scrollStep) {
		if (scrolling) {
			listener.scrollBy(xScrollStep, scrollStep);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					continueScroll(xScrollStep, scrollStep);
				}
			}, 12);
		}
	}

	public void setMode(AutoScrollMode mode) {
		this.mode = mode;
	}

	/**
	 * UP sends a positive y step and DOWN a negative one; in POSITION mode LEFT sends a positive x
	 * step and RIGHT a negative one.
	 */
	public void scrollToward(ScrollDirection direction) {

		switch (direction) {
		case UP:
			startScroll(0, scrollStep);
			break;
		case DOWN:
			startScroll(0, -scrollStep);
			break;
		case LEFT:
			if (mode == AutoScrollMode.POSITION) {
				startScroll(scrollStep, 0);
			} else {
				// Because lastScrollTime starts at 0, the first one-column step is sent at once;
				// later steps wait until more than a second has passed.
				startScroll(1);
			}
			break;
		case RIGHT:
			if (mode == AutoScrollMode.POSITION) {
				startScroll(-scrollStep, 0);
			} else {
				startScroll(-1);
			}
			break;
		}
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Only clears the flag; a callback that is already posted runs once more and then stops
	 * without scrolling.
	 */
	public void stopScroll() {
		scrolling = false;
	}

	public interface ScrollListener {
		void scrollBy(int scrollStep);

		void scrollBy(int xScrollStep, int scrollStep);
	}

	public enum AutoScrollMode {
		POSITION, COLUMN;
	}

	public enum ScrollDirection {
		UP, DOWN, LEFT, RIGHT;
	}
}
