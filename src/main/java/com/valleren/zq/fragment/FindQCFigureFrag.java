/*
 * Builds a tabbed pager of recommended-person lists. loadTags fetches keyword tags, rebuilds
 * tabTitles with "全部" first, and then calls initPager. initPager creates one FindQCFigureListFrag
 * per title, passes each its title and index, and connects the ViewPager to the SlidingTabLayout.
 * If the tag request fails, the pager is never set up and only a toast is shown.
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

public class FindQCFigureFrag extends AbsBaseFragment {

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;
    /**
     * Single default tab, used until tags load or when the response has no tags.
     */
    private String[] tabTitles = {"全部"};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private Fragment createListFragment(String title, int type) {
        FindQCFigureListFrag frag = new FindQCFigureListFrag();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // The int index is stored with putSerializable, so it is boxed to an Integer.
        bundle.putSerializable("type", type);
        frag.setArguments(bundle);
        return frag;
    }

    private void initPager() {
        // Cleared so that a second initPager call does not keep fragments from the earlier tab
        // set.
        fragments.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            Fragment fragment = this.createListFragment(tabTitles[i], i);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), fragments, tabTitles));
        // Each tab is one fifth of the screen width in dp, and the indicator is 20 dp narrower.
        // For example, 1080 px at density 3 gives 360 dp, so tabs are 72 dp and the indicator is
        // 52 dp.
        tabLayout.setTabWidth(DensityUtil.px2dip(mActivity,DensityUtil.getScreenWidth(mActivity))/5);
        tabLayout.setIndicatorWidth(DensityUtil.px2dip(mActivity,DensityUtil.getScreenWidth(mActivity))/5 - 20);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadTags(){
        hideLoading();
        RecommendApi.loadRecommendTags(new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                finishLoading();
                showDialog();
                ArrayList<String> list = new ArrayList<>();
                JSONArray jsonArray = res.optJSONArray("list");
                if (jsonArray != null) {
                    try {
                        if (jsonArray.length() > 0) {
                            // One more slot than there are tags, with "全部" at index 0. For
                            // example, three tags give four titles.
                            tabTitles = new String[jsonArray.length() + 1];
                            tabTitles[0] = "全部";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String  keyword= JsonUtils.getTypedJsonValue(object, "keyword", String.class);
                                tabTitles[i + 1] = keyword;
                                list.add(keyword);
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is only printed. The partly filled tabTitles array still
                        // goes to initPager.
                        e.printStackTrace();
                    }
                }


                // Runs even when the response has no "list" or an empty one, so tabTitles keeps
                // whatever it held before, or only "全部" if nothing was loaded yet.
                initPager();
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                finishLoading();
                LogToast.showToast(mActivity, "" + failureMsg);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View contentView) {
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        loadTags();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_pager_fl;
    }

}
