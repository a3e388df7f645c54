/*
 * Backs a five-tab pager of a group's person information, with one GroupPersonInformationFragment
 * per tab built from the group id, the isSelf flag and a code derived from the tab position.
 * instantiateItem records each live fragment by position and destroyItem drops it. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager recreate every
 * page.
 */
package com.valleren.zq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valleren.zq.fragment.GroupPersonInformationFragment;

import java.util.HashMap;

public class GroupPersonInformationAdapter extends FragmentStatePagerAdapter {
    private String[] titles = new String[]{"全部", "图文", "音频", "视频", "提问"};
    private HashMap<Integer, GroupPersonInformationFragment> fragments = new HashMap<Integer, GroupPersonInformationFragment>();
    private long groupId;
    private boolean isSelf = true;

    public GroupPersonInformationAdapter(FragmentManager fm, long groupId, boolean isSelf) {
        super(fm);
        this.groupId = groupId;
        this.isSelf = isSelf;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        // The count comes from the titles array, so every page index has a title in getPageTitle.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        GroupPersonInformationFragment fragment = null;
        // Positions 0 and 1 pass themselves as the code, 2 passes 3, 3 passes 4 and 4 passes 6;
        // any other position yields null, but a count of five keeps the pager within 0 to 4.
        if (position == 0) {
            fragment = GroupPersonInformationFragment.newInstance(groupId, isSelf, position);
        } else if (position == 1) {
            fragment = GroupPersonInformationFragment.newInstance(groupId, isSelf, position);
        } else if (position == 2) {
            fragment = GroupPersonInformationFragment.newInstance(groupId, isSelf, 3);
        } else if (position == 3) {
            fragment = GroupPersonInformationFragment.newInstance(groupId, isSelf, 4);
        } else if (position == 4) {
            fragment = GroupPersonInformationFragment.newInstance(groupId, isSelf, 6);
        }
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
        // The superclass may return a fragment restored from saved state instead of calling
        // getItem, so the map is filled here to cover both new and restored pages.
        GroupPersonInformationFragment fragment = (GroupPersonInformationFragment) super.instantiateItem(container,
                position);
        fragments.put(position, fragment);
        return fragment;
    }

}
