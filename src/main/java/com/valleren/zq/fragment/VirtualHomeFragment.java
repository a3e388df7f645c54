/*
 * Shows one home's post feed in a pull-to-refresh RecyclerView and lets the user publish, follow,
 * save, like and open posts. Arguments written by newInstance are read in initData, then
 * initContent builds the expand button, the adapter over postList, the listeners and the first
 * load in that order, because each step reads fields set by the one before it. Row taps reach
 * onPostAction, which first checks home membership and then calls GroupApi. Save and like results
 * rebind one row with a "newPost" payload, while follow changes run on a one-thread pool and come
 * back to the main-thread handler as a DiffResult.
 */
package com.valleren.zq.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.thread.CustomThreadFactory;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.view.VillageJoinDialog;
import com.valleren.zq.view.allAngleExpandableButton.AllAngleExpandableButton;
import com.valleren.zq.view.allAngleExpandableButton.ButtonItemConfig;
import com.valleren.zq.view.allAngleExpandableButton.ExpandListener;
import com.valleren.zq.view.diff.VirtualHomePostDiffCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PostActionListener so the adapter reports each row button, by action code, to
 * onPostAction.
 */
public class VirtualHomeFragment extends BaseVillageHomeFragment implements
        VirtualHomePostAdapter.PostActionListener {

    private VirtualHomePostAdapter adapter;
    /**
     * Backing list of the adapter; initAdapter creates it once, and the adapter holds this same
     * reference, so every later change mutates it in place and then notifies the adapter.
     */
    private ArrayList<VirtualHomePostInfo> postList;
    /**
     * Taken from the "position" argument. 0 selects feedType 1 and shows the publish button for
     * member levels 1 or 3; 1 selects feedType 2 and member level 5; any other value gives
     * feedType 2 and leaves the button's visibility as inflated.
     */
    private int mode;
    private long homeId;
    private String homeName;
    private long creatorAid;
    private int status;
    /**
     * The post the user last tapped or acted on. The click listener and onPostAction set it, and
     * the request callbacks and onFragmentResult read it.
     */
    private VirtualHomePostInfo currentPost;
    private VirtualHomeInfo homeInfo;
    /**
     * Sent with each feed request and each publish screen; initAdapter overwrites it from mode.
     */
    private int feedType = 1;

    /**
     * Stores the arguments under "info", "position" and "status", the keys initData reads back.
     */
    public static VirtualHomeFragment newInstance(VirtualHomeInfo vhi, int position, int status) {
        VirtualHomeFragment fragment = new VirtualHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", vhi);
        bundle.putInt("position", position);
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Boolean isPostAccessible(VirtualHomePostInfo postInfo) {
        return true;
    }

    /**
     * The callback updates the post that was current when the request was sent. The payload
     * carries the whole post under "newPost" so only that row is rebound.
     */
    private void savePost(long postId, final int position) {
        final VirtualHomePostInfo post = currentPost;
        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                post.setSaveFlag(true);
                // The count is raised locally instead of reloading, so a count of 4 becomes 5.
                post.setSaveCount(1 + post.getSaveCount());
                Bundle payload = new Bundle();
                payload.putSerializable("newPost", post);
                // With a payload, notifyItemChanged does a partial bind, so the adapter can update
                // this row without rebinding it from scratch.
                adapter.notifyItemChanged(position, payload);
            }

            @Override
            public void onFailure(Object reason, String msg) {
                // On failure the post is left unchanged and only the server message is shown.
                showToast(msg);
            }
        });
    }

    /**
     * Runs on the main thread. Message 5 carries a DiffResult built on the follow pool together
     * with the list copy it was built from, and it has
     * to be dispatched here because the adapter must only be notified from the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 5:
                    // data[0] is the DiffResult and data[1] the list copy, in the order the pool
                    // tasks pack them.
                    Object[] data = (Object[]) message.obj;
                    DiffUtil.DiffResult result = (DiffUtil.DiffResult) data[0];
                    // If postList changed after the copy was taken, the diff no longer matches it.
                    if (postList.equals(data[1])) {
                        result.dispatchUpdatesTo(adapter);
                    } else {
                        // A full refresh is the fallback, because dispatching a stale diff could
                        // report rows that no longer exist.
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created on the first follow or sync update and shut down in onDestroy.
     */
    private CustomThreadFactory threadFactory;
    private ThreadPoolExecutor executor;

    //关系同步更新
    private synchronized void updateFollowState(VirtualHomePostInfo postInfo, int targatFollowFLag) {
        if (threadFactory == null) {
            threadFactory = new CustomThreadFactory.Builder().setNamePattern("follow-pool-%d")
                    .setDaemon(true).build();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1024),
                    threadFactory, new ThreadPoolExecutor.AbortPolicy());
        }
        final VirtualHomePostInfo target = postInfo;
        // This copies the list, not the posts. It holds the same objects as postList, so setting
        // the follow flag below also changes the rows in postList. Inserts or removals made on
        // postList later do not reach this copy.
        final List<VirtualHomePostInfo> current = new ArrayList<VirtualHomePostInfo>(postList);
        final int followFLag = targatFollowFLag;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The snapshot keeps only id and follow flag, copied before the flag is changed.
                // The diff then compares the snapshot with the mutated copy of postList and reports
                // each row whose flag changed.
                List<VirtualHomePostInfo> oldList = new ArrayList<VirtualHomePostInfo>();
                for (VirtualHomePostInfo postInfo : current) {
                    oldList.add(new VirtualHomePostInfo(postInfo.getId(), postInfo.getFollowFlag()));
                    // Matches by author aid, so every loaded post by that member changes. With
                    // three posts by aid 42 on screen, following from one of them sets the flag on
                    // all three.
                    if (postInfo.getMember().getAid() == target.getMember().getAid()) {
                        postInfo.setFollowFlag(followFLag);
                    }
                }
                //init diff tool
                DiffUtil.Callback diffCallback = new VirtualHomePostDiffCallback(oldList, current);
                // detectMoves is false because these tasks only change fields and never reorder
                // rows.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, false);
                // Hands the result to the main-thread handler, which compares the copy with
                // postList before dispatching.
                Message msg = handler.obtainMessage(5);
                msg.obj = new Object[]{diffResult, current};
                msg.sendToTarget();
            }
        });
    }

    //同步关系
    private synchronized void syncPostState(VirtualHomePostInfo oldPost, VirtualHomePostInfo newPost) {
        if (threadFactory == null) {
            threadFactory = new CustomThreadFactory.Builder().setNamePattern("follow-pool-%d")
                    .setDaemon(true).build();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1024),
                    threadFactory, new ThreadPoolExecutor.AbortPolicy());
        }
        final VirtualHomePostInfo target = oldPost;
        final List<VirtualHomePostInfo> current = new ArrayList<VirtualHomePostInfo>(postList);
        final VirtualHomePostInfo resultPost = newPost;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<VirtualHomePostInfo> oldList = new ArrayList<VirtualHomePostInfo>();
                for (VirtualHomePostInfo postInfo : current) {
                    oldList.add(new VirtualHomePostInfo(postInfo.getId(), postInfo.getFollowFlag()));
                    if (postInfo.getMember().getAid() == target.getMember().getAid()) {
                        // The flag written comes from the returned post, not from the "isFollow"
                        // extra that made onFragmentResult choose this path.
                        postInfo.setFollowFlag(resultPost.getFollowFlag());
                    }
                    if (postInfo.getId() == target.getId()) {
                        // The counts are overwritten, not added to. If the detail screen reports 3
                        // comments, this row shows 3 whatever it showed before.
                        postInfo.setCommentsNum(resultPost.getCommentsNum());
                        postInfo.setSaveCount(resultPost.getSaveCount());
                        postInfo.setLikeCount(resultPost.getLikeCount());
                    }
                }
                //init diff tool
                DiffUtil.Callback diffCallback = new VirtualHomePostDiffCallback(oldList, current);
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, false);
                Message msg = handler.obtainMessage(5);
                msg.obj = new Object[]{diffResult, current};
                msg.sendToTarget();
            }
        });
    }

    /**
     * Each menu item first needs home membership through checkLogin. Ids 1 and 2 store
     * pendingAction before asking for permissions, so handlePermissionResult knows which recorder
     * to open. Id 3 opens the editor directly and needs no permissions. Every publish screen is
     * started with request code 1001, and its result puts the new post at the top. Any other id
     * does nothing.
     */
    private void setupExpandMenu(AllAngleExpandableButton expandButton) {
        expandButton.setButtonEventListener(new ExpandListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onItemClick(int desButtonId) {
                boolean ready = checkLogin();
                if (ready) {
                    switch (desButtonId) {
                        case 1://视频
                            pendingAction = VIDEO;
                            requestPermissions(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.RECORD_AUDIO,
                                    IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE, IPermissionEnum.PERMISSION.CAMERA});
                            break;
                        case 2://语音
                            pendingAction = AUDIO;
                            requestPermissions(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.RECORD_AUDIO,
                                    IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                            break;
                        case 3://图文
                            pendingAction = PICTEXT;
                            ActivityNavigator.startEditDynamicRecycler(mActivity, homeId, feedType, 0, "", "", 1001);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The publish action that is waiting for permissions. It starts at PICTEXT, and
     * handlePermissionResult opens the audio screen only for AUDIO and the video recorder
     * otherwise.
     */
    private int pendingAction = 0;//当前将要执行的动作
    final static int PICTEXT = 0;
    final static int AUDIO = 1;
    final static int VIDEO = 2;

    /**
     * Unlike savePost, the callback reads currentPost when the response arrives rather than
     * capturing the post when the request is sent.
     */
    private void unsavePost(long postId, final int position) {
        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                currentPost.setSaveFlag(false);
                // Clamps at zero, so the count never goes below 0: 0 stays 0 and 3 becomes 2.
                if (currentPost.getSaveCount() < 1) {
                    currentPost.setSaveCount(0);
                } else {
                    currentPost.setSaveCount(-1 + currentPost.getSaveCount());
                }
                Bundle payload = new Bundle();
                payload.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, payload);
            }

            @Override
            public void onFailure(Object reason, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * scene is passed to GroupApi.likeFeed unchanged; onPostAction always passes 1.
     */
    private void likePost(long postId, int scene, final int position) {
        GroupApi.likeFeed(homeId, postId, scene, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(1 + currentPost.getLikeCount());
                Bundle payload = new Bundle();
                payload.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, payload);
            }

            @Override
            public void onFailure(Object reason, String msg) {
                showToast(msg);
            }
        });
    }

    private void unlikePost(long postId, final int position) {
        GroupApi.unlikeFeed(homeId, postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                currentPost.setLikeFlag(false);
                // The same zero clamp as unsavePost, applied to the like count.
                if (currentPost.getLikeCount() < 1) {
                    currentPost.setLikeCount(0);
                } else {
                    currentPost.setLikeCount(-1 + currentPost.getLikeCount());
                }
                Bundle payload = new Bundle();
                payload.putSerializable("newPost", currentPost);
                adapter.notifyItemChanged(position, payload);
            }

            @Override
            public void onFailure(Object reason, String msg) {
                // Failure also dismisses any waiting dialog before showing the message.
                dismissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Builds four buttons: the main button, then video, audio and picture-text icons. Their order
     * matches cases 1 to 3 in setupExpandMenu. Whether the button shows depends on mode and on the
     * member level VirtualHomeImManager holds at build time.
     */
    private void initExpandButton(View contentView) {
        AllAngleExpandableButton btnAlex = (AllAngleExpandableButton) contentView.findViewById(R.id.allAngleExpandableButton);

        final int[] btn_resIds = {R.drawable.ic_issue_plus,
                R.drawable.ic_iss_type_video, R.drawable.ic_iss_type_audio,
                R.drawable.ic_iss_type_graphic};

        final int[] btn_colorIds = {R.color.bg_btn_fda138,
                R.color.transparent, R.color.transparent,
                R.color.transparent};

        List<ButtonItemConfig> buttonItems = new ArrayList<ButtonItemConfig>();
        ButtonItemConfig buttonItemConfig = null;
        for (int i = 0; i < btn_resIds.length; i++) {
            if (i == 0) {
                buttonItemConfig = ButtonItemConfig.createWithIcon(mActivity, btn_resIds[i], 10);
            } else {
                buttonItemConfig = ButtonItemConfig.createWithIcon(mActivity, btn_resIds[i], 0);
            }
            // The main button gets its own color resource; the three menu items use transparent.
            buttonItemConfig.setColorFromResource(mActivity, btn_colorIds[i]);
            buttonItems.add(buttonItemConfig);
        }
        btnAlex.setButtonItems(buttonItems);
        int memberLevel = VirtualHomeImManager.getInstance().getHomeMemberLevel();
        // Visibility is set once here. joinVillage changes membership later but does not touch
        // this button.
        if (mode == 0) {
            if (memberLevel == 1 || memberLevel == 3) {
                btnAlex.setVisibility(View.VISIBLE);
            } else {
                btnAlex.setVisibility(View.GONE);
            }
        } else if (mode == 1) {
            if (memberLevel == 5) {
                btnAlex.setVisibility(View.VISIBLE);
            } else {
                btnAlex.setVisibility(View.GONE);
            }
        }
        setupExpandMenu(btnAlex);
    }

    /**
     * On success it marks the local member record with status 1, title "5" and the current account
     * id, and gives it to VirtualHomeImManager. It also posts two refresh intents on the event bus
     * and triggers a hall list refresh. Each path dismisses the waiting dialog shown before the
     * request.
     */
    private void joinVillage(final int status) {
        showWaitingDialog();
        GroupApi.joinHome(homeId, status, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                dismissDialog();
                mEventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                //更新当前个人在房间的权限信息
                homeInfo.getHomePerson().setStatus(1);
                homeInfo.getHomePerson().setTitle("5");
                homeInfo.getHomePerson().setAccountId(BaseApplication.getInstance().getAccountId());
                VirtualHomeImManager.getInstance().setHomeMember(homeInfo.getHomePerson());
                HallListMsgDisplayHelper.postListRefresh();
                showToast("您已加入圈子");
                mEventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
            }

            @Override
            public void onFailure(Object reason, String msg) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * On success the post tapped when the request was sent is used, whatever postList holds by
     * then. Every post by that author is then marked followed through the diff pool.
     */
    private void followUser() {
        // Without a member there is no aid to follow, so no request is sent.
        if (currentPost.getMember() != null) {
            final VirtualHomePostInfo post = currentPost;
            GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj, JSONObject extra) {
                            currentPost = post;
                            updateFollowState(currentPost, 1);
                }

                @Override
                public void onFailure(Object reason, String msg) {
                    // Failure only dismisses a dialog; the follow flags and rows stay as they
                    // were.
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Works like followUser: on success the captured post becomes currentPost again, and every
     * post by that author gets follow flag 0 through the diff pool.
     */
    private void unfollowUser() {
        if (currentPost.getMember() != null) {
            final VirtualHomePostInfo post = currentPost;
            GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object obj, JSONObject extra) {
                            currentPost = post;
                            updateFollowState(currentPost, 0);

                }

                @Override
                public void onFailure(Object reason, String msg) {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Type 0 sends an empty id list and replaces postList with the response. Type 1 sends the ids
     * of every loaded post as a comma-separated string and appends what comes back. For ids 7, 9
     * and 12 the loop builds "7,9,12," and the trailing comma is cut, giving "7,9,12".
     */
    private void loadPosts(final int type) {
        String feedIds = "";
        if (type == 0) {//刷新
                feedIds = "";
        } else if (type == 1) {//加载更多
            if (postList.size() == 0) {
                feedIds = "";
            } else {
                String ids = "";
                for (VirtualHomePostInfo info : postList) {
                    ids += (info.getId() + ",");
                }
                // Each id adds at least two characters, so any non-empty string passes and only
                // the trailing comma is removed.
                if (ids.length() > 1) {
                    feedIds = ids.substring(0, ids.length() - 1);
                } else {
                    feedIds = "";
                }
            }
        }
        GroupApi.getHomeFeedList(homeId, feedType, feedIds, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject extra) {
                // Both outcomes stop the loading state and the refresh spinner, so neither leaves
                // the view refreshing.
                finishLoading();
                springView.finishRefresh();
                if (type == 0) {
                            // The list is cleared only after a successful refresh, so a failed
                            // refresh keeps the old posts on screen.
                            postList.clear();
                }
                JSONArray postArray = extra.optJSONArray("list");
                int num = postArray.length();
                for (int i = 0; i < num; i++) {
                    VirtualHomePostInfo postInfo = new VirtualHomePostInfo(postArray.optJSONObject(i));
                            postList.add(postInfo);
                }
                // A full notify is used because a refresh may replace every row and a load-more
                // appends any number of rows.
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(Object reason, String msg) {
                finishLoading();
                springView.finishRefresh();
            }
        });
    }

    /**
     * Creates postList and the adapter over it. Later code shares both by reference: loadPosts and
     * onFragmentResult mutate postList and then notify this adapter. This must run before
     * initListeners and the first loadPosts, which use both.
     */
    private void initAdapter() {
        if (mode == 0) {
            feedType = 1;
        } else {
            feedType = 2;
        }
        postList = new ArrayList<>();
        adapter = new VirtualHomePostAdapter(mActivity, postList, true, true, false, false);
        adapter.setPostActionListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adp, View v, int position) {
                                    // Ignores positions past the last loaded post.
                                    if (postList.size() - 1 >= position) {
                                        VirtualHomePostInfo post = adapter.getItem(position);
                                        if (post != null && isPostAccessible(post)) {
                                            // Stored so the case 1000 result can compare its
                                            // follow flag with the edited post.
                                            currentPost = post;
                                            // Request code 1000 sends the result to
                                            // onFragmentResult, and case 1000 expects the row
                                            // index back under "pos".
                                            ActivityNavigator.startVirtualHomePostDetailWithPos(mActivity,
                                                    post.getId(), homeId, creatorAid, post.getHomeId(), 0, 0, position, AppConfig.POST_SOURCE, true, 1000);
                                        }
                                    }
            }
        });
        adapter.setHeaderHeight(getPage());
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // 切换圈城id
        BaseApplication.getInstance().setCity(homeName);
    }

    /**
     * Checks membership of this home, not sign-in. When VirtualHomeImManager reports the user is
     * not in the home, it shows the join dialog and returns false, so the caller drops the action
     * and the user must tap again after joining.
     */
    private boolean checkLogin() {
        boolean isReady = VirtualHomeImManager.getInstance().isInThisHome();
        if (!isReady) {
            showLoginDialog();
        }
        return isReady;
    }

    private void showLoginDialog() {
        VillageJoinDialog dialog = new VillageJoinDialog(mActivity);
        dialog.setListener(new VillageJoinDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming joins with status 0, not the status field from the arguments.
                joinVillage(0);
            }
        });
        dialog.show();
    }

    private void initListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event calls the inherited refreshIfPendingAtTop.
                refreshIfPendingAtTop();
            }
        });

        // onRefresh() reloads from scratch with type 0, and onLoadMore() appends with type 1.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPosts(0);
            }

            @Override
            public void onLoadMore() {
                loadPosts(1);
            }
        });
    }

    @Override
    public void onPostAction(int action, int position) {
        VirtualHomePostInfo post = adapter.getItem(position);
        // currentPost is set before the null check, so a null item also clears it.
        currentPost = post;
        if (currentPost == null) {
            return;
        }
        // Opening a profile also needs membership; a non-member sees the join dialog instead.
        boolean ready = checkLogin();
        if (ready) {
            switch (action) {
                case 0:
                    ActivityNavigator.startPersonInfoInHome(mActivity, post.getMember().getAid(), homeId, 1002);
                    break;
                default:
                    switch (action) {
                        case 1:
                            if (post.getFollowFlag() == 0) {
                                followUser();
                            } else {
                                unfollowUser();
                            }
                            break;
                        case 2:
                            if (!currentPost.isSaveFlag()) {
                                savePost(currentPost.getId(), position);
                            } else {
                                unsavePost(currentPost.getId(), position);
                            }
                            break;
                        case 3:
                            if (!currentPost.isLikeFlag()) {
                                likePost(currentPost.getId(), 1, position);
                            } else {
                                unlikePost(currentPost.getId(), position);
                            }
                            break;
                        case 4:
                            //跳转插详情
                            if (post.getCommentsNum() > 0) {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(mActivity,
                                        post.getId(), homeId, creatorAid, post.getHomeId(), 0, 1, position, AppConfig.POST_SOURCE, true, 1000);
                            } else {
                                ActivityNavigator.startVirtualHomePostDetailWithPos(mActivity,
                                        post.getId(), homeId, creatorAid, post.getHomeId(), 0, 0, position, AppConfig.POST_SOURCE, true, 1000);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1002:
                // A missing extra gives -1 and is ignored; 2 or 4 count as followed and any other
                // value of 0 or more as not followed. For follow 4 on a post with flag 0,
                // updateFollowState sets flag 1 on every post by that author.
                int follow = data.getIntExtra("follow", -1);
                int curFollowFlag = 0;
                if (follow == 2 || follow == 4) curFollowFlag = 1;
                if (follow > -1) {
                    if (currentPost.getFollowFlag() != curFollowFlag)
                        updateFollowState(currentPost, curFollowFlag);
                }
                break;
            case 1001: {
                VirtualHomePostInfo post = (VirtualHomePostInfo) data.getSerializableExtra("postInfo");
                if (post != null && adapter != null && postList != null) {
                    postList.add(0, post);
                    // A single post gets a full refresh; when others already exist, one insert is
                    // reported instead.
                    if (postList.size() == 1) {
                        adapter.notifyDataSetChanged();
                    } else if (postList.size() > 1) {
                        adapter.notifyItemInserted(0);
                    }
                    // Scrolls to index 0 so the new post is in view.
                    scrollToPosition(0, true, false);
                }
                break;
            }
            case 1000: {
                VirtualHomePostInfo post = (VirtualHomePostInfo) data.getSerializableExtra("info");
                Boolean isDelete = data.getBooleanExtra("isDelete", false);
                Boolean isChange = data.getBooleanExtra("isChange", false);
                int isFollow = data.getIntExtra("isFollow", -1);
                int pos = data.getIntExtra("pos", -1);
                // The row update needs a returned post and a pos inside the list; when pos is -1
                // or the checks fail, the list only scrolls to the top. With five posts, pos 5 is
                // rejected and pos 2 goes ahead.
                if (post != null && adapter != null && postList != null && postList.size() > pos) {
                    if (pos > -1) {
                        if (isDelete) {
                            // Deletion takes precedence over the follow and change extras.
                            postList.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        } else {
                            // A follow change goes through syncPostState, which also copies the
                            // counts, so isChange is not checked on that path.
                            if (isFollow > -1 && currentPost != null && currentPost.getFollowFlag() != isFollow) {
                                syncPostState(currentPost, post);
                            } else {
                                if (isChange) {
                                    // This replaces the row object, so currentPost no longer
                                    // refers to the object now in postList.
                                    postList.set(pos, post);
                                    Bundle payload = new Bundle();
                                    payload.putSerializable("newPost", post);
                                    adapter.notifyItemChanged(pos, payload);
                                }
                            }
                        }
                    } else {
                        scrollToPosition(0, true, true);
                    }
                } else {
                    scrollToPosition(0, true, true);
                }
                break;
            }
        }
    }

    @Override
    protected void initData(Bundle args) {
        if (args != null) {
            mode = args.getInt("position");
            status = args.getInt("status");
            homeInfo = (VirtualHomeInfo) args.getSerializable("info");
            if (homeInfo != null) {
                homeId = homeInfo.getId();
                creatorAid = homeInfo.getCreatorAid();
                homeName = homeInfo.getName();
            }
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] result) {
        boolean isPermissionReady = super.handlePermissionResult(requestCode, permissions, result);
        if (isPermissionReady) {
            return true;
        }
        boolean audioReOpen = false;
        for (int i = 0; i < permissions.length; i++) {
            IPermissionEnum.PERMISSION permission = permissions[i];
            boolean isOpen = result[i];
            if (permission == IPermissionEnum.PERMISSION.CAMERA) {
                // A denied camera or record-audio result sets this flag, and a later grant does
                // not clear it.
                audioReOpen |= !isOpen;
            }
            if (permission == IPermissionEnum.PERMISSION.RECORD_AUDIO) {
                audioReOpen |= !isOpen;
            }
            if (permission == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && !isOpen) {
                return true;
            }
        }
        if (!audioReOpen) {
            if (pendingAction == AUDIO) {
                ActivityNavigator.startAudio(mActivity, homeId, feedType, 1001);
            } else {
                // Any pendingAction other than AUDIO opens the video recorder.
                ActivityNavigator.startVideoRecorder(mActivity, homeId, feedType, 1080, 960, 1001);
            }
            return true;
        } else {
            showToast("需要录音，存储，相机等权限才能发布音视频");
            return true;
        }
    }

    @Override
    protected void initContent(View root) {
        initExpandButton(root);
        initAdapter();
        initListeners();
        hideLoading();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        // shutdown lets follow tasks already queued finish on the pool thread, and nulling the
        // field makes a later update build a new pool.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
        if (handler != null) {
            // Drops any diff message already posted, so it is never dispatched to the adapter.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Requests the first page before attaching the adapter; rows appear when the response calls
     * notifyDataSetChanged.
     */
    public void initRecyclerView() {
        loadPosts(0);
        recyclerView.setAdapter(adapter);
    }
}
