/*
 * A tab bar over a pager whose swiping is turned off. In mode 0, a radio group with a sliding
 * arrow cursor picks the page; in any other mode, a PagerTabStrip is shown instead. Checking a
 * button recolours all buttons and slides the cursor. It then either hands the change to an
 * OnGroupChangeListener or switches the pager itself, and finally tells an OnTabCheckedListener. A
 * page change in the pager checks the matching button, so button order has to match page order.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valleren.zq.R;

public class HonSlideView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup segmentGroup;
	private ImageView cursorView;
	private NoScrollViewPager pager;
	private OnGroupChangeListener changeListener;
	private OnTabCheckedListener checkedListener;
	private FragmentActivity activity;
	private int mode = 0;
	private LinearLayout middleLayout;
	private PagerTabStrip tabStrip;
	protected LinearLayout bottomDivider;
	private LinearLayout cursorLayout;

	private int[] bgIds = new int[]{R.drawable.find_home_rb_bgd_0, R.drawable.find_home_rb_bgd_1, R.drawable.find_home_rb_bgd_2, R.drawable
			.find_home_rb_bgd_3, R.drawable.find_home_rb_bgd_4};

	/**
	 * These are per-button text colours indexed by button position. With five entries, the group
	 * can hold at most five buttons.
	 */
	private int[] colorIds = new int[]{R.color.find_home_rb_textcolor_0, R.color.find_home_rb_textcolor_1, R.color.find_home_rb_textcolor_2, R.color
			.find_home_rb_textcolor_3, R.color.find_home_rb_textcolor_4};

	/**
	 * Stores the cursor position as the button index plus one; moveCursor and getCurrIndex both
	 * rely on this offset.
	 */
	int selectedTab = 0;
	int tabOffset = 0;
	int startX = 0;
	int tabWidth = 0;
	int baseX = 0;
	private int firstTabOffset = 0;

	public HonSlideView(Context context) {
		super(context);

		initView(context);

	}

	public HonSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(Context context) {
		// The context must be a FragmentActivity, or this cast throws.
		this.activity = (FragmentActivity) context;
		LayoutInflater.from(context).inflate(R.layout.hon_slide_view, this);
		bottomDivider = (LinearLayout) findViewById(R.id.ll_bottom_divider);
		middleLayout = (LinearLayout) findViewById(R.id.middle);
		segmentGroup = (RadioGroup) findViewById(R.id.segment_text);
		segmentGroup.setOnCheckedChangeListener(this);
		/**
		 * 背景 箭头
		 */
		cursorLayout = (LinearLayout) findViewById(R.id.icusor);
		cursorView = (ImageView) findViewById(R.id.bg_cursor);
		cursorView.setImageResource(R.drawable.filter_up_arrow);

		pager = (NoScrollViewPager) findViewById(R.id.pager);
		pager.setNoScroll(true);
		tabStrip = (PagerTabStrip) findViewById(R.id.strip);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Checking the button runs onCheckedChanged, which keeps the colours and cursor in
				// step with the page.
				RadioButton rb = (RadioButton) segmentGroup.getChildAt(arg0);
				rb.setChecked(true);
			}
		});

		// mode is still 0 at this point, since only setMode changes it, so the radio layout always
		// shows first.
		if (mode == 0) {
			middleLayout.setVisibility(VISIBLE);
			cursorLayout.setVisibility(VISIBLE);
			tabStrip.setVisibility(GONE);
		} else {
			middleLayout.setVisibility(GONE);
			cursorLayout.setVisibility(GONE);
			tabStrip.setVisibility(VISIBLE);
		}
	}

	public void moveCursor(int selectedTab) {
		Animation animation = null;
		if (selectedTab == 0) {
			// A target of 0 slides the cursor from startX back to baseX.
			animation = new TranslateAnimation(startX, baseX, 0, 0);
		} else if (selectedTab < this.selectedTab) {
			// Moving left, for example from tab 3 to tab 1 with tab width W, slides the cursor
			// from baseX + 2W to baseX.
			int fromX = baseX + (this.selectedTab - 1) * tabWidth;
			int toX = baseX + (selectedTab - 1) * tabWidth;
			animation = new TranslateAnimation(fromX, toX, 0, 0);
		} else if (selectedTab > this.selectedTab) {
			// Moving right from tab 1 or below starts at firstTabOffset + baseX instead of at the
			// tab's own slot.
			int fromX = (this.selectedTab - 1) <= 0 ? firstTabOffset + baseX : baseX + (this.selectedTab - 1) * tabWidth;
			int toX = baseX + (selectedTab - 1) * tabWidth;
			animation = new TranslateAnimation(fromX, toX, 0, 0);
		}

		// Selecting the current tab again starts no animation, but the index is still stored.
		this.selectedTab = selectedTab;
		if (animation != null) {
			// fillAfter keeps the arrow where the 200 ms slide ends.
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorView.startAnimation(animation);
		}
	}

	public OnGroupChangeListener getChangeListener() {
		return this.changeListener;
	}

	public OnTabCheckedListener getCheckedListener() {
		return checkedListener;
	}

	public int getCurrIndex() {
		// Turns the stored one-based position back into a button index; a stored 0 stays 0.
		if (selectedTab >= 1)
			return selectedTab - 1;

		return selectedTab;
	}

	public LinearLayout getLl_bottom_divider() {
		return bottomDivider;
	}

	public int getMode() {
		return mode;
	}

	public ViewPager getViewPager() {
		return pager;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < segmentGroup.getChildCount(); i++) {
			RadioButton btn = (RadioButton) segmentGroup.getChildAt(i);
			// Every button is first reset to its own colour, and then the checked one is made
			// white.
			btn.setTextColor(getResources().getColor(colorIds[i]));
			if (btn.getId() == checkedId) {

				Log.v("slide", "onCheckedChanged i  = " + i + "1");
				btn.setTextColor(getResources().getColor(R.color.white));
				if (i == 0) {
				} else if (i == segmentGroup.getChildCount() - 1) {
				} else {
				}
				moveCursor(i + 1);
				// A change listener takes over paging; setPage runs only when no listener is set.
				if (changeListener != null) {
					changeListener.onGroupChanged(group, checkedId);
				} else {
					setPage(i);
				}
				if (checkedListener != null) {
					checkedListener.onTabChecked(checkedId);
				}
			} else {
				if (i == 0) {
				} else if (i == segmentGroup.getChildCount() - 1) {
				} else {
				}
			}
		}
	}

	public void setChangeListener(OnGroupChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setCheckedListener(OnTabCheckedListener checkedListener) {
		this.checkedListener = checkedListener;
	}

	public void setLl_bottom_divider(LinearLayout bottomDivider) {
		this.bottomDivider = bottomDivider;
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 0) {
			middleLayout.setVisibility(VISIBLE);
			cursorLayout.setVisibility(VISIBLE);
			tabStrip.setVisibility(GONE);
		} else {
			middleLayout.setVisibility(GONE);
			cursorLayout.setVisibility(GONE);
			tabStrip.setVisibility(VISIBLE);
		}
	}

	public void setPage(int index) {
		pager.setCurrentItem(index);
	}

	public void setSelect(int i) {
		// In mode 0, checking the button drives onCheckedChanged, and the pager is also set
		// directly. In other modes only the pager moves, bounded by its adapter's count.
		if (mode == 0) {
			if (i < segmentGroup.getChildCount()) {
				RadioButton btn = (RadioButton) segmentGroup.getChildAt(i);
				btn.setChecked(true);
				pager.setCurrentItem(i);
			}
		} else {
			if (pager.getAdapter() != null && i < pager.getAdapter().getCount()) {
				pager.setCurrentItem(i);
			}
		}
	}

	public interface OnGroupChangeListener {
		public void onGroupChanged(RadioGroup group, int checkid);
	}

	public interface OnTabCheckedListener {
		public void onTabChecked(int checkid);
	}

}
