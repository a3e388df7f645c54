/*
 * Builds a tabbed pager of FindQCCoilChatListFrag pages whose tab titles come from the server.
 * initView finds the tab strip and the pager, then loadTags requests the recommended tags. On
 * success the titles array is rebuilt with "全部" first, and initPager creates one list page per
 * title, attaches them through MyPagerAdapter and links the tab strip. The pager is built only
 * after the tag request succeeds; on failure just a toast is shown. currentListFrag follows the
 * selected page.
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
 * 圈聊
 *
 * @ClassName: FindQCCoilChatFrag
 */
public class FindQCCoilChatFrag extends AbsBaseFragment {


    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Starts as the single "全部" tab and is replaced as a whole by loadTags when the server returns
     * a non-empty tag list.
     */
    private String[] titles = {"全部"};
    /**
     * Set to the first page when the pager is built and updated on each page selection; the casts
     * rely on every entry in fragments being a FindQCCoilChatListFrag, which createListFragment
     * ensures.
     */
    private FindQCCoilChatListFrag currentListFrag;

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
        // Tab width is a fifth of the screen width in dp whatever the tab count, e.g. a 360dp wide
        // screen gives 72dp tabs and a 52dp indicator (72 - 20).
        tabLayout.setTabWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / 5);
        tabLayout.setIndicatorWidth(DensityUtil.pxToDip(mActivity, DensityUtil.getScreenWidth(mActivity)) / 5 - 20);
        tabLayout.setViewPager(viewPager);
        // viewPager切换监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Checks the selected index against the list before casting that page to the list
                // fragment.
                if(fragments != null && arg0 < fragments.size()){
                    currentListFrag = (FindQCCoilChatListFrag) fragments.get(arg0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        if(fragments != null && fragments.size() > 0){
            currentListFrag = (FindQCCoilChatListFrag) fragments.get(0);
        }
    }

    /**
     * The tab index is stored as type, boxed as a Serializable Integer, next to the tab title.
     */
    private Fragment createListFragment(String title, int type) {
        Fragment frag = new FindQCCoilChatListFrag();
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
                            // One slot more than the tag count so "全部" stays at index 0, e.g.
                            // three keywords give titles of length 4 and four pages; a missing or
                            // empty list leaves the previous titles untouched.
                            titles = new String[list.length() + 1];
                            titles[0] = "全部";
                            for (int i = 0; i < list.length(); i++) {
                                String tag = JsonUtils.getTypedJsonValue(list.getJSONObject(i), "keyword", String.class);
                                titles[i + 1] = tag;
                                camplist.add(tag);
                            }
                        }
                    } catch (Exception e) {
                        // If a row fails to parse, titles keeps the entries read so far and the
                        // remaining slots stay null, and the pager is still built below.
                        e.printStackTrace();
                    }

                }
                // Runs even when the list is missing or parsing failed, so the current titles
                // always get pages once the request succeeds.
                initPager();
            }

            @Override
            public void onFailure(Object requestObj, String errorMsg) {
                finishLoading();
                // No pager is built on failure, and loadTags is called only from initView, so the
                // screen stays without pages.
                LogToast.showToast(mActivity, "" + errorMsg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_pager_fl;
    }


}
