/*
 * Shows the members of one circle in two swipeable tabs, with top-bar actions and an invite
 * button. initParams reads the VirtualHomeInfo from the launch bundle. initViews then uses it to
 * pick the top-bar text, wire the approval and invite handlers, and finally build the pager. The
 * first tab gets a QCInfoMemberListFrag and the second a QCInfoMemberListNormalFrag; each receives
 * its tab title, its index as the type and the same homeInfo in its arguments. The tab strip and
 * the pager are linked both through setViewPager and through a page-change listener.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.fragment.QCInfoMemberListFrag;
import com.valleren.zq.fragment.QCInfoMemberListNormalFrag;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.VirtualHomeUtils;

import java.util.ArrayList;

public class QCInfoMemberPageAct extends AbsBaseFragmentActivity {
	private TextView inviteText;
	private SlidingTabLayout tabLayout;
	private Topbar topbar;



	private ViewPager viewPager;
	private VirtualHomeInfo homeInfo;

	/**
	 * Tab labels; their order sets each tab's index, which is also passed as the fragment's type,
	 * so index 0 is the only one that becomes a QCInfoMemberListFrag.
	 */
	private String[] titles = { "圈董", "圈粉"};
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Puts title, type and homeInfo into the arguments bundle for the fragment to read later;
	 * homeInfo must already have been set by initParams.
	 */
	private Fragment createMemberFragment(String title, int type) {
		Fragment frag = new QCInfoMemberListFrag();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("type", type);
		args.putSerializable("homeInfo",homeInfo);
		frag.setArguments(args);
		return frag;
	}

	private ArrayList<Fragment> pageFragments = new ArrayList<Fragment>();


	private void initViewPager() {
		// Cleared first so a repeated call rebuilds exactly two fragments instead of appending
		// more.
		pageFragments.clear();
		for (int i = 0; i < titles.length; i++) {
			Fragment frag = null;
			if(i == 0){
				frag = createMemberFragment(titles[i],i);
			}else{
				frag = createNormalMemberFragment(titles[i], i);
			}
			pageFragments.add(frag);
		}
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), pageFragments, titles));
		// Tab width is a fifth of the screen width in dp: a 360 dp wide screen gives 72 dp tabs
		// and, below, a 52 dp indicator (20 less).
		tabLayout.setTabWidth(DensityUtil.px2dip(mContext,DensityUtil.getScreenWidth(mContext))/5);
		tabLayout.setIndicatorWidth(DensityUtil.px2dip(mContext,DensityUtil.getScreenWidth(mContext))/5-20);
		tabLayout.setViewPager(viewPager);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				tabLayout.setCurrentTab(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The page always opens on the first tab.
		viewPager.setCurrentItem(0);

	}


	private Fragment createNormalMemberFragment(String title, int type) {
		Fragment frag = new QCInfoMemberListNormalFrag();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("type", type);
		args.putSerializable("homeInfo",homeInfo);
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_qc_info_member_pager_fl;
	}

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
		}
		if(homeInfo == null){
			showToast("参数异常");
		}
	}

	@Override
	protected void initViews(View root) {
		topbar = (Topbar) findView(R.id.topbar);
		tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
		viewPager = (ViewPager) findView(R.id.viewPager);
		inviteText=(TextView) findView(R.id.tv_invent);
		
		topbar.setTitle("成员");
		// Only a member whose title string is "1" gets the approval label, and onLeftClick repeats
		// the same check before opening the apply list, so both places must change together.
		if(homeInfo.getHomePerson().getTitle().equals("1")){
			topbar.setTexts("", "","审批");
		}else{
			topbar.setTexts("", "","");
		}
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				mContext.finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				if(homeInfo.getHomePerson().getTitle().equals("1")){
					Intent intent= new Intent(mContext, QCInfoMemberApplyListAct.class);
					intent.putExtra("homeInfo",homeInfo);
					SystemSettingsJumper.startActivityWithSlide(mContext, intent);
				}
			}
		});
		inviteText.setVisibility(View.VISIBLE);
		inviteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Inviting requires status 1; the title string is parsed into an int for the
				// dialog, so it must hold a number here.
				if(homeInfo.getHomePerson().getStatus() == 1){
					VirtualHomeUtils.showActionDialog(mContext, -1, Integer.valueOf(homeInfo.getHomePerson().getTitle()), homeInfo.getId());
				}else{
					showToast("请先加入");
				}
			}
		});
		// Runs last because the fragments are built with homeInfo and the pager setup needs
		// viewPager and tabLayout already found.
		initViewPager();
	}

}
