/*
 * Shows a paged feed of followed activity items for one content type, with pull-down to reload and
 * pull-up to load more. loadItems calls RecommendApi.loadConcernList with type and the ids string,
 * and the callback either replaces items when ids is empty or appends to them when it is not, then
 * redraws through refreshList and updateEmptyView. The ids field is the shared state between the
 * refresh gestures and the callback: pull-down clears it and pull-up fills it with the ids already
 * shown. Tapping a row opens a post, person, hall or home according to the item's type; posts with
 * several sources go through a chooser dialog built by showPostSources.
 */
package com.valleren.zq.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DensityUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.FeedAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.ActiveGZ;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindQCConcenListFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private int type;
    private String title;
    /**
     * Empty or null means a fresh load and a comma-joined id list means load more; it keeps its
     * last value between loads until a pull-down clears it.
     */
    private String ids;
    private FeedAdapter adapter;
    private PullToRefreshListView listView;
    private RelativeLayout emptyTip;
    /**
     * Replaced on a fresh load and extended on a load-more; becomes null if a fresh load fails to
     * parse.
     */
    private ArrayList<ActiveGZ> items = new ArrayList<ActiveGZ>();
    private AlertDialog dialog;
    /**
     * The post the cached dialog was built for; showPostSources compares it by reference, not by
     * content.
     */
    private VirtualHomePostInfo dialogInfo;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // With a null bundle, type stays 0 and is still sent to loadConcernList; title is read but
        // not used by the loads.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            type = bundle.getInt("type");
            title = bundle.getString("title");
            if(title.equals("全部")){
                title = "";
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        topbar = (Topbar) findView(R.id.topbar);
        emptyTip = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);
        // Both directions are enabled: pull-down calls onPullDownToRefresh(), pull-up calls onPullUpToRefresh().
        listView.setMode(PullToRefreshBase.Mode.BOTH);// 可上拉可下拉
        initAdapter();

        listView.setOnItemClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing ids makes the next successful response replace items instead of
                // appending to them.
                ids = "";
                loadItems();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no items shown, ids keeps its previous value, so after a pull-down the
                // request goes out with an empty ids and reloads from the start.
                if(items != null && items.size() > 0){
                    ids = "";
                    for(int i=0;i<items.size();i++){
                        // Each id is put in front of the string, so ids 7, 8, 9 give "9,8,7,"
                        // before StringUtil.removeTrailingComma is applied.
                        ids = items.get(i).getId()+","+ids;
                    }
                    ids = StringUtil.removeTrailingComma(ids);
                }
                loadItems();
            }
        });

        hideLoading();
        // ids is still null on this first load.
        loadItems();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_list;
    }


    /**
     * Entries whose isSearch is 2 are dropped. A missing data object or arr array throws, which is
     * caught and turns the result into null; ok false shows msg and returns an empty list.
     */
    private ArrayList<ActiveGZ> parseItems(String result) {
        ArrayList<ActiveGZ> items = new ArrayList<ActiveGZ>();
        try {
            JSONObject jobj = new JSONObject(result);
            boolean ok = jobj.optBoolean("ok");
            String msg = jobj.optString("msg");
            if (ok) {
                JSONObject dataObj = jobj.optJSONObject("data");
                JSONArray array = dataObj.optJSONArray("arr");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    ActiveGZ gz = new ActiveGZ(obj);
                    if (gz.getIsSearch() == 2) continue;
                    items.add(gz);
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            items = null;
        }
        return items;
    }


    private void refreshList() {
        // initView always creates the adapter first, so the else branch is the normal path after a
        // load.
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        adapter = new FeedAdapter(mActivity);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the header rows so the click position maps to an index into items, e.g.
            // position 1 with one header is item 0.
            int trueIndex = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (trueIndex < 0 || trueIndex > items.size()) {
                return;
            }
            final ActiveGZ gz = items.get(trueIndex);
            // Types 1 and 5 are posts: with at most one source the detail opens directly with the
            // post's home id passed as the source, otherwise the user picks a source in the
            // dialog.
            if (gz.getType() == 1 || gz.getType() == 5) {
                if(gz.getInfo().getPostSources().size() <= 1){
                    ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, gz.getInfo().getId(),
                            gz.getInfo().getHomeId(),
                            gz.getInfo().getMember().getAid(),
                            gz.getInfo().getHomeId(), 0L, 1001);
                }else{
                    showPostSources(trueIndex,gz.getInfo());
                }
            } else if (gz.getType() == 2) {
                // Type 2 opens a person, 4 enters a hall and 3 opens a home; any other type does
                // nothing, and any exception is only printed.
                ActivityNavigator.startPersonInfoForContact(mActivity, gz.getLikelikePerson().getAccountId(), null);
            } else if (gz.getType() == 4) {
                JoinAndQuitHomePresenter.enterHall((AbsBaseFragmentActivity) mActivity, gz.getHallInfo());
            }else if(gz.getType() == 3){
                ActivityNavigator.openVillageHome(mActivity, gz.getHomeInfo().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadItems() {
        RecommendApi.loadConcernList(type, ids, new HttpCallback() {

            @Override
            public void onSuccess(Object requestObj, String result) {
                dismissDialog();
                finishLoading();
                // A non-empty ids means a pull-up, so new items are appended and a null parse
                // result is skipped, keeping what is shown; otherwise the list is replaced,
                // possibly by null.
                if (StringUtil.isNotEmpty(ids)) {
                    ArrayList<ActiveGZ> more = parseItems(result);
                    if (more != null) {
                        items.addAll(more);
                    }
                } else {
                    items = parseItems(result);
                }
                // items must be updated before refreshList and updateEmptyView read it;
                // onRefreshComplete then ends the pull state for either direction.
                refreshList();
                updateEmptyView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object requestObj, HTTPException error) {
                dismissDialog();
                finishLoading();
                // On failure the existing items stay in the list; only the empty tip and a
                // network-error toast change.
                updateEmptyView();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }
        });
    }


    private void updateEmptyView() {
        if (items != null && items.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择来源
     * @param info
     */
    private void showPostSources(int trueIndex, final VirtualHomePostInfo info) {

        // The dialog is rebuilt when the post changes; later calls for the same post show the
        // same dialog again without rebuilding it.
        if (dialog == null || dialogInfo != info) {
            dialog = new AlertDialog.Builder(mActivity).create();
            dialogInfo = info;
            View dialogView = View.inflate(mActivity, R.layout.dialog_person_post_source, null);
            // A default ColorDrawable is transparent, so the window shows the inflated layout's
            // own background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            dialog.setView(dialogView);
            // The dialog is shown before its rows are added; the rows go into the inflated
            // dialogView, so they still appear.
            dialog.show();

            LinearLayout ll_title = (LinearLayout) dialogView.findViewById(R.id.ll_title);
            TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
            ScrollView sv_sv = (ScrollView) dialogView.findViewById(R.id.sv_sv);
            tv_title.setText(info.getTitle());
            ll_title.removeAllViews();

            // Each source gets a centred 16sp row with 15dp top and bottom padding and a 1px line
            // between rows, so three sources give text, line, text, line, text.
            for (int i = 0; i < info.getPostSources().size(); i++) {
                final VirtualHomeInfo source = (VirtualHomeInfo) info.getPostSources().get(i);
                TextView textView = new TextView(mActivity);
                textView.setText(source.getName());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(16f);
                textView.setPadding(0, DensityUtil.dipToPx(mActivity, 15f), 0, DensityUtil.dipToPx(mActivity, 15f));
                textView.setTextColor(Color.parseColor("#222222"));

                View view = new View(mActivity);
                view.setBackgroundResource(R.color.public_line);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(layoutParams);

                ll_title.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the direct path in onItemClick, the chosen source's id is passed
                        // where the post's home id went.
                        ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity,
                                info.getId(),
                                source.getId(),
                                info.getMember().getAid(),
                                info.getHomeId(), 0L, 1001);
                        // The dialog field is read at click time, so this dismisses whichever
                        // dialog is cached at that moment.
                        dialog.dismiss();
                    }
                });
                // Skips the separator after the last row.
                if (i != info.getPostSources().size() - 1) {
                    ll_title.addView(view);
                }
            }

            // More than six sources cap the scroll area at 300dp so it scrolls; six or fewer let
            // it wrap its content.
            if (info.getPostSources().size() > 6) {
                sv_sv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(mActivity, 300f)));
            } else {
                sv_sv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView tv_delete_post = (TextView) dialogView.findViewById(R.id.tv_delete_post);
            // The shared layout's delete action is hidden in this chooser.
            tv_delete_post.setVisibility(View.GONE);

            View iv_cancle = dialogView.findViewById(R.id.iv_cancle);
            iv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else {
            // Same post as last time: the cached dialog is shown again with the rows it already
            // has.
            dialog.show();

        }


    }


}
