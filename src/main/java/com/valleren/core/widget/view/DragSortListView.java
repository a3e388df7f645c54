/*
 * Lets the user reorder list rows by long-pressing a row and dragging a floating snapshot of it.
 * While that overlay exists, onTouchEvent records the finger position, and each dispatchDraw calls
 * drawDragFrame, which moves the overlay, picks the target row, auto-scrolls near the edges and
 * draws a marker line. Lifting or cancelling calls onDrop, which reports header-adjusted from and
 * to indices through OnDragStateListener; the list does not reorder the adapter itself.
 * ACTION_DOWN in dispatchTouchEvent prepares the positions, header and footer counts and row
 * height that the other steps rely on.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valleren.util.ActivityViewUtil;

public class DragSortListView extends ListView {

	int headerCount = 0;
	int footerCount = 0;
	/**
	 * rawY is the screen y minus the status bar height and places the overlay; touchY is the y
	 * inside this list and locates rows.
	 */
	int rawY = 0;
	int touchY = 0;
	int downPosition;
	int dropPosition;
	private int halfItemHeight;
	int itemHeight = 0;
	private boolean dragging;
	private BaseAdapter adapter;
	/**
	 * Non-null exactly while a drag is in progress; it routes touches to drag handling and keeps
	 * dispatchDraw redrawing.
	 */
	private ImageView floatView;
	private WindowManager.LayoutParams floatParams;
	private WindowManager windowManager;
	private OnDragStateListener dragListener;
	private int scrollUpBound;
	private int scrollDownBound;
	private Context context;

	private Paint linePaint = new Paint();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Probes half a row below the touch point. A point below the last non-footer child, or above
	 * the first non-header child, snaps dropPosition to the end or start of the visible rows.
	 * Otherwise the row under the point is used, and if there is none, the value left by
	 * drawDragFrame stays. The callback fires only for a real adapter row; for example,
	 * downPosition 3 with one header reports from 2.
	 */
	private void onDrop(int y) {
		y += itemHeight / 2;

		windowManager.removeView(floatView);
		floatView = null;

		int pos = pointToPosition(0, y);
		if (pos > -1)
			dropPosition = pos;

		if (y >= getChildAt(getChildCount() - 1 - footerCount).getBottom()) {
			dropPosition = (getChildCount() + getFirstVisiblePosition())
					- footerCount;
		} else if (y < getChildAt(Math.max(headerCount - getFirstVisiblePosition(), 0)).getTop()) {
			dropPosition = Math.max(headerCount, getFirstVisiblePosition());
		}

		if ((dropPosition - headerCount) <= (adapter.getCount() - 1) && dropPosition >= headerCount) {
			int from = downPosition - headerCount;
			int to = dropPosition - headerCount;
			if (dragListener != null) {
				dragListener.onItemMoved(adapter, from, to);
			}
		}
	}

	/**
	 * Because the overlay is neither focusable nor touchable, touches keep reaching this list
	 * while it floats above.
	 */
	private void startDrag(int y, Bitmap bm) {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		floatParams = new WindowManager.LayoutParams();
		floatParams.y = y;
		floatParams.x = 0;
		floatParams.gravity = Gravity.TOP;
		floatParams.height = LayoutParams.WRAP_CONTENT;
		floatParams.width = LayoutParams.WRAP_CONTENT;
		floatParams.format = PixelFormat.TRANSLUCENT;
		floatParams.windowAnimations = 0;
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		floatParams.alpha = 0.8f;
		floatView = new ImageView(getContext());
		floatView.setImageBitmap(bm);
		windowManager.addView(floatView, floatParams);
	}

	/**
	 * Moves startY down half a row before probing. For a list 600 pixels high, points above 100
	 * shift the target row 10 pixels down and points below 500 shift it 10 pixels up. This repeats
	 * every frame because dispatchDraw keeps posting invalidations. The line goes at the target
	 * row's top, or at the bottom of the last non-footer row when the point hits no row.
	 */
	private void drawDragFrame(Canvas mCanvas, int y, int startY) {
		startY += itemHeight / 2;
		floatParams.y = y;
		if (floatView != null) {
			windowManager.updateViewLayout(floatView, floatParams);
		}

		boolean downDir = true;

		int pos = pointToPosition(0, startY);
		if (pos != INVALID_POSITION) {
			dropPosition = pos;
			downDir = true;
		} else if (startY > 0) {
			dropPosition = (getChildCount() - 1 + getFirstVisiblePosition())
					- footerCount;
			downDir = false;
		}

		int speed = 0;
		if (startY < scrollUpBound)
			speed = 10;
		else if (startY > scrollDownBound)
			speed = -10;

		if (dropPosition <= 0) {
			dropPosition = 0;
		}

		if (speed != 0) {
			int pix = getChildAt(dropPosition - getFirstVisiblePosition())
					.getTop() + speed;
			setSelectionFromTop(dropPosition, pix);
		}

		ViewGroup linearLayout = (ViewGroup) getChildAt(dropPosition
				- getFirstVisiblePosition());
		int lineY;

		if (downDir) {
			lineY = linearLayout.getTop();
		} else {
			lineY = linearLayout.getBottom();
		}

		mCanvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
	}

	/**
	 * Dragging needs at least two items. Turning the drawing cache off and on discards any cached
	 * bitmap, so getDrawingCache renders the row as it looks now.
	 */
	private void onItemLongPress(View itemView) {

		if (adapter.getCount() > 1) {
			dragging = true;
			itemView.setDrawingCacheEnabled(false);
			itemView.setDrawingCacheEnabled(true);

			// Subtracting half a row centers the snapshot vertically on the finger.
			startDrag(rawY - halfItemHeight, itemView.getDrawingCache());

			postInvalidate();
			if (dragListener != null)
				dragListener.onDragStarted();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);

			if (floatView != null) {
				drawDragFrame(canvas, rawY - halfItemHeight, touchY);
				postInvalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {

		try {
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getAdapter() instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter wAdapter = (HeaderViewListAdapter) getAdapter();
					adapter = (BaseAdapter) wAdapter.getWrappedAdapter();
					footerCount = wAdapter.getFootersCount();
					headerCount = wAdapter.getHeadersCount();
				} else
					adapter = (BaseAdapter) getAdapter();

				touchY = (int) evt.getY();
				int x = (int) evt.getX();
				// The context must be an Activity to read the status bar height; otherwise the
				// cast throws, and the catch below falls back to normal dispatch.
				rawY = (int) evt.getRawY() - ActivityViewUtil.getStatusBarHeight((Activity)context);

				downPosition = pointToPosition(0, touchY);

				dropPosition = downPosition;
				// Touches outside the adapter's rows, such as on headers or footers, skip drag
				// setup.
				if ((downPosition >= headerCount)
						&& (downPosition < headerCount + adapter.getCount())) {
					ViewGroup linearLayout = (ViewGroup) getChildAt(downPosition
							- getFirstVisiblePosition());
					if (linearLayout == null) {
						return super.dispatchTouchEvent(evt);
					}

					itemHeight = linearLayout.getHeight();
					halfItemHeight = itemHeight / 2;
					scrollDownBound = ((getHeight() / 6) * 5);
					scrollUpBound = (getHeight() / 6);

				} else {
					return super.dispatchTouchEvent(evt);
				}
				break;
			}

			// The first event dispatched after a long press starts a drag is consumed here;
			// clearing the flag lets later events reach onTouchEvent.
			if ((floatView != null) && (dragging)) {
				dragging = false;
				return true;
			}
		} catch (Exception e) {
			// fall back to the default dispatch
		}

		return super.dispatchTouchEvent(evt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		boolean handled = true;

		// While dragging, each event is consumed here, bypassing the list's own scrolling and
		// clicks; ACTION_MOVE only records positions for the next draw.
		if (floatView != null) {
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				touchY = (int) evt.getY();
				rawY = (int) evt.getRawY() - ActivityViewUtil.getStatusBarHeight((Activity)context);

				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				touchY = (int) evt.getY();
				onDrop(touchY);

				handled = true;
				break;
			}
		} else
			handled = super.onTouchEvent(evt);

		return handled;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The long-press listener is installed here, so dragging becomes possible only once an
		// adapter is set.
		this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View itemView, int position, long id) {
				DragSortListView.this.requestDisallowInterceptTouchEvent(true);

				onItemLongPress(itemView);
				return true;
			}
		});

		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(5f);
	}

	public void setOnDragStateListener(OnDragStateListener l) {
		this.dragListener = l;
	}

	public interface OnDragStateListener {
		public void onItemMoved(BaseAdapter adapter, int startAt, int stopAt);

		public void onDragStarted();
	}

}
