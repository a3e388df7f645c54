/*
 * Shows three recommendation lists, one fragment per tab, in a pager under a sliding tab strip.
 * initViews sets up the top bar, hides the slide view and builds the pager. Fragments and titles
 * are kept in the same order, so tab i shows fragments.get(i). Activity results are forwarded to
 * the fragment on the current page, and the event bus is registered in initWidgetsAfter and
 * unregistered in onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.fragment.FindQJRecommendColumnListFrag;
import com.valleren.zq.fragment.FindQJRecommendHomeListFrag;
import com.valleren.zq.fragment.FindQJRecommendTopicListFrag;
import com.valleren.zq.view.HonSlideView;
import com.valleren.zq.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 推荐：圈子、专栏、提问
 */
public class FindQJRecommendAct extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private HonSlideView honSlideView;
	private SlidingTabLayout tabLayout;
	private NoScrollViewPager viewPager;
	private final String TAG = FindQJRecommendAct.class.getSimpleName();
	private ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Must stay in the same order in which initViewPager fills fragments.
	 */
	private final String[] titles = {"圈子", "专栏", "提问"};

	private void initViewPager() {
		fragments.add(createHomeFragment());
		fragments.add(createColumnFragment(""));
		fragments.add(createTopicFragment());
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments, titles));
		// Each tab gets one fifth of the screen width as converted by DensityUtil.pxToDip, and the
		// indicator gets 20 less; a width of 360 gives 72 and 52.
		tabLayout.setTabWidth((DensityUtil.pxToDip(activity, DensityUtil.getScreenWidth(activity)) / 5));
		tabLayout.setIndicatorWidth((DensityUtil.pxToDip(activity, DensityUtil.getScreenWidth(activity)) / 5) - 20);
		tabLayout.setViewPager(viewPager);
	}

	private Fragment createHomeFragment() {
		FindQJRecommendHomeListFrag fragment = new FindQJRecommendHomeListFrag();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	private Fragment createTopicFragment() {
		FindQJRecommendTopicListFrag fragment = new FindQJRecommendTopicListFrag();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	private Fragment createColumnFragment(String columnId) {
		FindQJRecommendColumnListFrag fragment = new FindQJRecommendColumnListFrag();
		Bundle bundle = new Bundle();
		// The argument is stored under the key "title"; initViewPager passes an empty string.
		bundle.putString("title", columnId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initParams(Bundle bundle) {
	}

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		honSlideView = (HonSlideView) findView(R.id.honslide);
		tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
		viewPager = (NoScrollViewPager) findView(R.id.viewPager);
		tabLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		honSlideView.setVisibility(View.GONE);
		viewPager.requestDisallowInterceptTouchEvent(false);

		topbar.setupButtons(0, 0, 0);
		//右侧处理
		topbar.setSectionsVisible(true, false, false);
		topbar.setTitle("");
		topbar.getLine().setVisibility(View.VISIBLE);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View view) {

			}

			@Override
			public void onRight2Click(View view) {

			}

			@Override
			public void onRightClick(View view) {
				activity.finish();
			}
		});

		initViewPager();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_find_recommend_page;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only the fragment on the current page receives the result. Any exception thrown here
			// is printed and ignored.
			Fragment fragment = fragments.get(this.viewPager.getCurrentItem());
			fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEventMainThread(Intent intent) {
	}

	@Override
	public void initWidgetsAfter() {
		// Paired with the unregister in onRelease. onEventMainThread ignores every event it
		// receives.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
