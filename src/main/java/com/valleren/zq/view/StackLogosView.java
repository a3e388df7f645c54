package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;

import java.util.ArrayList;

/**
 * Overlapping circular avatars in a row; each one is shifted right by `itemWidth - itemStack`
 * pixels.
 */
public class StackLogosView extends RelativeLayout {
	private int maxItemCount = 10;
	private int itemWidth = 60;
	private int itemStack = 6;
	private Context context;
	private ArrayList<CircularImage> items = new ArrayList<CircularImage>();

	public StackLogosView(Context context) {
		super(context);
		init(context);
	}

	public StackLogosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StackLogosView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void layoutLogos() {
		// This does nothing once children exist. The item list is built on the first call from the
		// constructor, using the width, overlap and count in effect then. Setters called
		// afterwards do not resize existing items.
		if (getChildCount() <= 0) {
			int len = getMaxItemCount();
			if (items.isEmpty()) {
				for (int i = 0; i < len; i++) {
					CircularImage img = new CircularImage(context);
					LayoutParams itemLp = new LayoutParams(getItemWidth(), getItemWidth());
					// With width 60 and overlap 6, the left margins are 0, 54, 108, …
					itemLp.leftMargin = (getItemWidth() - getItemStack()) * i;
					img.setLayoutParams(itemLp);
					items.add(img);
				}
			}
			int width = getWidth();
			// If the width stays 0, this keeps re-posting itself every frame.
			if (width == 0) {
				// not measured yet, retry after layout
				post(new Runnable() {
					@Override
					public void run() {
						layoutLogos();
					}
				});
			} else {
				// 500px wide gives min(500/54, 10) = 9. Overlap equal to width would divide by
				// zero.
				int count = Math.min(width / (getItemWidth() - getItemStack()), getMaxItemCount());
				removeAllViews();
				for (int i = 0; i < count; i++) {
					addView(items.get(i));
				}
			}
		}
	}

	private void init(Context cxt) {
		this.context = cxt;
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutLogos();
	}

	protected int getItemStack() {
		return itemStack;
	}

	protected int getItemWidth() {
		return itemWidth;
	}

	protected int getMaxItemCount() {
		return maxItemCount;
	}

	public void setData(ArrayList<String> datas) {
		for (int i = 0; i < items.size(); i++) {
			// All built items are filled, including ones not attached. A missing or empty path
			// clears the image. `datas` must be non-null.
			String path = i >= datas.size() ? null : datas.get(i);
			if (TextUtils.isEmpty(path)) {
				items.get(i).setImageDrawable(null);
			} else {
				ImageLoader.getInstance().display(context, items.get(i), ImageUrls.normalizeSuffix(path));
			}
		}
	}

	public void setItemStackDp(int itemStackDp) {
		itemStack = itemStackDp;
	}

	public void setItemWidthDp(int itemWidthDp) {
		itemWidth = itemWidthDp;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}

}
