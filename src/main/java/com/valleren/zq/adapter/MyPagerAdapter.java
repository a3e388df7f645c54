/*
 * Serves a fixed list of fragments and their tab titles to a ViewPager.
 */
package com.valleren.zq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private String[] titles;

	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions past the end fall back to the first fragment; getPageTitle does the same with
		// titles, whose length may differ from getCount.
		return position < fragments.size() ? fragments.get(position) : fragments.get(0);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

    /**
     * Does not call super, so pages leaving range are not detached.
     */
    @Override 
    public void destroyItem(ViewGroup container, int position, Object object) { 
    } 

    @Override
    public CharSequence getPageTitle(int position) {
    	return position < titles.length ? titles[position] : titles[0];
    }

}
