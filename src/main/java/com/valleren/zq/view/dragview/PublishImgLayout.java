/*
 * Lays out image views in rows of one, two or three across maxWidth and lets a long-pressed image
 * be dragged to a new slot. buildLayout creates PublishImageViews from the paths and stores row,
 * column, row size, size and offsets on each view, plus one RowInfo per row; onLayout and
 * onMeasure only read those values. A long click picks the image under the last touch. Each
 * ACTION_MOVE drags it, may auto-scroll the parent scroll view and asks getTargetIndex for
 * dragState and targetIndex. ACTION_UP runs relayoutAfterDrag, which dispatches to a drop handler
 * that renumbers every view, reorders viewList through moveDragTo and rebuilds rowInfos.
 */
package com.valleren.zq.view.dragview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Touches, clicks and long clicks all come to this view itself, because initListeners registers it
 * as its own listener. The lint suppression covers the direct onLayout calls in relayoutAfterDrag
 * and onTouch.
 */
@SuppressLint("WrongCall")
public class PublishImgLayout extends ViewGroup implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Told of taps on an image, with the index found by getLastIndex; onClick passes null as the
	 * AdapterView and 0 as the id.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Holds the listener given to the overridden setOnClickListener. The view's real click slot is
	 * taken by this class in initListeners, and onClick forwards taps to this field.
	 */
	private OnClickListener clickListener;

	/**
	 * 选中的ImageView
	 */
	private PublishImageView selectedView;
	/**
	 * 最近一次触摸的坐标
	 */
	private int downX = -1, downY = -1;
	/**
	 * 拖拽中时的目标位置
	 */
	private int targetIndex = -1;
	/**
	 * 拖拽开始时ImageView的位置，选中的位置
	 */
	private int dragIndex = -1;
	/**
	 * 点击是否有效
	 */
	private boolean clickEnabled = true;

	/**
	 * Length in milliseconds of the fade that shrinkDragView applies when a drag starts.
	 */
	private int animDuration = 150;
	/**
	 * 
	 * 调用者给我们设置的数据显示的图片
	 */
	private ArrayList<String> imagePaths;
	/**
	 * 
	 * 由调用者传进来的图片和重新适配后的RowInfo
	 */
	private ArrayList<PublishImageView> viewList;
	/**
	 * One RowInfo per visual row, in row order. getTargetIndex adds up their sums to count the
	 * items before a row, and onMeasure takes the last bottom as the content height. It is cleared
	 * and rebuilt from the views' row fields after every drop.
	 */
	private ArrayList<RowInfo> rowInfos;

	/**
	 * 间距
	 */
	private int widthSpace;
	/**
	 * Vertical gap in pixels between rows, added to the previous row's bottom to get the next
	 * row's top; widthSpace plays the same role between columns. Both default to 5 in the
	 * constructor.
	 */
	private int heightSpace;
	/**
	 * 定义触屏的有效范围
	 */
	private int space = 50;

	/**
	 * 拖拽状态：0顶部，1底部，2插入新的一行，3插入新的一列，-1无效
	 */
	private int dragState = -1;
	/**
	 * 拖拽的行
	 */
	private int dragRow = -1;
	/**
	 * 拖拽所在行的元素个数
	 */
	private int dragRowSum = 0;
	/**
	 * 插入的列位置
	 */
	private int dragLine = -1;
	/**
	 * 控件最大宽度，高度，内容高度，滚动条滚动高度
	 */
	private int maxWidth, screenHeight, totalHeight, contentHeight, scrollY = 0;
	/**
	 * 滚动布局中发布相关view的高度
	 */
	private int viewTopHeight, tabHeight;

	/**
	 * Extra height added to the auto-scroll thresholds in onTouch; it stays 0 until setBarHeight
	 * is called.
	 */
	private int barHeight;

	/**
	 * 所在的PublishScrollView
	 */
	private PublishScrollView parentScrollView;

	/**
	 * Delegates through the two- and three-argument constructors so that all setup happens in one
	 * place.
	 */
	public PublishImgLayout(Context context) {
		this(context, null);
	}

	public PublishImgLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context is cast to Activity to read the screen size, so the view must be built with an
	 * Activity context or the cast throws ClassCastException. maxWidth starts as the screen width
	 * and is the width that every row is divided across.
	 */
	public PublishImgLayout(Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.widthSpace = 5;
		this.heightSpace = 5;
		imagePaths = new ArrayList<String>();
		viewList = new ArrayList<PublishImageView>();
		rowInfos = new ArrayList<RowInfo>();
		initListeners();
		// Makes the framework ask getChildDrawingOrder for the draw order, which is how the
		// dragged child is painted above the others.
		this.setChildrenDrawingOrderEnabled(true);
		maxWidth = ActivityViewUtil.getScreenWidth((Activity) context);
		screenHeight = ActivityViewUtil.getScreenHeight((Activity) context);
		// 75 dp and 65 dp converted to pixels. onMeasure adds both to contentHeight to get
		// totalHeight, and onTouch compares the scroll offset and raw touch positions against
		// them.
		viewTopHeight = DensityUtil.dip2px(context, 75);
		tabHeight = DensityUtil.dip2px(context, 65);
	}

	/**
	 * Copied into each PublishImageView as buildLayout creates it, so a change only affects views
	 * built by a later setDataList.
	 */
	private boolean needImgCache = true;

	public void setNeedImgCache(boolean needImgCache) {
		this.needImgCache = needImgCache;
	}

	/**
	 * Turns view and itemView into a two-column row that shares one height. Both get width
	 * (maxWidth - widthSpace) / 2 and a height of that width divided by the larger of their two
	 * rates. With maxWidth 1080 and widthSpace 5 the width is 537, and rates 1.5 and 0.75 give a
	 * height of 537 / 1.5 = 358. stateNum 0 puts view in column 0 and itemView in column 1 at left
	 * 542; stateNum 1 swaps them.
	 */
	private void arrangeTwoInRow(PublishImageView view, PublishImageView itemView, int stateNum) {
		float[] rate = new float[2];
		rate[0] = view.getRate();
		rate[1] = itemView.getRate();
		Arrays.sort(rate);
		itemView.setMaxRate(rate[1]);
		itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		itemView.setImgWidth((maxWidth - widthSpace) / 2);
		itemView.setRowSum(2);
		view.setMaxRate(rate[1]);
		view.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		view.setImgWidth((maxWidth - widthSpace) / 2);
		view.setRowSum(2);

		if (stateNum == 0) {
			// 前插
			itemView.setLine(1);
			// itemView moves one slot later only if its position lies in [targetIndex, view
			// position), the span that an upward move pushes back.
			if (itemView.getPosition() < view.getPosition() && itemView.getPosition() >= targetIndex) {
				itemView.setPosition(itemView.getPosition() + 1);
			}
			itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
			view.setImgLeft(0);
			view.setLine(0);
		} else if (stateNum == 1) {
			itemView.setLine(0);
			itemView.setImgLeft(0);
			view.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
			view.setLine(1);
		}
	}

	/**
	 * Shifts a row that a spilled item is joining during setNewLine's cascade. When lastFirstView
	 * is in column 0 (or lastThird already holds the row's first item), that item moves to column
	 * 1 at left 361 for maxWidth 1080 and widthSpace 5, lastView takes column 0, and the moved
	 * item is returned for the caller to pass back as lastThird. When lastFirstView is in column 1
	 * and lastThird is set, all three share one height and lastFirstView moves to column 2 at left
	 * 722.
	 */
	private PublishImageView fillRowOfThree(PublishImageView view, PublishImageView lastView, PublishImageView lastThird,
			PublishImageView lastFirstView) {
		if (lastFirstView.getLine() == 0) {
			if (lastThird != null) {
				lastFirstView = lastThird;
			}
			lastFirstView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			lastView.setRowSum(3);
			lastFirstView.setLine(1);
			// The upper bound is inclusive here, unlike in arrangeTwoInRow, so an item whose
			// position equals the dragged view's also moves one slot later.
			if (lastFirstView.getPosition() <= view.getPosition() && lastFirstView.getPosition() >= targetIndex) {
				lastFirstView.setPosition(lastFirstView.getPosition() + 1);
			}
			lastFirstView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
			lastView.setImgLeft(0);
			lastView.setLine(0);
			lastThird = lastFirstView;
		} else if (lastFirstView.getLine() == 1) {
			float[] rate = new float[3];
			if (lastThird != null) {
				rate[0] = lastView.getRate();
				rate[1] = lastThird.getRate();
				rate[2] = lastFirstView.getRate();
				Arrays.sort(rate);
				lastThird.setMaxRate(rate[2]);
				lastView.setMaxRate(rate[2]);
				lastFirstView.setMaxRate(rate[2]);
				// All three heights use lastView's width, which the column-0 branch cut to a third
				// on an earlier call, so the row's items must be visited in column order.
				lastThird.setImgHeight((int) (lastView.getImgWidth() / rate[2]));
				lastView.setImgHeight((int) (lastView.getImgWidth() / rate[2]));
				lastFirstView.setImgHeight((int) (lastView.getImgWidth() / rate[2]));
				lastFirstView.setImgWidth((maxWidth - widthSpace * 2) / 3);
				lastFirstView.setRowSum(3);
				lastThird.setRowSum(3);
				lastFirstView.setLine(2);
				if (lastFirstView.getPosition() <= view.getPosition() && lastFirstView.getPosition() >= targetIndex) {
					lastFirstView.setPosition(lastFirstView.getPosition() + 1);
				}
				lastFirstView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			}
		}
		return lastThird;
	}

	/**
	 * Same sizing as arrangeTwoInRow, used when the dragged view moves down into a single-item
	 * row. Positions only go backwards here: with dragLine 1 the existing item becomes column 0
	 * and its position drops by one because the dragged view's earlier slot is vacated. With
	 * dragLine 0 no position changes.
	 */
	private void arrangeTwoInRowReverse(PublishImageView view, PublishImageView itemView, int dragLine) {
		float[] rate = new float[2];
		rate[0] = view.getRate();
		rate[1] = itemView.getRate();
		Arrays.sort(rate);
		itemView.setMaxRate(rate[1]);
		itemView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		itemView.setImgWidth((maxWidth - widthSpace) / 2);
		itemView.setRowSum(2);
		view.setMaxRate(rate[1]);
		view.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		view.setImgWidth((maxWidth - widthSpace) / 2);
		view.setRowSum(2);

		if (dragLine == 0) {
			// 前插
			itemView.setLine(1);
			itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
			view.setImgLeft(0);
			view.setLine(0);
		} else if (dragLine == 1) {
			itemView.setLine(0);
			itemView.setImgLeft(0);
			itemView.setPosition(itemView.getPosition() - 1);
			view.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
			view.setLine(1);
		}
	}

	/**
	 * Pairs lastView in column 0 with lastFirstView in column 1; both are half width minus the gap
	 * and share the height set by the larger rate. lastFirstView's position rises by one when it
	 * lies in [targetIndex, view position], the span that an upward move pushes back.
	 */
	private void arrangeTwoInRowAt(PublishImageView view, PublishImageView lastView, PublishImageView lastFirstView) {
		float[] rate = new float[2];
		rate[0] = lastView.getRate();
		rate[1] = lastFirstView.getRate();
		Arrays.sort(rate);
		lastFirstView.setMaxRate(rate[1]);
		lastFirstView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		lastFirstView.setImgWidth((maxWidth - widthSpace) / 2);
		lastFirstView.setRowSum(2);
		lastView.setMaxRate(rate[1]);
		lastView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / rate[1]));
		lastView.setImgWidth((maxWidth - widthSpace) / 2);
		lastView.setRowSum(2);
		lastFirstView.setLine(1);
		if (lastFirstView.getPosition() <= view.getPosition() && lastFirstView.getPosition() >= targetIndex) {
			lastFirstView.setPosition(lastFirstView.getPosition() + 1);
		}
		lastFirstView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
		lastView.setImgLeft(0);
		lastView.setLine(0);
	}

	/**
	 * 获得触摸点所在View的位置
	 * 
	 * @param xTouch
	 * @param yTouch
	 */
	private int getViewPositionAt(int xTouch, int yTouch) {
		// Hit-tests against each child's actual laid-out bounds rather than the stored imgLeft and
		// imgTop, so it sees the dragged view where it is drawn. Edges count as inside, and when
		// bounds overlap the last match in list order wins. It returns the stored position field,
		// not the list index, or -1 when no view contains the point.
		int touchIndex = -1;
		PublishImageView touchedView = null;
		Iterator<PublishImageView> iterator = viewList.iterator();
		while (iterator.hasNext()) {
			PublishImageView view = iterator.next();
			if (xTouch >= view.getLeft() && xTouch <= view.getRight() && yTouch <= view.getBottom() && yTouch >= view.getTop()) {
				touchedView = view;
			}
		}
		if (touchedView != null)
			touchIndex = touchedView.getPosition();
		return touchIndex;
	}

	/**
	 * 将拖拽的View在列表中移动到目标位置
	 * 
	 * @param centerPosition
	 */
	private void moveDragTo(int centerPosition) {
		// Bubbles the dragged item one step at a time with adjacent swaps, so every other item
		// keeps its relative order; dragIndex follows the item and ends equal to centerPosition.
		// Example: dragIndex 4 and centerPosition 1 swap 4↔3, 3↔2, 2↔1. A centerPosition equal to
		// the list size moves the item to the end in one step and leaves dragIndex equal to the
		// size. Any centerPosition outside 0..size makes a swap throw IndexOutOfBoundsException.
		while (dragIndex != centerPosition) {
			if (centerPosition == viewList.size()) {
				PublishImageView item = viewList.remove(dragIndex);
				viewList.add(item);
				dragIndex = centerPosition;
			} else if (dragIndex < centerPosition) {
				Collections.swap(viewList, dragIndex, dragIndex + 1);
				dragIndex++;
			} else if (dragIndex > centerPosition) {
				Collections.swap(viewList, dragIndex, dragIndex - 1);
				dragIndex--;
			}
		}
	}

	/**
	 * 添加图片之后重新调整行间信息
	 * view：选中的图片；itemView：目标（交换）容器内图片；dragLine：插入的列位置
	 * 
	 * @param view
	 * @param itemView
	 * @param dragLine
	 *            插入的列位置
	 */
	private void adjustRowOnInsert(PublishImageView view, PublishImageView itemView, int dragLine) {
		// Called by setNewLine for each item already in the target row while the dragged view
		// joins it, with positions still matching the unreordered list. A column-0 item and view
		// both take a third of the width, (1080 - 10) / 3 = 356 for maxWidth 1080 and widthSpace
		// 5. dragLine 0, 1 or 2 then puts view at left 0, 361 or 722 and the existing item in
		// column 1 or 0 to match. No heights are set in this branch; they are set when the
		// column-1 item is handled.
		if (itemView.getLine() == 0) {
			itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			view.setImgWidth((maxWidth - widthSpace * 2) / 3);
			view.setRowSum(3);
			if (dragLine == 0) {
				itemView.setLine(1);
				itemView.setPosition(itemView.getPosition() + 1);
				itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
				view.setImgLeft(0);
				view.setLine(0);
			} else if (dragLine == 1) {
				itemView.setLine(0);
				itemView.setImgLeft(0);
				view.setLine(1);
				view.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
			} else if (dragLine == 2) {
				itemView.setLine(0);
				itemView.setImgLeft(0);
				view.setLine(2);
				view.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			}

		} else if (itemView.getLine() == 1) {
			// For the column-1 item the row's first item is taken as viewList.get(position - 1),
			// which matches only while the list is not yet reordered. Heights use view's width,
			// already cut to a third by the column-0 call, so the row's items must arrive in
			// column order.
			float[] rate = new float[3];
			PublishImageView lastView = viewList.get(itemView.getPosition() - 1);
			rate[0] = view.getRate();
			rate[1] = lastView.getRate();
			rate[2] = itemView.getRate();
			Arrays.sort(rate);
			lastView.setMaxRate(rate[2]);
			view.setMaxRate(rate[2]);
			itemView.setMaxRate(rate[2]);
			lastView.setImgHeight((int) (view.getImgWidth() / rate[2]));
			view.setImgHeight((int) (view.getImgWidth() / rate[2]));
			itemView.setImgHeight((int) (view.getImgWidth() / rate[2]));
			itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			itemView.setRowSum(3);
			lastView.setRowSum(3);

			// With dragLine 0 or 1 the existing second item is pushed to column 2. With dragLine 2
			// it stays in column 1, and view keeps the column 2 it got from the earlier call.
			if (dragLine == 0) {
				itemView.setLine(2);
				if (itemView.getPosition() <= view.getPosition() && itemView.getPosition() >= targetIndex) {
					itemView.setPosition(itemView.getPosition() + 1);
				}
				itemView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			} else if (dragLine == 1) {
				itemView.setLine(2);
				if (itemView.getPosition() <= view.getPosition() && itemView.getPosition() >= targetIndex) {
					itemView.setPosition(itemView.getPosition() + 1);
				}
				itemView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			} else if (dragLine == 2) {
				itemView.setLine(1);
				itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
			}
		}
	}

	/**
	 * 删除图片之后重新调整行间信息
	 *
	 * @param view
	 *            选中的图片
	 * @param itemView
	 *            目标（交换）容器内图片
	 * @param dragLine
	 *            移除之前list数据所被插入的位置 ：0前面1，中间，2后面
	 */
	private void adjustRowOnRemove(PublishImageView view, PublishImageView itemView, int dragLine) {
		// Mirror of adjustRowOnInsert for a view moving down into a later row. The sizing is the
		// same, but positions fall instead of rise because the dragged view's earlier slot is
		// vacated. An existing column-0 item keeps its position only when view goes in front of it
		// (dragLine 0); with view in column 1 or 2 it moves back one slot.
		if (itemView.getLine() == 0) {
			itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			view.setImgWidth((maxWidth - widthSpace * 2) / 3);
			view.setRowSum(3);

			if (dragLine == 0) {
				itemView.setLine(1);
				itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
				view.setImgLeft(0);
				view.setLine(0);
			} else if (dragLine == 1) {
				itemView.setLine(0);
				itemView.setImgLeft(0);
				view.setLine(1);
				itemView.setPosition(itemView.getPosition() - 1);
				view.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
			} else if (dragLine == 2) {
				itemView.setLine(0);
				itemView.setImgLeft(0);
				view.setLine(2);
				itemView.setPosition(itemView.getPosition() - 1);
				view.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			}

		} else if (itemView.getLine() == 1) {
			float[] rate = new float[3];
			PublishImageView lastView = viewList.get(itemView.getPosition() - 1);
			rate[0] = view.getRate();
			rate[1] = lastView.getRate();
			rate[2] = itemView.getRate();
			Arrays.sort(rate);
			lastView.setMaxRate(rate[2]);
			view.setMaxRate(rate[2]);
			itemView.setMaxRate(rate[2]);
			lastView.setImgHeight((int) (view.getImgWidth() / rate[2]));
			view.setImgHeight((int) (view.getImgWidth() / rate[2]));
			itemView.setImgHeight((int) (view.getImgWidth() / rate[2]));
			itemView.setImgWidth((maxWidth - widthSpace * 2) / 3);
			itemView.setRowSum(3);
			lastView.setRowSum(3);

			if (dragLine == 0) {
				itemView.setLine(2);
				itemView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			} else if (dragLine == 1) {
				itemView.setLine(2);
				itemView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
			} else if (dragLine == 2) {
				itemView.setLine(1);
				itemView.setPosition(itemView.getPosition() - 1);
				itemView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
			}
		}
	}

	/**
	 * 当调整View状态时需要刷新界面状态
	 */
	private void refreshViewStates() {
		// Previews the drop by sliding the other images, and runs on every ACTION_MOVE after
		// getTargetIndex has set dragState. For a top drop (0) all others slide down; for a bottom
		// drop (1) all slide up. An animation from another direction is ended first with its
		// animateOut call, and the isAnimation checks stop one that is already running from
		// restarting on each move. The dragged view always has its animations reset.
		if (dragState == 0) {
			Iterator<PublishImageView> iterator = viewList.iterator();
			while (iterator.hasNext()) {
				PublishImageView view = iterator.next();
				if (view.isAnimationRight()) {
					view.animateOutRight();
				} else if (view.isAnimationLeft()) {
					view.animateOutLeft();
				} else if (view.isAnimationTop()) {
					view.animateOutTop();
				}
				if (!view.isAnimationBottom() && view != selectedView) {
					view.animateInBottom();
				} else if (view == selectedView) {
					view.resetAnimations();
				}
			}
		} else if (dragState == 1) {
			Iterator<PublishImageView> iterator = viewList.iterator();
			while (iterator.hasNext()) {
				PublishImageView view = iterator.next();
				if (view.isAnimationLeft()) {
					view.animateOutLeft();
				} else if (view.isAnimationRight()) {
					view.animateOutRight();
				} else if (view.isAnimationBottom()) {
					view.animateOutBottom();
				}
				if (!view.isAnimationTop() && view != selectedView) {
					view.animateInTop();
				} else if (view == selectedView) {
					view.resetAnimations();
				}
			}
		} else if (dragState == 2) {
			// New-row drop: rows above dragRow slide up and rows from dragRow on slide down, which
			// opens a gap at that boundary. Nothing moves while dragRow is -1.
			if (dragRow != -1) {
				Iterator<PublishImageView> iterator = viewList.iterator();
				while (iterator.hasNext()) {
					PublishImageView view = iterator.next();
					if (view.isAnimationRight()) {
						view.animateOutRight();
					} else if (view.isAnimationLeft()) {
						view.animateOutLeft();
					}

					if (view != selectedView) {
						if (view.getRow() < dragRow) {
							if (view.isAnimationBottom()) {
								view.animateOutBottom();
							}
							if (!view.isAnimationTop()) {
								view.animateInTop();
							}
						} else if (view.getRow() >= dragRow) {

							if (view.isAnimationTop()) {
								view.animateOutTop();
							}
							if (!view.isAnimationBottom()) {
								view.animateInBottom();
							}
						}
					} else if (view == selectedView) {
						view.resetAnimations();
					}
				}
			}
		} else if (dragState == 3) {
			// Column drop: only the hovered row reacts. Columns at or after dragLine slide right
			// and earlier ones slide left; with no column chosen (dragLine -1) all previews are
			// cleared.
			if (dragLine != -1) {
				Iterator<PublishImageView> iterator = viewList.iterator();
				while (iterator.hasNext()) {
					PublishImageView view = iterator.next();
					if (view.isAnimationTop()) {
						view.animateOutTop();
					} else if (view.isAnimationBottom()) {
						view.animateOutBottom();
					}
					if (view != selectedView && view.getRow() == dragRow) {
						if (view.getLine() >= dragLine) {
							if (view.isAnimationLeft()) {
								view.animateOutLeft();
							}
							if (!view.isAnimationRight()) {
								view.animateInRight();
							}
						} else if (view.getLine() < dragLine) {
							if (view.isAnimationRight()) {
								view.animateOutRight();
							}
							if (!view.isAnimationLeft()) {
								view.animateInLeft();
							}
						}

					} else if (view == selectedView) {
						view.resetAnimations();
					}
				}
			} else {
				Iterator<PublishImageView> iterator = viewList.iterator();
				while (iterator.hasNext()) {
					PublishImageView view = iterator.next();
					if (view != selectedView) {
						view.resetAnimations();
					}
				}
			}
		} else {
			// Any other state, including -1 for a drop that would change nothing, clears every
			// preview except the dragged view's.
			Iterator<PublishImageView> iterator = viewList.iterator();
			while (iterator.hasNext()) {
				PublishImageView view = iterator.next();
				if (view != selectedView) {
					view.resetAnimations();
				}
			}
		}
	}

	/**
	 * 拖拽到底部时重新调整行间信息
	 * 
	 * @param view
	 */
	private void setBottomView(PublishImageView view) {
		// Handles a drop below the last row: the view leaves its row and becomes a new full-width
		// last row. Every other item is renumbered first, then view's fields are set, the list is
		// reordered, and rowInfos is rebuilt from the row fields.
		rowInfos.clear();
		Iterator<PublishImageView> iterator = viewList.iterator();
		while (iterator.hasNext()) {
			PublishImageView itemView = iterator.next();
			if (itemView != view) {
				// Items after the view move back one slot to fill the gap it leaves.
				if (view.getPosition() < itemView.getPosition()) {
					itemView.setPosition(itemView.getPosition() - 1);
				}
				if (itemView.getRow() == view.getRow()) {
					// A row of three keeps two items, which become half-width columns sharing the
					// height of the larger rate. The partner is looked up after the decrement
					// above, so the offset differs by case. With view in column 0 the column-2
					// item is already decremented and get(position) is its old column-1 neighbour;
					// in the other cases get(position - 1) is the old column-0 item.
					if (view.getRowSum() > 2) {
						itemView.setImgWidth((maxWidth - widthSpace) / 2);
						itemView.setRowSum(2);
						if (view.getLine() == 0) {
							if (itemView.getLine() == 1) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 2) {

								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageView = viewList.get(itemView.getPosition());
								float[] rate = new float[2];
								rate[0] = imageView.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageView.setImgHeight(maxHeight);
								imageView.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}
						} else if (view.getLine() == 1) {
							if (itemView.getLine() == 0) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 2) {

								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageView = viewList.get(itemView.getPosition() - 1);
								float[] rate = new float[2];
								rate[0] = imageView.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageView.setImgHeight(maxHeight);
								imageView.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}
						} else if (view.getLine() == 2) {
							if (itemView.getLine() == 0) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 1) {

								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageView = viewList.get(itemView.getPosition() - 1);
								float[] rate = new float[2];
								rate[0] = imageView.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageView.setImgHeight(maxHeight);
								imageView.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}
						}
					} else {
						// A row of two leaves one item, which becomes full width with height
						// maxWidth / rate.
						int maxHeight = (int) (maxWidth / itemView.getRate());
						itemView.setImgWidth(maxWidth);
						itemView.setImgHeight(maxHeight);
						itemView.setImgLeft(0);
						itemView.setLine(0);
						itemView.setRowSum(1);
					}
				} else {
					// Later rows keep their numbers unless view was alone, in which case its
					// emptied row closes and they move up by one.
					if (itemView.getPosition() >= view.getPosition()) {
						if (view.getRowSum() == 1) {
							itemView.setRow(itemView.getRow() - 1);
						}
					}
				}
			}
		}
		view.setLine(0);
		// view's new row is one past the row of the current last list item, read before the list
		// is reordered; its position becomes the last index.
		view.setRow(viewList.get(viewList.size() - 1).getRow() + 1);
		view.setRowSum(1);
		view.setPosition(viewList.size() - 1);

		view.setImgWidth(maxWidth);
		view.setImgHeight((int) (maxWidth / view.getRate()));
		view.setImgLeft(0);
		// getTargetIndex's bottom band sets targetIndex to size - 1, so this moves the view to the
		// end of the list.
		moveDragTo(targetIndex);
		// Rebuild of rowInfos: a view whose row is past the last RowInfo starts a new row, with
		// top equal to the previous bottom plus heightSpace and height equal to that view's
		// imgHeight; later views in the same row take that top. With a previous bottom of 358 and
		// heightSpace 5 the new row starts at 363. The list must be in row order with the first
		// view in row 0 and row numbers rising by at most one, or rowInfos.get(-1) is reached.
		Iterator<PublishImageView> infoIterator = viewList.iterator();
		while (infoIterator.hasNext()) {
			PublishImageView imageView = infoIterator.next();
			int rowInfoSize = rowInfos.size();
			if (rowInfoSize == 0 && imageView.getRow() == 0) {
				int bottom = imageView.getImgHeight();
				int rowSum = imageView.getRowSum();
				RowInfo rowInfo = new RowInfo(0, bottom, rowSum);
				imageView.setImgTop(0);
				rowInfos.add(rowInfo);
			} else {
				if (imageView.getRow() > rowInfoSize - 1) {
					int top = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace;
					int bottom = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace + imageView.getImgHeight();
					int rowSum = imageView.getRowSum();
					RowInfo rowInfo = new RowInfo(top, bottom, rowSum);
					imageView.setImgTop(rowInfo.getTop());
					rowInfos.add(rowInfo);
				} else {
					imageView.setImgTop(rowInfos.get(rowInfoSize - 1).getTop());
				}
			}
		}
	}

	/**
	 * Handles a drop on a column boundary inside a row (dragState 3): the dragged view joins row
	 * dragRow at column dragLine. taRow and taRowSum record the target row and its size. A full
	 * target row overflows: its last item spills to the next row and cascades until a shorter row
	 * takes it, while the view's old row closes up. The list is then reordered and rowInfos
	 * rebuilt.
	 */
	private void setNewLine(PublishImageView view) {
		Iterator<PublishImageView> iterator;
		int taRow = 0;
		int taRowSum = 0;
		iterator = viewList.iterator();
		LogToast.logError("newLineInfo------", dragLine + "");
		int viewLine = view.getLine();
		int viewRowSum = view.getRowSum();
		// Row at which a downward cascade stops; MAX_VALUE means no row has taken the spilled item
		// yet, so every later row still qualifies.
		int twoRowInfo = Integer.MAX_VALUE;
		LogToast.logError("viewRowSum------", viewRowSum + "");
		if (dragRow > view.getRow()) {
			// Moving down: the target row is read from the item before targetIndex when the drop
			// falls after the row's last column, or after any column when the view sits alone;
			// otherwise it is read from the item at targetIndex.
			if ((viewRowSum == 1 && dragLine > 0) || dragLine == 3 || dragLine == dragRowSum) {
				taRow = viewList.get(targetIndex - 1).getRow();
				taRowSum = viewList.get(targetIndex - 1).getRowSum();
			} else {
				taRow = viewList.get(targetIndex).getRow();
				taRowSum = viewList.get(targetIndex).getRowSum();
			}
		} else if (dragRow == view.getRow()) {
			// 第一列操作
			if (viewLine == 0) {
				// A drop on either boundary next to the view's own column leaves the layout as it
				// is, so the method returns before the list or rowInfos is touched.
				if (dragLine == 0 || dragLine == 1) {
					return;
				} else if (dragLine >= 2) {
					taRow = viewList.get(targetIndex - 1).getRow();
					taRowSum = viewList.get(targetIndex - 1).getRowSum();
				}
			} else if (viewLine == 1) { // 第二列操作
				if (dragLine == 1 || dragLine == 2) {
					return;
				} else if (dragLine == 3) {
					taRow = viewList.get(targetIndex - 1).getRow();
					taRowSum = viewList.get(targetIndex - 1).getRowSum();
				}
			} else if (viewLine == 2) { // 第三列操作
				taRow = viewList.get(targetIndex).getRow();
				taRowSum = viewList.get(targetIndex).getRowSum();
			}
		} else if (dragRow < view.getRow()) { // 向上移动一行
			// Moving up: for a boundary after column 0 or 1 the target row comes from the item
			// before targetIndex, otherwise from the item at it.
			if (dragLine == 1) {
				taRow = viewList.get(targetIndex - 1).getRow();
				taRowSum = viewList.get(targetIndex - 1).getRowSum();
			} else if (dragLine == 2) {
				taRow = viewList.get(targetIndex - 1).getRow();
				taRowSum = viewList.get(targetIndex - 1).getRowSum();
			} else {
				taRow = viewList.get(targetIndex).getRow();
				taRowSum = viewList.get(targetIndex).getRowSum();
			}
		}
		// Only a row of three yields dragLine 3. Dropping past its last column while moving down
		// counts as the start of the next row, so dragRow advances, and the loop below resets
		// dragLine to 0.
		if (dragRow > view.getRow() && dragLine == 3) {
			dragRow++;
		}
		LogToast.logError("lastTaRow------", taRow + "");
		LogToast.logError("newRowInfo------", dragRow + "");
		// isTwo marks that the upward cascade has reached a row with fewer than three items.
		// lastSecondView holds the item spilled from the previous full row, lastFirstView the
		// value returned by fillRowOfThree, and lastFirstFirstView the first survivor of the
		// view's old row as it closes up.
		boolean isTwo = false;
		PublishImageView lastFirstView = null;
		PublishImageView lastSecondView = null;
		PublishImageView lastFirstFirstView = null;
		float[] rate = new float[3];
		float[] twoRate = new float[2];
		// One pass over the list in its pre-drop order; the viewList.get(position ± 1) lookups
		// inside depend on positions still matching indices.
		while (iterator.hasNext()) {
			PublishImageView lastView = iterator.next();
			if (lastView != view) {
				if (dragRow < view.getRow()) {
					// 上移
					if (dragLine == 3) {
						return;
					} else {
						// 判断是否和修改的行相连
						if (lastView.getRow() >= taRow) {
							// The target row already has three items. Its column-2 item spills to
							// column 0 of the next row and becomes lastSecondView; if it is the
							// list's last item and the view was alone, it becomes a full-width row
							// instead. The row's other items are placed around the view by
							// adjustRowOnInsert.
							if (taRowSum == 3) {
								if (lastView.getRow() == taRow) {
									if (lastView.getLine() == 2) {
										lastView.setPosition(lastView.getPosition() + 1);
										LogToast.logError("pos======", lastView.getPosition() + "");
										LogToast.logError("viewRowSum======", viewRowSum + "");
										if (lastView.getPosition() == viewList.size() - 1 && viewRowSum == 1) {
											lastView.setMaxRate(lastView.getRate());
											lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
											lastView.setRow(lastView.getRow() + 1);
											lastView.setLine(0);
											lastView.setImgWidth(maxWidth);
											lastView.setImgLeft(0);
											lastView.setRowSum(1);
										} else {
											lastView.setRow(lastView.getRow() + 1);
											lastView.setLine(0);
											lastView.setImgLeft(0);
											lastSecondView = lastView;
										}
									} else {
										LogToast.logError("itemView---->", lastView.toString());
										adjustRowOnInsert(view, lastView, dragLine);
									}
								} else if (lastView.getRow() > taRow) {
									// Rows after the target: if the view was alone, rows past its
									// old row move up by one; members of the view's old row lose
									// one from their rowSum.
									if (viewRowSum == 1 && lastView.getRow() > view.getRow()) {
										lastView.setRow(lastView.getRow() - 1);
									}
									if (viewRowSum != 1 && lastView.getRow() == view.getRow()) {
										lastView.setRowSum(lastView.getRowSum() - 1);
									}

									LogToast.logError("itemView", lastView.toString());
									// A later full row takes the spilled item: its column-0 item
									// moves to column 1, its column-1 item to column 2, and its
									// column-2 item spills on in turn, all at a third of the width
									// with the height from the largest of the rates compared.
									if (lastView.getRowSum() == 3 && isTwo == false) {
										LogToast.logError("3", "333333");
										if (lastSecondView != null) {
											rate[0] = lastSecondView.getRate();
											if (lastView.getLine() == 0) {
												rate[1] = lastView.getRate();
												rate[2] = viewList.get(lastView.getPosition() + 1).getRate();
												Arrays.sort(rate);
												lastView.setMaxRate(rate[2]);
												lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastView.setLine(1);
												lastView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
												lastSecondView.setMaxRate(rate[2]);
												lastSecondView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastSecondView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastSecondView.setRowSum(3);
											} else if (lastView.getLine() == 1) {
												lastView.setMaxRate(rate[2]);
												lastView.setLine(2);
												lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
											} else if (lastView.getLine() == 2) {
												lastView.setRow(lastView.getRow() + 1);
												lastView.setLine(0);
												lastView.setImgLeft(0);
												lastSecondView = lastView;
											}
										}
										if (lastView.getPosition() < view.getPosition() && lastView.getPosition() >= targetIndex) {
											lastView.setPosition(lastView.getPosition() + 1);
										}
										// A spilled item that is the list's last item becomes a
										// full-width row of its own.
										if (lastSecondView != null && lastSecondView.getPosition() == viewList.size() - 1) {
											lastSecondView.setMaxRate(lastView.getRate());
											lastSecondView.setImgHeight((int) (maxWidth / lastView.getRate()));
											lastSecondView.setImgWidth(maxWidth);
											lastSecondView.setRowSum(1);
										}
									} else {
										// The first row with fewer than three items ends the
										// cascade. The spilled item joins it, forming a pair
										// through arrangeTwoInRowAt or a triple through
										// fillRowOfThree, and members of the view's old row shift
										// one column toward the gap the view left.
										isTwo = true;
										if (lastSecondView == null || lastView.getRow() <= lastSecondView.getRow()) {
											lastView.setRowSum(lastView.getRowSum() + 1);
											LogToast.logError("小于3的行", "小于3的行");
											LogToast.logError("isTwo----", isTwo + "");
											LogToast.logError("itemView.getRow()", lastView.getRow() + "");
											LogToast.logError("view.getRow()", view.getRow() + "");
											if (viewRowSum != 1) {
												if (lastView.getRow() == view.getRow()) {
													if (viewLine != 2) {
														if (viewLine == 1 && lastView.getLine() == 2) {
															lastView.setLine(lastView.getLine() - 1);
														} else if (viewLine == 0) {
															lastView.setLine(lastView.getLine() - 1);
														}
													}
													LogToast.logError("line", lastView.getLine() + "");
												} else if (lastView.getRow() == lastSecondView.getRow()) {
												}
											}
											if (viewRowSum > 1 && lastView.getRow() == view.getRow() && lastSecondView != null) {
												if (viewRowSum == 2) {
													arrangeTwoInRowAt(view, lastSecondView, lastView);
													isTwo = true;
												} else if (lastFirstView == null) {
													lastFirstView = fillRowOfThree(view, lastSecondView, null, lastView);
													isTwo = true;
												} else {
													fillRowOfThree(view, lastSecondView, lastFirstView, lastView);
													isTwo = true;
												}
											} else if (lastSecondView != null) {
												LogToast.logError("itemView.getRowSum()", lastView.getRowSum() + "");
												if (lastView.getRowSum() == 2) {
													LogToast.logError("changeView3", "changeView3");
													isTwo = true;
													arrangeTwoInRowAt(view, lastSecondView, lastView);
												} else if (lastView.getRowSum() == 3) {
													LogToast.logError("changeView4", "changeView4");
													if (lastFirstView == null) {
														lastFirstView = fillRowOfThree(view, lastSecondView, null, lastView);
														isTwo = true;
													} else {
														fillRowOfThree(view, lastSecondView, lastFirstView, lastView);
														isTwo = true;
													}
												}
											}
										} else {
											// Rows past the one that took the spill: members of
											// the view's old row are reflowed. A former pair
											// leaves one full-width item, and a former triple
											// leaves a pair sharing the height of the larger rate.
											LogToast.logError("不变的行", "不变的行");
											LogToast.logError("lastView.getRow()", lastSecondView.getRow() + "");
											if (lastSecondView.getRow() < view.getRow() && lastView.getRow() == view.getRow()) {
												if (lastView.getPosition() <= view.getPosition() && lastView.getPosition() >= targetIndex) {
													lastView.setPosition(lastView.getPosition() + 1);
												}
												if (viewRowSum == 2) {
													lastView.setMaxRate(lastView.getRate());
													lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
													lastView.setLine(0);
													lastView.setImgWidth(maxWidth);
													lastView.setImgLeft(0);
													lastView.setRowSum(1);
												} else if (viewRowSum == 3) {
													if (lastFirstFirstView == null) {
														lastView.setLine(0);
														lastView.setRowSum(2);
														lastView.setImgLeft(0);
														lastView.setImgWidth((maxWidth - widthSpace) / 2);
														lastFirstFirstView = lastView;
														isTwo = true;
													} else {
														lastView.setImgWidth((maxWidth - widthSpace) / 2);
														lastView.setLine(1);
														lastView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
														lastView.setRowSum(2);
														if (lastFirstFirstView.getRate() > lastView.getRate()) {
															lastView.setMaxRate(lastFirstFirstView.getRate());
															lastFirstFirstView.setMaxRate(lastFirstFirstView.getRate());
															lastFirstFirstView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / lastFirstFirstView.getRate()));
															lastView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / lastFirstFirstView.getRate()));
															isTwo = true;
														} else {
															lastView.setMaxRate(lastView.getRate());
															lastFirstFirstView.setMaxRate(lastView.getRate());
															lastFirstFirstView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / lastView.getRate()));
															lastView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / lastView.getRate()));
															isTwo = true;
														}
													}
												}
											}
										}
									}
								}
							} else {
								// A target row with one or two items takes the view directly;
								// arrangeTwoInRow and adjustRowOnInsert size and place both.
								if (lastView.getRow() == taRow) {
									LogToast.logError("newLineInfo------", "**2**");
									if (lastView.getRowSum() == 1) {
										arrangeTwoInRow(view, lastView, dragLine);
									} else if (lastView.getRowSum() == 2) {
										adjustRowOnInsert(view, lastView, dragLine);
									}
									// 插入行之前的行
								} else {

									// Items between targetIndex and the view move one slot later.
									// If the view was alone, rows after its old row move up; if it
									// shared a row, the survivors widen, one to full width or two
									// to a pair.
									if (lastView.getPosition() < view.getPosition() && lastView.getPosition() >= targetIndex) {
										lastView.setPosition(lastView.getPosition() + 1);
									}
									if (lastView.getRow() > view.getRow() && viewRowSum == 1) {
										lastView.setRow(lastView.getRow() - 1);
									} else if (viewRowSum > 1 && lastView.getRow() == view.getRow()) {
										if (lastView.getRowSum() == 2) {
											lastView.setMaxRate(lastView.getRate());
											lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
											lastView.setLine(0);
											lastView.setImgWidth(maxWidth);
											lastView.setImgLeft(0);
											lastView.setRowSum(1);

										} else if (lastView.getRowSum() == 3) {
											if (lastFirstFirstView == null) {
												lastView.setImgWidth((maxWidth - widthSpace) / 2);
												lastFirstFirstView = lastView;
											} else {
												twoRate[0] = lastFirstFirstView.getRate();
												twoRate[1] = lastView.getRate();
												Arrays.sort(twoRate);
												lastView.setMaxRate(twoRate[1]);
												lastView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoRate[1]));
												lastView.setImgWidth((maxWidth - widthSpace) / 2);
												lastView.setRowSum(2);
												lastView.setLine(1);
												lastView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
												lastFirstFirstView.setMaxRate(twoRate[1]);
												lastFirstFirstView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoRate[1]));
												lastFirstFirstView.setRowSum(2);
												lastFirstFirstView.setLine(0);
												lastFirstFirstView.setImgLeft(0);
											}
										}
									}

								}
							}
						}
					}
				} else if (dragRow > view.getRow()) {
					LogToast.logError("下移", "下移");
					// Dropping after a full row's last column: when that is after the very last
					// item, the view becomes a full-width row; otherwise it goes to column 0 of
					// the following row.
					if (dragLine == 3) {
						if (targetIndex == viewList.size()) {
							taRowSum = viewList.get(targetIndex - 1).getRowSum();
							view.setMaxRate(view.getRate());
							view.setImgHeight((int) (maxWidth / view.getRate()));
							view.setLine(0);
							view.setImgWidth(maxWidth);
							view.setImgLeft(0);
							view.setRowSum(1);
						}
						dragLine = 0;
					}
					// The view's old row: later items move back one slot. The first survivor
					// becomes full width and is kept as lastFirstFirstView, and a second survivor
					// pairs with it at half width with the height of the larger rate.
					if (lastView.getRow() == view.getRow()) {
						if (lastView.getPosition() > view.getPosition()) {
							lastView.setPosition(lastView.getPosition() - 1);
						}
						if (lastFirstFirstView == null) {
							lastView.setMaxRate(lastView.getRate());
							lastView.setImgWidth(maxWidth);
							lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
							lastView.setRowSum(lastView.getRowSum() - 1);
							lastView.setLine(0);
							lastView.setImgLeft(0);
							lastFirstFirstView = lastView;
						} else {
							twoRate[0] = lastFirstFirstView.getRate();
							twoRate[1] = lastView.getRate();
							Arrays.sort(twoRate);
							lastView.setMaxRate(twoRate[1]);
							lastView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoRate[1]));
							lastView.setImgWidth((maxWidth - widthSpace) / 2);
							lastView.setRowSum(2);
							lastView.setLine(1);
							lastView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
							lastFirstFirstView.setMaxRate(twoRate[1]);
							lastFirstFirstView.setImgWidth((maxWidth - widthSpace) / 2);
							lastFirstFirstView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / twoRate[1]));
							lastFirstFirstView.setRowSum(2);
							lastFirstFirstView.setLine(0);
							lastFirstFirstView.setImgLeft(0);
						}
					} else if (lastView.getRow() > view.getRow() && lastView.getRow() < dragRow) {
						// Rows strictly between the old and new row shift back one slot, and also
						// up one row when the view was alone.
						LogToast.logError("区间内的行", "区间内的行");
						lastView.setPosition(lastView.getPosition() - 1);
						if (viewRowSum == 1) {
							lastView.setRow(lastView.getRow() - 1);
						}
					} else if (lastView.getRow() >= dragRow) {
						// A full target row: its column-2 item spills to the next row as in the
						// upward case, and adjustRowOnRemove places the view among the other two.
						if (taRowSum == 3) {
							LogToast.logError("插入的行满3个", "插入的行满3个");
							if (lastView.getRow() == dragRow) {
								if (lastView.getLine() == 2) {
									if (lastView.getPosition() == viewList.size() - 1) {
										lastView.setMaxRate(lastView.getRate());
										lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
										lastView.setRow(lastView.getRow() + 1);
										lastView.setLine(0);
										lastView.setImgWidth(maxWidth);
										lastView.setImgLeft(0);
										lastView.setRowSum(1);
									} else {
										lastView.setRow(lastView.getRow() + 1);
										lastView.setLine(0);
										lastView.setImgLeft(0);
										lastSecondView = lastView;
									}
								} else {
									LogToast.logError("changeView5--1", lastView.toString());
									adjustRowOnRemove(view, lastView, dragLine);
								}

							} else {
								// Cascade through the following full rows up to the first shorter
								// row. That row's number is kept in twoRowInfo so rows after it
								// are left alone, and it takes the spilled item through
								// arrangeTwoInRowAt or fillRowOfThree.
								if (lastView.getRow() > taRow && lastView.getRow() <= twoRowInfo) {
									LogToast.logError("大于插入行的", "大于插入行的");
									LogToast.logError("itemView.getRow()", lastView.getRow() + "");
									if (lastView.getRowSum() == 3) {
										if (lastSecondView != null) {
											rate[0] = lastSecondView.getRate();
											if (lastView.getLine() == 0) {
												rate[1] = lastView.getRate();
												rate[2] = viewList.get(lastView.getPosition() + 1).getRate();
												Arrays.sort(rate);
												lastView.setMaxRate(rate[2]);
												lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastView.setLine(1);
												lastView.setImgLeft((maxWidth - widthSpace * 2) / 3 + widthSpace);
												lastSecondView.setMaxRate(rate[2]);
												lastSecondView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastSecondView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastSecondView.setRowSum(3);
											} else if (lastView.getLine() == 1) {
												lastView.setMaxRate(rate[2]);
												lastView.setLine(2);
												lastView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / rate[2]));
												lastView.setImgWidth((maxWidth - widthSpace * 2) / 3);
												lastView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
											} else if (lastView.getLine() == 2) {
												LogToast.logError("最后一个", "最后一个");
												lastView.setRow(lastView.getRow() + 1);
												lastView.setLine(0);
												lastView.setImgLeft(0);
												if (lastView.getPosition() == viewList.size() - 1) {
													LogToast.logError("******", "******");
													lastView.setMaxRate(lastView.getRate());
													lastView.setImgHeight((int) (maxWidth / lastView.getRate()));
													lastView.setImgWidth(maxWidth);
													lastView.setRowSum(1);
													lastSecondView = lastView;
												} else {
													lastSecondView = lastView;
												}
											}

										}
									} else {
										LogToast.logError("小于3的行", "小于3的行");
										twoRowInfo = lastView.getRow();
										LogToast.logError("twoRowInfo", twoRowInfo + "");
										lastView.setRowSum(lastView.getRowSum() + 1);
										if (lastSecondView != null) {
											LogToast.logError("itemView.getRowSum()", lastView.getRowSum() + "");
											if (lastView.getRowSum() == 2) {
												LogToast.logError("changeView3", "changeView3");
												arrangeTwoInRowAt(view, lastSecondView, lastView);
											} else if (lastView.getRowSum() == 3) {
												LogToast.logError("changeView4", "changeView4");
												lastFirstView = fillRowOfThree(view, lastSecondView, lastFirstView, lastView);
											}
										}

									}
								}
							}
						} else {
							// A target row with one or two items takes the view directly;
							// arrangeTwoInRowReverse and adjustRowOnRemove move positions back
							// instead of forward.
							if (lastView.getRow() == taRow) {
								LogToast.logError("newLineInfo------", "**2**");
								if (lastView.getRowSum() == 1) {
									arrangeTwoInRowReverse(view, lastView, dragLine);
								} else if (lastView.getRowSum() == 2) {
									LogToast.logError("changeView5--2", "changeView5--2");
									adjustRowOnRemove(view, lastView, dragLine);
								}
							}
						}
						// A view that was alone leaves an empty row above, so every row from
						// dragRow on moves up by one.
						if (viewRowSum == 1) {
							lastView.setRow(lastView.getRow() - 1);
						}

					}

				} else if (dragRow == view.getRow() && lastView.getRow() == view.getRow()) {
					// A reorder within the same row only swaps columns: neighbours between the old
					// and new column move one column and one slot toward the gap. Left offsets are
					// recomputed from imgWidth plus widthSpace.
					if (viewLine == 0) {
						if (dragLine == 0 || dragLine == 1) {
							return;
						} else if (dragLine == 2) {
							if (lastView.getLine() == 1) {
								lastView.setLine(0);
								lastView.setPosition(lastView.getPosition() - 1);
								lastView.setImgLeft(0);
							}
							view.setLine(1);
							view.setImgLeft(view.getImgWidth() + widthSpace);
						} else if (dragLine == 3) {
							if (lastView.getLine() == 1) {
								lastView.setLine(0);
								lastView.setPosition(lastView.getPosition() - 1);
								lastView.setImgLeft(0);
							} else if (lastView.getLine() == 2) {
								lastView.setLine(1);
								lastView.setPosition(lastView.getPosition() - 1);
								lastView.setImgLeft(lastView.getImgWidth() + widthSpace);
							}
							view.setLine(2);
							view.setImgLeft((view.getImgWidth() + widthSpace) * 2);
						}
					} else if (viewLine == 1) {
						if (dragLine == 1 || dragLine == 2) {
							return;
						} else if (dragLine == 0) {
							if (lastView.getLine() == 0) {
								lastView.setLine(1);
								lastView.setImgLeft(lastView.getImgWidth() + widthSpace);
								lastView.setPosition(lastView.getPosition() + 1);
							}
							view.setLine(0);
							view.setImgLeft(0);
						} else if (dragLine == 3) {
							if (lastView.getLine() == 2) {
								lastView.setLine(1);
								lastView.setPosition(lastView.getPosition() - 1);
								lastView.setImgLeft(lastView.getImgWidth() + widthSpace);
							}
							view.setLine(2);
							view.setImgLeft((view.getImgWidth() + widthSpace) * 2);
						}
					} else if (viewLine == 2) {
						if (dragLine == 2 || dragLine == 3) {
							return;
						} else if (dragLine == 0) {
							if (lastView.getLine() == 0) {
								lastView.setLine(1);
								lastView.setImgLeft(lastView.getImgWidth() + widthSpace);
								lastView.setPosition(lastView.getPosition() + 1);
							} else if (lastView.getLine() == 1) {
								lastView.setLine(2);
								lastView.setImgLeft((lastView.getImgWidth() + widthSpace) * 2);
								lastView.setPosition(lastView.getPosition() + 1);
							}
							view.setLine(0);
							view.setImgLeft(0);
						} else if (dragLine == 1) {
							if (lastView.getLine() == 1) {
								lastView.setLine(2);
								lastView.setImgLeft((lastView.getImgWidth() + widthSpace) * 2);
								lastView.setPosition(lastView.getPosition() + 1);
							}
							view.setLine(1);
							view.setImgLeft(view.getImgWidth() + widthSpace);
						}
					}
				}
			}
		}
		// Final placement. Moving down, the view lands one before targetIndex because its own
		// earlier slot has been removed, and its row is dragRow - 1 if its old row vanished. A
		// move to the right within the row uses the same offset.
		if (dragRow > view.getRow()) {
			view.setPosition(targetIndex - 1);
			moveDragTo(targetIndex - 1);
			if (viewRowSum == 1) {
				view.setRow(dragRow - 1);
			} else {
				view.setRow(dragRow);
			}
		} else if (dragRow == view.getRow() && dragLine >= 2) {
			view.setPosition(targetIndex - 1);
			moveDragTo(targetIndex - 1);
			view.setRow(dragRow);
		} else {
			view.setPosition(targetIndex);
			moveDragTo(targetIndex);
			view.setRow(dragRow);
		}
		// Same rowInfos rebuild as in setBottomView, now over the reordered list.
		rowInfos.clear();
		iterator = viewList.iterator();
		while (iterator.hasNext()) {
			PublishImageView imageView = iterator.next();
			int rowInfoSize = rowInfos.size();
			if (rowInfoSize == 0 && imageView.getRow() == 0) {
				int bottom = imageView.getImgHeight();
				int rowSum = imageView.getRowSum();
				RowInfo rowInfo = new RowInfo(0, bottom, rowSum);
				imageView.setImgTop(0);
				rowInfos.add(rowInfo);
			} else {
				if (imageView.getRow() > rowInfoSize - 1) {
					int top = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace;
					int bottom = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace + imageView.getImgHeight();
					int rowSum = imageView.getRowSum();
					RowInfo rowInfo = new RowInfo(top, bottom, rowSum);
					imageView.setImgTop(rowInfo.getTop());
					rowInfos.add(rowInfo);
				} else {
					imageView.setImgTop(rowInfos.get(rowInfoSize - 1).getTop());
				}
			}
		}
	}

	/**
	 * 设置新的一行
	 * 
	 * @param view
	 */
	private void setNewRow(PublishImageView view) {

		// Handles a drop on the boundary above row dragRow (dragState 2): the view becomes a
		// full-width row of its own there. lastView and lastTwoView collect the survivors of the
		// view's old row so they can be widened to one full-width item or a pair.
		PublishImageView lastView = null;
		PublishImageView lastTwoView = null;
		rowInfos.clear();
		if (dragRow != -1) {
			Iterator<PublishImageView> iterator = viewList.iterator();
			while (iterator.hasNext()) {
				PublishImageView itemView = iterator.next();
				if (itemView != view) {
					// Selects the items the move affects: every item up to targetIndex when moving
					// down, those from targetIndex up to the view when moving up, and the view's
					// row-mates. Example: view at 5 and targetIndex 2 select positions 2, 3 and 4
					// plus the row-mates.
					if ((itemView.getPosition() < targetIndex + 1 && targetIndex > view.getPosition())
							|| (targetIndex < view.getPosition() && itemView.getPosition() > targetIndex - 1 && itemView.getPosition() < view
									.getPosition()) || (itemView.getRow() == view.getRow())) {
						// View alone in its row: items it passes over shift one slot and one row
						// toward the emptied row.
						if (view.getRowSum() == 1) {
							// 移动的行在很下方
							if (itemView.getPosition() > view.getPosition() && targetIndex > view.getPosition()) {
								itemView.setRow(itemView.getRow() - 1);
								itemView.setPosition(itemView.getPosition() - 1);
							}
							// 移动的行在很上方
							else if (itemView.getPosition() < view.getPosition() && targetIndex < view.getPosition()) {
								itemView.setRow(itemView.getRow() + 1);
								itemView.setPosition(itemView.getPosition() + 1);
							}
						} else {
							if (itemView.getRow() == view.getRow()) {
								itemView.setRowSum(itemView.getRowSum() - 1);
								// The first surviving row-mate becomes full width. A second one
								// pairs with it at (maxWidth - widthSpace) / 2, and both take the
								// height of the larger rate.
								if (lastView == null) {
									int rowWidth = maxWidth;
									itemView.setImgLeft(0);
									itemView.setLine(0);
									itemView.setImgWidth(rowWidth);
									itemView.setMaxRate(itemView.getRate());
									itemView.setImgHeight((int) (rowWidth / itemView.getRate()));
									lastView = itemView;
								} else if (lastView != null && lastTwoView == null) {
									int rowWidth = (maxWidth - widthSpace) / 2;
									itemView.setImgLeft(widthSpace + rowWidth);
									itemView.setImgWidth(rowWidth);
									lastView.setImgWidth(rowWidth);
									itemView.setLine(1);
									if (lastView.getRate() > itemView.getRate()) {
										int height = (int) (rowWidth / lastView.getRate());
										lastView.setMaxRate(lastView.getRate());
										itemView.setMaxRate(lastView.getRate());
										lastView.setImgHeight(height);
										itemView.setImgHeight(height);
										lastTwoView = itemView;
									} else {
										int height = (int) (rowWidth / itemView.getRate());
										lastView.setMaxRate(itemView.getRate());
										itemView.setMaxRate(itemView.getRate());
										lastView.setImgHeight(height);
										itemView.setImgHeight(height);
										lastTwoView = itemView;
									}
								}
								// Row-mates' rows and positions. When targetIndex equals the
								// view's position, mates after it go to the next row, below the
								// new one. Moving down, later mates move back one slot. Moving up,
								// mates from targetIndex on move one slot later, and all mates
								// drop one row below the inserted row.
								if (targetIndex == view.getPosition()) {
									if (itemView.getPosition() >= targetIndex && itemView.getPosition() > targetIndex) {
										itemView.setRow(itemView.getRow() + 1);

									}
								} else if (itemView.getPosition() == view.getPosition() || targetIndex > view.getPosition()) {
									if (itemView.getPosition() > view.getPosition() && targetIndex > view.getPosition()) {
										itemView.setPosition(itemView.getPosition() - 1);
									}
								} else {
									if (itemView.getPosition() >= targetIndex && itemView.getPosition() < view.getPosition()) {
										itemView.setPosition(itemView.getPosition() + 1);
									}
									itemView.setRow(itemView.getRow() + 1);

								}
							} else {
								// 移动的行在很下方
								if (itemView.getPosition() > view.getPosition() && targetIndex > view.getPosition()) {
									itemView.setPosition(itemView.getPosition() - 1);
								}
								// 移动的行在很上方
								else if (itemView.getPosition() < view.getPosition() && targetIndex < view.getPosition()) {
									itemView.setPosition(itemView.getPosition() + 1);
									itemView.setRow(itemView.getRow() + 1);
								}
							}
						}
					} else {
						// Items outside the span: those after the insertion move down one row,
						// except when the view was alone, because its vanished row cancels the new
						// one.
						if (itemView.getPosition() > targetIndex && targetIndex > view.getPosition()
								|| (targetIndex < view.getPosition() && itemView.getPosition() > view.getPosition())) {
							if (view.getRowSum() != 1)
								itemView.setRow(itemView.getRow() + 1);

						} else if (targetIndex == view.getPosition() && (itemView.getPosition() > targetIndex)) {
							itemView.setRow(itemView.getRow() + 1);
						}
					}
				}
			}

			// 调整拖动拖动情况下，行的移动
			if (targetIndex > view.getPosition() && view.getRowSum() == 1) {
				// Moving down with a solo view removes a row above dragRow, so the view's row
				// number is one less.
				view.setRow(dragRow - 1);
			} else {
				view.setRow(dragRow);
			}
			view.setPosition(targetIndex);
			view.setMaxRate(view.getRate());
			view.setImgWidth(maxWidth);
			view.setImgHeight((int) (maxWidth / view.getRate()));
			view.setRowSum(1);
			view.setImgLeft(0);
			view.setLine(0);
			// The reorder comes only after all fields are set; rowInfos is then rebuilt as in
			// setBottomView.
			moveDragTo(targetIndex);
			Iterator<PublishImageView> infoIterator = viewList.iterator();
			while (infoIterator.hasNext()) {
				PublishImageView imageView = infoIterator.next();
				int rowInfoSize = rowInfos.size();
				if (rowInfoSize == 0 && imageView.getRow() == 0) {
					int bottom = imageView.getImgHeight();
					int rowSum = imageView.getRowSum();
					RowInfo rowInfo = new RowInfo(0, bottom, rowSum);
					imageView.setImgTop(0);
					rowInfos.add(rowInfo);
				} else {
					if (imageView.getRow() > rowInfoSize - 1) {
						int top = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace;
						int bottom = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace + imageView.getImgHeight();
						int rowSum = imageView.getRowSum();
						RowInfo rowInfo = new RowInfo(top, bottom, rowSum);
						imageView.setImgTop(rowInfo.getTop());
						rowInfos.add(rowInfo);
					} else {
						imageView.setImgTop(rowInfos.get(rowInfoSize - 1).getTop());
					}
				}
			}
		}

	}

	/**
	 * 调整顶端时重新调整View的行间信息
	 * 
	 * @param view
	 */
	private void setTopView(PublishImageView view) {
		// Handles a drop above the first row: the view becomes a full-width row 0, and rowInfos is
		// seeded with that row, [0, maxWidth / rate]. Every other item moves down one row, except
		// that when the view was alone, items after it keep their rows because its old row
		// disappears. Items before the view move one slot later.
		int height = 0;
		rowInfos.clear();
		height = (int) (maxWidth / view.getRate());
		RowInfo rowInfo = new RowInfo(0, height, 1);
		rowInfos.add(rowInfo);
		Iterator<PublishImageView> iterator = viewList.iterator();
		while (iterator.hasNext()) {
			PublishImageView itemView = iterator.next();
			if (itemView != view) {
				if (view.getPosition() > itemView.getPosition()) {
					itemView.setPosition(itemView.getPosition() + 1);
				}
				if (itemView.getRow() == view.getRow()) {
					// A former triple keeps a pair. The partner for the shared height is found by
					// position after the shift above: position - 1 when view was in column 0, and
					// position - 2 in the other two cases, which in each case lands on the other
					// survivor.
					if (view.getRowSum() > 2) {
						itemView.setRow(itemView.getRow() + 1);
						itemView.setImgWidth((maxWidth - widthSpace) / 2);
						itemView.setRowSum(2);
						if (view.getLine() == 0) {
							if (itemView.getLine() == 1) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 2) {
								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageItem = viewList.get(itemView.getPosition() - 1);
								float[] rate = new float[2];
								rate[0] = imageItem.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageItem.setImgHeight(maxHeight);
								imageItem.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}
						} else if (view.getLine() == 1) {
							if (itemView.getLine() == 0) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 2) {
								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageItem = viewList.get(itemView.getPosition() - 2);
								float[] rate = new float[2];
								rate[0] = imageItem.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageItem.setImgHeight(maxHeight);
								imageItem.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}

						} else if (view.getLine() == 2) {
							if (itemView.getLine() == 0) {
								itemView.setImgLeft(0);
								itemView.setLine(0);
							} else if (itemView.getLine() == 1) {
								itemView.setImgLeft((maxWidth - widthSpace) / 2 + widthSpace);
								itemView.setLine(1);
								PublishImageView imageItem = viewList.get(itemView.getPosition() - 2);
								float[] rate = new float[2];
								rate[0] = imageItem.getRate();
								rate[1] = itemView.getRate();
								Arrays.sort(rate);
								int maxHeight = (int) (itemView.getImgWidth() / rate[1]);
								imageItem.setImgHeight(maxHeight);
								imageItem.setMaxRate(rate[1]);
								itemView.setImgHeight(maxHeight);
								itemView.setMaxRate(rate[1]);
							}
						}

					} else {
						itemView.setRow(itemView.getRow() + 1);
						itemView.setImgWidth(maxWidth);
						itemView.setImgHeight((int) (maxWidth / itemView.getRate()));
						itemView.setImgLeft(0);
						itemView.setLine(0);
						itemView.setRowSum(1);
					}
				} else {
					if (view.getRowSum() == 1) {
						if (itemView.getPosition() <= view.getPosition()) {
							itemView.setRow(itemView.getRow() + 1);
						}
					} else {
						itemView.setRow(itemView.getRow() + 1);
					}
				}
			}
		}
		// Rebuild without a row-0 case, since the seeded RowInfo already stands for row 0. The
		// dragged view's own fields are set only after this loop.
		Iterator<PublishImageView> infoIterator = viewList.iterator();
		while (infoIterator.hasNext()) {
			PublishImageView imageView = infoIterator.next();
			int rowInfoSize = rowInfos.size();
			if (imageView.getRow() > rowInfoSize - 1) {
				int top = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace;
				int bottom = rowInfos.get(rowInfoSize - 1).getBottom() + heightSpace + imageView.getImgHeight();
				int rowSum = imageView.getRowSum();
				RowInfo info = new RowInfo(top, bottom, rowSum);
				imageView.setImgTop(info.getTop());
				rowInfos.add(info);
			} else {
				imageView.setImgTop(rowInfos.get(rowInfoSize - 1).getTop());
			}
		}
		view.setLine(0);
		view.setRow(0);
		view.setRowSum(1);
		view.setPosition(0);
		view.setImgWidth(maxWidth);
		view.setImgHeight((int) (maxWidth / view.getRate()));
		view.setImgLeft(0);
		view.setImgTop(0);
		// getTargetIndex's top band sets targetIndex to 0, so the view moves to the front of the
		// list.
		moveDragTo(targetIndex);
	}

	/**
	 * Returns the stored resting corner (imgLeft, imgTop) of the item at list index index, used to
	 * snap the dragged view back; returns null when the list is empty.
	 */
	protected Point getViewPoint(int index) {
		Point point = null;
		if (viewList.size() != 0 && viewList != null) {
			PublishImageView publishImageView = viewList.get(index);
			point = new Point(publishImageView.getImgLeft(), publishImageView.getImgTop());
		}
		return point;
	}

	/**
	 * Maps a touch point to a drop slot and sets dragState, dragRow, dragLine and dragRowSum as a
	 * side effect. The top and bottom bands, within space pixels of 0 or of contentHeight, return
	 * on the first loop pass, so they win over any row. With no rows the loop never runs and -1 is
	 * returned.
	 */
	protected int getTargetIndex(int xTouch, int yTouch) {
		int result = -1;
		for (int i = 0; i < rowInfos.size(); i++) {
			RowInfo item = rowInfos.get(i);
			if (yTouch <= space) {
				dragLine = -1;
				dragRow = -1;
				dragState = 0;
				// A lone first item dragged to the top would land where it already is, so the drop
				// is marked invalid; the bottom band does the same for a lone last item.
				if (dragIndex == 0 && selectedView.getRowSum() == 1) {
					dragState = -1;
					return -1;
				}
				return 0;
			} else if (yTouch > contentHeight - space) {
				dragLine = -1;
				dragRow = -1;
				dragState = 1;
				if (dragIndex == viewList.size() - 1 && selectedView.getRowSum() == 1) {
					dragState = -1;
					return -1;
				}
				return viewList.size() - 1;
			} else if (yTouch < item.getTop() + space && yTouch > item.getTop() - space && yTouch > space) {
				dragState = 2;
				dragRow = i;
				dragLine = -1;
				int position = 0;
				for (int j = 0; j < i; j++) {
					position += rowInfos.get(j).getSum();
				}
				result = (selectedView.getPosition() <= position - 1) ? position - 1 : position;
			} else if (yTouch > item.getTop() + space && yTouch < item.getBottom() - space) {
				dragState = 3;
				dragRow = i;
				dragRowSum = item.getSum();
				int sum = dragRowSum;
				int rowWidth = (maxWidth - (sum - 1) * widthSpace) / sum;
				int position = 0;
				for (int j = 0; j < i; j++) {
					position += rowInfos.get(j).getSum();
				}
				if (dragRowSum == 1) {
					if (xTouch <= space) {
						dragLine = 0;
						result = position;
					} else if (xTouch > maxWidth - space && xTouch < maxWidth + space) {
						result = position + 1;
						dragLine = 1;
					}
				} else if (dragRowSum == 2) {
					if (xTouch <= space) {
						dragLine = 0;
						result = position;
					} else if (xTouch > maxWidth - space && xTouch < maxWidth + space) {
						result = position + 2;
						dragLine = 2;
					} else if (xTouch > rowWidth - space && xTouch < rowWidth + space) {
						result = position + 1;
						dragLine = 1;
					}
				} else if (dragRowSum == 3) {
					if (xTouch <= space) {
						dragLine = 0;
						result = position;
					} else if (xTouch > maxWidth - space && xTouch < maxWidth + space) {
						result = position + 3;
						dragLine = 3;
					} else if (xTouch > rowWidth - space && xTouch < rowWidth + space) {
						result = position + 1;
						dragLine = 1;
					} else if (xTouch > rowWidth * 2 - space + widthSpace && xTouch < rowWidth * 2 + space + widthSpace) {
						result = position + 2;
						dragLine = 2;
					}
				}
			}
		}
		// -1 when the point falls in no band.
		return result;
	}

	/**
	 * 设置触摸、点击和长按监听
	 */
	protected void initListeners() {
		// The view listens to itself. super.setOnClickListener is needed because this class
		// overrides setOnClickListener so that it only stores an outside listener.
		this.setOnTouchListener(this);
		super.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}

	/**
	 * 拖拽结束后重新排列并布局
	 */
	protected void relayoutAfterDrag(PublishImageView view) {
		// Clears the preview slides so the children go back to their laid-out places before the
		// new layout is applied.
		for (int i = 0; i < getChildCount(); i++) {
			final View item = getChildAt(i);
			item.clearAnimation();
		}
		// State -1 means the drop would change nothing, so the dragged view is snapped back to its
		// stored slot.
		if (dragState == -1) {
			Point pointNew = getViewPoint(dragIndex);
			if (pointNew != null) {
				selectedView.layout(pointNew.x, pointNew.y, pointNew.x + selectedView.getImgWidth(), pointNew.y + selectedView.getImgHeight());
			}
		} else {
			switch (dragState) {
			case 0:
				setTopView(view);
				break;
			case 1:
				setBottomView(view);
				break;
			case 2:
				LogToast.logError("插入新的一行", "插入新的一行");
				setNewRow(view);
				break;
			case 3:
				// A column drop with no column chosen changes no fields; the children are still
				// re-added below.
				if (dragLine != -1) {
					LogToast.logError("插入新的一列", "插入新的一列");
					setNewLine(view);
				}
				break;
			default:
				break;
			}
			// Children are re-added in viewList order so that child indices match list indices,
			// which getChildDrawingOrder relies on through dragIndex.
			removeAllViews();
			// 循环添加图片
			Iterator<PublishImageView> imliten = viewList.iterator();
			while (imliten.hasNext()) {
				PublishImageView next = imliten.next();
				addView(next);
			}
			if (ServerConfig.debugMode) {
				for (PublishImageView mageView : viewList) {
					LogToast.logError("row...imageView", mageView.toString());
				}
				for (RowInfo rowInfo : rowInfos) {
					LogToast.logError("row...rowInfo", rowInfo.toString());
				}
			}
			// onLayout is called directly so the new positions apply at once; it ignores its
			// arguments and reads each view's stored rectangle.
			onLayout(true, this.getLeft(), this.getTop(), getRight(), getBottom());
		}
	}

	/**
	 * 设置拖拽UI
	 */
	protected void shrinkDragView() {

		// Insets the picked view by 10 pixels on each side, 20 in width and height, and fades it
		// to half alpha over animDuration. setFillAfter keeps it faded until ACTION_UP clears the
		// animation.
		int viewLeft = (int) selectedView.getX();
		int viewTop = (int) selectedView.getY();
		viewLeft += 10;
		viewTop += 10;
		selectedView.layout(viewLeft, viewTop, selectedView.getImgWidth() + viewLeft - 20, selectedView.getImgHeight() + viewTop
				- 20);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
		animation.setDuration(animDuration);
		animationSet.addAnimation(animation);
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);

		selectedView.clearAnimation();
		selectedView.startAnimation(animationSet);
	}

	/**
	 * 清除数据
	 */
	public void clearAll() {
		// imagePaths is the list the caller passed to setDataList, so clearing it also empties the
		// caller's list.
		removeAllViews();
		viewList.clear();
		rowInfos.clear();
		imagePaths.clear();
		contentHeight = 0;
	}

	/**
	 * 调整子视图的显示顺序
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Draws the dragged child last so it stays on top, shifting the children after it one step
		// earlier. Example: 4 children with dragIndex 1 draw in the order 0, 2, 3, 1. With no drag
		// the default order is kept.
		if (dragIndex != -1) {
			if (i == childCount - 1) {
				i = dragIndex;
			} else if (i >= dragIndex) {
				i++;
			}
		}
		return i;
	}

	/**
	 * 获得ViewList数据
	 */
	public ArrayList<PublishImageView> getDataList() {
		// Returns the live list; its order must stay in step with each view's position, row and
		// line fields for the layout code to work.
		return viewList;
	}

	/**
	 * 获得相应的下标
	 */
	public int getLastIndex() {
		// Uses the last recorded touch point, which onTouch refreshes on every down and move.
		return getViewPositionAt(downX, downY);
	}

	/**
	 * 获得RowInfo数据
	 */
	public ArrayList<RowInfo> getRowList() {
		// Returns the live list that the drop handlers clear and rebuild.
		return rowInfos;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		// clickEnabled is false once the finger has moved more than 2 pixels without a drag, so a
		// scroll gesture does not count as a tap. The item index is the stored position of the
		// image under the last touch point, and selectedView is passed as the clicked view.
		if (clickEnabled) {
			if (clickListener != null)
				clickListener.onClick(v);
			if (itemClickListener != null && this.getLastIndex() != -1) {
				itemClickListener.onItemClick(null, selectedView, this.getLastIndex(), 0);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int arg1, int arg2, int arg3, int arg4) {
		// Ignores the given bounds: each image is measured exactly to its stored imgWidth ×
		// imgHeight and placed at (imgLeft, imgTop), so layout depends only on the fields set by
		// buildLayout and the drop handlers.
		if (viewList.size() != 0 && viewList != null) {
			Iterator<PublishImageView> iterator = viewList.iterator();
			while (iterator.hasNext()) {
				PublishImageView imageView = iterator.next();
				imageView.setLayoutParams(new LayoutParams(imageView.getImgWidth(), imageView.getImgHeight()));
				imageView.measure(MeasureSpec.makeMeasureSpec(imageView.getImgWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(imageView.getImgHeight(), MeasureSpec.EXACTLY));
				imageView.layout(imageView.getImgLeft(), imageView.getImgTop(), imageView.getImgLeft() + imageView.getImgWidth(),
						imageView.getImgTop() + imageView.getImgHeight());
			}
		}
	}

	/**
	 * 长按后响应拖拽
	 */
	@Override
	public boolean onLongClick(View v) {
		// Starts a drag on the image under the last touch point. The returned position is used as
		// a list index, so positions must match list order. The parent scroll view is told not to
		// intercept so that moves reach onTouch. Returning true consumes the long press so no
		// click follows.
		boolean longClicked = false;
		if (clickEnabled) {
			int index = getLastIndex();
			if (index != -1) {

				dragIndex = index;
				selectedView = viewList.get(dragIndex);
				if (parentScrollView != null) {
					parentScrollView.requestDisallowInterceptTouchEvent(true);
				}
				shrinkDragView();
				longClicked = true;
			}
		}
		return longClicked;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Content height is the bottom of the last row, or 0 with no rows, and is kept in
		// contentHeight for getTargetIndex's bottom band. Width and height use an EXACTLY spec
		// when given and otherwise fall back to maxWidth and the content height.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
		int layoutHeight = 0;
		int layoutWidth = maxWidth;
		if (rowInfos.size() != 0 && rowInfos != null) {
			layoutHeight = rowInfos.get(rowInfos.size() - 1).getBottom();
		}
		contentHeight = layoutHeight;
		int layoutWidthSpec = (widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : layoutWidth);
		int layoutHeightSpec = (heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : layoutHeight);
		this.setMeasuredDimension(layoutWidthSpec, layoutHeightSpec);

		// totalHeight adds the areas above and below, 75 dp and 65 dp by default, and onTouch
		// compares it with the screen height to decide whether auto-scrolling is possible.
		totalHeight = viewTopHeight + contentHeight + tabHeight;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only tracks the gesture: the long-click listener starts a drag, and this method moves it
		// and ends it.
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new press re-enables clicks and records the start point for hit-testing and move
			// deltas.
			clickEnabled = true;
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragIndex != -1 && selectedView != null) {
				int dragX = (int) event.getX();
				int dragY = (int) event.getY();
				int timeScrollY = (int) event.getRawY();
				// Finger moving down (y grew since the last event): scroll down 120 px when the
				// content is taller than the screen, the scroll has not passed its end plus
				// margins, and the raw y is within 2 × space of the screen bottom, the last 100
				// pixels for space 50.
				if (downY - dragY < 0) {
					if (totalHeight > screenHeight && scrollY < (totalHeight + barHeight - screenHeight + space * 2) && timeScrollY >= screenHeight
							- space * 2) {
						// The scroll is posted, so it runs after this event and reads scrollY as
						// last reported by the scroll listener at that time.
						post(new Runnable() {

							@Override
							public void run() {
								parentScrollView.smoothScrollTo(0, scrollY + 120);
							}
						});

					}

				} else {
					// Finger moving up: scroll up 120 px when already scrolled past the top area
					// and the raw y is within tabHeight + barHeight + 2 × space of the screen top.
					if (scrollY > viewTopHeight && timeScrollY >= 0 && timeScrollY <= (tabHeight + barHeight + space * 2)) {
						post(new Runnable() {

							@Override
							public void run() {
								parentScrollView.smoothScrollTo(0, scrollY - 120);
							}
						});

					}
				}

				// Centres the shrunk view on the finger: for an image width of 537 the left edge
				// is x - 258, and the drawn size stays 20 pixels smaller than the stored one.
				int left = dragX - (selectedView.getImgWidth() - 20) / 2;
				int top = dragY - (selectedView.getImgHeight() - 20) / 2;
				selectedView.layout(left, top, selectedView.getImgWidth() + left - 20, selectedView.getImgHeight() + top - 20);

				// With a single image there is nowhere to drop. A -1 target keeps the previous
				// targetIndex, so the last valid slot is the one ACTION_UP uses.
				if (viewList != null && viewList.size() > 1) {
					int target = getTargetIndex(dragX, dragY);
					refreshViewStates();
					LogToast.logError("target", target + "");
					if (targetIndex != target) {
						LogToast.logError("lastTarget", targetIndex + "");
						if (target != -1)
							targetIndex = target;
					}
				}
			} else {
				// No drag: a vertical move of more than 2 pixels turns off click handling for this
				// gesture, and the children are put back at their stored places.
				int dy = downY - (int) event.getY();
				if (Math.abs(dy) > 2) {
					clickEnabled = false;
				}
				this.onLayout(true, this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
			}
			// Updated after every move, so the direction test above compares with the previous
			// event rather than the press point.
			downX = (int) event.getX();
			downY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Touch interception goes back to the scroll view whether or not a drag happened.
			if (parentScrollView != null) {
				parentScrollView.requestDisallowInterceptTouchEvent(false);
			}

			if (dragIndex != -1 && selectedView != null) {
				LogToast.logError("ACTION_UP", targetIndex + "");
				// A valid target triggers the full relayout; otherwise the view snaps back to its
				// stored slot.
				if (targetIndex != -1) {
					relayoutAfterDrag(selectedView);
				} else {
					Point pointNew = getViewPoint(dragIndex);
					if (pointNew == null) {
						break;
					}
					selectedView.layout(pointNew.x, pointNew.y, pointNew.x + selectedView.getImgWidth(), pointNew.y + selectedView.getImgHeight());
				}
				selectedView.clearAnimation();
				selectedView.setImgAlpha(255);
				// Drag state is reset so that getChildDrawingOrder and the next move see no drag.
				targetIndex = -1;
				dragIndex = -1;
				dragRow = -1;
				dragLine = -1;
			}
			// Every preview slide is cancelled, including ones left from a drop with no valid
			// target.
			for (PublishImageView view : viewList) {
				view.resetAnimations();
			}
			selectedView = null;
			break;
		default:
			break;
		}
		// True only while a drag runs, so its move events are consumed. A down event returns false
		// and still reaches the framework's long-click and click handling.
		return dragIndex != -1;
	}

	/**
	 * Height added to the auto-scroll margins in onTouch.
	 */
	public void setBarHeight(int barHeight) {
		this.barHeight = barHeight;
	}

	/**
	 * 设置展示的数据
	 * 
	 * @param dataList
	 */
	public void setDataList(ArrayList<String> dataList) {
		// imagePaths takes the caller's list itself, even when it is null or empty. In that case
		// only an error is logged and the existing views and rows are kept; otherwise everything
		// is torn down and built again by buildLayout.
		this.imagePaths = dataList;
		if (dataList != null && dataList.size() != 0) {
			removeAllViews();
			viewList.clear();
			rowInfos.clear();
			buildLayout();
		} else {
			LogToast.logError("error", "数据不能为空！");
		}
	}

	/**
	 * 重新适配数据的显示
	 */
	private void buildLayout() {
		// Builds the first layout for the counts it supports: one full-width image; any even count
		// as rows of two; 3 as a full-width row then a pair; 5 as a pair then a triple; 7 as two
		// pairs then a triple; 9 as three triples. Other odd counts add no views. The images in
		// each pair or triple share one height, the column width divided by their largest rate.
		int size = imagePaths.size();
		int moveLeft, moveTop, imgWidth;
		if (size == 1) {
			Context context = getContext();
			PublishImageView imageView = new PublishImageView(context);
			imageView.setNeedImgCache(needImgCache);
			imageView.loadImage(imagePaths.get(0));
			float rate = imageView.getRate();
			// The arguments passed to setLayoutInfo are, in order, row, column, row size, width,
			// height, left, top and list position, as in every other call here.
			imageView.setLayoutInfo(0, 0, 1, maxWidth, (int) (maxWidth / rate), 0, 0, 0);
			viewList.add(imageView);
			rowInfos.add(new RowInfo(0, (int) (maxWidth / rate), 1));
			this.addView(imageView);
		} else if (size % 2 == 0) {
			float rate;
			for (int i = 0; i < size; i++) {
				Context context = getContext();
				PublishImageView imageView = new PublishImageView(context);
				imageView.setNeedImgCache(needImgCache);
				// 设置图片地址
				imageView.loadImage(imagePaths.get(i));
				rate = imageView.getRate();
				imgWidth = (maxWidth - widthSpace) / 2;
				int row = i / 2;
				// Second image of a pair: both images take the height imgWidth / larger rate, and
				// the pair's RowInfo is appended. Example: maxWidth 1080, widthSpace 5 and rates
				// 1.0 and 1.5 give imgWidth 537 and a height of 358 for both.
				if ((i + 1) % 2 == 0) {
					PublishImageView lastView = viewList.get(i - 1);
					int imgHeight;
					if (rate > lastView.getRate()) {
						imgHeight = (int) (imgWidth / rate);
						lastView.setImgHeight(imgHeight);
						lastView.setMaxRate(rate);
						imageView.setMaxRate(rate);
					} else {
						imgHeight = (int) (imgWidth / lastView.getRate());
						lastView.setImgHeight(imgHeight);
						lastView.setMaxRate(lastView.getRate());
						imageView.setMaxRate(lastView.getRate());
					}
					moveLeft = imgWidth + widthSpace;
					moveTop = 0;
					if (rowInfos.size() > 0 && rowInfos != null) {
						int rowInfosLastIndex = rowInfos.size() - 1;
						rowInfos.add(new RowInfo(rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace, rowInfos.get(rowInfosLastIndex)
								.getBottom() + heightSpace + imgHeight, 2));
						// rowInfosLastIndex still points at the previous row, so moveTop is the
						// new row's top.
						moveTop = rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace;
						imageView.setLayoutInfo(row, 1, 2, imgWidth, imgHeight, moveLeft, moveTop, i);
					} else {
						imageView.setLayoutInfo(row, 1, 2, imgWidth, imgHeight, moveLeft, moveTop, i);
						rowInfos.add(new RowInfo(0, imgHeight, 2));
					}
					viewList.add(imageView);
				} else {
					// First image of a pair: its height is provisional until its partner arrives
					// on the next pass, and its top sits below the last finished row.
					if (rowInfos.size() > 0 && rowInfos != null) {
						moveTop = rowInfos.get(rowInfos.size() - 1).getBottom() + heightSpace;
						imageView.setLayoutInfo(row, 0, 2, imgWidth, (int) (imgWidth / rate), 0, moveTop, i);
					} else {
						imageView.setLayoutInfo(0, 0, 2, imgWidth, (int) (imgWidth / rate), 0, 0, i);
					}
					viewList.add(imageView);
				}
				this.addView(imageView);
			}
		} else if (size == 3) {
			float[] rate = new float[2];
			imgWidth = (maxWidth - widthSpace) / 2;
			for (int i = 0; i < size; i++) {
				Context context = getContext();
				PublishImageView imageView = new PublishImageView(context);
				imageView.setNeedImgCache(needImgCache);
				// 设置图片地址
				imageView.loadImage(imagePaths.get(i));
				float imgRate = imageView.getRate();
				// 3 images: image 0 fills the first row, and images 1 and 2 form a pair whose
				// shared height is fixed when image 2 arrives.
				if (i == 0) {
					moveTop = 0;
					imageView.setLayoutInfo(0, 0, 1, maxWidth, (int) (maxWidth / imgRate), 0, moveTop, i);
					rowInfos.add(new RowInfo(moveTop, (int) (maxWidth / imgRate), 1));
					viewList.add(imageView);
				} else if (i == 1) {
					moveTop = rowInfos.get(0).getBottom();
					imageView.setLayoutInfo(1, 0, 2, imgWidth, (int) (imgWidth / imgRate), 0, moveTop + heightSpace, i);
					viewList.add(imageView);
					rate[0] = imgRate;
				} else if (i == 2) {
					viewList.add(imageView);
					rate[1] = imgRate;
					moveLeft = imgWidth + widthSpace;
					Arrays.sort(rate);
					int maxRate = (int) (imgWidth / rate[1]);
					viewList.get(1).setImgHeight(maxRate);
					viewList.get(1).setMaxRate(rate[1]);
					imageView.setMaxRate(rate[1]);
					imageView.setLayoutInfo(1, 1, 2, imgWidth, maxRate, moveLeft, rowInfos.get(0).getBottom() + heightSpace, i);
					rowInfos.add(new RowInfo(rowInfos.get(0).getBottom() + heightSpace, rowInfos.get(0).getBottom() + heightSpace + maxRate, 2));
				}
				this.addView(imageView);
			}
		} else if (size == 5) {
			int rowWidth = (maxWidth - widthSpace) / 2;
			int rowFirstItemHeight = 0;
			int rowWidth1 = (maxWidth - widthSpace * 2) / 3;
			float[] rateOne = new float[2];
			float[] rate = new float[3];
			for (int i = 0; i < size; i++) {
				Context context = getContext();
				PublishImageView imageView = new PublishImageView(context);
				imageView.setNeedImgCache(needImgCache);
				imageView.loadImage(imagePaths.get(i));
				float rateNew = imageView.getRate();
				// 5 images: images 0 and 1 form a pair, then 2, 3 and 4 a triple at rowWidth1 =
				// (maxWidth - 2 × widthSpace) / 3 each; the triple's height comes from the largest
				// of its three rates once image 4 arrives.
				if (i == 0) {
					imageView.setLayoutInfo(0, 0, 2, rowWidth, (int) (rowWidth / rateNew), 0, 0, i);
					viewList.add(imageView);
					rateOne[i] = rateNew;
				} else if (i == 1) {
					rateOne[i] = rateNew;
					Arrays.sort(rateOne);
					rowFirstItemHeight = (int) (rowWidth / rateOne[1]);
					viewList.get(0).setImgHeight(rowFirstItemHeight);
					viewList.get(0).setMaxRate(rateOne[1]);
					imageView.setMaxRate(rateOne[1]);
					rowInfos.add(new RowInfo(0, rowFirstItemHeight, 2));
					imageView.setLayoutInfo(0, 1, 2, rowWidth, rowFirstItemHeight, rowWidth + widthSpace, 0, i);
					viewList.add(imageView);
				} else if (i == 2) {
					imageView.setLayoutInfo(1, 0, 3, rowWidth1, (int) (rowWidth1 / rateNew), 0, rowInfos.get(0).getBottom() + heightSpace, i);
					viewList.add(imageView);
					rate[i - 2] = rateNew;
				} else if (i == 3) {
					imageView.setLayoutInfo(1, 1, 3, rowWidth1, (int) (rowWidth1 / rateNew), rowWidth1 + widthSpace + 0, rowInfos.get(0)
							.getBottom() + heightSpace, i);
					viewList.add(imageView);
					rate[i - 2] = rateNew;
				} else if (i == 4) {
					viewList.add(imageView);
					rate[i - 2] = rateNew;
					Arrays.sort(rate);
					int maxRateHeight = (int) (rowWidth1 / rate[2]);
					viewList.get(2).setImgHeight(maxRateHeight);
					viewList.get(3).setImgHeight(maxRateHeight);
					viewList.get(2).setMaxRate(rate[2]);
					viewList.get(3).setMaxRate(rate[2]);
					imageView.setMaxRate(rate[2]);
					imageView.setLayoutInfo(1, 2, 3, rowWidth1, maxRateHeight, (rowWidth1 + widthSpace) * 2, rowInfos.get(0).getBottom()
							+ heightSpace, i);
					// The triple's top is rowFirstItemHeight, the first row's bottom, plus
					// heightSpace.
					rowInfos.add(new RowInfo(rowFirstItemHeight + heightSpace, rowFirstItemHeight + maxRateHeight + heightSpace, 3));
				}
				this.addView(imageView);
			}
		} else if (size == 7) {
			float lastRate;
			for (int i = 0; i < size; i++) {
				Context context = getContext();
				PublishImageView imageView = new PublishImageView(context);
				imageView.setNeedImgCache(needImgCache);
				imageView.loadImage(imagePaths.get(i));
				float rate1 = imageView.getRate();
				// 7 images: the first four fill two pairs as in the even case, and images 4, 5 and
				// 6 form row 2.
				if (i < 4) {
					imgWidth = (maxWidth - widthSpace) / 2;
					int row = i / 2;
					if ((i + 1) % 2 == 0) {
						PublishImageView lastView = viewList.get(i - 1);
						int maxRate;
						if (rate1 > lastView.getRate()) {
							maxRate = (int) (imgWidth / rate1);
							lastView.setImgHeight(maxRate);
							lastView.setMaxRate(rate1);
							imageView.setMaxRate(rate1);
						} else {
							maxRate = (int) (imgWidth / lastView.getRate());
							lastView.setImgHeight(maxRate);
							lastView.setMaxRate(lastView.getRate());
							imageView.setMaxRate(lastView.getRate());
						}
						if (rowInfos.size() > 0 && rowInfos != null) {
							int rowInfosLastIndex = rowInfos.size() - 1;
							rowInfos.add(new RowInfo(rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace, rowInfos.get(rowInfosLastIndex)
									.getBottom() + heightSpace + maxRate, 2));
							moveTop = rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace;
							imageView.setLayoutInfo(row, 1, 2, imgWidth, maxRate, imgWidth + widthSpace, moveTop, i);
						} else {
							imageView.setLayoutInfo(row, 1, 2, imgWidth, maxRate, imgWidth + widthSpace, 0, i);
							rowInfos.add(new RowInfo(0, maxRate, 2));
						}
						viewList.add(imageView);
					} else {
						if (rowInfos.size() > 0 && rowInfos != null) {
							int rowInfosLastIndex = rowInfos.size() - 1;
							imageView.setLayoutInfo(row, 0, 2, imgWidth, (int) (imgWidth / rate1), 0, rowInfos.get(rowInfosLastIndex).getBottom()
									+ heightSpace, i);
						} else {
							imageView.setLayoutInfo(0, 0, 2, imgWidth, (int) (imgWidth / rate1), 0, 0, i);
						}
						viewList.add(imageView);
					}
				} else {
					imgWidth = (maxWidth - widthSpace * 2) / 3;
					int height = (int) (imgWidth / rate1);
					// i % 3 is 0 only for image 6, the last column; images 4 and 5 get columns 0
					// and 1 through i % 3 - 1. Image 6's top is set once the row's RowInfo exists,
					// while 4 and 5 take the previous row's bottom plus heightSpace.
					if (i % 3 == 0) {
						imageView.setLayoutInfo(2, 2, 3, imgWidth, height, (imgWidth + widthSpace) * 2, 0, i);
						viewList.add(imageView);
						float[] rate = new float[3];
						for (int j = 0; j < 3; j++) {
							lastRate = viewList.get(i - j).getRate();
							rate[j] = lastRate;
						}
						Arrays.sort(rate);
						int maxHeight = (int) (imgWidth / rate[2]);
						imageView.setImgHeight(maxHeight);
						viewList.get(i - 1).setImgHeight(maxHeight);
						viewList.get(i - 2).setImgHeight(maxHeight);
						imageView.setMaxRate(rate[2]);
						viewList.get(i - 1).setMaxRate(rate[2]);
						viewList.get(i - 2).setMaxRate(rate[2]);
						moveTop = 0;
						int rowInfosSize = rowInfos.size();
						if (rowInfosSize > 0 && rowInfos != null) {
							moveTop = rowInfos.get(rowInfosSize - 1).getBottom() + heightSpace;
							rowInfos.add(new RowInfo(rowInfos.get(rowInfosSize - 1).getBottom() + heightSpace, rowInfos.get(rowInfosSize - 1)
									.getBottom() + heightSpace + maxHeight, 3));
						} else {
							rowInfos.add(new RowInfo(0, maxHeight, 3));
						}
						imageView.setImgTop(moveTop);
					} else {
						int left = i % 3 - 1;
						moveTop = 0;
						if (rowInfos.size() > 0 && rowInfos != null) {
							int rowInfosLastIndex = rowInfos.size() - 1;
							moveTop = rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace;
						}
						if (left == 0) {
							imageView.setLayoutInfo(2, left, 3, imgWidth, height, 0, moveTop, i);
							viewList.add(imageView);
						} else if (left == 1) {
							imageView.setLayoutInfo(2, left, 3, imgWidth, height, imgWidth + widthSpace, moveTop, i);
							viewList.add(imageView);
						}
					}
				}
				this.addView(imageView);
			}
		} else if (size == 9) {
			float lastRate;
			for (int i = 0; i < size; i++) {
				Context context = getContext();
				PublishImageView imageView = new PublishImageView(context);
				imageView.setNeedImgCache(needImgCache);
				imageView.loadImage(imagePaths.get(i));
				// 9 images: rows of three. (i + 1) % 3 == 0 marks column 2; for the rest the
				// column is i when i < 2, else (i + 1) % 3 - 1, so i = 3 gives 0 and i = 4 gives
				// 1.
				int row = i / 3;
				imageView.setRow(row);
				float rateOne = imageView.getRate();
				imgWidth = (maxWidth - widthSpace * 2) / 3;
				int height2 = (int) (imgWidth / rateOne);
				if ((i + 1) % 3 == 0) {
					imageView.setLayoutInfo(row, 2, 3, imgWidth, height2, (imgWidth + widthSpace) * 2, 0, i);
					viewList.add(imageView);
					float[] rate = new float[3];
					for (int j = 0; j < 3; j++) {
						lastRate = viewList.get(i - j).getRate();
						rate[j] = lastRate;
					}
					Arrays.sort(rate);
					// Column 2 closes the row: the three images share the height imgWidth /
					// largest rate, the RowInfo is appended, and this image's top is set to the
					// new row's top.
					int maxHeight = (int) (imgWidth / rate[2]);
					imageView.setImgHeight(maxHeight);
					viewList.get(i - 1).setImgHeight(maxHeight);
					viewList.get(i - 2).setImgHeight(maxHeight);
					imageView.setMaxRate(rate[2]);
					viewList.get(i - 1).setMaxRate(rate[2]);
					viewList.get(i - 2).setMaxRate(rate[2]);
					moveTop = 0;
					int rowInfosSize = rowInfos.size();
					if (rowInfosSize > 0 && rowInfos != null) {
						moveTop = rowInfos.get(rowInfosSize - 1).getBottom() + heightSpace;
						rowInfos.add(new RowInfo(rowInfos.get(rowInfosSize - 1).getBottom() + heightSpace, rowInfos.get(rowInfosSize - 1)
								.getBottom() + heightSpace + maxHeight, 3));
					} else {
						rowInfos.add(new RowInfo(0, maxHeight, 3));
					}
					imageView.setImgTop(moveTop);
				} else {
					int left = i < 2 ? i : (i + 1) % 3 - 1;
					moveTop = 0;
					if (rowInfos.size() > 0 && rowInfos != null) {
						int rowInfosLastIndex = rowInfos.size() - 1;
						moveTop = rowInfos.get(rowInfosLastIndex).getBottom() + heightSpace;
					}
					if (left == 0) {
						imageView.setLayoutInfo(row, left, 3, imgWidth, height2, 0, moveTop, i);
						viewList.add(imageView);
					} else if (left == 1) {
						imageView.setLayoutInfo(row, left, 3, imgWidth, height2, imgWidth + widthSpace, moveTop, i);
						viewList.add(imageView);
					}
				}
				this.addView(imageView);
			}
		}
	}

	/**
	 * Only later layouts and rowInfos rebuilds use the new gap; existing tops are not recomputed
	 * here.
	 */
	public void setHeightSpace(int heightSpace) {
		this.heightSpace = heightSpace;
	}

	/**
	 * maxWidth is read by every sizing step and by getTargetIndex's column bands; a new value
	 * takes effect only in later layouts and drops.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Stores the listener instead of registering it, so this view stays its own click listener and
	 * forwards taps from onClick.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	/**
	 * 设置条目点击监听
	 * 
	 * @param itemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 设置所在的PublishScrollView，用来控制所在的ScrollView事件
	 * 
	 * @param parentScrollView
	 */
	public void setParentScrollView(PublishScrollView parentScrollView) {
		// Keeps scrollY in step with the scroll view for the auto-scroll checks; onTouch's posted
		// scrolls call smoothScrollTo on this reference.
		this.parentScrollView = parentScrollView;
		parentScrollView.setScrollViewListener(new PublishScrollView.OnScrollViewListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				scrollY = t;
			}
		});
	}

	/**
	 * Tolerance in pixels of every drop band in getTargetIndex and of the auto-scroll margins; the
	 * default is 50.
	 */
	public void setSpace(int space) {
		this.space = space;
	}

	/**
	 * Changes the lower margin used by totalHeight and the upward auto-scroll check; the
	 * constructor default is 65 dp.
	 */
	public void setTabHeight(int tabHeight) {
		this.tabHeight = tabHeight;
	}

	/**
	 * Changes the upper margin used by totalHeight and the upward auto-scroll check; the
	 * constructor default is 75 dp.
	 */
	public void setViewTopHeight(int viewTopHeight) {
		this.viewTopHeight = viewTopHeight;
	}

	/**
	 * Horizontal gap between columns; a third column's left is 2 × (column width + gap).
	 */
	public void setWidthSpace(int widthSpace) {
		this.widthSpace = widthSpace;
	}

}
