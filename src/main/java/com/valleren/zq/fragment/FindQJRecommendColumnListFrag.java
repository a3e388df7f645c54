/*
 * Shows a pull-to-refresh list of recommended posts for a column. It fetches them through
 * RecommendApi into postList, which backs a VirtualHomePostAdapter. A refresh replaces the list,
 * while a load-more sends the ids of every loaded post so the reply is appended. Taps and per-row
 * actions call GroupApi and patch selectedPost and its row. A follow change instead recomputes a
 * DiffUtil result on a one-thread pool and hands it to uiHandler to apply. Screens opened with
 * request codes 1001 and 1002 report back through onActivityResult, which removes, patches or
 * re-flags rows, or scrolls to the top and refreshes.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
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
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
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

public class FindQJRecommendColumnListFrag extends AbsBaseFragment {

    private Topbar topbar;
    private VirtualHomePostAdapter adapter;
    /**
     * Sent with every feed request; nothing in this class changes it from the empty string.
     */
    private String columnId = "";
    /**
     * Only changed in place (clear, addAll, remove), never reassigned, so the list given to the
     * adapter in initAdapter stays the one that loadPosts and the action handlers change.
     */
    private ArrayList<VirtualHomePostInfo> postList = new ArrayList<>();
    /**
     * Set by the action listener before each network call; the success callbacks read this field
     * when the reply arrives, not the post that was tapped at the time.
     */
    private VirtualHomePostInfo selectedPost;

    private RecyclerView recyclerView;
    private SpringView springView;
    private RelativeLayout tipLayout;
    /**
     * Empty means loadPosts replaces postList; non-empty means the reply is appended. It holds
     * comma-joined ids of the posts already shown.
     */
    private String pageIds;
    /**
     * Set by scrollTo and cleared by checkScrollTop the first time the list is at its top, so each
     * request causes one refresh.
     */
    private boolean pendingScrollTop;
    /**
     * Created lazily inside updateFollowFlag under the fragment's lock; one thread and a queue of
     * 1024, and AbortPolicy throws RejectedExecutionException once that queue is full.
     */
    private ThreadPoolExecutor executor;
    private CustomThreadFactory threadFactory;

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_recycle;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View v) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // 局部刷新 item 时不闪烁
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // A pull-down clears pageIds so the reply replaces the whole list.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIds = "";
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                // With an empty list pageIds is left as it was before the call.
                if (postList != null && postList.size() > 0) {
                    pageIds = "";
                    VirtualHomePostInfo postInfo;
                    for (int i = 0; i < postList.size(); i++) {
                        postInfo = postList.get(i);
                        // Each id is put in front, so ids 5, 7, 9 in list order build "5,", then
                        // "7,5,", then "9,7,5,", before StringUtil.removeTrailingComma runs.
                        pageIds = postInfo.getId() + "," + pageIds;
                    }
                    pageIds = StringUtil.removeTrailingComma(pageIds);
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
                // Runs on every scroll so that a top-refresh requested by scrollTo starts once the
                // list reaches its top.
                checkScrollTop();
            }
        });

        hideLoading();

        // First page: pageIds is still null here, which the StringUtil.isNotEmpty test in
        // loadPosts treats as empty, so the reply replaces the list.
        loadPosts();
    }

    /**
     * Called only by updateAdapter, the first time a load succeeds.
     */
    private void initAdapter() {

        adapter = new VirtualHomePostAdapter(context, postList, true, true, true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * The adapter is created only after the first successful load. Both listeners are set again on
     * every call, each replacing the previous one.
     */
    private void updateAdapter() {

        if (adapter == null) {
            initAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= postList.size()) {
                    VirtualHomePostInfo post = postList.get(position);
                    // Request code 1001 brings the detail screen's result back to
                    // onActivityResult, together with the row position.
                    ActivityNavigator.startVirtualHomePostDetailWithPos(context, post.getId(), post.getHomeId(),
                            post.getAid(), post.getHomeId(), 0L, 0, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                }
            }
        });
        adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {

            @Override
            public void onPostAction(int command, int position) {
                // Commands: 0 opens the author's profile, 1 toggles following the author, 2
                // toggles the save, 3 toggles the like, and 4 opens the detail screen.
                if (position >= 0 && position <= postList.size()) {
                    selectedPost = postList.get(position);
                    switch (command) {
                        case 0:
                            ActivityNavigator.startPersonInfoForContact(context, selectedPost.getMember().getAid(), null);
                            break;
                        case 1:
                            if (selectedPost != null) {
                                // A followFlag of 0 means not followed yet, so the tap follows;
                                // any other value unfollows.
                                if (selectedPost.getFollowFlag() == 0) {
                                    followAuthor(position);
                                } else {
                                    unfollowAuthor(position);
                                }
                            }
                            break;
                        case 2:
                            if (!selectedPost.isSaveFlag()) {
                                savePost(selectedPost.getId(), position);
                            } else {
                                unsavePost(selectedPost.getId(), position);
                            }
                            break;
                        case 3:
                            // Liking or unliking runs only when isDeviceSupported returns false;
                            // otherwise the tap does nothing.
                            if (!BaseApplication.getInstance().isDeviceSupported(context)) {
                                if (!selectedPost.isLikeFlag()) {
                                    likePost(position, 1);
                                } else {
                                    unlikePost(position);
                                }
                            }
                            break;
                        case 4:
                            // The only difference between the two calls is the sixth argument, 1
                            // when the post has comments and 0 otherwise.
                            if (selectedPost.getCommentsNum() > 0) {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(context, selectedPost.getId(),
                                        selectedPost.getHomeId(), selectedPost.getAid(), selectedPost.getHomeId(),
                                        0L, 1, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                            } else {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(context, selectedPost.getId(),
                                        selectedPost.getHomeId(), selectedPost.getAid(), selectedPost.getHomeId(),
                                        0L, 0, position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * Sets followFlag on every post by the same author, not only on the tapped one. `current` is a
     * new list holding the same post objects as postList, so the rows themselves change at once.
     * `old` keeps id and flag copies from before the change for DiffUtil to compare against.
     * Example: authors A, B, A with flag 0 and a follow of A leave rows 0 and 2 at flag 1, while
     * the snapshot still holds 0 for them.
     */
    private void updateFollowFlag(final VirtualHomePostInfo post, final int followFlag) {
        // The lock keeps the lazy creation of threadFactory and executor to one instance each.
        synchronized (this) {
            if (threadFactory == null) {
                threadFactory = new CustomThreadFactory.Builder()
                        .setNamePattern("follow-qpool-%d")
                        .setDaemon(true)
                        .build();
            }
            if (executor == null) {
                executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory, new ThreadPoolExecutor.AbortPolicy());
            }
            final List<VirtualHomePostInfo> old = new ArrayList<VirtualHomePostInfo>();
            final ArrayList<VirtualHomePostInfo> current = new ArrayList<VirtualHomePostInfo>(postList);
            for (VirtualHomePostInfo item : current) {
                old.add(new VirtualHomePostInfo(item.getId(), item.getFollowFlag()));
                if (item.getMember().getAid() == post.getMember().getAid()) {
                    item.setFollowFlag(followFlag);
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The diff runs on the pool thread with move detection off, because it only
                    // has to find changed rows.
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new VirtualHomePostDiffCallback(old, current), false);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = diffResult;
                    // uiHandler was created with the fragment on its own thread, so
                    // dispatchUpdatesTo runs there and not on the pool thread.
                    uiHandler.sendMessage(message);
                }
            });
        }
    }

    private void followAuthor(final int position) {
        showProgressDialog();

        GroupApi.followPerson(selectedPost.getMember().getAid(), new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                // On success the flag is applied to every post by this author through
                // updateFollowFlag; a failure only closes the dialog, with no message.
                updateFollowFlag(selectedPost, 1);
            }

            @Override
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
            }
        });
    }

    private void unfollowAuthor(final int position) {
        showProgressDialog();

        GroupApi.unfollowPerson(selectedPost.getMember().getAid(), new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                updateFollowFlag(selectedPost, 0);
            }

            @Override
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
            }
        });
    }

    private void likePost(final int position, int attrId) {
        showProgressDialog();

        GroupApi.likeFeed(selectedPost.getHomeId(), selectedPost.getId(), attrId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                // The change is made on selectedPost itself, which is the same object as the row
                // in postList, then the whole row is rebound.
                selectedPost.setLikeFlag(true);
                selectedPost.setLikeCount(selectedPost.getLikeCount() + 1);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    private void unlikePost(final int position) {
        showProgressDialog();

        GroupApi.unlikeFeed(selectedPost.getHomeId(), selectedPost.getId(), new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                selectedPost.setLikeFlag(false);
                // Keeps the count from going below 0: a count of 0 stays 0 and a count of 3
                // becomes 2.
                if (selectedPost.getLikeCount() < 1) {
                    selectedPost.setLikeCount(0);
                } else {
                    selectedPost.setLikeCount(selectedPost.getLikeCount() - 1);
                }
                // Passing a payload makes RecyclerView call the adapter's payload bind with this
                // bundle under "newPost", instead of doing a plain full rebind.
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(position, bundle);
            }

            @Override
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    private void savePost(long postId, final int position) {
        showProgressDialog();

        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                selectedPost.setSaveFlag(true);
                selectedPost.setSaveCount(selectedPost.getSaveCount() + 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", selectedPost);
                adapter.notifyItemChanged(position, bundle);
            }

            @Override
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    private void unsavePost(long postId, final int position) {
        showProgressDialog();

        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object obj, JSONObject response) {
                dismissProgressDialog();
                selectedPost.setSaveFlag(false);
                // Same clamp as in unlikePost: the save count never goes below 0.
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
            public void onFailure(Object obj, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The test on pageIds picks the mode: with pageIds "9,7,5" the parsed posts are added after
     * the current ones, while with an empty value the list is cleared first. On failure the
     * current list is kept and only the empty tip and the error message are updated.
     */
    private void loadPosts() {
        RecommendApi.loadRecommendFeeds(columnId, pageIds, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String response) {
                // Ends the spring view's refresh in both outcomes, so its header or footer does
                // not stay open.
                springView.finishRefresh();
                dismissProgressDialog();
                showContent();
                if (StringUtil.isNotEmpty(pageIds)) {
                    postList.addAll(parsePosts(response));
                } else {
                    postList.clear();
                    postList.addAll(parsePosts(response));
                }
                updateAdapter();
                updateEmptyView();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.finishRefresh();
                dismissProgressDialog();
                showContent();
                updateEmptyView();
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * Returns an empty list when ok is false or "list" is absent or empty, and shows the server
     * message when ok is false. Returns an empty list on any exception.
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String response) {
        ArrayList<VirtualHomePostInfo> infos = new ArrayList<VirtualHomePostInfo>();
        try {
            JSONObject json = new JSONObject(response);
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");
            if (ok) {
                // optJSONObject returns null when "data" is missing; the call on it then throws,
                // and the catch below turns that into an empty list.
                JSONArray postsJson = json.optJSONObject("data").optJSONArray("list");
                if (postsJson != null && postsJson.length() > 0) {
                    for (int i = 0; i < postsJson.length(); i++) {
                        JSONObject postJson = postsJson.getJSONObject(i);
                        infos.add(new VirtualHomePostInfo(postJson));
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            infos = new ArrayList<VirtualHomePostInfo>();
        }
        return infos;
    }

    /**
     * The tip view is shown only when postList holds no post.
     */
    private void updateEmptyView() {
        if (postList != null && postList.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Results come only with RESULT_OK. For 1001 the detail screen sends extras: "info" for the
     * post, "isDelete", "isChange", "isFollow" (-1 when absent) and "pos" (-1 when absent).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 从帖子详情回来
                case 1001:
                    if (data != null) {
                        VirtualHomePostInfo info = (VirtualHomePostInfo) data.getSerializableExtra("info");
                        Boolean isDelete = data.getBooleanExtra("isDelete", false);
                        Boolean isChange = data.getBooleanExtra("isChange", false);
                        int isFollow = data.getIntExtra("isFollow", -1);
                        int pos = data.getIntExtra("pos", -1);
                        // A missing post or a pos past the end of the list makes the fragment
                        // scroll to the top and refresh rather than touch a row. For example, pos
                        // 5 with 5 posts goes this way.
                        if (info == null || postList == null || postList == null || postList.size() <= pos) {
                            scrollTo(0, true, true);
                            break;
                        }
                        // A pos of -1 with a valid post skips the row update and scrolls to the
                        // top and refreshes instead.
                        if (pos > -1) {
                            if (isDelete) {// 删除了帖子
                                postList.remove(pos);
                                adapter.notifyItemRemoved(pos);
                            } else {
                                // A follow change takes precedence over isChange and goes through
                                // updateFollowFlag, so all of that author's rows are updated.
                                if (isFollow > -1 && selectedPost != null && selectedPost.getFollowFlag() != isFollow) {
                                    updateFollowFlag(selectedPost, isFollow);
                                } else if (isChange) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("newPost", info);
                                    adapter.notifyItemChanged(pos, bundle);
                                }
                            }
                        } else {
                            scrollTo(0, true, true);
                        }
                    }
                    break;
                case 1002:
                    if (data != null) {
                        // A "follow" extra of 2 or 4 maps to relation 1 and any other value to 0.
                        // For example, 4 against a followFlag of 0 sets the author's posts to 1;
                        // -1, meaning the extra was absent, changes nothing.
                        int remove = data.getIntExtra("follow", -1);
                        int relation = 0;
                        if (remove == 2 || remove == 4) {
                            relation = 1;
                        }
                        if (remove > -1 && selectedPost.getFollowFlag() != relation) {
                            updateFollowFlag(selectedPost, relation);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * canScrollVertically(-1) is false only when the list cannot move further up, meaning it is at
     * its top.
     */
    private void checkScrollTop() {
        boolean canScrollUp = recyclerView.canScrollVertically(-1);
        if (!canScrollUp && pendingScrollTop) {
            pendingScrollTop = false;
            startRefresh();// 回到顶部后触发刷新
        }
    }

    /**
     * The flag is checked at once, so if the list is already at the top the refresh starts before
     * scrolling. Otherwise it fires from onScrolled when the top is reached, whatever pos is
     * passed.
     */
    public void scrollTo(int pos, boolean animate, boolean loadNew) {
        if (recyclerView != null) {
            pendingScrollTop = loadNew;
            checkScrollTop();
            if (animate) {
                recyclerView.smoothScrollToPosition(pos);
            } else {
                recyclerView.scrollToPosition(pos);
            }
        }
    }

    /**
     * Safe to call before initView: nothing happens while springView is still null.
     */
    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    /**
     * Handles only what = 1, which carries a DiffResult from updateFollowFlag to apply to the
     * adapter.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DiffUtil.DiffResult diffResult = (DiffUtil.DiffResult) msg.obj;
                    diffResult.dispatchUpdatesTo(adapter);
                    break;
            }
        }
    };
}
