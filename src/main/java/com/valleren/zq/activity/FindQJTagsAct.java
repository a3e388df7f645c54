/*
 * Shows a feed of tagged posts in a pull-to-refresh RecyclerView and lets the user open, like,
 * save, follow or comment on each one. requestPosts fetches a page from
 * RecommendApi.loadTagsFeeds: a pull-down refresh empties lastIds so the reply replaces postList,
 * while load-more sends the ids already held and the reply is appended. Like and save actions call
 * GroupApi and then patch selectedPost and its row in place. Follow changes, from taps or returned
 * screens, go through updateFollowFlag, which runs on a one-thread executor, updates every post by
 * the same member and hands a DiffUtil result to diffHandler. Results from the detail screen
 * (request 1001) and profile screen (request 1002) patch the list the same ways, or scroll to the
 * top and trigger a refresh.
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
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtility;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendApi;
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

public class FindQJTagsAct extends AbsBaseFragmentActivity {
    private Topbar topBar;
    private RecyclerView recyclerView;
    private VirtualHomePostAdapter adapter;
    /**
     * Sent to loadTagsFeeds as the tag filter; nothing in this class assigns it after declaration.
     */
    private String requestTag = "";
    private SpringView springView;
    /**
     * Comma-separated ids of the posts already held, sent so the server can return the next page;
     * it starts null, and a pull-down refresh sets it to empty.
     */
    private String lastIds;
    /**
     * The adapter is built over this same list object, so it is only changed in place (clear,
     * addAll, remove, setFollowFlag) and never reassigned; the follow executor also reads and
     * mutates it off the main thread.
     */
    private ArrayList<VirtualHomePostInfo> postList = new ArrayList<VirtualHomePostInfo>();
    /**
     * The post the last adapter action was taken on; the network callbacks read this field when
     * they fire, so they update whichever post is selected at that moment, and the 1002 result
     * depends on it having been set by the avatar tap.
     */
    private VirtualHomePostInfo selectedPost;
    /**
     * When set, the next time the list is at its very top a one-shot call to startRefresh is
     * triggered.
     */
    private boolean autoLoadPending = false;
    /**
     * Created as a field initializer, so it binds to the looper of the thread constructing the
     * activity; message 1 carries a DiffResult computed on the executor thread and applies it to
     * the adapter here.
     */
    private Handler diffHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final DiffUtil.DiffResult result = (DiffUtil.DiffResult) msg.obj;
                    result.dispatchUpdatesTo(adapter);
                    break;
            }
        }
    };
    /**
     * Both are created lazily by updateFollowFlag and then reused for every later follow change.
     */
    private CustomThreadFactory threadFactory;
    private ThreadPoolExecutor executor;
    private ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * Shown by updateEmptyView whenever postList has no items after a load or a failed load.
     */
    private RelativeLayout emptyTipLayout;

    @Override
    protected void initParams(Bundle bundle) {

    }

    @Override
    protected void initViews(View view) {
        topBar = (Topbar) findView(R.id.topbar);
        emptyTipLayout = (RelativeLayout) findView(R.id.rl_tip);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);

        topBar.setVisibility(View.VISIBLE);
        topBar.setSectionsVisible(true, false, false);
        topBar.setTitle("排行榜");
        topBar.getLine().setVisibility(View.VISIBLE);
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {
            }

            @Override
            public void onRight2Click(View view) {

            }

            @Override
            public void onRightClick(View view) {
                // The right-hand topbar button is the only one wired to an action: it closes the
                // screen.
                context.finish();
            }
        });

        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        final SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations lets the many notifyItemChanged calls for like, save and
        // follow updates redraw a row without the default cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty lastIds makes requestPosts treat the reply as a first page and clear
                // postList before adding it.
                lastIds = "";
                requestPosts();
            }

            @Override
            public void onLoadMore() {
                if (postList != null && postList.size() > 0) {
                    lastIds = "";
                    // Ids are prepended, so for posts with ids 5, 7, 9 the string grows as "5,",
                    // "7,5,", "9,7,5," before the trailing comma is handled, giving newest-first
                    // order.
                    for (int i = 0; i < postList.size(); i++) {
                        lastIds = (postList.get(i).getId() + ",") + lastIds;
                    }
                    lastIds = StringUtility.removeTrailingComma(lastIds);
                }
                // With an empty list lastIds keeps whatever value it already had.
                requestPosts();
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
                // Checked on every scroll step so a pending auto-refresh fires as soon as the list
                // reaches its top.
                checkLoadMore();
            }
        });

        hideLoadingView();
        // Loads the first page on open; lastIds is still null here.
        requestPosts();
    }

    private void checkLoadMore() {
        // canScrollVertically(-1) is false only when the list cannot move further up, i.e. it is
        // at its very top; the flag is cleared first so the refresh fires once.
        if (!recyclerView.canScrollVertically(-1) && autoLoadPending) {
            autoLoadPending = false;
            startRefresh();
        }
    }

    /**
     * Sets the pending flag and checks it at once, so if the list is already at the top the
     * refresh starts immediately; otherwise onScrolled fires it when the scroll reaches the top.
     */
    public void scrollTo(int position, boolean needSmooth, boolean loadMore) {
        if (recyclerView != null) {
            autoLoadPending = loadMore;
            checkLoadMore();
            if (needSmooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_recycle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // returned from the post detail page
                case 1001:
                    if (data != null) {
                        VirtualHomePostInfo newAddPost = (VirtualHomePostInfo) data.getSerializableExtra("info");
                        Boolean isDelete = data.getBooleanExtra("isDelete", false);
                        Boolean isChange = data.getBooleanExtra("isChange", false);
                        final int isFollow = data.getIntExtra("isFollow", -1);
                        final int pos = data.getIntExtra("pos", -1);
                        // The size check also admits pos = -1, which the inner branch sends to a
                        // scroll-and-refresh; for example pos 3 with five posts updates row 3,
                        // while pos 7 with five posts refreshes instead.
                        if (newAddPost != null && postList != null && postList != null && postList.size() > pos) {
                            if (pos > -1) {
                                // Delete wins over the other flags; a follow change is handled
                                // before an edit, so a post returned with both only gets the
                                // follow update.
                                if (isDelete) {
                                    postList.remove(pos);
                                    adapter.notifyItemRemoved(pos);
                                } else if (isFollow > -1 && postList.get(pos).getFollowFlag() != isFollow) {
                                    updateFollowFlag(postList.get(pos), isFollow);
                                } else if (isChange) {
                                    // The bundle is passed as a change payload so the adapter can
                                    // rebind the row from the returned post without a full rebind.
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("newPost", newAddPost);
                                    adapter.notifyItemChanged(pos, bundle);
                                }
                            } else {
                                // Scrolls up with the pending flag set, so once the list reaches
                                // the top a full refresh reloads it.
                                scrollTo(0, true, true);
                            }
                        } else {
                            scrollTo(0, true, true);
                        }
                    }
                    break;
                // returned from the member's profile page
                case 1002:
                    if (data != null) {
                        // Profile result codes 2 and 4 map to followed (1); every other code,
                        // including 0, maps to not followed, and -1 means no result was sent.
                        int isFollow = data.getIntExtra("follow", -1);
                        int follow = 0;
                        switch (isFollow) {
                            case 2:
                            case 4:
                                follow = 1;
                                break;
                            default:
                                break;
                        }
                        if (isFollow > -1) {
                            // Assumes selectedPost was set by the avatar action that opened the
                            // profile screen.
                            if (selectedPost.getFollowFlag() != follow) {
                                updateFollowFlag(selectedPost, follow);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Listeners are set again on every call, replacing the earlier ones, and both read postList at
     * tap time.
     */
    private void bindAdapter() {
        if (adapter == null) {
            createAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if (i >= 0 && i <= postList.size()) {
                    final VirtualHomePostInfo info = postList.get(i);
                    ActivityNavigator.startVirtualHomePostDetailWithPos(context, info.getId(), info.getHomeId(), info.getAid(), info.getHomeId(), 0, 0, i, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                }
            }
        });

        adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
            @Override
            public void onPostAction(int action, int pos) {
                if (pos >= 0 && pos <= postList.size()) {
                    selectedPost = postList.get(pos);
                    // Action codes from the adapter: 0 avatar, 1 follow toggle, 2 save toggle, 3
                    // like toggle, 4 comments.
                    switch (action) {
                        // avatar
                        case 0:
                            ActivityNavigator.startPersonInfoInHome(context, selectedPost.getMember().getAid(), selectedPost.getHomeId(), 1002);
                            break;
                        // follow / unfollow
                        case 1:
                            if (selectedPost != null) {
                                if (selectedPost.getFollowFlag() == 0) {
                                    // Follow flag 0 means not followed, so the tap follows; any
                                    // other value unfollows.
                                    followUser(pos);
                                } else {
                                    unfollowUser(pos);
                                }
                            }
                            break;
                        // save / unsave
                        case 2:
                            if (!selectedPost.isSaveFlag()) {
                                savePost(selectedPost.getId(), pos);
                            } else {
                                unsavePost(selectedPost.getId(), pos);
                            }
                            break;
                        // like / unlike
                        case 3:
                            // The like toggle runs only when isDeviceSupported returns false for
                            // this context.
                            if (!BaseApplication.getInstance().isDeviceSupported(context)) {
                                if (!selectedPost.isLikeFlag()) {
                                    likePost(pos, 1);
                                } else {
                                    unlikePost(pos);
                                }
                            }
                            break;
                        // comments
                        case 4:
                            // The same detail screen is opened in both branches; only the sixth
                            // argument differs, 1 when the post already has comments and 0
                            // otherwise.
                            if (selectedPost.getCommentsNum() > 0) {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(context, selectedPost.getId(), selectedPost.getHomeId(), selectedPost.getAid(), selectedPost.getHomeId(), 0, 1, pos, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                            } else {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(context, selectedPost.getId(), selectedPost.getHomeId(), selectedPost.getAid(), selectedPost.getHomeId(), 0, 0, pos, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * On success the like count is lowered by one but clamped at zero, so a count of 0 stays 0; on
     * failure nothing changes and the server message is shown.
     */
    private void unlikePost(int pos) {
        showWaiting();
        GroupApi.unlikeFeed(selectedPost.getHomeId(), selectedPost.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                selectedPost.setLikeFlag(false);
                if (selectedPost.getLikeCount() < 1) {
                    selectedPost.setLikeCount(0);
                } else {
                    selectedPost.setLikeCount(selectedPost.getLikeCount() - 1);
                }
                adapter.notifyItemChanged(pos);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The action value is passed straight to likeFeed; the only call here passes 1.
     */
    private void likePost(int pos, int action) {
        showWaiting();
        GroupApi.likeFeed(selectedPost.getHomeId(), selectedPost.getId(), action, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                selectedPost.setLikeFlag(true);
                selectedPost.setLikeCount(selectedPost.getLikeCount() + 1);
                adapter.notifyItemChanged(pos);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
                showToast(errorMsg);
            }
        });
    }

    /**
     * On success the save flag and count are changed on selectedPost, not looked up by feedId, and
     * the row is redrawn with a payload bundle.
     */
    private void savePost(long feedId, int position) {
        showWaiting();
        GroupApi.saveFeed(feedId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                selectedPost.setSaveFlag(true);
                selectedPost.setSaveCount(selectedPost.getSaveCount() + 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(position, bundle);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
                showToast(errorMsg);
            }
        });
    }

    private void unsavePost(long feedId, int position) {
        showWaiting();
        GroupApi.unsaveFeed(feedId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                selectedPost.setSaveFlag(false);
                // Clamped like the like count: a save count already at 0 stays 0.
                if (selectedPost.getSaveCount() < 1) {
                    selectedPost.setSaveCount(0);
                } else {
                    selectedPost.setSaveCount(selectedPost.getSaveCount() - 1);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(position, bundle);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Returns an empty list when "ok" is false or absent, after showing "msg", and also when any
     * parse step throws, including a missing "data" object.
     */
    private ArrayList<VirtualHomePostInfo> parsePostList(String json) {
        // This local list shadows the postList field, so parsing never touches the list bound to
        // the adapter.
        ArrayList<VirtualHomePostInfo> postList = new ArrayList<>();
        try {
            JSONObject jsonResult = new JSONObject(json);
            JSONArray jsonArray;
            boolean ok = jsonResult.optBoolean("ok");
            String msg = jsonResult.optString("msg");
            if (ok) {
                JSONObject jsonData = jsonResult.optJSONObject("data");
                jsonArray = jsonData.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        postList.add(new VirtualHomePostInfo(jsonObject));
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            postList = new ArrayList<>();
        }
        return postList;
    }


    private void createAdapter() {
        // The adapter receives the postList field itself, which is why later loads mutate that
        // list instead of replacing it.
        adapter = new VirtualHomePostAdapter(context, postList, true, true, true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both callbacks end the refresh or load-more animation and update the empty tip; on failure
     * the current list is kept.
     */
    private void requestPosts() {
        RecommendApi.loadTagsFeeds(requestTag, lastIds, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.finishRefresh();
                dismissLoadingDialogIfShown();
                showLoadingView();
                updateEmptyView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String s) {
                springView.finishRefresh();
                dismissLoadingDialogIfShown();
                showLoadingView();
                // A first page or refresh replaces the list; a load-more appends the parsed posts
                // after those already shown.
                if (StringUtility.isEmpty(lastIds)) {
                    postList.clear();
                }
                postList.addAll(parsePostList(s));

                // Creates the adapter on the first load and afterwards only re-notifies it, since
                // it already wraps postList.
                bindAdapter();
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        if (postList != null && postList.size() > 0) {
            emptyTipLayout.setVisibility(View.GONE);
        } else {
            emptyTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success every post by the same member is marked unfollowed; on failure the flag is left
     * as is with no message shown.
     */
    private void unfollowUser(int pos) {
        showWaiting();
        GroupApi.unfollowPerson(selectedPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                updateFollowFlag(selectedPost, 0);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    /**
     * Mirrors unfollowUser but sets the follow flag to 1 for the member's posts.
     */
    private void followUser(int pos) {
        showWaiting();
        GroupApi.followPerson(selectedPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                updateFollowFlag(selectedPost, 1);
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    /**
     * Synchronized so the lazy creation of the thread factory and executor cannot run twice at
     * once; tasks then run one at a time in submit order.
     */
    private synchronized void updateFollowFlag(final VirtualHomePostInfo target, final int follow) {
        if (threadFactory == null) {
            threadFactory = new CustomThreadFactory.Builder().setNamePattern("follow-qpool-%d").setDaemon(true).build();
        }
        if (executor == null) {
            // One core and one maximum thread with a bounded queue of 1024; under AbortPolicy,
            // execute throws RejectedExecutionException once 1024 tasks are waiting.
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A snapshot of each post's id and follow flag is taken before the flag is
                // changed, giving DiffUtil an old list to compare with the updated live list.
                List<VirtualHomePostInfo> oldPosts = new ArrayList<>();
                VirtualHomePostInfo o;
                for (VirtualHomePostInfo mo : postList) {
                    o = new VirtualHomePostInfo(mo.getId(), mo.getFollowFlag());
                    oldPosts.add(o);
                    // Every post whose member aid matches the target's is updated, not only the
                    // tapped post, so all of that member's rows change together.
                    if (mo.getMember().getAid() == target.getMember().getAid()) {
                        mo.setFollowFlag(follow);
                    }
                }
                // Move detection is off because the order of posts never changes here, only their
                // follow flags.
                final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new VirtualHomePostDiffCallback(oldPosts, postList), false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The result is handed to the handler so dispatchUpdatesTo runs on the handler's
                // thread, not on the executor thread.
                diffHandler.sendMessage(msg);
            }
        });
    }
}
