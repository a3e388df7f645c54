/*
 * Supplies the pages of a home screen pager, two or three depending on tabCount. Positions 0 and 1
 * are VirtualHomeFragment pages built from the application's current home. Position 2, when
 * present, is a topic history page given the home id. Live fragments are tracked by position, so
 * getFragment returns null for pages not currently instantiated. POSITION_NONE from
 * getItemPosition makes notifyDataSetChanged recreate every page.
 */
package com.valleren.zq.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.fragment.BaseVillageHomeFragment;
import com.valleren.zq.fragment.VirtualHomeFragment;
import com.valleren.zq.fragment.VirtualHomeHistoryTopicFragment;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class VirtualHomePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * The array length sets the page count: tabCount 1 gives three pages, any other value gives
	 * two.
	 */
	private String[] titles;
	private ArrayList<String> pageList;
	/**
	 * The home id handed to the topic history page.
	 */
	private long id;
	private int type;
	private long userId;
	/**
	 * Passed to each VirtualHomeFragment page.
	 */
	private int mode;
	private String name;
	private int tabCount;
	/**
	 * Pages currently instantiated, by position. Filled in instantiateItem and emptied in
	 * destroyItem.
	 */
	private HashMap<Integer, BaseVillageHomeFragment> fragments = new HashMap<Integer, BaseVillageHomeFragment>();

	public VirtualHomePagerAdapter(FragmentManager fm, long id, int type,
			long userId, String name, int tabCount, int mode) {
		super(fm);
		this.id = id;
		this.type = type;
		this.userId = userId;
		this.name = name;
		this.mode = mode;
		pageList = new ArrayList<String>();
		this.tabCount = tabCount;
		if (tabCount == 1) {
			titles = new String[] { "", "", "" };
		} else {
			titles = new String[] { "", "" };
		}
	}

	/**
	 * Returns null for a position whose page is not live.
	 */
	public BaseVillageHomeFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// The int is boxed, so this removes the entry keyed by the position.
		fragments.remove(position);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	/**
	 * The first two pages are the home's post lists (feed types 1 and 2), the third, when the
	 * home has one, its topic history.
	 */
	@Override
	public Fragment getItem(int position) {
		// The page position is passed to newInstance unchanged. The home comes from
		// BaseApplication when the page is created, not from this adapter's fields.
		if (position < 2) {
			return VirtualHomeFragment.newInstance((VirtualHomeInfo) BaseApplication.getInstance().getHome(), position, mode);
		}
		Bundle args = new Bundle();
		args.putLong("homeId", id);
		VirtualHomeHistoryTopicFragment fragment = new VirtualHomeHistoryTopicFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super may return a page restored from saved state rather than a new one. Every page must
		// extend BaseVillageHomeFragment or this cast throws ClassCastException.
		BaseVillageHomeFragment fragment = (BaseVillageHomeFragment) super
				.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

}
