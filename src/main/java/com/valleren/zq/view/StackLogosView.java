package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
	private OnItemClickAndLayoutOkListener listener;
	private TextView moreView;
	/**
	 * How many logos fit once the width is known; -1 before that.
	 */
	private int visibleCount = -1;
	private int dataCount = 0;

	/**
	 * onLayoutOk comes once the logos are laid out and again after each setData; isCollapsed is
	 * true when every logo fits, so no "more" entry is needed. Its result is not used.
	 */
	public interface OnItemClickAndLayoutOkListener {
		void onMoreClick();

		void onItemClick(int position);

		boolean onLayoutOk(boolean isCollapsed);
	}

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
		// This does nothing once the logos are laid out. The item list is built on the first call from the
		// constructor, using the width, overlap and count in effect then. Setters called
		// afterwards do not resize existing items.
		if (visibleCount < 0) {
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
				int count = Math.min(width / (getItemWidth() - getItemStack()), Math.min(getMaxItemCount(), items.size()));
				removeAllViews();
				for (int i = 0; i < count; i++) {
					final int position = i;
					items.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onItemClick(position);
							}
						}
					});
					addView(items.get(i));
				}
				if (moreView != null) {
					addView(moreView);
				}
				visibleCount = count;
				notifyLayoutOk();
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
		dataCount = datas.size();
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
		notifyLayoutOk();
	}

	public void setOnItemClickAndLayoutOkListener(OnItemClickAndLayoutOkListener listener) {
		this.listener = listener;
	}

	private void notifyLayoutOk() {
		if (listener != null && visibleCount >= 0) {
			listener.onLayoutOk(dataCount <= visibleCount);
		}
	}

	/**
	 * Shows or hides the "more" entry at the right end, which leads to onMoreClick.
	 */
	public void setMoreVisible(boolean visible) {
		if (moreView == null) {
			moreView = new TextView(context);
			moreView.setText("···");
			moreView.setGravity(Gravity.CENTER);
			LayoutParams lp = new LayoutParams(getItemWidth(), getItemWidth());
			lp.addRule(ALIGN_PARENT_RIGHT);
			moreView.setLayoutParams(lp);
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMoreClick();
					}
				}
			});
			addView(moreView);
		}
		moreView.setVisibility(visible ? VISIBLE : GONE);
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
