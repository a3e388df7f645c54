package com.valleren.core.widget.view.ultraviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose pages take only a share of its width (multiScreen), so the neighbouring pages
 * show at the sides, and whose height can follow the page width by a ratio.
 */
public class UltraViewPager extends ViewPager {

	public enum ScrollMode {
		HORIZONTAL, VERTICAL
	}

	private ScrollMode scrollMode = ScrollMode.HORIZONTAL;
	private float multiScreen = 1.0f;
	private double itemRatio = Double.NaN;
	private boolean autoMeasureHeight;
	private boolean itemMarginSet;

	public UltraViewPager(Context context) {
		super(context);
		setClipToPadding(false);
	}

	public UltraViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
	}

	/** Only horizontal paging is done; the mode is kept for the page transformers. */
	public void setScrollMode(ScrollMode scrollMode) {
		this.scrollMode = scrollMode;
	}

	public ScrollMode getScrollMode() {
		return scrollMode;
	}

	/** Share of the width that one page takes, from 0 to 1. */
	public void setMultiScreen(float multiScreen) {
		if (multiScreen <= 0 || multiScreen > 1) {
			multiScreen = 1.0f;
		}
		this.multiScreen = multiScreen;
		requestLayout();
	}

	/** Page width divided by page height. */
	public void setItemRatio(double itemRatio) {
		this.itemRatio = itemRatio;
		requestLayout();
	}

	/** Space around the page; replaces the side space that multiScreen gives. */
	public void setItemMargin(int left, int top, int right, int bottom) {
		itemMarginSet = true;
		setPadding(left, top, right, bottom);
	}

	public void setAutoMeasureHeight(boolean autoMeasureHeight) {
		this.autoMeasureHeight = autoMeasureHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (!itemMarginSet && width > 0) {
			int side = (int) (width * (1 - multiScreen) / 2);
			if (getPaddingLeft() != side || getPaddingRight() != side) {
				setPadding(side, getPaddingTop(), side, getPaddingBottom());
			}
		}
		if (autoMeasureHeight && !Double.isNaN(itemRatio) && itemRatio > 0 && width > 0) {
			int pageWidth = width - getPaddingLeft() - getPaddingRight();
			int height = (int) (pageWidth / itemRatio) + getPaddingTop() + getPaddingBottom();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
