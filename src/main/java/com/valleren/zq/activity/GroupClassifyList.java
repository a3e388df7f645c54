/*
 * Shows the groups of one GroupType in a pull-to-refresh list, loaded from
 * RoomApi.searchRoomByContext using the type's id and empty strings for the other arguments.
 * initParams must find a serializable "groupType" in the launch bundle; otherwise it shows a toast
 * and finishes. initViews then binds the views, runs setupViews and starts the first load. Each
 * successful response replaces the groups field. updateEmptyState then switches between the list
 * header and the empty view, and updateAdapter gives the new list to the adapter. Tapping the
 * header opens a search for the same type, a row opens the group apply screen, and the create
 * button opens group setup.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupItemAdapter;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.model.GroupType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupClassifyList extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only in initParams from the "groupType" extra; the title, every load request and the
     * header's search intent all read it.
     */
    private GroupType groupType;

    private Topbar topbar;
    private PullToRefreshListView listView;
    private GroupItemAdapter adapter;
    private ArrayList<GroupModel> groups;
    private View emptyView;
    private TextView emptyText;
    private TextView createButton;

    /**
     * The search entry added in addHeader. It counts as a ListView header, so onItemClick
     * subtracts the header count from click positions. It is hidden whenever there are no groups.
     */
    private View headerView;


    /**
     * Dereferences topbar, listView and createButton, so it must run after initViews has bound
     * them. addHeader runs before updateAdapter so the header is added before the adapter is
     * attached, which older ListView versions require.
     */
    private void setupViews() {
        topbar.setTitle(groupType.getName());
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {

            }

            // The right button closes the screen; the left button does nothing here.
            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
        // Only pull-down is enabled. Both refresh callbacks would reload the whole list from the
        // start anyway, because the search takes no paging arguments.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDivider(null);
        // Starts empty so the first updateAdapter call binds an empty list before any response
        // arrives.
        groups = new ArrayList<>();
        addHeader();
        updateAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshGroups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadGroups();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens group setup and finishes this screen, so going back from setup does not
                // return to this list.
                Intent intent = new Intent(activity, GroupSetBasicAct.class);
                activity.startActivity(intent);
                GroupClassifyList.this.finish();
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first call only; later calls just pass it the
     * current list. loadGroups assigns a new list object to groups, so setItems has to be called
     * again each time.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new GroupItemAdapter(activity);
            adapter.setItems(groups);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(groups);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the entries of data.list when ok is true. Returns an empty list when ok is false
     * (after showing msg as a toast) or when list is missing or empty. Returns null when anything
     * throws, for example on non-JSON text or a missing data object. updateEmptyState treats a
     * null result like an empty one.
     */
    private ArrayList<GroupModel> parseGroups(String jsonStr) {
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                JSONObject data = json.optJSONObject("data");
                JSONArray array = data.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        GroupModel group = new GroupModel(obj);
                        groups.add(group);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            groups = null;
        }
        return groups;
    }

    private void addHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.item_group_classify_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GroupSearchList.class);
                intent.putExtra("groupType", groupType);
                activity.startActivity(intent);
            }
        });
        listView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * Exactly one of the header and the empty view is visible; a null or empty groups list counts
     * as empty.
     */
    private void updateEmptyState() {
        if (groups != null && groups.size() > 0) {
            emptyText.setText("");
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.GONE);
            emptyText.setText("该分类下还没有群");
        }
    }

    /**
     * Both pull-down and the first load come through here; it sends the same request as
     * loadGroups.
     */
    private void refreshGroups() {
        loadGroups();
    }

    private void loadGroups() {
        // Empty strings fill the other search arguments, so only the type id narrows the results.
        RoomApi.searchRoomByContext(activity, "", groupType.getId(), "", "", new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                showToast(getString(R.string.net_error));
                // The refresh indicator is ended on failure too; otherwise the pull spinner would
                // stay on screen.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object argObject, String argResult) {
                // Replaces the list rather than appending to it, so repeated refreshes never
                // duplicate rows.
                groups = parseGroups(argResult);
                updateEmptyState();
                updateAdapter();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void initParams(Bundle parmBundle) {
        // A null bundle or a missing GroupType falls through to the toast-and-finish branch below.
        if (parmBundle != null) {
            groupType = (GroupType) parmBundle.getSerializable("groupType");
        }

        if (groupType == null) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    protected void initViews(View parmView) {
        topbar = findView(R.id.topbar);
        listView = findView(R.id.list);
        emptyView = findView(R.id.view_empty);
        emptyText = findView(R.id.tv_des);
        createButton = findView(R.id.tv_create);

        setupViews();
        // The first load starts only after setupViews has attached the adapter and listeners that
        // its callback updates.
        refreshGroups();
    }

    @Override
    protected int getLayoutId() {
        // Reuses the group search layout, which must provide the topbar, list, view_empty, tv_des
        // and tv_create ids looked up in initViews.
        return R.layout.act_group_search;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the header views the ListView reports, so a click on the search header
            // gives a negative index and is ignored; with one header, position 1 becomes groups
            // index 0.
            int header = position - listView.getRefreshableView().getHeaderViewsCount();
            if (header >= 0 && header <= groups.size()) {
                ImIntents.openApplyGroupByType(activity, groups.get(header).getGroupId(), 2);
            }
        } catch (Exception e) {
            // Any exception, such as a null groups list after a failed parse, is only logged, and
            // the click does nothing.
            e.printStackTrace();
        }
    }
}
