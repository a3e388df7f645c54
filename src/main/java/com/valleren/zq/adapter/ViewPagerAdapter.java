/*
 * Feeds a ViewPager from a fixed list of fragments, taking each page title from a parallel array
 * at the same index.
 */
package com.valleren.zq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 碎片滑动适配器
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> frags;
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> frags, String[] titles) {
        super(fm);
        this.frags = frags;
        this.titles = titles;
    }

    /**
     * Left empty, so the base class never detaches fragments that move out of range, and each page
     * stays attached once created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return frags.size();
    }

    @Override
    public Fragment getItem(int position) {
        return frags.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for each fragment index, or this throws for the missing positions.
        return titles[position];
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // The older View-taking overload only passes through to the base implementation.
        return super.instantiateItem(container, position);
    }

}
