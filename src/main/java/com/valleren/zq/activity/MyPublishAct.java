/*
 * Lists the user's posts and replies fetched through GroupApi.getMyFeedList and
 * getMyFeedCommentList in one pull-to-refresh list, with two tabs that swap the adapter on a
 * single RecyclerView. tabType decides which loader the SpringView refresh and load-more callbacks
 * call: posts page by number, replies page by sending the ids of the comments already shown. Taps
 * on a post's follow, like or detail controls reach onPostAction, which stores the post and its
 * position in fields that the asynchronous API callbacks read later to update that row. Results
 * from the detail screen can remove a deleted post or trigger a reload.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.MyReplyAdapter;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back and tab views and as the post adapter's action
 * listener.
 */
public class MyPublishAct extends AbsBaseFragmentActivity implements View.OnClickListener, VirtualHomePostAdapter.PostActionListener {


    private ImageView ivBack;
    private TextView tvAllPosts, tvMyReply;
    private SpringView springView;
    private RecyclerView recyclerView;


    private VirtualHomePostAdapter postAdapter;
    private MyReplyAdapter replyAdapter;
    /**
     * These lists are the ones handed to the adapters, so loaders add to them and notify the
     * adapter instead of passing a new list.
     */
    private List<VirtualHomePostInfo> postList = new ArrayList<>();
    private List<PostComment> replyList = new ArrayList<>();


    // 0: posts tab, 1: replies tab
    private int tabType = 0;

    /**
     * Page of posts last requested: it starts at 1, goes up by one on each posts-tab load-more,
     * and reloadPosts sets it back to 1.
     */
    private int pageNumber = 1;

    private void findViews() {

        ivBack = (ImageView) this.findView(R.id.iv_back);
        tvAllPosts = (TextView) this.findView(R.id.tv_all_posts);
        tvMyReply = (TextView) this.findView(R.id.tv_my_reply);
        springView = (SpringView) this.findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) this.findView(R.id.recyclerView_publish);

    }

    /**
     * Post that a like response will update, set by onPostAction actions 2 and 3 and by the follow
     * callbacks.
     */
    private VirtualHomePostInfo currentPost;
    /**
     * Adapter position of the last tapped post. Callbacks read it when their response arrives, so
     * a second tap before then sends the update to the newer row.
     */
    private int clickedPosition;

    private long currentHomeId;

    @Override
    protected void initViews(View view) {

        findViews();
        initListeners();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_publish_reply;
    }

    /**
     * Once the server accepts, the like flag is cleared and the count goes down by one without
     * going below 0: a count of 0 stays 0 and a count of 3 becomes 2. Only the row at
     * clickedPosition is redrawn.
     */
    private void cancelLike(long postId) {
        showWaiting();
        GroupApi.unlikeFeed(currentPost.getHomeId(), postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialogIfShown();

                currentPost.setLikeFlag(false);
                if (currentPost.getLikeCount() < 1) {
                    currentPost.setLikeCount(0);
                } else {
                    currentPost.setLikeCount(currentPost.getLikeCount() - 1);
                }

                postAdapter.notifyItemChanged(clickedPosition);
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * dianzanType goes straight to GroupApi.likeFeed, and onPostAction passes 1. On success the
     * flag is set and the count rises by one, for example from 4 to 5. On failure the server
     * message is shown and the post is left unchanged.
     */
    private void addLike(long postId, int dianzanType) {
        showWaiting();
        GroupApi.likeFeed(currentPost.getHomeId(), postId, dianzanType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialogIfShown();
                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                postAdapter.notifyItemChanged(clickedPosition);
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * replyAdapter is built here but is only attached when the replies tab is chosen.
     */
    private void initListeners() {

        ivBack.setOnClickListener(this);
        tvAllPosts.setOnClickListener(this);
        tvMyReply.setOnClickListener(this);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        postAdapter = new VirtualHomePostAdapter(context, postList, false);
        recyclerView.setAdapter(postAdapter);
        replyAdapter = new MyReplyAdapter(context, replyList);
        // The first page loads for the posts tab, which is selected by default because tabType
        // starts at 0.
        loadPosts(pageNumber);
        postAdapter.setPostActionListener(this);


        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes postList directly, which matches the adapter because the
                // adapter was built on this list.
                VirtualHomePostInfo infoTemp = postList.get(position);
                ActivityNavigator.startVirtualHomePostDetailFromComment(context, infoTemp.getId(), infoTemp.getHomeId(), infoTemp.getHomeInfo().getCreatorAid(), infoTemp.getHomeId(), 0L, 1000);

            }
        });

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts the posts tab again from page 1 and the replies tab from an
                // empty id list.
                if (tabType == 0) {
                    reloadPosts();
                } else if (tabType == 1) {
                    loadReplies(0);
                }

            }

            @Override
            public void onLoadMore() {
                if (tabType == 0) {
                    // pageNumber rises before the request, so the first load-more asks for page 2.
                    pageNumber++;
                    loadPosts(pageNumber);
                } else if (tabType == 1) {
                    loadReplies(1);
                }

            }
        });

    }

    /**
     * Clears postList, shows it empty and loads page 1 again.
     */
    private void reloadPosts() {
        postList.clear();
        postAdapter.notifyDataSetChanged();
        pageNumber = 1;
        loadPosts(pageNumber);
    }

    /**
     * Results are appended to postList, so callers that want a fresh list go through reloadPosts.
     * springView.b() is called on both success and failure.
     */
    private void loadPosts(int pageNumber) {
        showWaiting();
        GroupApi.getMyFeedList(0L, pageNumber, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialog();
                springView.finishRefresh();

                // An absent or empty "rows" array adds nothing and skips the redraw, so a
                // load-more past the last page leaves the list as it is.
                JSONArray jsonArray = json.optJSONArray("rows");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VirtualHomePostInfo virtualHomePostInfo = new VirtualHomePostInfo(jsonArray.optJSONObject(i));
                        postList.add(virtualHomePostInfo);
                    }
                    postAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialog();
                springView.finishRefresh();
            }
        });
    }

    /**
     * @param mode 0 reloads from the start, 1 loads more after the comments already shown
     */
    private void loadReplies(int mode) {
        // In mode 0 commentIds stays empty. In mode 1, shown comments with ids 5, 8 and 9 build
        // "5,8,9," and the last comma is cut off to give "5,8,9". With no comments shown, mode 1
        // also sends an empty string but keeps the list.
        String commentIds = "";
        if (mode == 0) {
            // The list is cleared and redrawn before the request so old replies do not stay above
            // the new ones.
            replyList.clear();
            replyAdapter.notifyDataSetChanged();
        } else if (mode == 1) {
            for (PostComment postComment : replyList) {
                commentIds += postComment.getId() + ",";
            }
            if (commentIds.length() > 0) {
                commentIds = commentIds.substring(0, commentIds.length() - 1);
            }
        }

        showWaiting();
        GroupApi.getMyFeedCommentList(0L, commentIds, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialog();
                springView.finishRefresh();

                // Replies come under "list" while posts come under "rows". An absent or empty
                // array leaves replyList unchanged and skips the redraw.
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        PostComment postComment = new PostComment(jsonArray.optJSONObject(i));
                        replyList.add(postComment);
                    }
                    replyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialog();
                springView.finishRefresh();
            }
        });
    }

    private void followUser(int position) {
        showWaiting();
        long aid = postAdapter.getItem(position).getMember().getAid();
        long homeId = postAdapter.getItem(position).getHomeId();
        GroupApi.followPerson(aid, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialogIfShown();
                // currentPost is fetched again from postList at clickedPosition, which
                // onPostAction set to this same position before calling here.
                currentPost = postList.get(clickedPosition);
                // onPostAction treats 0 as not followed and any other value as followed, so 1
                // flips the next tap to unfollow.
                currentPost.setFollowFlag(1);

                postAdapter.notifyItemChanged(clickedPosition);
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialogIfShown();

            }
        });
    }

    private void unfollowUser(int position) {
        showWaiting();
        long aid = postAdapter.getItem(position).getMember().getAid();
        long homeId = postAdapter.getItem(position).getHomeId();
        GroupApi.unfollowPerson(aid, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialogIfShown();
                currentPost = postList.get(clickedPosition);
                // Setting 0 makes the next tap on this row call followUser again.
                currentPost.setFollowFlag(0);

                postAdapter.notifyItemChanged(clickedPosition);
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialogIfShown();
            }
        });
    }


    @Override
    public void onPostAction(int action, int position) {

        switch (action) {
            case 1:
                this.clickedPosition = position;
                if (postAdapter.getItem(position) != null) {
                    if (postAdapter.getItem(position).getFollowFlag() == 0) {
                        followUser(position);
                    } else {
                        unfollowUser(position);
                    }
                }

                break;
            case 2:
                this.currentPost = postList.get(position);
                this.clickedPosition = position;

                break;
            case 3:
                this.currentPost = postList.get(position);
                this.clickedPosition = position;

                // The current like flag decides the request: not liked sends a like, liked sends
                // an unlike.
                if (!currentPost.isLikeFlag()) {
                    addLike(currentPost.getId(), 1);
                } else {
                    cancelLike(currentPost.getId());
                }
                break;
            case 4:
                ActivityNavigator.startVirtualHomePostDetailFromComment(context, postAdapter.getItem(position).getId(), 0L, currentHomeId, postAdapter.getItem(position).getHomeId(), 0L, 1000);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled for any request code whenever an Intent came back.
        if (null != data) {
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            boolean isComment = data.getBooleanExtra("isComment", false);
            VirtualHomePostInfo postInfo = (VirtualHomePostInfo) data.getSerializableExtra("info");

            if (isDelete) {
                if (tabType == 0) {
                    if (postInfo != null) {
                        // Only the first post with a matching id is removed. The break stops the
                        // for-each right after the removal, because going on iterating a list
                        // changed inside the loop throws ConcurrentModificationException.
                        for (VirtualHomePostInfo infoTemp : postList) {
                            if (infoTemp.getId() == postInfo.getId()) {
                                postList.remove(infoTemp);
                                break;
                            }
                        }
                    }
                    postAdapter.notifyDataSetChanged();

                } else {
                    // On the replies tab a deleted item is not looked up; the replies are reloaded
                    // from the start.
                    loadReplies(0);
                }
            }
            // If both flags are set on the posts tab, the post is removed first and then the whole
            // list is reloaded.
            if (isComment) {
                if (tabType == 0) {
                    reloadPosts();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_all_posts:
                tabType = 0;
                // The selected tab label gets size 20 and the other gets 16.
                tvAllPosts.setTextSize(20);
                tvMyReply.setTextSize(16);
                // The adapter is swapped before the reload, so the cleared list and the new
                // results show in the tab that was just chosen.
                recyclerView.setAdapter(postAdapter);
                reloadPosts();
                break;
            case R.id.tv_my_reply:
                tabType = 1;
                tvAllPosts.setTextSize(16);
                tvMyReply.setTextSize(20);
                recyclerView.setAdapter(replyAdapter);
                loadReplies(0);
                break;
            default:
                break;
        }
    }
}
