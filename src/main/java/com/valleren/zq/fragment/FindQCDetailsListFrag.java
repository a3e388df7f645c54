/*
 * Shows a pull-to-refresh feed of recommended posts for one keyword title and lets the user open
 * posts and authors, follow or unfollow authors, and save or like posts. loadPosts fetches a page
 * through RecommendApi. When pagingIds is empty the result replaces postList and the adapter is
 * dropped; otherwise the result is appended. updateAdapter then creates or notifies the adapter
 * and attaches the click and action listeners again. The action listener stores the tapped post in
 * currentPost, and the follow, save and like callbacks change that shared object later before
 * refreshing its row.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindQCDetailsListFrag extends AbsBaseFragment {

    /**
     * Restored from the saved-state bundle in initData.
     */
    private int type;
    private Topbar topbar;
    private RelativeLayout tipLayout;
    private RecyclerView recyclerView;
    private SpringView springView;
    private ArrayList<VirtualHomePostInfo> postList = new ArrayList<>();
    /**
     * Keyword sent to loadRecommendFeeds. The "全部" entry is turned into an empty string in
     * initData.
     */
    private String title;
    /**
     * Comma-separated ids of the posts already loaded. An empty value makes loadPosts replace the
     * list instead of appending to it.
     */
    private String pagingIds;
    private VirtualHomePostAdapter adapter;
    /**
     * Post last tapped in the action listener. The request callbacks change whatever object this
     * holds when they arrive, so a second tap before a reply changes which post they update.
     */
    private VirtualHomePostInfo currentPost;
    /**
     * One-shot flag for checkLoadMore: when it is true and the list is scrolled to the top, a
     * refresh starts and the flag is cleared.
     */
    private boolean pendingScrollRefresh = false;

    /**
     * On success, marks currentPost as saved, adds one to its save count and refreshes only the
     * row at the captured position.
     */
    private void savePost(long postId, final int position) {
        showWaitingDialog();
        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();

                currentPost.setSaveFlag(true);
                currentPost.setSaveCount(currentPost.getSaveCount() + 1);

                // The updated post goes into a Bundle under "newPost", which is passed as the
                // payload of notifyItemChanged for that row.
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, bundle);

            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                showToast(failureMsg);
            }
        });
    }

    /**
     * 赞指定的帖子
     *
     * @param type 点赞类型
     */
    private void likePost(final int position, int type) {
        showWaitingDialog();
        // Sends the post's home id, its id and the like type. On success it sets the like flag,
        // adds one to the like count and rebinds the row without a payload.
        GroupApi.likeFeed(currentPost.getHomeId(), currentPost.getId(), type, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();

                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                showToast(failureMsg);
            }
        });
    }

    /**
     * 取消保存指定的帖子
     *
     * @param postId 帖子id
     */
    private void unsavePost(long postId, final int position) {
        showWaitingDialog();
        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();

                currentPost.setSaveFlag(false);
                // Clamps the count at zero. A count of 0 stays 0, and a count of 3 becomes 2.
                if (currentPost.getSaveCount() < 1) {
                    currentPost.setSaveCount(0);
                } else {
                    currentPost.setSaveCount(currentPost.getSaveCount() - 1);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, bundle);
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                showToast(failureMsg);
            }
        });
    }

    /**
     * Expects a body of the form {"ok", "msg", "data": {"list": [...]}}. If ok is false it shows
     * msg and returns an empty list, and a missing or empty list also gives an empty list. It
     * returns null when parsing throws, which includes a body with no "data" object, because
     * optJSONObject then returns null and the next call fails.
     */
    private ArrayList<VirtualHomePostInfo> parsePostList(String res) {
        ArrayList<VirtualHomePostInfo> list = new ArrayList<>();
        try {
            JSONObject resJson = new JSONObject(res);
            boolean ok = resJson.optBoolean("ok");
            String msg = resJson.optString("msg");

            if (ok) {
                JSONObject jsonObject = resJson.optJSONObject("data");
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject postObj = array.getJSONObject(i);
                        VirtualHomePostInfo postInfo = new VirtualHomePostInfo(postObj);
                        list.add(postInfo);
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
     * On success, sets the follow flag to 1 and rebinds the row. On failure it only closes the
     * dialog, with no toast.
     */
    private void followAuthor(final int position) {
        showWaitingDialog();
        GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();
                currentPost.setFollowFlag(1);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
            }
        });
    }

    /**
     * Mirror of followAuthor: on success it sets the follow flag back to 0. A failure is also
     * silent.
     */
    private void unfollowAuthor(final int position) {
        showWaitingDialog();
        GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();

                currentPost.setFollowFlag(0);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
            }
        });
    }

    /**
     * 取消赞指定的帖子
     */
    private void unlikePost(final int position) {
        showWaitingDialog();
        GroupApi.unlikeFeed(currentPost.getHomeId(), currentPost.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                dismissDialog();

                currentPost.setLikeFlag(false);
                // Same zero clamp as the save count: a like count of 0 stays 0, and any higher
                // count drops by one.
                if (currentPost.getLikeCount() < 1) {
                    currentPost.setLikeCount(0);
                } else {
                    currentPost.setLikeCount(currentPost.getLikeCount() - 1);
                }

                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object tag, String failureMsg) {
                dismissDialog();
                showToast(failureMsg);
            }
        });
    }

    /**
     * Runs after every load. Both listeners are set again each time, so an adapter created by
     * createAdapter after a refresh or onPause also gets them.
     */
    private void updateAdapter() {
        if (adapter == null) {
            createAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads postList at click time, so the position indexes whichever list is current.
                VirtualHomePostInfo info = postList.get(position);
                ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, info.getId(), info.getHomeId(), info.getAid(), info.getHomeId(), 0, 1001);
            }
        });
        adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
            @Override
            public void onPostAction(int action, int position) {
                // Assigned before the switch. Every branch and the later request callbacks read
                // this field.
                currentPost = postList.get(position);
                switch (action) {
                    case 0: // 头像
                        ActivityNavigator.startPersonInfoForContact(mActivity, currentPost.getMember().getAid(), null);
                        break;
                    case 1: // 关注
                        if (currentPost != null) {
                            // A follow flag of 0 means not followed, so the tap follows the
                            // author. Any other value unfollows.
                            if (currentPost.getFollowFlag() == 0) {
                                followAuthor(position);
                            } else {
                                unfollowAuthor(position);
                            }
                        }
                        break;
                    case 2: // 收藏
                        if (!currentPost.isSaveFlag()) {
                            savePost(currentPost.getId(), position);
                        } else {
                            unsavePost(currentPost.getId(), position);
                        }
                        break;
                    case 3: // 点赞
                        // When isDeviceSupported returns true, the like tap does nothing and no
                        // request is sent.
                        if (BaseApplication.getInstance().isDeviceSupported(mActivity)) {
                            return;
                        }
                        if (currentPost.isLikeFlag()) {
                            unlikePost(position);
                        } else {
                            likePost(position, 1);
                        }
                        break;
                    case 4: // 评论
                        // Both calls differ only in the sixth argument: 1 when the post already
                        // has comments, 0 when it has none.
                        if (currentPost.getCommentsNum() > 0) {
                            ActivityNavigator.startVirtualHomePostDetailWithPos(mActivity, currentPost.getId(),
                                    currentPost.getHomeId(), currentPost
                                            .getAid(), currentPost.getHomeId(), 0, 1,
                                    position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                        } else {
                            ActivityNavigator.startVirtualHomePostDetailWithPos(mActivity, currentPost.getId(),
                                    currentPost.getHomeId(), currentPost
                                            .getAid(), currentPost.getHomeId(), 0, 0,
                                    position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The new adapter is built on the postList object that exists at this moment. This is why
     * loadPosts clears the adapter whenever it assigns a new list.
     */
    private void createAdapter() {
        adapter = new VirtualHomePostAdapter(mActivity, postList, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Both callbacks first end the refresh animation, the waiting dialog and the loading state, so
     * the UI never stays busy after a reply.
     */
    private void loadPosts() {
        RecommendApi.loadRecommendFeeds(title, pagingIds, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                springView.finishRefresh();
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object tag, String res) {
                springView.finishRefresh();
                dismissDialog();
                finishLoading();
                // A non-empty pagingIds means load-more: a parsed page is appended, and a null
                // result (parse error) adds nothing.
                if (StringUtil.isNotEmpty(pagingIds)) {
                    ArrayList<VirtualHomePostInfo> page = parsePostList(res);
                    if (page != null) {
                        postList.addAll(page);
                    }
                } else {
                    // A refresh replaces the list object. The old adapter still points at the
                    // previous list, so it is set to null and updateAdapter builds a new one.
                    postList = parsePostList(res);
                    adapter = null;
                }
                updateAdapter();
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // The tip layout shows when postList is null (parse error) or empty.
        if (postList != null && postList.size() > 0) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }


    private void checkLoadMore() {
        // canScrollVertically(-1) is false only when the list cannot move further up, that is, it
        // is at the top.
        if (!recyclerView.canScrollVertically(-1)) {
            if (pendingScrollRefresh) {
                // The flag is cleared before the refresh so that later onScrolled calls at the top
                // do not start it again.
                pendingScrollRefresh = false;
                startRefresh();

            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On first creation savedInstanceState is null, so type and title keep their field
        // defaults.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            title = savedInstanceState.getString("title");

            if(title.equals("全部")) {
                title = "";
            }
        }

    }

    @Override
    protected void initView(View contentView) {
        topbar = (Topbar) findView(R.id.topbar);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down clears paging so loadPosts replaces the list.
                pagingIds = "";
                loadPosts();
            }

            @Override
            public void onLoadMore() {
                // 将已加载帖子的id拼接成分页参数
                if (postList != null && postList.size() > 0) {
                    pagingIds = "";
                    for (int i = 0; i < postList.size(); i++) {
                        // Each id is placed in front of the string, so the order is reversed. For
                        // ids 5, 7, 9 the loop builds "9,7,5," and removeTrailingComma is then
                        // applied. With an empty list pagingIds keeps its previous value.
                        pagingIds = postList.get(i).getId() + "," + pagingIds;
                    }
                    pagingIds = StringUtil.removeTrailingComma(pagingIds);
                }
                loadPosts();
            }
        });

        recyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The top-of-list check runs on every scroll event, not only when
                        // scrolling stops.
                        checkLoadMore();
                    }
                }
        );

        // Hides the base loading view and starts the first load directly, without the
        // pull-to-refresh header.
        hideLoading();
        loadPosts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_qc_recycle;
    }

    /**
     * Drops the adapter reference. The next updateAdapter then creates a fresh adapter and sets it
     * on the RecyclerView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * 触发下拉刷新
     */
    public void startRefresh() {
        // Does nothing until initView has assigned springView.
        if (springView != null) {
            springView.startRefresh();
        }
    }

}
