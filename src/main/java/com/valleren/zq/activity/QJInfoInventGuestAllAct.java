/*
 * Hosts two invitation tabs, "邀请圈友" and "邀请好友", in a NoScrollViewPager bound to a
 * SlidingTabLayout. Both tabs are QJInfoGuestMemberInventFrag instances given the same homeInfo
 * argument. initParams must run before initViews, because setupTabs reads homeInfo. Activity
 * results are forwarded to the fragment on the visible page.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.DimenUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.fragment.QJInfoGuestMemberInventFrag;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * 邀请页面，包含邀请圈友和邀请好友两个选项卡
 */
public class QJInfoInventGuestAllAct extends AbsBaseFragmentActivity {

    private SlidingTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private VirtualHomeInfo homeInfo;

    private final String tag = FindQJRecommendAct.class.getSimpleName();

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String[] tabTitles = new String[]{"邀请圈友", "邀请好友"};

    /**
     * 初始化选项卡
     */
    private void setupTabs() {
        // Fragment order must match tabTitles, because the pager adapter pairs them by index.
        fragments.add(createFragment());
        fragments.add(createFragment());
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // The screen width goes through DimenUtil.toDp and is divided by 5; if that gives 360,
        // tabs are 72 wide and the indicator is 52.
        tabLayout.setTabWidth(DimenUtil.toDp(context, DimenUtil.getScreenWidth(context)) / 5);
        tabLayout.setIndicatorWidth(DimenUtil.toDp(context, DimenUtil.getScreenWidth(context)) / 5 - 20);
        tabLayout.setViewPager(viewPager);
    }

    private Fragment createFragment(){
        Fragment fragment = new QJInfoGuestMemberInventFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeInfo", homeInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_invent_guest_all_page;
    }

    @Override
    protected void initParams(Bundle args) {
        if(args != null){
            homeInfo = (VirtualHomeInfo) args.getSerializable("homeInfo");
        }
    }

    @Override
    protected void initViews(View mView) {
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (NoScrollViewPager) findView(R.id.viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.requestDisallowInterceptTouchEvent(false);
        setupTabs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the fragment on the current page gets the result; any exception, such as a bad
            // index, is caught and printed.
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {}

    @Override
    public void registerEventBus() {
        eventBus.register(this);
    }

    @Override
    public void unregisterEventBus() {
        eventBus.unregister(this);
    }
}
