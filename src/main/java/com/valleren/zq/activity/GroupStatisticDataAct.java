/*
 * Fetches a room's statistics with RoomApi.getRoomStatistic and shows them in two tabs, one for
 * the week and one for the month. The reply's week and month objects each go through parseData,
 * which builds one StatisticData per date key, and then through sortData. Each list reaches its
 * fragment as the Serializable argument list. If either list is empty or the request fails, the
 * no-data layout shows instead. initTopbar creates the fragments and titles lists before loadData,
 * because setupTabs fills them in the callback.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.fragment.GroupChatMonthFragment;
import com.valleren.zq.fragment.GroupChatWeekFragment;
import com.valleren.zq.model.StatisticData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupStatisticDataAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    // 暂无数据
    private RelativeLayout noDataLayout;
    private List<Fragment> fragments;
    private List<String> titles;
    private long roomId;

    private GroupChatWeekFragment weekFragment;
    private GroupChatMonthFragment monthFragment;

    /**
     * Serves pages from fragments and titles; setupTabs fills both lists in step, so index i in
     * one matches index i in the other.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position % titles.size());
        }
    }

    /**
     * 将统计数据按日期排序
     */
    private ArrayList<StatisticData> sortData(ArrayList<StatisticData> list) {
        // Sorts in place, ascending by plain string order of date, since lhs goes after rhs when
        // it compares greater. With that order the key "12" sorts before "3" unless keys are
        // zero-padded.
        Collections.sort(list, new Comparator<StatisticData>() {

            public int compare(StatisticData lhs, StatisticData rhs) {
                String s1 = lhs.date;
                return rhs.date.compareTo(s1) < 0 ? 1 : rhs.date.equals(s1) ? 0 : -1;
            }
        });

        return list;
    }

    /**
     * 解析返回的数据
     */
    private ArrayList<StatisticData> parseData(JSONObject json) {
        // The seven arrays must line up: date keys are taken from roomallcontent at index i and
        // looked up at the same index in each other array.
        JSONArray todayArray = JsonUtils.getTypedJsonValue(json, "roomallcontent", JSONArray.class);
        JSONArray dynamicArray = JsonUtils.getTypedJsonValue(json, "roomdynamic", JSONArray.class);
        JSONArray leavePersonArray = JsonUtils.getTypedJsonValue(json, "roomleaveperson", JSONArray.class);
        JSONArray personArray = JsonUtils.getTypedJsonValue(json, "roomperson", JSONArray.class);
        JSONArray addpersonArray = JsonUtils.getTypedJsonValue(json, "roomaddperson", JSONArray.class);
        JSONArray pictureArray = JsonUtils.getTypedJsonValue(json, "roompicture", JSONArray.class);
        JSONArray voteArray = JsonUtils.getTypedJsonValue(json, "roomvote", JSONArray.class);

        ArrayList<StatisticData> list = new ArrayList<StatisticData>();

        // Any exception in the loop stops parsing and is only printed. Entries added before it are
        // kept, so a partly bad reply yields a shorter list.
        try {
            for (int i = 0; i < todayArray.length(); i++) {
                Iterator<String> keys = todayArray.getJSONObject(i).keys();
                while (keys.hasNext()) {

                    // The parcel factory is used to get a new instance; the date and all seven
                    // counts are then set from the JSON.
                    StatisticData statisticData = StatisticData.CREATOR.createFromParcel(Parcel.obtain());

                    String day = keys.next().toString();

                    if (TextUtils.isEmpty(day)) {
                        continue;
                    }

                    statisticData.date = day;
                    statisticData.contentCount = JsonUtils.getTypedJsonValue(todayArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.dynamicCount = JsonUtils.getTypedJsonValue(dynamicArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.leavePersonCount = JsonUtils.getTypedJsonValue(leavePersonArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.personCount = JsonUtils.getTypedJsonValue(personArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.addPersonCount = JsonUtils.getTypedJsonValue(addpersonArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.pictureCount = JsonUtils.getTypedJsonValue(pictureArray.getJSONObject(i), day, Integer.class).intValue();
                    statisticData.voteCount = JsonUtils.getTypedJsonValue(voteArray.getJSONObject(i), day, Integer.class).intValue();

                    list.add(statisticData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 初始化加载视图
     */
    private void findViews() {
        this.topbar = (Topbar) findView(R.id.topbar);
        this.tabLayout = (TabLayout) findView(R.id.tab_layout);
        this.viewPager = (ViewPager) findView(R.id.view_pager);
        this.noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
    }

    /**
     * The week list goes to the first tab and the month list to the second, each in its own Bundle
     * under the key list.
     */
    private void setupTabs(ArrayList<StatisticData> list, ArrayList<StatisticData> list2) {

        weekFragment = new GroupChatWeekFragment();
        monthFragment = new GroupChatMonthFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        weekFragment.setArguments(args);

        fragments.add(weekFragment);

        Bundle args2 = new Bundle();
        args2.putSerializable("list", list2);
        monthFragment.setArguments(args2);

        fragments.add(monthFragment);

        titles.add("");
        titles.add("");

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        tabAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTopbar() {
        topbar.setButtonVisibility(true, false, true);
        topbar.setTexts("", "", "");
        topbar.setTitle("");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {
                // Opens the member statistics screen for this room under the extra ARG_GROUP_ID.
                Intent intent = new Intent(context, GroupMemberStaAct.class);
                intent.putExtra("ARG_GROUP_ID", roomId);
                startActivity(intent);
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
        fragments = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        loadData();
    }

    private void loadData() {
        // The waiting dialog is dismissed in both callbacks. A null reply changes nothing else, so
        // neither the tabs nor the no-data layout appear.
        showWaiting();
        RoomApi.getRoomStatistic(roomId, new RoomApi.ResponseCallback() {

            public void onSuccess(Object tag, JSONObject json) {
                dismissLoadingDialog();
                if (json != null) {
                    JSONObject todayJson = JsonUtils.getTypedJsonValue(json, "week", JSONObject.class);
                    JSONObject monthJson = JsonUtils.getTypedJsonValue(json, "month", JSONObject.class);
                    ArrayList<StatisticData> list = parseData(todayJson);
                    ArrayList<StatisticData> list2 = parseData(monthJson);
                    // Tabs are built only when both periods have data; if either list is empty,
                    // neither tab is shown.
                    if (list.size() > 0 && list2.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        setupTabs(sortData(list), sortData(list2));
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                noDataLayout.setVisibility(View.VISIBLE);
                LogToast.showToast(context, "");
            }
        });
    }

    @Override
    protected void initParams(Bundle paramBundle) {
        // roomId is read only from a non-null bundle; otherwise it stays 0 and the request goes
        // out for room 0.
        if (paramBundle != null) {
            roomId = paramBundle.getLong("roomId");
        }
    }

    @Override
    protected void initViews(View view) {
        findViews();
        initTopbar();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.act_group_chat;
    }
}
