/*
 * Shows a pull-to-refresh list of recommended people with a follow toggle on each row and opens a
 * profile when a row is tapped. Each load replaces cloudContacts. refreshList then pushes the list
 * into the adapter and sets the attention listener again. Follow and unfollow requests change a
 * contact's relationFlag in place and refresh the list.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.CloudContactAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindQCFigureListFrag extends AbsBaseFragment implements AdapterView.OnItemClickListener {
    private Topbar topbar;
    private RelativeLayout tipLayout;
    private PullToRefreshListView listView;
    private ArrayList<CloudContact> cloudContacts = new ArrayList<>();
    private CloudContactAdapter adapter;

    /**
     * On success, relationFlag 1 becomes 2 and any other value becomes 4, and the contact is
     * marked as concerned. Together with unconcernUser this gives the pairs 1↔2 and 3↔4.
     */
    private void concernUser(final CloudContact contact) {
        showWaitingDialog();
        GroupApi.followPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();
                finishLoading();
                if (contact.getRelationFlag() == 1) {
                    contact.setRelationFlag(2);
                } else {
                    contact.setRelationFlag(4);
                }
                contact.setConcern(true);
                refreshList();

            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                finishLoading();
                LogToast.showToast(mActivity, failureMsg);
            }
        });
    }

    /**
     * On success, relationFlag 2 becomes 1 and any other value becomes 3, which undoes
     * concernUser. Unlike concernUser, it does not reset the concern flag.
     */
    private void unconcernUser(final CloudContact contact) {
        showWaitingDialog();
        GroupApi.unfollowPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();
                finishLoading();
                if (contact.getRelationFlag() == 2) {
                    contact.setRelationFlag(1);
                } else {
                    contact.setRelationFlag(3);
                }
                refreshList();

            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                finishLoading();
                LogToast.showToast(mActivity, failureMsg);
            }
        });
    }

    /**
     * Same contract as the post parser: an empty list when ok is false (msg is shown) or there are
     * no items, and null when parsing throws, for example when "data" is missing.
     */
    private ArrayList<CloudContact> parseContacts(String res) {
        ArrayList<CloudContact> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(res);
            boolean ok = object.optBoolean("ok");
            String msg = object.optString("msg");

            if (ok) {
                JSONObject jsonObject = object.optJSONObject("data");
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject contactObj = array.getJSONObject(i);
                        CloudContact contact = CloudContact.toCloudContact(contactObj);
                        list.add(contact);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            list = null;
        }

        return list;
    }


    /**
     * cloudContacts is replaced on each load, so the adapter is given the current list before it
     * is notified.
     */
    private void refreshList() {
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.setItems(cloudContacts);
            adapter.notifyDataSetChanged();
        }
        adapter.setAttentionListener(new CloudContactAdapter.OnAttentionClickListener() {
            @Override
            public void onAttentionClick(int position) {
                if(position<0||position>cloudContacts.size()){
                    return ;
                }
                CloudContact contact = cloudContacts.get(position);
                // Flags 2 and 4 mean followed, so the tap unfollows. Every other flag triggers a
                // follow.
                if (contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4) {
                    unconcernUser(contact);
                } else {
                    concernUser(contact);
                }
            }
        });
    }


    /**
     * Called from initView so that the ListView has an adapter before the first response arrives.
     */
    private void initAdapter() {

        adapter = new CloudContactAdapter(mActivity);
        adapter.setItems(cloudContacts);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void loadContacts() {
        RecommendApi.loadRecommendPersons(new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                // Ends the pull-to-refresh state in both callbacks, including after a manual pull.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object tag, String res) {
                dismissDialog();
                finishLoading();
                // May become null when parsing fails. updateEmptyView then shows the tip layout.
                cloudContacts = parseContacts(res);
                refreshList();
                updateEmptyView();
                listView.onRefreshComplete();
            }
        });
    }

    private void updateEmptyView() {
        // The tip layout shows for a null or empty list.
        if (cloudContacts != null && cloudContacts.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View contentView) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findView(R.id.list);
        initAdapter();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull reloads the full list. There is no paging here.
                loadContacts();
            }
        });
        hideLoading();
        loadContacts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();
            // Click positions from the refreshable ListView include its header views. For example,
            // with one header a tap at position 1 maps to contact index 0.
            position = position - headerViewsCount;
            if (position>=0&&position <= cloudContacts.size()) {
                CloudContact contact = cloudContacts.get(position);
                ActivityNavigator.startPersonInfoForContact(mActivity, contact.getAccountId(), null);

            }
        } catch (Exception e) {
            // Any exception while opening the profile is printed, and the tap is ignored.
            e.printStackTrace();
        }


    }
}
