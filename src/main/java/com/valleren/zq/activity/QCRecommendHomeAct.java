/*
 * Builds a tabbed recommend screen. loadTabs fetches recommended keywords with
 * RecommendApi.loadRecommendTags and turns them into tab titles led by "全部". initTabs then creates
 * one QCRecommendListFrag per title inside a ViewPager linked to a SlidingTabLayout. The "title"
 * extra picks which tab starts selected, and it is compared with each keyword while the reply is
 * parsed. For that reason initParams has to have run before the reply arrives.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.fragment.QCRecommendListFrag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QCRecommendHomeAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;
    /**
     * Holds one fragment per entry of tabTitles, in the same order; initTabs clears and rebuilds
     * it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Each fragment gets its tab title as "title" and its tab index as "type". Index 0 is the "全部"
     * tab, and the k-th keyword (counting from 0) gets type k+1.
     */
    private Fragment createFragment(String tag, int type) {
        Fragment frag = new QCRecommendListFrag();
        Bundle p = new Bundle();
        p.putString("title", tag);
        p.putSerializable("type", type);
        frag.setArguments(p);
        return frag;
    }

    /**
     * Null until a load succeeds. After that it holds "全部" followed by the keywords, or just "全部".
     */
    private String[] tabTitles;
    /**
     * Index of the tab shown first. It stays 0, the "全部" tab, unless a keyword equals
     * initialTitle.
     */
    private int selectedIndex = 0;

    private void initTabs() {
        fragments.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            Fragment frag = createFragment(tabTitles[i], i);
            fragments.add(frag);
        }
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        //1、底部指示器
        int tab_width = DensityUtil.pxToDp(activity, DensityUtil.getScreenWidth(activity)) / 5;
        // Each tab takes a fifth of the screen width in dp, and the indicator is 20 narrower. For
        // a screen width that converts to 360, each tab is 72 wide and the indicator is 52.
        tabLayout.setTabWidth(tab_width);
        int w = DensityUtil.pxToDp(activity, DensityUtil.getScreenWidth(activity)) / 5 - 20;
        tabLayout.setIndicatorWidth(w);
        tabLayout.setViewPager(viewPager);
        //2、Fragment 联动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab strip's highlight in step when the page is changed by swiping.
                tabLayout.setCurrentTab(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        //3、设置当前显示的
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * The keyword to open on. initParams defaults it to "全部" when the extra is empty.
     */
    private String initialTitle;

    private void loadTabs() {
        hideLoadingView();
        RecommendApi.loadRecommendTags(new RoomApi.ResponseCallback() {

            // On failure only a toast with the message appears; no tabs or fragments are created.
            @Override
            public void onFailure(Object arg0, String arg1) {
                showLoadingView();
                LogToast.showToast(activity, "" + arg1);
            }

            @Override
            public void onSuccess(Object arg0, JSONObject arg1) {
                showLoadingView();
                dismissLoadingDialog();
                ArrayList<String> tagsList = new ArrayList<String>();
                JSONArray jsons = arg1.optJSONArray("list");
                if (null != jsons) {
                    try {
                        if (jsons.length() > 0) {
                            // One slot more than the keywords, to hold the leading "全部". With
                            // keywords A and B, tabTitles becomes {"全部", A, B}, and an
                            // initialTitle of B sets selectedIndex to 2. If several keywords
                            // match, the last one wins.
                            tabTitles = new String[jsons.length() + 1];
                            tabTitles[0] = "全部";
                            for (int i = 0; i < jsons.length(); i++) {
                                JSONObject json = jsons.getJSONObject(i);
                                String tag = JsonUtils.getTypedJsonValue(json, "keyword", String.class);

                                tabTitles[i + 1] = tag;
                                tagsList.add(tag);
                                if (initialTitle.equals(tag)) {
                                    selectedIndex = i + 1;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A missing or empty "list" leaves tabTitles null, so a single "全部" tab is used
                // and the pager still gets one page.
                if (tabTitles == null) {
                    tabTitles = new String[]{"全部"};
                }
                initTabs();
            }

        });
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            initialTitle = params.getString("title");
            if (StringUtil.isEmpty(initialTitle)) {
                initialTitle = "全部";
            }
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        topbar.setupButtons(0, 0, R.drawable.top_search);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTitle("推荐");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            // The left topbar button opens GroupSearchList; the right one closes this screen.
            @Override
            public void onLeftClick(View v) {
                //跳转到群聊搜索页面
                Intent intent = new Intent(activity, GroupSearchList.class);
                activity.startActivity(intent);
            }
        });
        loadTabs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_qc_recommend_pager_fl;
    }

}
