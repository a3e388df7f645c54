/*
 * Backs a pager with one GroupProvokeFragment per group member, each built from the group id and
 * the member at its position. Every page, whether created or restored, gets the shared
 * CusViewPager and is recorded by position so getFragment can reach the pages the pager currently
 * holds, and destroyItem removes them. Returning POSITION_NONE makes each notifyDataSetChanged
 * rebuild all pages.
 */
package com.valleren.zq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valleren.plugin.im.GroupMember;
import com.valleren.zq.fragment.GroupProvokeFragment;
import com.valleren.zq.view.CusViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupProvokePagerAdapter extends FragmentStatePagerAdapter {
    private HashMap<Integer, GroupProvokeFragment> fragments;
    private ArrayList<GroupMember> members;
    private long groupId;
    private CusViewPager viewPager;

    public GroupProvokePagerAdapter(CusViewPager viewPager, FragmentManager fm, long groupId,
                                    ArrayList<GroupMember> members) {
        super(fm);
        this.members = members;
        this.groupId = groupId;
        fragments = new HashMap<Integer, GroupProvokeFragment>();
        this.viewPager = viewPager;
    }

    public GroupProvokeFragment getFragment(int position) {
        // Returns null for a position whose page has not been instantiated or has already been
        // destroyed.
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so getItem is never asked for a member.
        return members != null && members.size() != 0 ? members.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        GroupProvokeFragment fragment = null;
        if (members != null && members.size() > 0) {
            // Each page is bound to the member at its position when the page is created.
            // instantiateItem then sets the view pager and records the page.
            fragment = GroupProvokeFragment.newInstance(groupId, members.get(position));
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view pager is set here rather than in getItem because a fragment restored from saved
        // state comes back through this call without getItem running.
        GroupProvokeFragment fragment = (GroupProvokeFragment) super.instantiateItem(container, position);
        fragment.setViewPager(viewPager);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
