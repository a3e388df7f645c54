/*
 * Builds a recommendation page with a sliding tab strip over a view pager holding three child
 * lists: home, column and topic. initView sets up the top bar and hides the slide view, then calls
 * initPager, which creates the child fragments once and hands them to MyPagerAdapter together with
 * tabTitles. The fragments list is shared state: onActivityResult uses the pager's current index
 * into it to reach the visible child. Event bus registration in onViewReady is paired with
 * unregistration in onPreDestroy.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.view.HonSlideView;
import com.valleren.zq.view.NoScrollViewPager;

import java.util.ArrayList;

/**
 * @功能:推荐圈子界面
 */
public class FindQJRecommendPageFrag extends AbsBaseFragment {

    private final String TAG = FindQJRecommendPageFrag.class.getSimpleName();

    private Topbar topbar;

    private HonSlideView honSlideView;
    private SlidingTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Titles are matched by index to the pages added in initPager, so this order and that
     * order must change together.
     */
    private final String tabTitles[] = new String[]{"圈子", "专栏", "提问"};

    /**
     * Builds the column list page and passes value under the "title" argument key; initPager
     * passes an empty string.
     */
    private Fragment createColumnFragment(String value) {
        Fragment fragment = new FindQJRecommendColumnListFrag();
        Bundle bundle = new Bundle();
        bundle.putString("title", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initPager() {
        // Pages are added in tab-title order: home list, column list, topic list, once, so a
        // recreated view does not add them again.
        if (fragments.isEmpty()) {
            fragments.add(createHomeFragment());
            fragments.add(createColumnFragment(""));
            fragments.add(createTopicFragment());
        }
        viewPager.setAdapter(new MyPagerAdapter(getFragmentManager(), fragments, tabTitles));
        // The pixel screen width is converted to dp before it is divided, so the tab sizes below
        // are in dp; for example, 1080 px at density 3 gives 360, so each tab is 72 and the
        // indicator is 52, which is 20 narrower than its tab.
        int width = DensityUtil.getScreenWidth(mActivity);
        int widthOne = DensityUtil.px2dip(mActivity, width);
        // each tab takes a fifth of the screen width
        tabLayout.setTabWidth(widthOne / 5);
        tabLayout.setIndicatorWidth(widthOne / 5 - 20);
        // This binding must come after setAdapter above, because the tab strip takes its titles
        // from the pager's adapter.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * The home list gets an empty argument bundle, so getArguments() in it returns a bundle rather
     * than null.
     */
    private Fragment createHomeFragment() {
        Fragment fragment = new FindQJRecommendHomeListFrag();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * As with the home page, the topic list gets an empty, non-null argument bundle.
     */
    private Fragment createTopicFragment() {
        Fragment fragment = new FindQJRecommendTopicListFrag();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        honSlideView = findView(R.id.honslide);

        tabLayout = findView(R.id.tabLyout);
        viewPager = findView(R.id.viewPager);
        /**
         * 设置页面可见
         */
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        // Only the tab strip and the pager of this layout are used; the slide view from the same
        // layout is hidden.
        honSlideView.setVisibility(View.GONE);
        viewPager.requestDisallowInterceptTouchEvent(false);
        // The top bar gets no button images, shows only its first section, has an empty title and
        // keeps its bottom line visible.
        topbar.setupButtons(0, 0, 0);
        topbar.setSectionsVisible(true, false, false);
        topbar.setTitle("");
        topbar.getLine().setVisibility(View.VISIBLE);

        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                // The back arrow closes the hosting activity.
                mActivity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        // initPager runs last because it needs tabLayout and viewPager, which are found above.
        initPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_find_recommend_page;
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent action) {

    }

    /**
     * The result goes to the page now shown, looked up by pager index in fragments; since pages
     * and titles share one order, index 1 is the column list. Any exception from the lookup or
     * from the child is printed and swallowed, so this page keeps running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
