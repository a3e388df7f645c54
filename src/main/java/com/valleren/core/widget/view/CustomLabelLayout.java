/*
 * Shows labels as TextView cells packed into horizontal lines inside a vertical container.
 * setLabels and appendLabel change the labels list and call requestLabelLayout. That method runs
 * relayout at once when the width is known, and otherwise stores it as pendingLayout for
 * onSizeChanged to post. relayout measures each cell and fills lines up to the width, the per-line
 * count and maxLines, then reports to callback. Clicks go to onLabelClicked, which toggles
 * selection up to maxSelectCount and then tells labelClickListener. PageBuilder splits plain
 * strings into several layouts by measuring text with a Paint rather than with views.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows labels as rounded cells that wrap into lines. Cells can be selected (up to a maximum),
 * an "add" view can follow the last cell, and clicks are reported to an OnLabelClickListener.
 * Labels are laid out once the width of the layout is known.
 */
public class CustomLabelLayout extends FrameLayout {
	protected Context context;
	protected LinearLayout container;
	/**
	 * The order here is display order; each item keeps its TextView, which relayout reuses.
	 */
	protected ArrayList<LabelItem> labels = new ArrayList<LabelItem>();
	/**
	 * Becomes true after a relayout finishes placing cells.
	 */
	protected boolean layoutDone;
	/** Space between the cells of a line, in dp. */
	protected int spacing = 10;
	/**
	 * Inner width in pixels, without padding; 0 until the first onSizeChanged with a positive
	 * width, and until then layouts wait in pendingLayout.
	 */
	protected int containerWidth;
	/**
	 * When enabled, relayout uses fixedWidth in place of containerWidth as the line width.
	 */
	protected boolean fixedWidthEnabled;
	protected int fixedWidth;
	/** Gravity of the lines; below 0 the lines start at the left. */
	protected int gravity = -1;
	protected LabelCallback callback;
	/**
	 * Applies only when unlimitedCount is false and the value is above 0.
	 */
	protected int maxCountPerLine;
	protected boolean unlimitedCount = true;
	/** The latest layout asked for before the width was known. */
	protected Runnable pendingLayout;

	private int lineSpacingDp = 5;
	/**
	 * -1 means no limit; relayout checks only values above 0.
	 */
	private int maxLines = -1;
	private int maxHeight = -1;
	/**
	 * Integer.MAX_VALUE leaves the number of selected labels uncapped.
	 */
	private int maxSelectCount = Integer.MAX_VALUE;
	private boolean allowClick = true;
	private boolean touchEnable = true;
	private boolean listAdapterMode;
	private boolean allowScroll;
	private boolean wrapContentWidth;
	private boolean changeToSelectedWhenAppend;
	private boolean addFlagNeedShown;
	private View addFlagView;
	private View.OnClickListener addFlagClickListener;
	private OnLabelClickListener labelClickListener;
	/** Set once this class has laid the labels out itself (subclasses may lay out their own). */
	private boolean selfLaidOut;

	private float textSizeSp = 14;
	private int cellPaddingH;
	private int cellPaddingV;
	/**
	 * Pixels added to both horizontal paddings of each cell, and included in measureCellWidth.
	 */
	private int cellExtWidth;
	private int selectedTextColor = Color.WHITE;
	private int normalTextColor = Color.parseColor("#666666");
	/**
	 * A value of 0 makes layoutItem leave the cell's current background in place.
	 */
	private int selectedBgRes;
	private int normalBgRes;

	/** What the lines report: how many labels were shown when some had no room, or that all were. */
	public interface LabelCallback {
		void onLabelsCut(int shownCount);

		void onAllLabelsShown();
	}

	public interface OnDataFillingListener {
		/** Labels did not all fit; returns whether the caller handled it. */
		boolean onOverflow(int childCountInOneLine);

		void onAllShown();
	}

	public interface OnLabelClickListener {
		void onLabelClick(Label label);
	}

	/** One label as its click listener sees it. */
	public static class Label {
		public CharSequence text;
		public boolean selectable;
		public boolean checked;
		/** A fixed label keeps its checked state. */
		public boolean fixed;
		public boolean updated;
		public View view;

		public CharSequence getText() {
			// Null text reads as an empty string, so the text comparisons in appendLabel and
			// setSelectedBodies do not throw.
			return text == null ? "" : text;
		}

		public CharSequence getLabelText() {
			return getText();
		}

		public boolean isLabelSelected() {
			return checked;
		}

		/** Shows the text in the label's view again. */
		public void update() {
			// Views that are not TextViews, including a null view, are left unchanged.
			if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
		}
	}

	public static class LabelItem extends Label {
		/**
		 * New items start unchecked and not fixed.
		 */
		public LabelItem(CharSequence text, boolean selectable, View view) {
			this.text = text;
			this.selectable = selectable;
			this.view = view;
		}
	}

	/**
	 * Splits labels into pages, each a CustomLabelLayout that holds as many labels as fit in
	 * width x height (and at most maxPerPage of them).
	 */
	public static class PageBuilder {

		/**
		 * Without maxPerPage, pages are limited only by the space they have.
		 */
		public static ArrayList<CustomLabelLayout> build(Context context, int width, int offset, int height,
				String[] labels) {
			return build(context, width, offset, height, Integer.MAX_VALUE, labels);
		}

		public static ArrayList<CustomLabelLayout> build(Context context, int width, int offset, int height,
				List<String> labels) {
			// A null list gives no pages.
			return build(context, width, offset, height, Integer.MAX_VALUE,
					labels == null ? new String[0] : labels.toArray(new String[0]));
		}

		public static ArrayList<CustomLabelLayout> build(Context context, int width, int offset, int height,
				int maxPerPage, String[] labels) {
			ArrayList<CustomLabelLayout> pages = new ArrayList<CustomLabelLayout>();
			if (labels == null || labels.length == 0) {
				return pages;
			}
			CustomLabelLayout measurer = new CustomLabelLayout(context);
			int usable = width - offset;
			int lineHeight = measurer.getLabelHeight() + DensityUtil.dip2px(context, measurer.lineSpacingDp);
			// At least one line per page, even if height is less than one line; the lineHeight
			// check avoids dividing by zero.
			int linesPerPage = Math.max(1, lineHeight > 0 ? height / lineHeight : 1);
			ArrayList<String> page = new ArrayList<String>();
			int lines = 1;
			int lineWidth = 0;
			int gap = DensityUtil.dip2px(context, measurer.spacing);
			for (String label : labels) {
				int cellWidth = measurer.measureCellWidth(label);
				int needed = lineWidth == 0 ? cellWidth : lineWidth + gap + cellWidth;
				if (lineWidth > 0 && needed > usable) {
					lines++;
					needed = cellWidth;
				}
				// The page must not be empty, so a label too wide or too tall for a page still
				// gets a page of its own rather than an endless run of empty pages.
				if ((lines > linesPerPage || page.size() >= maxPerPage) && !page.isEmpty()) {
					pages.add(newPage(context, page));
					page = new ArrayList<String>();
					lines = 1;
					// The label that overflowed becomes the first cell of the new page's first
					// line.
					needed = cellWidth;
				}
				page.add(label);
				lineWidth = needed;
			}
			if (!page.isEmpty()) {
				pages.add(newPage(context, page));
			}
			return pages;
		}

		private static CustomLabelLayout newPage(Context context, ArrayList<String> texts) {
			CustomLabelLayout layout = new CustomLabelLayout(context);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setLabels(texts);
			return layout;
		}
	}

	public CustomLabelLayout(Context context) {
		super(context);
		init(context);
	}

	public CustomLabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomLabelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Default cell padding is 10 dp across and 4 dp down, converted for the current density.
		cellPaddingH = DensityUtil.dip2px(context, 10);
		cellPaddingV = DensityUtil.dip2px(context, 4);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		// A layout only reruns when the inner width really changes; a resize that keeps the width
		// does nothing.
		if (width > 0 && width != containerWidth) {
			containerWidth = width;
			// The pending layout is taken now so a later size change does not run it twice. With
			// none pending, only a layout this class has already done is repeated, at the new
			// width.
			final Runnable task = pendingLayout;
			pendingLayout = null;
			// Laying out again inside a layout pass is not allowed, so it is posted.
			post(new Runnable() {
				@Override
				public void run() {
					if (task != null) {
						task.run();
					} else if (selfLaidOut) {
						relayout();
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced with AT_MOST maxHeight, even if the parent asked for an
		// exact height.
		if (maxHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false means neither this layout nor its cells receive the touch.
		if (!touchEnable) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	// ---------- labels ----------

	public void setLabels(List<? extends CharSequence> texts) {
		// New items are all selectable and unchecked, so earlier selections are lost, and each
		// gets a fresh cell view.
		labels.clear();
		if (texts != null) {
			for (CharSequence text : texts) {
				labels.add(new LabelItem(text, true, null));
			}
		}
		requestLabelLayout();
	}

	public void setLabels(String... texts) {
		setLabels(texts == null ? null : Arrays.asList(texts));
	}

	public void setBodies(List<? extends CharSequence> texts) {
		setLabels(texts);
	}

	/** Adds a label at the end; it starts selected when setChangeToSelectedWhenAppend(true). */
	public void appendLabel(CharSequence text) {
		// Blank or whitespace-only text is ignored.
		if (text == null || text.toString().trim().length() == 0) {
			return;
		}
		for (LabelItem item : labels) {
			// Exact, case-sensitive text matches count as duplicates and are not added.
			if (item.getText().toString().equals(text.toString())) {
				return;
			}
		}
		LabelItem item = new LabelItem(text, true, null);
		// Example: with maxSelectCount 3 and three labels already checked, the new label is added
		// unchecked.
		if (changeToSelectedWhenAppend && countChecked() < maxSelectCount) {
			item.checked = true;
		}
		labels.add(item);
		requestLabelLayout();
	}

	public void addLabel(CharSequence text) {
		appendLabel(text);
	}

	public void clearLabels() {
		labels.clear();
		requestLabelLayout();
	}

	/** Removes every label and selection. */
	public void reset() {
		clearLabels();
	}

	public void setSelectedBodies(String... texts) {
		if (texts == null) {
			return;
		}
		List<String> selected = Arrays.asList(texts);
		// Only checks labels, never unchecks. Texts not among the labels are ignored, and fixed
		// labels keep their state.
		for (LabelItem item : labels) {
			if (selected.contains(item.getText().toString())) {
				setLabelChecked(item, true);
			}
		}
	}

	public void clearSelection() {
		// Fixed labels stay checked.
		for (LabelItem item : labels) {
			setLabelChecked(item, false);
		}
	}

	/** Texts of the selected labels, in their order. */
	public ArrayList<String> getCurrentSelection() {
		ArrayList<String> result = new ArrayList<String>();
		for (LabelItem item : labels) {
			if (item.checked) {
				result.add(item.getText().toString());
			}
		}
		return result;
	}

	private int countChecked() {
		int count = 0;
		for (LabelItem item : labels) {
			if (item.checked) {
				count++;
			}
		}
		return count;
	}

	// ---------- settings ----------

	public void setMaxSelectCount(int count) {
		// Applies to later clicks and appends; labels already selected beyond the new count stay
		// selected.
		this.maxSelectCount = count;
	}

	public void setAllowClick(boolean allowClick) {
		this.allowClick = allowClick;
	}

	public void setTouchEnable(boolean enable) {
		this.touchEnable = enable;
	}

	public void setListAdapterMode(boolean listAdapterMode) {
		this.listAdapterMode = listAdapterMode;
	}

	public void setIsAllowScroll(boolean allowScroll) {
		this.allowScroll = allowScroll;
	}

	/**
	 * This and the spacing, padding and text size setters take effect at the next relayout; they
	 * do not start one.
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	/** Highest height in pixels; -1 for none. */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	public void setChildGravity(int gravity) {
		this.gravity = gravity;
		// The container takes the gravity now, and relayout applies it again when it is 0 or more.
		container.setGravity(gravity);
	}

	public void setNeedWrapContentWidth(boolean wrap) {
		this.wrapContentWidth = wrap;
	}

	public void setLineVerticalSpacingDp(int dp) {
		this.lineSpacingDp = dp;
	}

	public void setSingleCellHorizontalSpacingDp(int dp) {
		this.spacing = dp;
	}

	/** Extra width on each side of a cell, for nine-patch backgrounds with wide edges. */
	public void setCellExtWidthForPoint9Theme(int dp) {
		// Converted to pixels now, using the density at the time of the call.
		this.cellExtWidth = DensityUtil.dip2px(context, dp);
	}

	public void setBodyTextSizeSp(int sp) {
		this.textSizeSp = sp;
	}

	public void setCellPaddingDp(int horizontalDp, int verticalDp) {
		setCellPadding(DensityUtil.dip2px(context, horizontalDp), DensityUtil.dip2px(context, verticalDp));
	}

	public void setCellPadding(int horizontal, int vertical) {
		this.cellPaddingH = horizontal;
		this.cellPaddingV = vertical;
	}

	/**
	 * Text colours and background drawables of selected and unselected cells.
	 */
	public void setCellStyle(int selectedTextColor, int normalTextColor, int selectedBgRes, int normalBgRes) {
		// Unlike the other setters, this restyles existing cells at once through layoutItem,
		// without a relayout.
		this.selectedTextColor = selectedTextColor;
		this.normalTextColor = normalTextColor;
		this.selectedBgRes = selectedBgRes;
		this.normalBgRes = normalBgRes;
		for (LabelItem item : labels) {
			layoutItem(item);
		}
	}

	public void setCellTheme(int selectedTextColor, int normalTextColor, int selectedBgRes, int normalBgRes) {
		setCellStyle(selectedTextColor, normalTextColor, selectedBgRes, normalBgRes);
	}

	public void setLabelStyle(int selectedTextColor, int normalTextColor, int selectedBgRes, int normalBgRes) {
		setCellStyle(selectedTextColor, normalTextColor, selectedBgRes, normalBgRes);
	}

	public void setTagStyle(int selectedTextColor, int normalTextColor, int selectedBgRes, int normalBgRes) {
		setCellStyle(selectedTextColor, normalTextColor, selectedBgRes, normalBgRes);
	}

	public void setLabelTheme(int selectedTextColor, int normalTextColor, int selectedBgRes, int normalBgRes) {
		setCellStyle(selectedTextColor, normalTextColor, selectedBgRes, normalBgRes);
	}

	public void setAddFlagNeedShown(boolean shown) {
		this.addFlagNeedShown = shown;
	}

	/** The view shown after the last label; clicking it calls the add flag listener. */
	public void setSpecifiedAddFlagView(View view) {
		this.addFlagView = view;
	}

	public void setAddFlagOnClickListener(View.OnClickListener listener) {
		this.addFlagClickListener = listener;
	}

	public void setChangeToSelectedWhenAppend(boolean selected) {
		this.changeToSelectedWhenAppend = selected;
	}

	public void setOuterBodyClickListener(OnLabelClickListener listener) {
		this.labelClickListener = listener;
	}

	public void setOnDataFillingListener(final OnDataFillingListener listener) {
		if (listener == null) {
			callback = null;
			return;
		}
		callback = new LabelCallback() {
			@Override
			public void onLabelsCut(int shownCount) {
				// The boolean returned by onOverflow is not used.
				listener.onOverflow(shownCount);
			}

			@Override
			public void onAllLabelsShown() {
				listener.onAllShown();
			}
		};
	}

	// ---------- layout ----------

	private void requestLabelLayout() {
		// Each call replaces any earlier pending layout, so several changes made before the width
		// is known give a single layout.
		pendingLayout = new Runnable() {
			@Override
			public void run() {
				relayout();
			}
		};
		// Once the width is known, the layout runs at once, on the calling thread.
		if (containerWidth > 0) {
			Runnable task = pendingLayout;
			pendingLayout = null;
			task.run();
		}
	}

	/** Lays out all labels again in lines that fit the width. */
	private void relayout() {
		// Set before the width check, so even a layout that gives up here makes onSizeChanged lay
		// out again later.
		selfLaidOut = true;
		container.removeAllViews();
		if (gravity >= 0) {
			container.setGravity(gravity);
		}
		int maxWidth = fixedWidthEnabled ? fixedWidth : containerWidth;
		if (maxWidth <= 0) {
			return;
		}
		int gap = DensityUtil.dip2px(context, spacing);
		LinearLayout line = null;
		int lineWidth = 0;
		int lineCount = 0;
		int inLine = 0;
		int shown = 0;
		boolean cut = false;
		ArrayList<View> cells = new ArrayList<View>();
		// Every cell is built first so that makeCell can detach it from its old line before it is
		// placed again.
		for (LabelItem item : labels) {
			cells.add(makeCell(item));
		}
		if (addFlagNeedShown && addFlagView != null) {
			// A view can have only one parent, so the add view is taken out of wherever it was
			// placed before.
			if (addFlagView.getParent() instanceof ViewGroup) {
				((ViewGroup) addFlagView.getParent()).removeView(addFlagView);
			}
			// The wrapper reads addFlagClickListener at click time, so a listener set after layout
			// still takes effect.
			addFlagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addFlagClickListener != null) {
						addFlagClickListener.onClick(v);
					}
				}
			});
			cells.add(addFlagView);
		}
		for (View cell : cells) {
			cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Cells wider than the line are counted as maxWidth, so such a cell fills a line of
			// its own. Example, with maxWidth 300, gap 20 and cells 120 wide: the line width goes
			// to 120, then 260; the third cell would make 400, so it starts a new line. With
			// maxLines 1, the loop stops and onLabelsCut(2) is reported.
			int cellWidth = Math.min(cell.getMeasuredWidth(), maxWidth);
			boolean lineFull = !unlimitedCount && maxCountPerLine > 0 && inLine >= maxCountPerLine;
			if (line == null || lineWidth + gap + cellWidth > maxWidth || lineFull) {
				// The line limit is checked only when a new line is needed. Once cut, the
				// remaining cells, including the add view, are left out.
				if (maxLines > 0 && lineCount >= maxLines) {
					cut = true;
					break;
				}
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				line.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						wrapContentWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The top margin goes only between lines, not above the first.
				if (lineCount > 0) {
					lp.topMargin = DensityUtil.dip2px(context, lineSpacingDp);
				}
				container.addView(line, lp);
				lineCount++;
				lineWidth = 0;
				inLine = 0;
			}
			LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (inLine > 0) {
				cp.leftMargin = gap;
			}
			line.addView(cell, cp);
			lineWidth += (inLine > 0 ? gap : 0) + cellWidth;
			inLine++;
			// The add view is not a label, so shown counts labels only.
			if (cell != addFlagView) {
				shown++;
			}
		}
		layoutDone = true;
		// Runs after every layout because the new cells start focusable.
		if (listAdapterMode) {
			setFocusableInternal(this);
		}
		if (callback != null) {
			if (cut) {
				callback.onLabelsCut(shown);
			} else {
				callback.onAllLabelsShown();
			}
		}
	}

	private View makeCell(final LabelItem item) {
		// An existing TextView is reused; otherwise a single-line, centred TextView is created and
		// stored in the item for later layouts.
		if (!(item.view instanceof TextView)) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			item.view = cell;
		}
		if (item.view.getParent() instanceof ViewGroup) {
			((ViewGroup) item.view.getParent()).removeView(item.view);
		}
		item.update();
		layoutItem(item);
		// The click listener is set again on each layout so it refers to the current item object.
		item.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLabelClicked(item);
			}
		});
		return item.view;
	}

	private void onLabelClicked(LabelItem item) {
		// With clicks turned off, the label does not toggle and the listener is not told.
		if (!allowClick) {
			return;
		}
		// Labels that are not selectable or are fixed, and unchecked labels clicked when the limit
		// is reached, do not change state but are still passed to the listener.
		if (item.selectable && !item.fixed) {
			if (item.checked) {
				setLabelChecked(item, false);
			} else if (countChecked() < maxSelectCount) {
				setLabelChecked(item, true);
			}
		}
		if (labelClickListener != null) {
			labelClickListener.onLabelClick(item);
		}
	}

	/** Changes the selection of a label; fixed labels keep theirs. */
	protected void setLabelChecked(LabelItem item, boolean checked) {
		if (!item.fixed) {
			item.checked = checked;
			layoutItem(item);
		}
	}

	/** Applies text size, padding, colours and background to the label's cell. */
	protected void layoutItem(LabelItem item) {
		// The item's view is null until makeCell has run, so styling waits for the first layout.
		if (!(item.view instanceof TextView)) {
			return;
		}
		TextView cell = (TextView) item.view;
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		cell.setPadding(cellPaddingH + cellExtWidth, cellPaddingV, cellPaddingH + cellExtWidth, cellPaddingV);
		cell.setTextColor(item.checked ? selectedTextColor : normalTextColor);
		int bg = item.checked ? selectedBgRes : normalBgRes;
		// A zero resource keeps the existing background, so switching to a style without one
		// leaves the old drawable in place.
		if (bg != 0) {
			cell.setBackgroundResource(bg);
		}
	}

	/** Height of one line of cells, in pixels. */
	protected int getLabelHeight() {
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
				context.getResources().getDisplayMetrics()));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The font's ascent is negative, so descent minus ascent is the text height. Example: 38
		// px of text plus 8 px of padding above and below gives 54.
		return (int) Math.ceil(fm.descent - fm.ascent) + cellPaddingV * 2;
	}

	private int measureCellWidth(String text) {
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
				context.getResources().getDisplayMetrics()));
		// Text width rounded up, plus the horizontal padding and extra width on both sides.
		return (int) Math.ceil(paint.measureText(text == null ? "" : text)) + (cellPaddingH + cellExtWidth) * 2;
	}

	/**
	 * In list rows the labels must not take focus, or the row stops getting clicks.
	 */
	protected void setFocusableInternal(View view) {
		// Recurses through every child so that no cell can take focus away from the list row.
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFocusableInternal(group.getChildAt(i));
			}
		}
	}
}
