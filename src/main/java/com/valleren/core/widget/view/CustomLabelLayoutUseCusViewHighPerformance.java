/*
 * Lays out one line of reusable AbsCustomView labels inside a CustomLabelLayout. prepareViews
 * fills a pool of views by reflection. setLabels hands the texts to postLayout, which runs
 * layoutLabels once the container width is known. layoutLabels writes each text into a pooled view
 * and, on the first run, puts the pool into a horizontal row, registering each view as a label
 * item. It then keeps visible as many views as fit the width or the per-line cap, and tells the
 * callback whether labels were cut or all shown.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valleren.core.widget.view.CustomLabelLayoutUseCusView.AbsCustomView;
import com.valleren.util.DensityUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class CustomLabelLayoutUseCusViewHighPerformance<T extends AbsCustomView>
		extends CustomLabelLayout {

	public CustomLabelLayoutUseCusViewHighPerformance(Context context) {
		super(context);
		init();
	}

	public CustomLabelLayoutUseCusViewHighPerformance(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomLabelLayoutUseCusViewHighPerformance(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		layoutDone = false;
	}

	@Override
	protected void setLabelChecked(LabelItem item, boolean checked) {
		if (!item.fixed) {
			if (item.view != null) {
				AbsCustomView view = (AbsCustomView) item.view;
				view.setChecked(checked);
			}
			item.checked = checked;
			layoutItem(item);
		}
	}

	/**
	 * Pool of label views reused across layouts. It is filled once by prepareViews, and nothing in
	 * this class removes from it.
	 */
	private ArrayList<AbsCustomView> views = new ArrayList<AbsCustomView>();
	private int itemSpacing = 10;
	private int lineSpacing = 10;
	/**
	 * Pool size, starting at the itemSpacing value, so ten views are built. Labels beyond the pool
	 * size are never shown.
	 */
	private int viewCount = itemSpacing;
	
	/**
	 * 注意有的view是根据content返回值来的如果view职为空会导致预先准备的view无效
	 * @param viewClz
	 */
	public <T extends AbsCustomView> void prepareViews(Class<T> viewClz){
		// Only an empty pool is filled, so repeated calls keep the views already built. The class
		// passed must have a public constructor taking only a Context.
		if (views.size() == 0) {
			ArrayList<T> localViews = createViews(viewClz, viewCount);
			views.addAll(localViews);
		}
	}

	private <T extends AbsCustomView> ArrayList<T> createViews(
			Class<T> viewClz, int viewCount) {
		ArrayList<T> views = null;
		try {
			views = new ArrayList<T>();
			// Any reflection failure, such as a missing Context constructor, makes this method
			// return null instead of a list.
			Constructor<T> creator = viewClz.getConstructor(Context.class);
			for (int i = 0; i < viewCount; i++) {
				T view = creator.newInstance(context);
				views.add(view);
			}
		} catch (Exception e) {
			views = null;
		}
		return views;
	}

	private LabelItem addOrUpdateLabel(CharSequence text, boolean selectable,
			AbsCustomView view) {
		LabelItem localLabel = null;
		// A non-empty text equal to an existing label's text updates that label in place and
		// re-applies its checked state. Empty text, or no match, appends a new item bound to the
		// given view.
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < labels.size(); i++) {
				LabelItem label = labels.get(i);
				if (!TextUtils.isEmpty(label.text)
						&& label.text.equals(text)) {
					localLabel = label;
					localLabel.updated = true;
					localLabel.text = text;
					localLabel.selectable = selectable;
					localLabel.update();
					setLabelChecked(localLabel, localLabel.checked);
					break;
				}
			}
		}
		if (null == localLabel) {
			localLabel = new LabelItem(text, selectable, null);
			if (view != null) {
				localLabel.view = view;
			}
			labels.add(localLabel);
			setLabelChecked(localLabel, localLabel.checked);
		}
		return localLabel;
	}

	private void applyWidth(int width) {
		if (autoCutWidth) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = width;
			setLayoutParams(params);
		}
	}
	
	private void addLine(AbsCustomView... labels) {
		if(null == labels || labels.length==0){
			return;
		}
		// The row is built only while the first view has no parent. After the first layout the
		// pooled views stay in the same row, and only their content and visibility change.
		if (labels[0].getParent() == null) {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, this.getLabelHeight()));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// 加入label
			for (int i=0; i < labels.length; i++) {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) labels[i]
						.getLayoutParams();
				// Each view after the first gets the spacing as a left margin. A view without
				// layout params gets wrap-content LinearLayout params first.
				if (i != 0) {
					if (p == null) {
						p = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						labels[i].setLayoutParams(p);
					}
					// this.spacing is in dip and is converted to pixels here, the same conversion
					// layoutLabels uses when it measures the line.
					p.setMargins(DensityUtil.dip2px(context, this.spacing), 0, 0, 0);
				}
				layout.addView(labels[i]);
				addOrUpdateLabel(labels[i].getContent(), false,
						labels[i]);
			}
			this.container.addView(layout);
		}
	}

	private void layoutLabels(boolean single, ArrayList<CharSequence> labels) {
		// A fixed width, when enabled, replaces the container width. With no positive width
		// nothing is laid out.
		int maxWidth = (int) (containerWidth * 1.0f);
		if (fixedWidthEnabled) {
			maxWidth = fixedWidth;
		}
		if (0 < maxWidth) {
			if (gravity >= 0) {
				container.setGravity(gravity);
			} else {
				container.setGravity(Gravity.LEFT);
			}
			
			// prepareViews must have filled the pool first, because the first view supplies the
			// row height, which is cached for later calls.
			resolveItemHeight(views.get(0));
			setContents(labels);
			addLine(views.toArray(new AbsCustomView[0]));
			
			int i = 0;
			int currentWidth = 0;
			int maxLineWidth = 0;
			int spacing = 0;
			int lineCount = 0;
			// Widths accumulate, with spacing added before every view but the first. Example:
			// maxWidth 300, views 100 px wide and 10 px spacing give totals 100, 210, 320. The
			// third view overflows, so onLabelsCut(2) fires, two views stay visible and
			// maxLineWidth is 210. The first view is always kept, even if it is wider than
			// maxWidth.
			for (i = 0; i < Math.min(labels.size(), views.size()); i++) {
				AbsCustomView view = views.get(i);
				spacing = lineCount == 0 ? 0 : DensityUtil
						.dip2px(context, this.spacing);
				maxLineWidth = Math.max(maxLineWidth, currentWidth);
				currentWidth +=  view.getWidgetWidth()
						+ spacing;
				if ( currentWidth > maxWidth && lineCount > 0) {
					if (callback != null) {
						callback.onLabelsCut(lineCount);
					}
					break;
				}
				lineCount = lineCount + 1;
				maxLineWidth = Math.max(maxLineWidth, currentWidth);
				// The loop stops at the last label, reporting all shown, or once maxCountPerLine
				// views are placed while the cap is active.
				if (i == labels.size() - 1
						|| (lineCount == maxCountPerLine && !unlimitedCount)) {
					if (callback != null && i == labels.size() - 1) {
						callback.onAllLabelsShown();
					}
					break;
				}
			}
			// Views past lineCount are hidden, including pool views that received no label.
			for (int j = 0; j < views.size(); j++) {
				AbsCustomView view = views.get(j);
				if (j < lineCount) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
			// With autoCutWidth set, the layout's own width shrinks to the widest line measured.
			applyWidth(maxLineWidth);
			setFocusableInternal(this);

		}
	}

	private int cachedHeight;

	private int resolveItemHeight(AbsCustomView view) {
		if (cachedHeight > 0) {
			return cachedHeight;
		} else {
			cachedHeight = view.getWidgetHeight();
			return cachedHeight;
		}
	}

	private void setContents(ArrayList<CharSequence> labels) {
		for (int i = 0; i < Math.min(labels.size(), views.size()); i++) {
			AbsCustomView view = views.get(i);
			CharSequence text = labels.get(i);
			view.setContent(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	public void setLabels(ArrayList<CharSequence> labels) {
		postLayout(true, labels);
	}

	/**
	 * The layout is captured in pendingLayout and runs at once only when containerWidth is already
	 * positive. Otherwise it is kept there unrun.
	 */
	public void postLayout(final boolean single, final ArrayList<CharSequence> labels) {
		pendingLayout = new Runnable() {

			@Override
			public void run() {
				layoutLabels(single, labels);
			}
		};
		if (containerWidth > 0) {
			pendingLayout.run();
			pendingLayout = null;
		}

	}

	@Override
	protected int getLabelHeight() {
		return cachedHeight;
	}

	public void setAutoCutWidth(boolean autoCutWidth) {
		this.autoCutWidth = autoCutWidth;
	}

	private boolean autoCutWidth;
	
	/**
	 * Also turns off unlimitedCount, so layoutLabels checks the cap.
	 */
	public void setMaxCountPerLine(int maxCount){
		this.maxCountPerLine = maxCount;
		this.unlimitedCount = false;
	}

}
