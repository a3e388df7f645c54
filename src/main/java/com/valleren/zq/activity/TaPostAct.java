/*
 * Lists the posts of one home, whose id comes from the "id" intent extra, in a pull-to-refresh
 * RecyclerView, and handles the actions the adapter reports. loadPosts fetches the list through
 * GroupApi, adding results to the posts list that was handed to the adapter's constructor, then
 * notifies the adapter. Like, follow and delete requests call the API and, on success, patch the
 * affected entry and notify its row. onPostAction stores the target in selectedPost and
 * selectedIndex before starting a like or follow request, because those callbacks read the fields
 * rather than their own arguments. A detail screen started with request code 1001 can report a
 * deletion through onActivityResult.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.PersonPostAdapter;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaPostAct extends AbsBaseFragmentActivity implements VirtualHomePostAdapter.PostActionListener {
    private ArrayList<VirtualHomePostInfo> posts = new ArrayList<>();
    private SpringView refreshView;
    private RecyclerView postList;
    private PersonPostAdapter adapter;
    /**
     * Kept between taps so a dialog that is still showing is shown again rather than rebuilt.
     */
    private AlertDialog sourceDialog;
    private long currentUserId;
    private Topbar topbar;
    private long homeId;
    /**
     * Index of the row a like or follow result is written back to, set by onPostAction together
     * with selectedPost.
     */
    private int selectedIndex;
    private VirtualHomePostInfo selectedPost;

    @Override
    protected void initViews(View rootView) {
        findViews();
        initList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_publish;
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        refreshView = (SpringView) findView(R.id.swipeRefreshLayout);
        postList = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    /**
     * position is the index captured when the source dialog was built. On success that entry is
     * removed and the whole list is redrawn. The loading dialog is dismissed on both success and
     * failure.
     */
    private void deletePost(final int position, long postId) {
        showWaiting();
        GroupApi.deleteFeed(postId + "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                posts.remove(position);
                adapter.notifyDataSetChanged();
                showToast("");
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialog();
                showToast(error);
            }
        });
    }

    private void showSourceDialog(final int position, final VirtualHomePostInfo post) {
        // A new dialog is built when there is none or the previous one is hidden, so each new tap
        // gets the current post's sources. If a dialog is already showing, it is simply shown
        // again.
        if (sourceDialog == null || !sourceDialog.isShowing()) {
            View layout = View.inflate(context, R.layout.dialog_person_post_source, null);
            sourceDialog = new AlertDialog.Builder(context).create();
            sourceDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            sourceDialog.setView(layout);
            sourceDialog.show();
            LinearLayout llTitle = (LinearLayout) layout.findViewById(R.id.ll_title);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            ScrollView svSv = (ScrollView) layout.findViewById(R.id.sv_sv);
            tvTitle.setText(post.getTitle());
            llTitle.removeAllViews();
            // Adds one centred row per source, each followed by a 1-pixel divider. Tapping a row
            // opens this post's detail with request code 1000, which onActivityResult ignores, and
            // closes the dialog.
            for (int i = 0; i < post.getPostSources().size(); i++) {
                VirtualHomeInfo item = post.getPostSources().get(i);
                TextView tv = new TextView(context);
                tv.setText(item.getName());
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setTextSize(16);
                tv.setPadding(0, DensityUtil.dipToPx(context, 10), 0, DensityUtil.dipToPx(context, 10));
                tv.setTextColor(Color.parseColor(""));
                View lin = new View(context);
                lin.setBackgroundResource(R.color.public_line);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lin.setLayoutParams(params);
                llTitle.addView(tv);
                llTitle.addView(lin);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startVirtualHomePostDetailFromComment(context, post.getId(), currentUserId, post.getHomeId(), 0, 0, 1000);
                        if (sourceDialog != null) {
                            sourceDialog.dismiss();
                        }
                    }
                });
            }
            // More than 6 sources fixes the scroll area at 300dp, so 7 rows scroll inside it; 6 or
            // fewer wrap their content.
            if (post.getPostSources().size() > 6) {
                svSv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 300)));
            } else {
                svSv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            TextView tvDeletePost = (TextView) layout.findViewById(R.id.tv_delete_post);
            tvDeletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request starts, so only the loading
                    // dialog stays on screen.
                    sourceDialog.dismiss();
                    deletePost(position, post.getId());
                }
            });
            layout.findViewById(R.id.iv_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sourceDialog.dismiss();
                }
            });
        } else {
            sourceDialog.show();
        }
    }

    private void unlikePost(long postId) {
        showWaiting();
        // Uses selectedPost for the home id, so onPostAction must set it first.
        GroupApi.unlikeFeed(selectedPost.getHomeId(), postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                selectedPost.setLikeFlag(false);
                // The count never goes below zero: a count of 0 stays 0, and 5 becomes 4.
                if (selectedPost.getLikeCount() < 1) {
                    selectedPost.setLikeCount(0);
                } else {
                    selectedPost.setLikeCount(selectedPost.getLikeCount() - 1);
                }
                Bundle bundle = new Bundle();
                // The updated post is sent as a payload, so the adapter can update just that row
                // instead of rebinding it.
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(selectedIndex, bundle);
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();

                showToast(error);
            }
        });
    }

    /**
     * type is passed straight to the API; onPostAction always passes 1.
     */
    private void likePost(long postId, int type) {
        showWaiting();
        GroupApi.likeFeed(selectedPost.getHomeId(), postId, type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                selectedPost.setLikeFlag(true);
                selectedPost.setLikeCount(selectedPost.getLikeCount() + 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(selectedIndex, bundle);
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();

                showToast(error);
            }
        });
    }

    private void initList() {
        // Falls back to -1 when the launch intent has no "id" extra.
        homeId = getIntent().getLongExtra("id", -1);
        topbar.setTitle("");
        topbar.setSectionsVisible(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        refreshView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        refreshView.setHeader(new DefaultHeader(context));
        refreshView.setFooter(new DefaultFooter(context));
        postList.setLayoutManager(layoutManager);
        // Turning off change animations keeps payload updates from cross-fading the row.
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) postList.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        adapter = new PersonPostAdapter(context, posts, homeId, 1);
        postList.setAdapter(adapter);
        refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                posts.clear();
                loadPosts(0);
            }

            @Override
            public void onLoadMore() {
                loadPosts(1);
            }
        });
        adapter.setOnContentClickListener(new PersonPostAdapter.OnContentClickListener() {
            @Override
            public void onContentClick(final int position) {
                VirtualHomePostInfo post = posts.get(position);
                // A post with zero or one source opens its detail directly with request code 1001,
                // so a deletion made there comes back to onActivityResult. Posts with more sources
                // show the chooser dialog.
                if (post.getPostSources().size() <= 1) {
                    ActivityNavigator.startVirtualHomePostDetailFromComment(context, post.getId(), post.getHomeId(), post.getMember().getAid(), post.getHomeId(), 0, 1001);
                } else {
                    showSourceDialog(position, post);
                }
            }
        });
        // The first load shows the waiting dialog, which the load callback dismisses.
        showWaiting();
        loadPosts(0);
    }

    private void loadPosts(final int type) {
        // 0 刷新  1 加载更多
        String id = "";
        // A refresh empties the list and redraws it before the request goes out, and leaves id
        // empty so the server starts from the beginning.
        if (type == 0) {
            posts.clear();
            adapter.notifyDataSetChanged();
        } else if (type == 1) {
            // Builds the load-more cursor from every loaded id, for example 11, 12 and 13 give
            // "11,12,13" once the trailing comma is cut. An empty list gives an empty string.
            String idString = "";
            for (VirtualHomePostInfo info : posts) {
                idString += info.getId() + ",";
            }
            id = idString.isEmpty() ? "" : idString.substring(0, idString.length() - 1);
        }
        GroupApi.getPersonFeedList(homeId, id, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissLoadingDialog();
                // Called on success and on failure, so the header or footer spinner stops either
                // way.
                refreshView.finishRefresh();
                JSONArray array = jsonObject.optJSONArray("list");
                // New items are added after the existing ones, in server order. An empty or
                // missing "list" shows a toast only on load-more; a refresh that returns nothing
                // just leaves the list empty.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        VirtualHomePostInfo info = new VirtualHomePostInfo(
                                array.optJSONObject(i));
                        posts.add(info);
                    }
                    adapter.notifyDataSetChanged();
                } else if (type == 1) {
                    showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e~");
                }
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialog();
                refreshView.finishRefresh();
            }
        });
    }

    private void followUser(final int position) {
        showWaiting();
        // The user id comes from the adapter item at position, while the result is written to
        // posts at selectedIndex; onPostAction sets both to the same value before calling.
        GroupApi.followPerson(((VirtualHomePostInfo) adapter.getItem(position)).getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                selectedPost = posts.get(selectedIndex);
                // Flag 0 means not followed (onPostAction follows only when the flag is 0), so a
                // successful follow sets it to 1.
                selectedPost.setFollowFlag(1);
                adapter.notifyItemChanged(selectedIndex);
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    private void unfollowUser(final int position) {
        showWaiting();
        GroupApi.unfollowPerson(((VirtualHomePostInfo) adapter.getItem(position)).getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                selectedPost = posts.get(selectedIndex);
                // A successful unfollow sets the flag back to 0, so the next tap follows again.
                selectedPost.setFollowFlag(0);
                adapter.notifyItemChanged(selectedIndex);
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
            }
        });
    }


    @Override
    public void onPostAction(int actionCode, int position) {
        switch (actionCode) {
            case 2:
                selectedPost = posts.get(position);
                selectedIndex = position;
                break;
            case 3:
                selectedPost = posts.get(position);
                selectedIndex = position;
                if (!selectedPost.isLikeFlag()) {
                    likePost(selectedPost.getId(), 1);
                } else {
                    unlikePost(selectedPost.getId());
                }
                break;
            case 4:
                ActivityNavigator.startVirtualHomePostDetailFromComment(context, ((VirtualHomePostInfo) adapter.getItem(position)).getId(), currentUserId, ((VirtualHomePostInfo) adapter.getItem(position)).getHomeId(), 0, 0, 1000);
                break;
            case 1:
                selectedPost = posts.get(position);
                selectedIndex = position;
                // If the adapter has no item at this position, no follow request is made.
                if (adapter.getItem(position) == null) {
                    return;
                }
                if (((VirtualHomePostInfo) adapter.getItem(position)).getFollowFlag() == 0) {
                    followUser(position);
                } else {
                    unfollowUser(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are handled, and only for request code 1001.
        if (data != null) {
            switch (requestCode) {
                case 1001:
                    boolean isDelete = data.getBooleanExtra("isDelete", false);
                    VirtualHomePostInfo post = (VirtualHomePostInfo) data.getSerializableExtra("info");
                    // Removes the first post whose id matches the returned one, then redraws the
                    // list even when the returned post is null or no id matched.
                    if (isDelete) {
                        if (post != null) {
                            for (VirtualHomePostInfo info : posts) {
                                if (info.getId() == post.getId()) {
                                    posts.remove(info);
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
