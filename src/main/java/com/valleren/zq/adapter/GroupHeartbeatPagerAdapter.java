/*
 * Backs a ViewPager with one HeartbeatFeelingFragment per group member, each built from groupId
 * and the member's CloudContact. Live fragments are kept in a map keyed by position.
 * instantiateItem fills that map and also hands the fragment the pager, and destroyItem removes
 * the entry. So getFragment returns null for any page not instantiated at the moment.
 * getItemPosition always answers POSITION_NONE, so every data-set change rebuilds all pages from
 * the current members list.
 */
package com.valleren.zq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valleren.core.model.CloudContact;
import com.valleren.plugin.im.GroupMember;
import com.valleren.zq.fragment.HeartbeatFeelingFragment;
import com.valleren.zq.view.CusViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupHeartbeatPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Holds only positions between instantiateItem and destroyItem. An entry goes stale if a
     * position is reused without passing through both calls.
     */
    private HashMap<Integer, HeartbeatFeelingFragment> fragments;

    private ArrayList<GroupMember> members;

    private long groupId;

    private CusViewPager viewPager;

    public GroupHeartbeatPagerAdapter(CusViewPager viewPager, FragmentManager fm, long groupId, ArrayList<GroupMember> members) {
        super(fm);
        this.members = members;
        this.groupId = groupId;
        fragments = new HashMap<>();
        this.viewPager = viewPager;
    }


    public HeartbeatFeelingFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state instead of calling
        // getItem. Setting the pager and recording the fragment here covers both the new and the
        // restored case.
        Object object = super.instantiateItem(container, position);
        if (object instanceof HeartbeatFeelingFragment) {
            HeartbeatFeelingFragment fragment = (HeartbeatFeelingFragment) object;
            fragment.setViewPager(viewPager);
            fragments.put(position, fragment);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {

        int l = 0;
        // A null or empty member list gives a count of 0, so the pager never asks getItem for a
        // page.
        if (members != null && members.size() != 0) {
            l = members.size();
        }

        return l;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // The guard returns null for an empty list, but with count 0 that path is not reached.
        // Positions must be below members.size().
        if (members!=null && members.size()>0){
            CloudContact cc = members.get(position).toCloudContact();
            fragment = HeartbeatFeelingFragment.newInstance(groupId,cc);

        }

        return fragment;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so
        // notifyDataSetChanged destroys and recreates every visible fragment.
        return POSITION_NONE;
    }
}
