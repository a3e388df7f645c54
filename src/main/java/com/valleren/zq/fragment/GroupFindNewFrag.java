/*
 * Hosts two GroupFindListFrag pages in a ViewPager under a two-segment tab strip, 全部 and 好友. Each
 * page receives its tab number, 1 or 2, under the flag argument. The tab strip and the pager each
 * listen to the other, so a tab tap moves the pager and a swipe moves the highlighted tab.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.zq.R;

import java.util.ArrayList;

public class GroupFindNewFrag extends AbsBaseFragment {
    private final String logTag = GroupFindNewFrag.class.getSimpleName();
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled once by initPager; its size and order must match tabTitles, because the adapter reads
     * titles by the same position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final String[] tabTitles = new String[]{"全部", "好友"};

    /**
     * flag is stored in the fragment's arguments, so it survives recreation of the fragment by the
     * framework.
     */
    private Fragment createListFragment(int flag) {
        Fragment fragment = new GroupFindListFrag();
        Bundle args = new Bundle();
        args.putInt("flag",flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        tabLayout = (SegmentTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        // initPager relies on both views having been found just above.
        initPager();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void initPager(){
        // The emptiness check stops a second initView call on this instance from adding duplicate
        // pages.
        if (fragments.isEmpty()) {
            fragments.add(createListFragment(1));//全部
            fragments.add(createListFragment(2));//好友
        }
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                viewPager.setCurrentItem(i);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                tabLayout.setCurrentTab(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Starts on page 0, the 全部 tab.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_list_new;
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }
}
