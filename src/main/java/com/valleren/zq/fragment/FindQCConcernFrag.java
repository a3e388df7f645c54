/*
 * Builds a five-tab pager of FindQCConcenListFrag pages, one per fixed content title. initView
 * finds the tab strip and pager and calls initPager, which creates the pages, gives each its title
 * and its tab index as type, and links them through MyPagerAdapter and the tab strip.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;

import java.util.ArrayList;

/**
 * 关注/全部/音频/视频
 */
public class FindQCConcernFrag extends AbsBaseFragment {


    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Each title's position is the type sent to its list page, from 0 for "全部" to 4 for "视频".
     */
    private String[] titles = {"全部", "图文", "图","音频", "视频"};


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        initPager();
    }


    private void initPager() {
        // Cleared first so a rebuild keeps no pages from before; fragments and titles must have
        // the same length for the adapter.
        fragments.clear();
        for (int i = 0; i < titles.length; i++) {
            Fragment fragment = createListFragment(titles[i], i);
            fragments.add(fragment);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Tabs split the screen width in dp evenly, e.g. a 360dp screen with five tabs gives 72dp
        // tabs and 52dp indicators.
        tabLayout.setTabWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / fragments.size());
        tabLayout.setIndicatorWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / fragments.size() - 20);
        tabLayout.setViewPager(viewPager);
        // viewPager切换监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The tab index is boxed as a Serializable Integer under "type" next to the title.
     */
    private Fragment createListFragment(String title, int type) {
        Fragment frag = new FindQCConcenListFrag();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("type", type);
        frag.setArguments(args);
        return frag;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_pager_fl;
    }


}
