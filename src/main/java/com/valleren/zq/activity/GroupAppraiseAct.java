/*
 * Shows a popup where the user rates a group member: the "appraiseType" extra picks the like (1)
 * or dislike (2) style, and labels are paged across a ViewPager with indicator dots, with a
 * free-text field beside them. The selected tag is posted through GroupApi.sendAppraise.
 * initParams builds the label list, then initViews binds views and calls initLabelPages.
 * initLabelPages wraps page building in pendingLayoutTask, which runs once onGlobalLayout has set
 * layoutReady and measured contentHeight. A label click or the keyboard's go action sends a tag,
 * and onSuccess closes the screen or records that today's appraisal is used up.
 */
package com.valleren.zq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupAppraiseAct extends AbsBaseFragmentActivity implements
		View.OnClickListener, HttpCallback {

	/**
	 * Split on commas and marked as selected on every label page when non-empty.
	 */
	private String selectedText;

	/**
	 * Default labels for each type; initParams adds any that are missing from the incoming map so
	 * they are always offered.
	 */
	private String[] likeLabels = { "黑凤梨", "萌萌哒", "稀罕" };
	private String[] hateLabels = { "差评", "坏人", "嫌弃" };

	// 点评类型: 1 赞, 2 差
	private int appraiseType = 1;
	// 特征label容器的高度
	private int contentHeight = 0;

	/**
	 * One layout per pager page, built by PageBuilder to fit the available width and
	 * contentHeight.
	 */
	private ArrayList<CustomLabelLayout> labelLayouts;
	/**
	 * Static; initParams clears it for each new instance, and the like/hate default in
	 * initLabelPages applies only while it is null.
	 */
	private static String labels[] = null;
	private long roomId;
	private long showAccountId;
	/**
	 * Maps each displayed label text, including any " n" count suffix, to its count; resolveTag
	 * reads it to recover the bare tag. Stays null when the intent carries no "content" map.
	 */
	private HashMap<String, Integer> selectedCounts;

	private boolean anonymous = false; // 是否匿名
	private boolean layoutReady = false; // 控件布局计算完成
	private boolean addPraiseMode = false; // 是否增加点评模式

	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private RelativeLayout parentLayout;
	private RelativeLayout rootLayout;
	private RelativeLayout addPraiseLayout;
	private InputMethodManager inputMethodManager;
	private int screenWidth;
	private ImageView closeButton;
	private ImageView appraiseIcon;
	private ImageView anonymousIcon;
	private ImageView anonymousIcon2;
	private TextView addPraiseText;
	private EditText appraiseEdit;

	private boolean canAppraise = true;// 可以点评

	private SectionsPagerAdapter pagerAdapter;

	/**
	 * Page-building work held until the pager has been measured; it is set to null after running
	 * so it runs at most once.
	 */
	private Runnable pendingLayoutTask;

	public void initLabelPages() {
		if (labels == null) {
			labels = this.appraiseType == 1 ? likeLabels
					: hateLabels;
		}

		pendingLayoutTask = new Runnable() {
			@Override
			public void run() {
				// Width is the screen width minus 100dp; height is contentHeight, in pixels, as
				// measured in onGlobalLayout.
				labelLayouts = CustomLabelLayout.PageBuilder.build(context,
						screenWidth - DensityUtil.dp2px(context, 100.0F), 0,
						contentHeight, 10, labels);

				for (int i = 0; i < labelLayouts.size(); i++) {
					// Each page adds exactly one dot to pointLayout, so dot index equals page
					// index, which onPageSelected relies on.
					pointLayout.setVisibility(View.VISIBLE);
					ImageView pageNoImg = new ImageView(context);
					pageNoImg.setPadding(10, 0, 10, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 0, 10, 0);
					pageNoImg.setLayoutParams(params);
					pageNoImg.setBackgroundResource(R.drawable.icon_point_selector);
					pointLayout.addView(pageNoImg);
					CustomLabelLayout layout = labelLayouts.get(i);
					layout.setAddFlagNeedShown(false);
					layout.setLineVerticalSpacingDp(8);
					layout.setSingleCellHorizontalSpacingDp(26);
					layout.setNeedWrapContentWidth(true);
					layout.setCellExtWidthForPoint9Theme(6);
					layout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
						@Override
						public void onLabelClick(CustomLabelLayout.Label cell) {
							// The label text may carry a count suffix such as "A 3"; resolveTag
							// turns it into the tag that is sent.
							sendAppraise(resolveTag(cell.getText().toString()));
						}
					});
					layout.setChildGravity(Gravity.CENTER_HORIZONTAL);

					if (appraiseType == 1) {
						layout.setCellTheme(Color.WHITE, Color.parseColor("#777777"),
								R.drawable.cus_round_corner_solid_bg_blue,
								R.drawable.cus_gray_solid_corners_bg_adb);
					} else {
						layout.setCellTheme(Color.WHITE, Color.parseColor("#777777"),
								R.drawable.cus_round_corner_solid_bg_red,
								R.drawable.cus_gray_solid_corners_bg_adb);
					}
					if (StringUtil.isNotEmpty(selectedText))
						layout.setSelectedBodies(selectedText.split(","));
				}
				// Dot 0 matches the pager's initial page 0; this needs PageBuilder to return at
				// least one page.
				pointLayout.getChildAt(0).setSelected(true);

				pagerAdapter = new SectionsPagerAdapter(labelLayouts);
				viewPager.setAdapter(pagerAdapter);
			}
		};

		// Called from initViews, contentHeight is still 0, so the bottom-gravity branch applies.
		if (contentHeight > 0) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootLayout
					.getLayoutParams();
			lp.setMargins(DensityUtil.dp2px(context, 20.0F), DensityUtil.dp2px(context,
					contentHeight), DensityUtil.dp2px(context, 20.0F),
					DensityUtil.dp2px(context, 40.0F));
			rootLayout.setLayoutParams(lp);
		} else {
			rootLayout.setGravity(Gravity.BOTTOM);
		}

		// 布局已计算完成时直接绑定标签, 否则等待onGlobalLayout
		if (layoutReady) {
			pendingLayoutTask.run();
			pendingLayoutTask = null;
		}
	}

	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		// Missing extras fall back to type 1 (like) and ids of 0.
		appraiseType = getIntent().getIntExtra("appraiseType", 1);
		roomId = getIntent().getLongExtra("roomId", 0L);
		showAccountId = getIntent().getLongExtra("showAccountId", 0L);
		labels = null;
		HashMap<String, Integer> params = (HashMap<String, Integer>) getIntent()
				.getSerializableExtra("content");
		if (params != null) {
			StringBuffer joinedLabels = new StringBuffer();
			if (selectedCounts == null)
				selectedCounts = new HashMap<String, Integer>();
			// Default labels missing from the intent's map are inserted into that same map with
			// count 1.
			String[] standLabels = appraiseType == 1 ? likeLabels : hateLabels;
			for (int i = 0; i < standLabels.length; i++) {
				if (!params.containsKey(standLabels[i]))
					params.put(standLabels[i], 1);
			}
			for (Map.Entry<String, Integer> entry : params.entrySet()) {
				// A count of 1 shows the bare label, anything else appends it: entry A→3 becomes
				// "A 3" and is stored in selectedCounts as "A 3"→3.
				String label = "";
				if (entry.getValue() == 1)
					label = entry.getKey();
				else
					label = entry.getKey() + " " + entry.getValue();
				joinedLabels.append(label);
				joinedLabels.append(",");
				selectedCounts.put(label, entry.getValue());
			}
			// String.split drops the trailing empty piece left by the last comma; the order
			// follows HashMap iteration.
			labels = joinedLabels.toString().split(",");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_appraise_layout;
	}

	@Override
	protected void initViews(View view) {
		// adjustResize makes the keyboard shrink the window instead of covering the edit field.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		parentLayout = (RelativeLayout) findView(R.id.rl_parent);
		rootLayout = (RelativeLayout) findView(R.id.rl_root);
		addPraiseLayout = (RelativeLayout) findView(R.id.rl_add_praise);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		screenWidth = AndroidSysUtil.getScreenWidth(this);
		closeButton = (ImageView) findView(R.id.iv_close);
		appraiseIcon = (ImageView) findView(R.id.iv_appraise);
		addPraiseText = (TextView) findView(R.id.tv_add);
		anonymousIcon = (ImageView) findView(R.id.iv_anonymous);
		anonymousIcon2 = (ImageView) findView(R.id.iv_anonymous2);
		appraiseEdit = (EditText) findView(R.id.et_appraise);
		viewPager = (ViewPager) findView(R.id.container);
		pointLayout = (LinearLayout) findView(R.id.ll_point);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Clears every dot, then selects the dot for the new page.
				for (int i = 0; i < pointLayout.getChildCount(); i++) {
					pointLayout.getChildAt(i).setSelected(false);
				}
				pointLayout.getChildAt(arg0).setSelected(true);
			}
		});

		closeButton.setOnClickListener(this);
		addPraiseLayout.setOnClickListener(this);
		anonymousIcon.setOnClickListener(this);
		anonymousIcon2.setOnClickListener(this);

		// setCompoundDrawables draws using the drawable's bounds, so they must be set first.
		Drawable drawable = getResources().getDrawable(
				appraiseType == 2 ? R.drawable.icon_add_red
						: R.drawable.icon_add_blue);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getMinimumHeight());
		addPraiseText.setCompoundDrawables(null, null, drawable, null);

		if (appraiseType == 2) {
			appraiseIcon.setBackgroundResource(R.drawable.icon_hate);
			addPraiseLayout
					.setBackgroundResource(R.drawable.cus_red_corners_solid_white_bg);
		} else {
			appraiseIcon.setBackgroundResource(R.drawable.icon_like);
			addPraiseLayout
					.setBackgroundResource(R.drawable.cus_blue_corners_solid_white_bg);
		}

		// layoutReady is still false here, so page building waits for onGlobalLayout below.
		initLabelPages();

		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so it runs only once; SDK levels below 16
						// use the older method name.
						layoutReady = true;
						if (viewPager.getViewTreeObserver().isAlive()) {
							if (android.os.Build.VERSION.SDK_INT < 16) {
								// noinspection deprecation
								viewPager.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								viewPager.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							// Pager height in pixels minus 15dp minus 20px: for a height of 600 at
							// density 2, that is 600 - 30 - 20 = 550.
							contentHeight = viewPager.getHeight()
									- DensityUtil.dp2px(context, 15.0F) - 20;
							
							if (pendingLayoutTask != null) {
								pendingLayoutTask.run();
								pendingLayoutTask = null;
							}
						}
					}
				});

		appraiseEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == 2) {// EditorInfo.IME_ACTION_GO
					// Hides the keyboard, then sends the typed text as is, without passing it
					// through resolveTag.
					setInputVisible(false);
					sendAppraise(appraiseEdit.getText().toString());
					flag = true;
				}
				return flag;
			}
		});
	}

	@Override
	public void onFailure(Object flag, HTTPException e) {
		showLoadingView();
		// The screen stays open after a failure, so the user can try again.
		showToast(getString(R.string.net_error));
	}

	@Override
	public void onSuccess(Object flag, String response) {
		showLoadingView();

		JSONObject result = null;
		try {
			result = new JSONObject(response);
			String msg = result.optString("msg");
			boolean isSuccess = result.optBoolean("ok");
			int code = result.optInt("code");
			// The "ok" field closes the screen. A send rejected with code -4 shows a toast, closes
			// and blocks further sends; other send failures post a VariantHolder on eventBus;
			// failures for any other flag are logged and toasted.
			if (isSuccess) {
				finish();
			} else {
				if (flag.equals("sendAppraise")
						&& code == -4) {
					showToast("今天已经点评过了,明天再来吧~");
					finish();
					canAppraise = false;
				} else if (flag.equals("sendAppraise")) {
					VariantHolder vholder = new VariantHolder();
					vholder.setCount(108);
					eventBus.post(vholder);
				} else {
					LogToast.logError("TAG", "errorcode" + code + "msg" + msg);
					showToastRes(R.string.common_neterror_tip);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析tag.输入可能为选中的文本,并且包含标签后缀
	 */
	public String resolveTag(String originTag) {
		// Returns "" for empty input and the input unchanged when there is no count map. A known
		// label with count above 1 loses its " n" suffix ("A 3"→3 gives "A"). An unknown text with
		// a space is cut at lastIndexOf(" ") - 1 and kept only if that prefix is a key. Everything
		// else gives "".
		if (!StringUtil.isNotEmpty(originTag))
			return "";
		if (selectedCounts == null)
			return originTag;
		if (selectedCounts.containsKey(originTag)) {
			int suffix = originTag.lastIndexOf(" ");
			if (selectedCounts.get(originTag) > 1 && suffix > 0)
				return originTag.substring(0, suffix);
			return originTag;
		} else {
			int index = originTag.lastIndexOf(" ");
			if (index > 0) {
				originTag = originTag.substring(0, index - 1);
				if (selectedCounts.containsKey(originTag))
					return originTag;
			}
		}
		return "";
	}

	public void setInputVisible(boolean visiable) {
		// Shows or hides the soft keyboard, keyed to appraiseEdit.
		if (visiable)
			inputMethodManager.showSoftInput(appraiseEdit, 0);
		else
			inputMethodManager.hideSoftInputFromWindow(
					appraiseEdit.getWindowToken(), 0);
	}

	public void sendAppraise(String tag) {
		// Empty tags are ignored. The anonymous flag is sent as 1 or 0, and the reply comes back
		// to this activity's HttpCallback methods.
		if (StringUtil.isNotEmpty(tag)) {
			if (canAppraise) {
				GroupApi.sendAppraise(roomId, appraiseType, tag, showAccountId,
						anonymous ? 1 : 0, this);
			} else {
				showToast("今天已经点评过了,明天再来吧~");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			setInputVisible(false);
			finish();
			break;
		// Toggles add mode. In add mode the edit field replaces the "add" text and opens the
		// keyboard, the first anonymous icon hides, and the second shows only while anonymous.
		case R.id.rl_add_praise:

			anonymousIcon2.setVisibility(anonymous ? View.VISIBLE : View.GONE);
			anonymousIcon.setVisibility(anonymous ? View.GONE : View.VISIBLE);

			addPraiseMode = !addPraiseMode;
			addPraiseText.setVisibility(addPraiseMode ? View.GONE : View.VISIBLE);
			appraiseEdit.setVisibility(addPraiseMode ? View.VISIBLE : View.GONE);
			if (addPraiseMode) {
				appraiseEdit.setFocusable(true);
				appraiseEdit.requestFocus();
				setInputVisible(true);
				anonymousIcon.setVisibility(View.GONE);
				anonymousIcon2.setVisibility(anonymous ? View.VISIBLE
						: View.GONE);
			} else {
				anonymousIcon.setVisibility(View.VISIBLE);
				anonymousIcon2.setVisibility(View.GONE);
			}

			break;
		case R.id.iv_anonymous:
		case R.id.iv_anonymous2:
			// Turning anonymous on gives a black background and shows the icon that fits the
			// current add mode. Turning it off restores the white background and the first icon.
			anonymous = !anonymous;

			if (anonymous) {
				anonymousIcon.setImageResource(R.drawable.icon_anonymous_white);
				parentLayout
						.setBackgroundResource(R.drawable.cus_black_solid_corners_bg);
				anonymousIcon2.setVisibility(addPraiseMode ? View.VISIBLE
						: View.GONE);
				anonymousIcon.setVisibility(addPraiseMode ? View.GONE
						: View.VISIBLE);
			} else {
				parentLayout
						.setBackgroundResource(R.drawable.cus_round_corner_solid_bg_white);
				anonymousIcon.setImageResource(R.drawable.icon_anonymous_black);
				anonymousIcon2.setVisibility(View.GONE);
				anonymousIcon.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pages are prebuilt views: instantiateItem adds the view and returns it as its own key, so
	 * isViewFromObject is a plain identity check.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		private List<CustomLabelLayout> pages = null;

		public SectionsPagerAdapter(List<CustomLabelLayout> views) {
			pages = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return (pages != null) ? pages.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
