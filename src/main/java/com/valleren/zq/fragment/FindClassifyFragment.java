/*
 * Shows the groups of one category and sub-type in a pull-to-refresh list. It loads once through
 * the delayed-load hook and again on each pull. groupType and subTypeName are read in initData
 * from a saved-state bundle and passed to RoomApi.searchRoomByContext. Each response is parsed
 * into a new GroupModel list that replaces groups, is pushed into the single GroupItemAdapter, and
 * decides whether the empty view is shown; the empty view's create button opens GroupSetBasicAct.
 * Tapping a row opens the join-by-application screen for that group.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupSetBasicAct;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindClassifyFragment extends AbsDelayLoadFragment implements
        AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private ArrayList<GroupModel> groups;
    private GroupItemAdapter groupAdapter;
    private Topbar topbar;
    private View emptyView;
    private TextView emptyText;
    private TextView createButton;
    private TextView iconText;


    @Override
    protected void initView(View convertView) {
        topbar = (Topbar) findView(R.id.topbar);
        emptyView = findView(R.id.view_empty);
        emptyText = (TextView) findView(R.id.tv_des);
        createButton = (TextView) findView(R.id.tv_create);
        iconText = (TextView) findView(R.id.tv_icon);
        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);
        groups = new ArrayList<GroupModel>();
        // Called with the still-empty list so that the adapter is attached before any load
        // happens.
        refreshAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGroups();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, GroupSetBasicAct.class);
                mActivity.startActivity(intent);
            }
        });
    }

    protected void endLoading() {
        finishLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_classify_list;
    }

    @Override
    protected void onLazyLoad(boolean isReload) {
        loadGroups();
    }

    private void loadGroups() {
        // groupType and subTypeName come from initData. subTypeName is passed as an empty string
        // when the saved sub-type was the "all" label.
        RoomApi.searchRoomByContext(mActivity, "", groupType.getId(), subTypeName, "", new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String responseInfo) {
                dismissDialog();
                finishLoading();
                // Replaces the list object rather than filling it. parseGroups may return null,
                // which updateEmptyView treats the same as an empty list.
                groups = parseGroups(responseInfo);
                refreshAdapter();
                updateEmptyView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                // The pull header is reset on both outcomes. On failure the previously loaded
                // groups stay on screen.
                listView.onRefreshComplete();
            }
        });
    }

    private void updateEmptyView() {
        if (groups != null && groups.size() > 0) {
            emptyText.setText("");
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("该分类下还没有群");
        }
    }

    /**
     * Returns an empty list when "ok" is false, after showing "msg" as a toast. Returns null when
     * the text is not valid JSON or any step throws, for example when the "data" object is
     * missing.
     */
    private ArrayList<GroupModel> parseGroups(String responseInfo){
        ArrayList<GroupModel> modles = new ArrayList<GroupModel>();
        try {
            JSONObject responseObj = new JSONObject(responseInfo);
            boolean ok = responseObj.optBoolean("ok");
            String msg = responseObj.optString("msg");
            if (ok) {
                JSONObject groupListObj = responseObj.optJSONObject("data");
                JSONArray groupArray = groupListObj.optJSONArray("list");
                if (groupArray != null && groupArray.length() > 0) {
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject obj = groupArray.getJSONObject(i);
                        GroupModel groupModel = new GroupModel(obj);
                        modles.add(groupModel);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            modles = null;
        }
        return modles;
    }

    private void refreshAdapter() {
        // The adapter is created and attached once; later calls only swap its items and notify.
        if (groupAdapter == null) {
            groupAdapter = new GroupItemAdapter(mActivity);
            groupAdapter.setItems(groups);
            listView.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        } else {
            groupAdapter.setItems(groups);
            groupAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // List positions count header views, so with one header a tap at position 1 maps to
            // groups index 0. Taps that fall outside the groups range are ignored.
            position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
            if (position >= 0 && position < groups.size()) {
                GroupModel groupModel  = groups.get(position);
                ImIntents.openApplyGroupByType(mActivity, groupModel.getGroupId(), 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null){
            groupType = (GroupType) savedInstanceState.getSerializable("groupType");
            subTypeName = savedInstanceState.getString("typeB");
            // The "all" sub-type label becomes an empty filter for the search.
            if (subTypeName.equals("全部")){
                subTypeName = "";
            }
        }
        
        // A missing groupType is reported only with a toast.
        if (groupType == null) {
            showToast("参数异常");
        }
    }

    /**
     * Set only in initData and read by loadGroups.
     */
    private GroupType groupType;
    private String subTypeName;
}
