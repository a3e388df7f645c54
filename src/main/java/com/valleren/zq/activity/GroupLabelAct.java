/*
 * Lets the user pick group labels from a server-supplied list laid out on swipeable pages, then
 * submits the choice. onAfterCreate requests the list, and onSuccess turns it into names and calls
 * initLabelPages. The page-building task runs only after the ViewPager has been laid out, because
 * the page builder needs availableHeight, which is measured in onGlobalLayout. Each page is a
 * CustomLabelLayout with a matching indicator dot in pointLayout. Tapping OK joins the selections
 * and sends them; a successful reply broadcasts the tags, stores them on the cached CloudContact
 * and closes the screen.
 */
package com.valleren.zq.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.EventMessage;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupLabel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the OK button and its own HttpCallback for both requests,
 * telling the replies apart by the flag string.
 */
public class GroupLabelAct extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback{
	private Topbar topbar;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private Button okButton;
	private int screenWidth;
	private int screenHeight;

	/**
	 * Static, so the last fetched names are shared by every instance and outlive this activity;
	 * rebuilt on each label-list reply.
	 */
	static private String[] labelNames;
	/**
	 * Comma-separated label names from the "selectedTags" extra, used to preselect cells on every
	 * page.
	 */
	private String selectedTags;
	public int maxSelectable = 3;
	/**
	 * Pixel height each label page may fill, set in onGlobalLayout; stays 0 until that first
	 * layout pass.
	 */
	private int availableHeight = 0;

	/**
	 * Set by the first global layout pass; with pendingLabelTask it decides whether page building
	 * runs now or is deferred.
	 */
	private boolean layoutReady = false;
	private Runnable pendingLabelTask;

	private SectionsPagerAdapter pagerAdapter;

	private ArrayList<CustomLabelLayout> labelLayouts;

	private List<GroupLabel> labels = new ArrayList<GroupLabel>();

	/**
	 * Wraps page building in a task and runs it at once if layout is done; otherwise leaves it in
	 * pendingLabelTask for onGlobalLayout to run once and clear.
	 */
	public void initLabelPages(){
		pendingLabelTask = new Runnable() {
			@Override
			public void run() {
                // Splits labelNames into as many pages as fit the given width and availableHeight;
                // the width is screen width minus 20dp, e.g. a 1080px screen at density 3 gives
                // 1080 - 60 = 1020px.
                labelLayouts = CustomLabelLayout.PageBuilder.build(context, screenWidth - DensityUtil.dip2px(context, 20), 0, availableHeight, labelNames);
				for(int i = 0; i < labelLayouts.size(); i++){
					// Each page gets one dot, added in the same order, so dot index matches page
					// index for onPageSelected.
					pointLayout.setVisibility(View.VISIBLE);
					ImageView pointView = new ImageView(context);
					pointView.setPadding(10, 0, 10, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(10, 0, 10, 0);
					pointView.setLayoutParams(params);
					pointView.setBackgroundResource(R.drawable.icon_point_selector);
					pointLayout.addView(pointView);
					CustomLabelLayout layout = labelLayouts.get(i);
					layout.setAddFlagNeedShown(false);
					layout.setLineVerticalSpacingDp(10);
					layout.setSingleCellHorizontalSpacingDp(26);
					layout.setNeedWrapContentWidth(true);
					layout.setCellExtWidthForPoint9Theme(6);
					layout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
						@Override
						public void onLabelClick(CustomLabelLayout.Label body) {
						}
					});

					layout.setChildGravity(Gravity.CENTER_HORIZONTAL);
					layout.setCellTheme(-1,
							Color.parseColor("#777777"),
							R.drawable.cus_black_solid_corners_bg_262931, R.drawable.cus_gray_solid_corners_bg_adb);
					// Passes the split names to every page, e.g. "a,b" becomes ["a","b"] for each
					// layout.
					if(StringUtil.isNotEmpty(selectedTags)){
						layout.setSelectedBodies(selectedTags.split(","));
					}
				}
				// Selects the first dot because the pager opens on page 0.
				pointLayout.getChildAt(0).setSelected(true);
				pagerAdapter = new SectionsPagerAdapter(labelLayouts);
				viewPager.setAdapter(pagerAdapter);
			}
		};

		// 布局未完成时延迟到 onGlobalLayout 中执行
		if(layoutReady){
			pendingLabelTask.run();
			pendingLabelTask = null;
		}
	}

	/**
	 * Hands out the prebuilt layouts directly: each page's view is also its key object, which is
	 * why isViewFromObject compares by identity.
	 */
	public class SectionsPagerAdapter extends PagerAdapter {
		private List<CustomLabelLayout> layouts;
		public SectionsPagerAdapter(List<CustomLabelLayout> layouts){
			this.layouts = layouts;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view but keeps it in the list, so instantiateItem adds the same layout
			// object back when the page returns.
			container.removeView(layouts.get(position));
		}

		@Override
		public int getCount() {
			return layouts != null ? layouts.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(layouts.get(position));
			return layouts.get(position);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		selectedTags = getIntent().getStringExtra("selectedTags");
	}

	@Override
	protected void initViews(View rootView) {
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		eventBus = EventBus.getDefault();
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setVisibility(View.VISIBLE);
		topbar.setTitleWithAction("", 0,
				new Topbar.OnTopbarClickListener() {
					@Override
					public void onLeftClick(View leftView) {

					}

					@Override
					public void onRightClick(View rightView) {
						// Only the right topbar action does anything: it closes the screen without
						// sending.
						finish();
					}

					@Override
					public void onRight2Click(View right2View) {

					}
				});

		screenWidth = ScreenUtil.getScreenWidth(this);
		screenHeight = ScreenUtil.getScreenHeight(this);
		viewPager = (ViewPager) findView(R.id.container);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Clears every dot, then selects the one at the new page index; this relies on
				// dots and pages sharing the same order.
				for(int i = 0; i < pointLayout.getChildCount(); i++){
					pointLayout.getChildAt(i).setSelected(false);
				}
				pointLayout.getChildAt(index).setSelected(true);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		okButton = (Button) findView(R.id.btn_ok);
		// The page listener reads pointLayout only on page changes, which happen after this
		// lookup.
		pointLayout = (LinearLayout) findView(R.id.ll_point);
		okButton.setOnClickListener(this);

		viewPager.setVisibility(View.VISIBLE);
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Marks layout as done first; any later initLabelPages call then runs its
						// task immediately.
						layoutReady = true;
						if (viewPager.getViewTreeObserver().isAlive()) {
							// removeOnGlobalLayoutListener exists only from API 16, so older
							// releases use the older method; removing the listener makes this a
							// one-time measurement.
							if (Build.VERSION.SDK_INT < 16) {
								viewPager.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								viewPager.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
							// Leaves 45dp below the pages, e.g. a 1400px pager at density 2 gives
							// 1400 - 50 - 40 = 1310px.
							availableHeight =
									viewPager.getHeight()
											- DensityUtil.dip2px(
													context,
													25)
											- DensityUtil.dip2px(
													context,
													20);
							// Runs a task queued by an initLabelPages call that came before
							// layout, i.e. when the label list arrived first.
							if(pendingLabelTask != null){
								pendingLabelTask.run();
								pendingLabelTask = null;
							}
						}
					}
				});

	}

	@Override
	public void onFailure(Object flag, HTTPException error) {
		showLoadingView();
		showToast(getString(R.string.net_error));
	}

	@Override
	public void onSuccess(Object flag, String result) {
		showLoadingView();
		try {
			JSONObject response = new JSONObject(result);
			String msg = response.optString("msg");
			boolean success = response.optBoolean("ok");
			int code = response.optInt("code");
			if (success) {
				if (flag.equals("getOfficalPersonTag")) {
					 // The whole reply body goes to GroupLabel, and the names are copied out in
					 // list order, so cells follow that order.
					 labels = GroupLabel.newInstanceWithStr(result);
					 labelNames = new String[labels.size()];
					 for(int i = 0; i < labels.size(); i++){
						 labelNames[i] = labels.get(i).getName();
					 }
					 initLabelPages();
				}
				if (flag.equals("setPersonTag")) {
					EventMessage event = new EventMessage();
					// Posts an EventMessage of type 106 carrying the joined tags, then writes the
					// same string into the cached CloudContact and saves it through the
					// application.
					event.setType(106);
					event.setContent(getSelectedTags());
					eventBus.post(event);
					CloudContact contact = BaseApplication.getInstance().getCloudContact();
					contact.setmLabel(getSelectedTags());
					BaseApplication.getInstance().updateCloudContact(contact);

					finish();
				}
			} else {
				Log.e("TAG", "errorcode" + code + "msg" + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onAfterCreate(boolean isInstanceStateExist) {
		hideLoadingView();
		GroupApi.getOfficalPersonTag(0, this);
	}

	/**
	 * Collects selections from all pages in page order and joins each with a trailing comma, e.g.
	 * ["a","b"] gives "a,b," and no selection gives "". More than 10 shows a toast and returns
	 * null. Needs labelLayouts to be built.
	 */
	public String getSelectedTags(){
		String tags = "";
		List<String> labelList = new ArrayList<String>();
		for (int i = 0; i < labelLayouts.size(); i++) {
			labelList.addAll(labelLayouts.get(i).getCurrentSelection());
		}
		if (labelList.size() > 10) {
			showToast("最多只能选择10个标签哦~");
			tags = null;
		} else {
			for (int i = 0; i < labelList.size(); i++) {
				tags = tags + labelList.get(i) + ",";
			}
		}
		return tags;
	}


	@Override
	protected int getLayoutId() {
		return R.layout.act_group_label;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Sends only when pages exist and the count is within 10.
			if (labelLayouts != null && getSelectedTags() != null) {
				GroupApi.setPersonTag(getSelectedTags(), this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}
}
