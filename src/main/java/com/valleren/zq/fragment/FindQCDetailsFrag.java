/*
 * Builds a pager of FindQCDetailsListFrag pages whose tab titles come from the server's
 * recommended tags. initView calls loadTags, whose success callback rebuilds titles with "全部"
 * first and then calls initPager to create one page per title and link the tab strip. On failure
 * only a toast appears and no pages are built. Page changes trigger no work.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.api.RecommendApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈详情
 *
 * @ClassName: FindQCDetailsFrag
 */
public class FindQCDetailsFrag extends AbsBaseFragment {


    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Single default tab, replaced as a whole by loadTags when the server returns a non-empty tag
     * list.
     */
    private String[] titles = {"全部"};

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        loadTags();
    }


    private void initPager() {
        // Cleared first so a rebuild keeps no pages from an earlier titles array; fragments and
        // titles must have the same length for the adapter.
        fragments.clear();
        for (int i = 0; i < titles.length; i++) {
            Fragment fragment = createListFragment(titles[i], i);
            fragments.add(fragment);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Fixed one-fifth width whatever the tab count, e.g. a 360dp screen gives 72dp tabs and
        // 52dp indicators.
        tabLayout.setTabWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / 5);
        tabLayout.setIndicatorWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / 5 - 20);
        tabLayout.setViewPager(viewPager);
        // viewPager切换监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The tab index is stored as type, boxed as a Serializable Integer, next to the tab title.
     */
    private Fragment createListFragment(String title, int type) {
        Fragment frag = new FindQCDetailsListFrag();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("type", type);
        frag.setArguments(args);
        return frag;
    }

    private void loadTags() {
        hideLoading();
        RecommendApi.loadRecommendTags(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object requestObj, JSONObject json) {
                finishLoading();
                showDialog();
                ArrayList<String> camplist = new ArrayList<String>();
                JSONArray list = json.optJSONArray("list");
                if (list != null) {
                    try {
                        if (list.length() > 0) {
                            // One slot more than the tag count keeps "全部" at index 0, e.g. two
                            // keywords give titles of length 3; a missing or empty list leaves
                            // titles unchanged.
                            titles = new String[list.length() + 1];
                            titles[0] = "全部";
                            for (int i = 0; i < list.length(); i++) {
                                String tag = JsonUtils.getTypedJsonValue(list.getJSONObject(i), "keyword", String.class);
                                titles[i + 1] = tag;
                                camplist.add(tag);
                            }
                        }
                    } catch (Exception e) {
                        // A row that fails to parse leaves the later slots null, and the pager is
                        // still built below.
                        e.printStackTrace();
                    }

                }
                // Runs even when nothing was parsed, so the current titles always get pages once
                // the request succeeds.
                initPager();
            }

            @Override
            public void onFailure(Object requestObj, String errorMsg) {
                finishLoading();
                // Concatenating with an empty string turns a null errorMsg into the text "null"
                // instead of passing null to the toast.
                LogToast.showToast(mActivity, "" + errorMsg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_pager_fl;
    }


}
