/*
 * Shows a list of contacts for the user id passed in the launching intent, in one of two modes
 * chosen by the "type" extra: type 1 loads the followed list in a single request, and any other
 * type loads fans in pages with pull-to-refresh and load-more. Both modes fill the shared contacts
 * list that the adapter renders. Rows leave that list either through a row's unfollow button or
 * when a profile screen opened from a row returns a "follow" result of 2 or 4. Every removal adds
 * to unfollowCount, which finish hands back to the caller as "unFollowNum". initViews runs
 * findViews before initData because initData uses the found views.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注的人或粉丝列表
 */

public class MyFollowAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private SpringView springView;
    private MyAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list owned by the activity and handed by reference to the adapter, so each add,
     * remove or clear here must be followed by a notify call on the adapter.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    private long userId;
    /**
     * 1 selects the followed list; any other value selects fans.
     */
    private int type;
    /**
     * Number of rows removed on this screen, counted both by unfollow and by onActivityResult.
     */
    private int unfollowCount = 0;

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    /**
     * On success, removes the row at the position captured when the button was clicked and counts
     * it. On failure, shows the server text as a toast and leaves the list as it is.
     */
    private void unfollow(final int position, long friId) {
        GroupApi.unfollowPerson(friId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                contacts.remove(position);
                adapter.notifyItemRemoved(position);
                unfollowCount += 1;
            }

            @Override
            public void onFailure(Object tag, String json) {
                showToast(json);
            }
        });
    }

    /**
     * Row of the last opened profile, read by onActivityResult to pick the row to drop; stays -1
     * until a row is clicked.
     */
    private int clickedPosition = -1;

    private void initData() {
        // A missing "type" extra defaults to 1, so the followed list is shown.
        userId = getIntent().getLongExtra("id", -1);
        type = getIntent().getIntExtra("type", 1);
        topbar.setSectionsVisible(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        adapter = new MyAdapter(context, contacts);
        recyclerView.setAdapter(adapter);
        springView.setType(SpringView.Type.FOLLOW);
        // The empty view is attached to the RecyclerView's parent and shows while contacts is
        // empty.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        LinearLayoutManager manager = new LinearLayoutManager(context);
        hideLoadingView();
        // Only the fans mode gets a header, a footer and a refresh listener; the followed list
        // loads once with no paging.
        if (type == 1) {
            topbar.setTitle("关注的人");
            loadFollowing();
        } else {
            topbar.setTitle("粉丝");
            springView.setHeader(new DefaultHeader(context));
            springView.setFooter(new DefaultFooter(context));
            loadFans(0);
            springView.setListener(new SpringView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //刷新
                    loadFans(0);
                }

                @Override
                public void onLoadMore() {
                    //加载
                    loadFans(1);
                }
            });
        }
        recyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Remembers the clicked row before opening the profile, so the result that comes back can
        // remove that same row.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= contacts.size()) {
                    clickedPosition = position;
                    ActivityNavigator.startPersonInfo(context, contacts.get(position).getId());
                }
            }
        });
    }

    /**
     * Appends each entry of the response's "list" array to contacts. An absent or empty array
     * leaves the list unchanged, so the empty view stays. A failure shows the message as a toast.
     */
    private void loadFollowing() {
        GroupApi.getFollowList(userId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                JSONArray jsonArray = result.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CloudContact contact = CloudContact.toCloudContact(jsonArray.optJSONObject(i));
                        contacts.add(contact);
                    }
                    adapter.notifyDataSetChanged();
                }
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String json) {
                showLoadingView();
                showToast(json);
            }
        });
    }

    /**
     * Mode 0 clears the list, shows it empty and asks from lastId 0. Mode 1 asks for the page
     * after the id of the last loaded contact. On an empty list, mode 1 asks from lastId 0.
     */
    private void loadFans(final int mode) {
        // Worked case: with 20 fans loaded, mode 1 sends the id of contacts.get(19) as lastId.
        long lastId = 0;
        if (mode == 0) {
            // Clearing happens before the request is sent, so the screen empties at once, and a
            // failed refresh leaves it empty.
            contacts.clear();
            adapter.notifyDataSetChanged();
        } else if (mode == 1 && !contacts.isEmpty()) {
            lastId = contacts.get(contacts.size() - 1).getId();
        }
        GroupApi.getFansList(userId, lastId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // Called first on both the success and the failure path, so the header or footer
                // animation stops whatever the response.
                springView.finishRefresh();
                JSONArray jsonArray = result.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Fan entries are parsed with the "profileSimple" key, unlike the entries
                        // of the followed list.
                        CloudContact contact = CloudContact.toCloudContact(jsonArray.optJSONObject(i), "profileSimple");
                        contacts.add(contact);
                    }
                    adapter.notifyDataSetChanged();
                } else if (mode == 1) {
                    showToast("没有更多数据~");
                }
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String json) {
                springView.finishRefresh();
                showLoadingView();
                showToast(json);
            }
        });
    }


    @Override
    protected void initViews(View view) {
        findViews();
        initData();
    }


    @Override
    public void finish() {
        // Every close path through finish reports RESULT_OK with the removal count, even when the
        // count is 0.
        Intent intent = new Intent();
        intent.putExtra("unFollowNum", unfollowCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        // The layout is shared under the name act_my_publish; findViews looks up its topbar,
        // SpringView and RecyclerView ids.
        return R.layout.act_my_publish;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only the "follow" extra is read, with a default of 1. Values 2 and 4 both remove the row
        // at clickedPosition and count it like an unfollow; any other value changes nothing. The
        // request and result codes are not checked.
        if (result != null) {
            int followNum = result.getIntExtra("follow",1);
            switch (followNum){
                case 2:
                    contacts.remove(clickedPosition);
                    unfollowCount += 1;
                    adapter.notifyItemRemoved(clickedPosition);
                    break;
                case 4:
                    contacts.remove(clickedPosition);
                    unfollowCount += 1;
                    adapter.notifyItemRemoved(clickedPosition);
                    break;
            }
        }
    }

    /**
     * An inner class so that binding can read the activity's type and userId and call unfollow.
     */
    public class MyAdapter extends BaseQuickAdapter {

        private Context context;

        public MyAdapter(Context context, List<CloudContact> group_data) {
            super(R.layout.item_my_follow, group_data);
            this.context = context;
        }

        protected void bindItem(final BaseViewHolder holder, final CloudContact contact) {
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            ImageView ivImg = (ImageView) holder.getView(R.id.iv_img);
            final TextView tvUnfollow = (TextView) holder.getView(R.id.tv_unfollow);

            ImageLoader.getInstance().display(context, ivImg, contact.getLogo());

            tvName.setText(contact.getName());
            // The unfollow button appears only on the followed list of the signed-in account
            // itself. Another user's followed list, or any fans list, hides it.
            if (type == 1 && userId == GroupApplication.getInstance().getAccountId()) {
                tvUnfollow.setVisibility(View.VISIBLE);
            } else {
                tvUnfollow.setVisibility(View.GONE);
            }

            tvUnfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is clicked, not when the row was bound.
                    unfollow(holder.getPosition(), contact.getId());
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindItem(baseViewHolder, (CloudContact) o);
        }

    }
}
