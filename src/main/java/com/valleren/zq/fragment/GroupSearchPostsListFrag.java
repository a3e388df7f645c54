/*
 * Shows the posts that match a search keyword inside one home, fetched page by page from
 * RecommendApi.searchFeeds into the posts list that a VirtualHomePostAdapter displays. A
 * pull-to-refresh or a new keyword event empties loadedIds, so the next successful response
 * replaces the list. Load-more sends the ids of every shown post, so that response is appended
 * instead. Row actions first store the tapped post in currentPost, then call GroupApi to follow,
 * save or like; the success callbacks update that post's flags and counts locally and redraw only
 * its row. After every load, the empty view is shown or hidden to match the list size.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchPostsListFrag extends AbsBaseFragment {
    private final String className = GroupSearchPostsListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView springView;
    private List<VirtualHomePostInfo> posts = new ArrayList<>();
    private VirtualHomePostAdapter adapter;
    /**
     * Comma-separated ids of posts already shown. Empty means "first page": loadPosts then clears
     * posts before adding the response.
     */
    private String loadedIds = "";
    /**
     * Search term sent with every request and handed to the adapter. An empty string is used
     * rather than null.
     */
    private String keyword = "";
    /**
     * Gate for checkLoadMore. It starts false, and checkLoadMore resets it to false each time it
     * triggers a refresh.
     */
    private boolean canLoadMore = false;
    /**
     * Post targeted by the latest row action. The API callbacks read this field when the response
     * arrives, so onPostAction must set it before calling them.
     */
    private VirtualHomePostInfo currentPost;
    private LinearLayout emptyView;
    /**
     * Home to search within. Bundle.getLong yields 0 when "mHomeId" is absent.
     */
    private long homeId;

    @Override
    protected void initData(Bundle bundle) {
        // With no arguments, keyword stays "" and homeId stays 0.
        if (bundle != null) {
            keyword = bundle.getString("keyword", "");
            homeId = bundle.getLong("mHomeId");
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        emptyView = (LinearLayout) findView(R.id.ll_empty);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // Change animations are turned off on the next line, so notifyItemChanged after a like,
        // save or follow redraws the row without the default crossfade.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting loadedIds makes loadPosts replace the list instead of appending to it.
                loadedIds = "";
                loadPosts();
                // Stops the refresh indicator one second later whether or not the request has
                // returned. The request callbacks also call finishRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Send the ids already shown so the server returns the next results
                if (posts != null && posts.size() > 0) {
                    // Ids are prepended, so with posts 5, 7, 9 the loop builds "5,", then "7,5,",
                    // then "9,7,5," before StringUtil.removeTrailingComma runs. If posts is empty,
                    // loadedIds keeps its previous value.
                    loadedIds = "";
                    for (int i = 0; i < posts.size(); i++) {
                        loadedIds = posts.get(i).getId() + "," + loadedIds;
                    }
                    loadedIds = StringUtil.removeTrailingComma(loadedIds);
                }
                loadPosts();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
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
                // Runs on every scroll callback. It only acts when the list is at its top and
                // canLoadMore is true.
                checkLoadMore();
            }
        });
        // Initial load for the keyword and home taken from the arguments.
        hideLoading();
        loadPosts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_list_group;
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister in onPreDestroy, so keyword events are only received while
        // the view exists.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // A new keyword from the search screen restarts paging. A missing or empty extra becomes
        // "", and the results replace the current list.
        if (intent != null && "com.valleren.action.search.keyword".equals(intent.getAction())) {
            keyword = intent.getStringExtra("keyword");
            if (StringUtil.isEmpty(keyword)) {
                keyword = "";
            }
            loadedIds = "";
            loadPosts();
        }
    }

    /**
     * Saves the post on the server, then marks currentPost saved and adds one to its count. The
     * row is redrawn with a payload Bundle carrying the updated post under "newPost", so the
     * adapter can bind only the changed parts.
     */
    private void savePost(final long postId, final int currPostPos) {
        showWaitingDialog();
        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setSaveFlag(true);
                currentPost.setSaveCount(currentPost.getSaveCount() + 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(currPostPos, bundle);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
                showToast(err);
            }
        });
    }

    /**
     * Likes currentPost with the given likeType. On success it sets the like flag, adds one to the
     * count and fully rebinds the row, since no payload is passed.
     */
    private void likePost(final int currPostPos, int likeType) {
        showWaitingDialog();
        GroupApi.likeFeed(currentPost.getHomeId(), currentPost.getId(), likeType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                adapter.notifyItemChanged(currPostPos);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
                showToast(err);
            }
        });
    }

    /**
     * Mirror of savePost. The count is lowered by one but never below zero: 3 becomes 2, while 0
     * stays 0.
     */
    private void unsavePost(final long postId, final int currPostPos) {
        showWaitingDialog();
        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setSaveFlag(false);
                if (currentPost.getSaveCount() < 1) {
                    currentPost.setSaveCount(0);
                } else {
                    currentPost.setSaveCount(currentPost.getSaveCount() - 1);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(currPostPos, bundle);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
                showToast(err);
            }
        });
    }

    /**
     * Returns the items under data.list when "ok" is true. Returns an empty list when "ok" is
     * false (after showing msg) or the list is absent. Also returns a new empty list, not the
     * partly filled one, when the text is not valid JSON or "data" is missing.
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String json) {
        // Filled item by item. A parse failure partway discards it in favour of a fresh empty
        // list.
        ArrayList<VirtualHomePostInfo> list = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // optBoolean yields false when "ok" is absent, so such a response takes the toast
            // branch. loadPosts only calls this after its own "ok" check passed.
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");
            if (ok) {
                JSONObject data = obj.optJSONObject("data");
                JSONArray ja = data.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject item = ja.getJSONObject(i);
                        VirtualHomePostInfo postInfo = new VirtualHomePostInfo(item);
                        list.add(postInfo);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Follows the author of currentPost by member aid, then sets followFlag to 1. A failure only
     * closes the dialog, with no toast.
     */
    private void followUser(final int currPostPos) {
        showWaitingDialog();
        GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setFollowFlag(1);
                adapter.notifyItemChanged(currPostPos);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
            }
        });
    }

    /**
     * Reverse of followUser: sets followFlag back to 0 on success and also gives no message on
     * failure.
     */
    private void unfollowUser(final int currPostPos) {
        showWaitingDialog();
        GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setFollowFlag(0);
                adapter.notifyItemChanged(currPostPos);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
            }
        });
    }

    /**
     * Removes the like from currentPost. On success it clears the flag and lowers the count with
     * the same floor of zero as unsavePost.
     */
    private void unlikePost(final int currPostPos) {
        showWaitingDialog();
        GroupApi.unlikeFeed(currentPost.getHomeId(), currentPost.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject obj) {
                dismissDialog();
                currentPost.setLikeFlag(false);
                if (currentPost.getLikeCount() < 1) {
                    currentPost.setLikeCount(0);
                } else {
                    currentPost.setLikeCount(currentPost.getLikeCount() - 1);
                }
                adapter.notifyItemChanged(currPostPos);
            }

            @Override
            public void onFailure(Object tag, String err) {
                dismissDialog();
                showToast(err);
            }
        });
    }

    /**
     * Creates the adapter on the first successful load and attaches it to the RecyclerView. Later
     * calls only pass the current keyword and notify a full data change. Both listeners are
     * installed again on every call.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new VirtualHomePostAdapter(mActivity, posts, false, false);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > posts.size()) return;
                VirtualHomePostInfo post = posts.get(position);
                // Tapping a row opens the post's detail screen with the same arguments as action 4
                // below.
                ActivityNavigator.startVirtualHomePostDetailFromComment(
                        mActivity,
                        post.getId(),
                        post.getHomeId(),
                        post.getAid(),
                        post.getHomeId(),
                        0L,
                        1001);
            }
        });
        adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
            @Override
            public void onPostAction(final int action, final int currPostPos) {
                if (currPostPos < 0 || currPostPos > posts.size()) return;
                // The tapped post is stored before the switch because every GroupApi helper reads
                // currentPost rather than taking the post as an argument.
                currentPost = posts.get(currPostPos);
                switch (action) {
                    // Action 0 opens the author's profile.
                    case 0:
                        ActivityNavigator.startPersonInfoForContact(mActivity, currentPost.getMember().getAid(), null);
                        break;
                    // Action 1 toggles following: followFlag 0 follows, any other value unfollows.
                    case 1:
                        if (currentPost != null) {
                            if (currentPost.getFollowFlag() == 0) {
                                followUser(currPostPos);
                            } else {
                                unfollowUser(currPostPos);
                            }
                        }
                        break;
                    // Action 2 toggles saved state from isSaveFlag.
                    case 2:
                        if (!currentPost.isSaveFlag()) {
                            savePost(currentPost.getId(), currPostPos);
                        } else {
                            unsavePost(currentPost.getId(), currPostPos);
                        }
                        break;
                    // Action 3 toggles the like. New likes are sent with likeType 1.
                    case 3:
                        if (!currentPost.isLikeFlag()) {
                            likePost(currPostPos, 1);
                        } else {
                            unlikePost(currPostPos);
                        }
                        break;
                    // Action 4 opens the post detail, like a row tap.
                    case 4:
                        ActivityNavigator.startVirtualHomePostDetailFromComment(
                                mActivity,
                                currentPost.getId(),
                                currentPost.getHomeId(),
                                currentPost.getAid(),
                                currentPost.getHomeId(),
                                0L,
                                1001);
                        break;
                }
            }
        });
    }

    private void loadPosts() {
        // Fetches one page for keyword and homeId, passing loadedIds so the server can skip posts
        // already shown. The raw response text is parsed here to check "ok" and parsed again in
        // parsePosts.
        RecommendApi.searchFeeds(keyword, "", homeId,loadedIds, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException error) {
                // On a network failure the list is left as it was; only the loading state, empty
                // view and refresh indicator are updated.
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(Object tag, String data) {
                dismissDialog();
                finishLoading();
                try {
                    JSONObject obj = new JSONObject(data);
                    String msg = obj.optString("msg");
                    boolean ok = obj.optBoolean("ok");
                    int code = obj.optInt("code");
                    if (ok) {
                        // First page, from a refresh, a new keyword or the initial load: the old
                        // results are dropped. Otherwise the new items are appended.
                        if (StringUtil.isEmpty(loadedIds)) {
                            posts.clear();
                        }
                        posts.addAll(parsePosts(data));
                        setupAdapter();
                    } else {
                        // A response with "ok" false leaves the list unchanged and is only logged
                        // with its code and msg.
                        Log.e("TAG", "errorcode" + code + "msg" + msg);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every successful HTTP response, including "ok" false and unparsable
                // text, so the empty view and refresh indicator always match the current list.
                updateEmptyView();
                springView.finishRefresh();
            }
        });
    }


    /**
     * Does nothing before initView has found the SpringView.
     */
    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    private void checkLoadMore() {
        // canScrollVertically(-1) is false when the list cannot scroll further up, that is, at its
        // top.
        if (!recyclerView.canScrollVertically(-1)) {
            if (canLoadMore) {
                canLoadMore = false;
                startRefresh();
            }
        }
    }

    /**
     * The empty view is visible exactly when posts holds no items.
     */
    private void updateEmptyView() {
        if (posts != null && posts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
