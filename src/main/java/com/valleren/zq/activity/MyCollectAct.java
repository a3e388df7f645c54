/*
 * Shows one paged list of posts that is either the user's saved posts or their purchased posts,
 * chosen by the "type" extra (1 for saved). loadPosts fetches a page into the shared posts list,
 * and bindAdapterListeners wires the adapter's click and action callbacks. Those callbacks set
 * currentPost, and the like, save and follow requests later read it when their responses arrive.
 * Follow changes are applied on a single background thread that diffs the list and hands the
 * result to the main-thread handler. Results returned from the detail screen (request 1001) and
 * the person screen (request 1002) patch individual rows or trigger a scroll-to-top refresh.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.thread.CustomThreadFactory;
import com.valleren.zq.view.diff.VirtualHomePostDiffCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏 / 我购买的
 * <p>
 * type : 1 我的收藏
 * 其他 我购买的
 */


public class MyCollectAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private RecyclerView recyclerView;
    private VirtualHomePostAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so every add, remove or set here must be
     * followed by a matching notify call.
     */
    private ArrayList<VirtualHomePostInfo> posts = new ArrayList<>();

    /**
     * Comma-joined ids of the posts already shown, sent as the paging cursor; an empty value tells
     * loadPosts to replace the list rather than append to it.
     */
    private String loadedIds;
    private long id;
    private int type; //1.我的收藏 其他.我购买的
    /**
     * Set by scrollTo; once the list reaches the top, checkLoadMore clears it and starts a single
     * refresh.
     */
    private boolean pendingScrollTop = false;
    private SpringView springView;
    /**
     * Post most recently acted on through onPostAction; the network callbacks and the 1002 result
     * all read it when they run.
     */
    private VirtualHomePostInfo currentPost;

    private CustomThreadFactory threadFactory;
    private ThreadPoolExecutor executor;
    /**
     * Runs on the thread that created the activity, so the DiffResult built on the worker thread
     * is dispatched to the adapter from there; any message other than 1 is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DiffUtil.DiffResult result = (DiffUtil.DiffResult) msg.obj;
                    result.dispatchUpdatesTo(adapter);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * On success, sets the like flag, adds one to the count and rebinds the whole row; on failure,
     * only the server message is shown.
     */
    private void likePost(final int position, int zanType) {
        showWaiting();
        GroupApi.likeFeed(currentPost.getHomeId(), currentPost.getId(), zanType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jobj) {
                dismissLoadingDialogIfShown();
                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }
    /**
     * Unlike likePost, this notifies with a Bundle payload under "newPost", letting the adapter
     * apply a partial update instead of a full rebind.
     */
    private void savePost(long postId, final int position) {
        showWaiting();
        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jobj) {
                dismissLoadingDialogIfShown();
                currentPost.setSaveFlag(true);
                currentPost.setSaveCount(currentPost.getSaveCount() + 1);
                Bundle updatePayload = new Bundle();
                updatePayload.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, updatePayload);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }
    /**
     * Synchronized so that the thread factory and executor are created only once, even if two
     * follow responses race; every later call reuses them.
     */
    private synchronized void updateFollowFlags(final VirtualHomePostInfo post, final int followFlag) {
        if (threadFactory == null) {
            threadFactory = new CustomThreadFactory.Builder().setNamePattern("follow-qpool-%d").setDaemon(true).build();
        }
        if (executor == null) {
            // One core thread and at most one worker, so follow updates run strictly in submission
            // order; with 1024 tasks already queued, AbortPolicy makes execute throw
            // RejectedExecutionException.
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Records each post's id and follow flag before the change, giving the diff
                // callback an old list to compare against the mutated posts list.
                List<VirtualHomePostInfo> oldLists = new ArrayList<>();
                for (VirtualHomePostInfo virtualHomePostInfo : posts) {
                    oldLists.add(new VirtualHomePostInfo(virtualHomePostInfo.getId(), virtualHomePostInfo.getFollowFlag()));
                    // Every post by the same member, matched on the member's aid, gets the new
                    // flag, not only the post that was tapped.
                    if (virtualHomePostInfo.getMember().getAid() == post.getMember().getAid()) {
                        virtualHomePostInfo.setFollowFlag(followFlag);
                    }
                }
                VirtualHomePostDiffCallback callback = new VirtualHomePostDiffCallback(oldLists, posts);
                // Passing false turns off move detection, because only flags change and rows never
                // reorder.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs after every page load. The first call creates the adapter; later calls only refresh it.
     * The listeners are set again each time.
     */
    private void bindAdapterListeners() {
        if (adapter == null) {
            initAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
        // Passes the row position as the "pos" that the detail screen returns under request code
        // 1001.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > posts.size()) return;
                VirtualHomePostInfo info = posts.get(position);
                ActivityNavigator.startVirtualHomePostDetailWithPos(context, info.getId(), info.getHomeId(),
                        info.getAid(), info.getHomeId(), 0, 0, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
            }
        });
        adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
            @Override
            public void onPostAction(int actionType, int position) {
                if (position < 0 || position > posts.size()) return;
                currentPost = posts.get(position);
                // Action codes: 0 opens the author's profile, 1 toggles follow, 2 toggles save, 3
                // toggles like, 4 opens the detail screen.
                switch (actionType) {
                    case 0:
                        ActivityNavigator.startPersonInfoInHome(context, currentPost.getMember().getAid(), currentPost.getHomeId(), 1002);
                        break;
                    case 1:
                        if (currentPost == null) return;
                        if (currentPost.getFollowFlag() == 0) {
                            followUser(position);
                        } else {
                            unfollowUser(position);
                        }
                        break;
                    case 2://收藏
                        if (!currentPost.isSaveFlag()) {
                            savePost(currentPost.getId(), position);
                        } else {
                            unsavePost(currentPost.getId(),position);
                        }
                        break;
                    case 3:
                        // The like toggle runs only when BaseApplication reports the device as not
                        // supported; otherwise the tap does nothing.
                        if (!BaseApplication.getInstance().isDeviceSupported(context)) {
                            if (!currentPost.isLikeFlag()) {
                                likePost(position, 1);
                            } else {
                                unlikePost(position);
                            }
                        }
                        break;
                    case 4:
                        // Both branches open the same detail screen and differ only in passing 1
                        // instead of 0 as the sixth argument, when the post has comments.
                        if (currentPost.getCommentsNum() > 0) {
                            ActivityNavigator.startVirtualHomePostDetailWithPos(context, currentPost.getId(), currentPost.getHomeId(),
                                    currentPost.getAid(), currentPost.getHomeId(), 0, 1, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                        } else {
                            ActivityNavigator.startVirtualHomePostDetailWithPos(context, currentPost.getId(), currentPost.getHomeId(),
                                    currentPost.getAid(), currentPost.getHomeId(), 0, 0, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void unsavePost(long postId, final int position) {
        showWaiting();
        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                // Because this list shows saved posts, unsaving drops the row entirely instead of
                // clearing a flag.
                posts.remove(currentPost);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissLoadingDialogIfShown();
                showToast(s);
            }
        });
    }

    /**
     * Returns an empty list when "ok" is false, after showing the server message, and also when
     * parsing throws, which includes a missing "data" object.
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String json) {
        ArrayList<VirtualHomePostInfo> posts = new ArrayList<VirtualHomePostInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray dataArray = dataObj.optJSONArray("list");
                if (dataArray != null) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject postObj = dataArray.optJSONObject(i);
                        VirtualHomePostInfo postInfo = new VirtualHomePostInfo(postObj);
                        posts.add(postInfo);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            posts = new ArrayList<VirtualHomePostInfo>();
        }
        return posts;
    }

    private void initAdapter() {
        adapter = new VirtualHomePostAdapter(context, posts, false, true, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
    }

    private void loadPosts() {
        GroupApi.getBuyFeeds(id, loadedIds,type, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String jsonString) {
                springView.finishRefresh();
                dismissLoadingDialogIfShown();
                showLoadingView( );
                // A refresh or the first load (empty cursor) replaces the list; a load-more
                // appends to it.
                if (StringUtil.isEmpty(loadedIds)) {
                    posts.clear();
                }
                posts.addAll(parsePosts(jsonString));
                bindAdapterListeners();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.finishRefresh();
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(MyCollectAct.this.getString(R.string.net_error));
            }
        });
    }

    private void checkLoadMore() {
        // canScrollVertically(-1) is false only when the list is already at its top, so the
        // refresh waits until a scroll to the top finishes.
        if (!recyclerView.canScrollVertically(-1) && pendingScrollTop) {
            pendingScrollTop = false;

            startRefresh();
        }
    }

    private void followUser(final int position) {
        showWaiting();
        GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                // Sets the author's flag to 1 on every row of theirs through the background diff,
                // not just the tapped row.
                updateFollowFlags(currentPost, 1);
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    private void unfollowUser(final int position) {
        showWaiting();
        GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                updateFollowFlags(currentPost, 0);
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    private void unlikePost(final int position) {
        showWaiting();
        GroupApi.unlikeFeed(currentPost.getHomeId(), currentPost.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject jobj) {
                dismissLoadingDialogIfShown();
                currentPost.setLikeFlag(false);
                // Clamps at zero: a count of 0 stays 0, while a count of 3 becomes 2.
                if (currentPost.getLikeCount() < 1) {
                    currentPost.setLikeCount(0);
                } else {
                    currentPost.setLikeCount(currentPost.getLikeCount() - 1);
                }
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }
    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    public void scrollTo(int position, boolean smooth, boolean showLoading) {
        if (recyclerView != null) {
            // Checks once before scrolling, so a list already at the top refreshes at once;
            // otherwise onScrolled checks again as the scroll moves.
            pendingScrollTop = showLoading;
            checkLoadMore();
            if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    protected void initParams(Bundle parms) {

    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);

        topbar.setVisibility(View.VISIBLE);
        topbar.setSectionsVisible(true, false, false);
        // Both extras default to -1 when absent; any type other than 1, including -1, gets the
        // purchased-posts title.
        id = getIntent().getLongExtra("id",-1);
        type = getIntent().getIntExtra("type",-1);

        if(type == 1){
            topbar.setTitle("我的收藏");
        }else {
            topbar.setTitle("我购买的");
        }

        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                context.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
        //添加刷新组
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes loadPosts clear the list before adding the fresh page.
                loadedIds = "";
                loadPosts();
            }
            @Override
            public void onLoadMore() {
                // Builds the cursor newest-first by prepending each id. For ids 5 and 7, the loop
                // gives "5," and then "7,5," before StringUtil.removeTrailingComma runs.
                if (posts != null && posts.size() > 0) {
                    loadedIds = "";
                    for (int i = 0; i < posts.size(); i++) {
                        loadedIds = posts.get(i).getId() + "," + loadedIds;
                    }
                    loadedIds = StringUtil.removeTrailingComma(loadedIds);
                }
                loadPosts();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
            }
        });

        // Starts the first load directly, without the pull-to-refresh animation.
        hideLoadingView( );
        loadPosts();




    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_recycle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each request code still needs a non-null Intent.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1002:
                if (data == null) return;
                // A "follow" value of 2 or 4 maps to followed (1); any other value maps to 0. A
                // value of -1 means the extra was absent and nothing changes.
                int follow = data.getIntExtra("follow", -1);
                int followFlag = 0;
                if (follow == 2 || follow == 4) {
                    followFlag = 1;
                }
                // Runs the background update only when the flag actually differs. For example, a
                // follow of 4 on a post with flag 0 sets 1 on all of that author's posts.
                if (follow > -1 && currentPost.getFollowFlag() != followFlag) {
                    updateFollowFlags(currentPost, followFlag);
                }
                break;
            case 1001:
                if (data == null) return;
                VirtualHomePostInfo newPost = (VirtualHomePostInfo) data.getSerializableExtra("info");
                Boolean isDelete = data.getBooleanExtra("isDelete", false);
                Boolean isChange = data.getBooleanExtra("isChange", false);
                int isFollow = data.getIntExtra("isFollow", -1);
                int index = data.getIntExtra("pos", -1);
                // A missing post or an index past the end falls back to scrolling to the top and
                // refreshing; an index of -1 passes this check and reaches the same fallback
                // below.
                if (newPost == null || posts == null || posts == null ||
                        posts.size() <= index) {
                    scrollTo(0, true, true);
                } else {
                    if (index > -1) {
                        //有删除
                        if (isDelete) {
                            // Deleted posts are removed at the returned index without checking
                            // that the row still holds the same post.
                            posts.remove(index);
                            adapter.notifyItemRemoved(index);
                        } else {
                            //改变了关注状态
                            if (isFollow > -1) {
                                if (posts.get(index) != null) {
                                    if (posts.get(index).getFollowFlag() != isFollow) {
                                        // A follow change returns early, so an isChange update
                                        // sent alongside it is not applied.
                                        updateFollowFlags(posts.get(index), isFollow);
                                        return;
                                    }
                                }
                            }
                            //有改变
                            if (isChange) {
                                // Replaces the row's object with the one returned and rebinds it
                                // through the same "newPost" payload that savePost uses.
                                posts.set(index, newPost);
                                Bundle updatePayload = new Bundle();
                                updatePayload.putSerializable("newPost", newPost);
                                adapter.notifyItemChanged(index, updatePayload);
                            }
                        }
                    } else {
                        scrollTo(0, true, true);
                    }
                }
                break;
            default:
                break;
        }
    }
}
