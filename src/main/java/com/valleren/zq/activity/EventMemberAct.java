/*
 * Shows the members of one event as three tabbed pages, each an EventMemberFragment built from its
 * tab index plus the event id, creator id and person titles read from the launching intent.
 * initViews finds the views and then binds the data. The pager adapter reads the same titles array
 * and fragments list, so the two must stay the same length.
 */
package com.valleren.zq.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.fragment.EventMemberFragment;

import java.util.ArrayList;

public class EventMemberAct extends AbsBaseFragmentActivity {

	private Topbar topbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private MyPagerAdapter pagerAdapter;
	private long eventId;
	private long creatorAid;
	private ArrayList<String> personTitles;
	/**
	 * Filled once in bindData with one fragment per title, and the adapter hands back these same
	 * instances by position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Its length fixes the page count, because getCount and getPageTitle both index it.
	 */
	private String[] titles = { "", "", "" };

	@Override
	protected void initViews(View root) {
		findViews();
		bindData();
	}

	private void findViews() {
		topbar = (Topbar) findView(R.id.topbar);
		tabLayout = (TabLayout) findView(R.id.tabs);
		viewPager = (ViewPager) findView(R.id.view_pager);
	}

	private void bindData() {
		// A missing id extra yields 0, and personTitles is null when its extra is absent; these
		// values are passed on to every fragment unchanged.
		eventId = getIntent().getLongExtra("eventId", 0);
		creatorAid = getIntent().getLongExtra("creatorAid", 0);
		personTitles = getIntent().getStringArrayListExtra("personTitle");
		topbar.setTitle("");
		topbar.setSectionsVisible(true, false, false);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		for (int i = 0; i < titles.length; i++) {
			fragments.add(EventMemberFragment.newInstance(i, eventId, personTitles, creatorAid));
			tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
		}
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager clears the tabs added in the loop and rebuilds them from the
		// adapter's page titles.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setOffscreenPageLimit(0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_event_member;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}

}
