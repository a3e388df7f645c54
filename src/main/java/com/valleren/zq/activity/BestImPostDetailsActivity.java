/*
 * Shows one post with its comment thread and handles every action the viewer can take on it.
 * initViews builds the top bar, the comment adapter and the header, then startLoading calls
 * loadData; that fetches the post, bindPostInfo fills the header from it, and only then
 * loadComments(0) loads the first comment page. Each action (like, collect, follow, comment,
 * delete, report, share) calls PostApi and, on success, edits the shared postInfo, comments list
 * and counters in place before refreshing the views. The dataChanged, changed and deleted flags
 * build up over the session, and finish() hands them back to the caller. scrollPosition links the
 * highlight logic in the scroll listener, the comment actions and ActivityHandler.
 */
package com.valleren.zq.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.valleren.core.config.AppConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpUploader;
import com.valleren.core.model.MediaResource;
import com.valleren.core.analytics.Analytics;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.send.SendManager;
import com.valleren.plugin.share.ShareHelper;
import com.valleren.plugin.share.ShareDialog;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.util.DateUtil;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.KeyboardUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.TextFormatUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ChatImAdapter;
import com.valleren.zq.adapter.PostCommentAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.HomeApplyPresenter;
import com.valleren.zq.util.GroupSettingsManager;
import com.valleren.zq.util.HomeListMsgDisplayHelper;
import com.valleren.zq.util.ImageSizeUtil;
import com.valleren.zq.util.UploadHelper;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.CusInputBottomBar;
import com.valleren.zq.view.PostDetailBottomBar;
import com.valleren.zq.view.PostDetailTopBar;
import com.valleren.zq.view.StackLogosView;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves the input bar's send button
 * (registered through setSendListener), the follow label and the author's avatar in the header.
 */
public class BestImPostDetailsActivity extends AbsBaseFragmentActivity implements View.OnClickListener{

    private RelativeLayout userLayout;
    private TextView nameText;
    private TextView followText;
    private ImageView genderImage;
    private PostDetailBottomBar bottomBar;
    private CusInputBottomBar inputBar;
    private ImageView addImage;
    private EditText inputEdit;
    private CircularLogoImage headImage;
    private RelativeLayout rootLayout;
    private NoScrollListView listView;
    private ChatImAdapter imAdapter;
    private TextView timeText;
    private TextView contentText;
    private TextView titleText;
    private TextView commentCountText;
    private TextView stickyCommentTxt;
    private LinearLayout praiseLl;
    private StackLogosView logosView;
    private TextView praiseCountText;

    private PostDetailTopBar topBar;
    private UserSession account;
    /**
     * One third of the screen height in pixels, set in initViews. The layout listener treats a
     * root growth larger than this as the input area closing. On a 1920 px tall screen it is 640.
     */
    private int keyboardThreshold;
    private ClipboardManager clipboardManager;
    private ListDialog popupMenu;
    private long postId;
    private long homeId;
    /**
     * Always a copy of homeId; it is the owner-home argument passed to addComment and to the
     * comment details screen.
     */
    private long ownerHomeId;
    /**
     * Only passed through to the praise list screen.
     */
    private long creatorAid;
    /**
     * Id of a comment to mark when its page loads. 0 means none, and loadComments skips the
     * comparison in that case.
     */
    private long commentId;
    private RecyclerView recyclerView;
    private SpringView refreshView;
    private PostCommentAdapter commentAdapter;

    private VirtualHomePostInfo postInfo;
    private boolean joinPending;
    /**
     * Mirrors the last setInputVisible argument; the layout listener collapses the input only
     * while this is true.
     */
    private boolean inputShown;
    private List<PostComment> comments;
    /**
     * -1 means the next send is a top-level comment. Any other value makes sendComment attach the
     * new comment under replyTarget.
     */
    private long replyCommentId;
    /**
     * Controls where sendComment places a new top-level comment: 1 and 2 append it, 3 (the
     * default) inserts it at the front.
     */
    private int commentOrder;
    /**
     * List position of this post in the calling screen. finish() returns it only when it is above
     * -1.
     */
    private int position;
    private int postType;
    private int commentCount;
    /**
     * Members shown in the stacked avatars. addLike appends to this list and to logoUrls together,
     * and removeLike removes the same index from both.
     */
    private ArrayList<VirtualHomeMember> praiseMembers;
    private ArrayList<String> logoUrls;

    private View footerView;
    private View headerView;

    /**
     * Running total of every dy seen by onScrolled. It is compared with bottomY to decide whether
     * the top bar shows its compact content.
     */
    private int scrollY;
    /**
     * Bottom edge of the author row inside the header, read after layout in bindPostInfo. 0 until
     * then, which keeps the top bar content hidden.
     */
    private int bottomY;
    /**
     * Adapter position of the highlighted comment. The header occupies position 0, so list index i
     * sits at i + 1. 0 means nothing is highlighted, which is why every reader subtracts 1 before
     * indexing comments.
     */
    private int scrollPosition = 0;
    /**
     * Comment chosen through "reply" in showCommentMenu. sendComment inserts the reply into its
     * nested list when replyCommentId is not -1.
     */
    private PostComment replyTarget;
    /**
     * Set by actions that alter the post or its comments and returned as "isChange". Follow and
     * unfollow set only dataChanged.
     */
    private boolean changed;
    /**
     * Gatekeeper for finish(): no result Intent is set unless at least one successful action
     * turned this on.
     */
    private boolean dataChanged;
    private boolean deleted;
    private BestImPostDetailsActivity.ActivityHandler handler;
    private LinearLayout stickyLayout;
    /**
     * When true, a successful join skips the broadcasts and the title-refresh event in
     * showJoinDialog.
     */
    private boolean isShare;
    private String imagePath;
    /**
     * Two numbers from ImageSizeUtil, sent as "first,second" in the MediaResource of an image
     * comment.
     */
    private int[] imageSize;
    private UploadHelper uploadHelper;

    /**
     * Sets the defaults that the rest of the class relies on: no reply target (-1), newest-first
     * insertion (order 3), no list position (-1) and a normal post type.
     */
    public BestImPostDetailsActivity() {
        replyCommentId = -1L;
        commentOrder = 3;
        position = -1;
        postType = AppConfig.POST_TYPE_NORMAL;
        isShare = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_best_im_post_details;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.postId = savedInstanceState.getLong("id");
            this.homeId = savedInstanceState.getLong("homeId");
            this.ownerHomeId = this.homeId;
            this.creatorAid = savedInstanceState.getLong("creatorAid");
            this.commentId = savedInstanceState.getLong("commentId");
            this.scrollPosition = savedInstanceState.getInt("commentPos", 0);
            this.position = savedInstanceState.getInt("pos");
            this.isShare = savedInstanceState.getBoolean("isShare");
        }

    }


    @Override
    protected void initViews(View root) {
        this.account = UserSession.getInstance();
        this.clipboardManager = (ClipboardManager) this.activity.getSystemService("clipboard");
        this.topBar = (PostDetailTopBar) this.findViewById(R.id.topbar);
        this.topBar.setContentVisible(false);
        this.topBar.setOnItemClickListener(new PostDetailTopBar.OnTopBarClickListener() {
            @Override
            public void onActionClick(int actionType) {
                // Top bar actions: 1 opens the share sheet, 2 toggles following the post author, 3
                // closes the input and leaves the screen.
                switch(actionType) {
                    case 1:
                        BestImPostDetailsActivity.this.share();
                        break;
                    case 2:
                        // checkMemberOrJoin shows the join dialog and returns false for
                        // non-members, so a non-member tap only offers joining.
                        if(BestImPostDetailsActivity.this.checkMemberOrJoin() && BestImPostDetailsActivity.this.postInfo != null) {
                            if(BestImPostDetailsActivity.this.postInfo.getFollowFlag() == 0) {
                                BestImPostDetailsActivity.this.followUser(BestImPostDetailsActivity.this.postInfo.getMember().getAid());
                            } else {
                                BestImPostDetailsActivity.this.unfollowUser(BestImPostDetailsActivity.this.postInfo.getMember().getAid());
                            }
                        }
                        break;
                    case 3:
                        // Closing the input first resets replyCommentId and hides the soft input
                        // before the activity finishes.
                        BestImPostDetailsActivity.this.setInputVisible(false);
                        BestImPostDetailsActivity.this.finish();
                }

            }
        });
        this.handler = new BestImPostDetailsActivity.ActivityHandler(this);
        // Example: getScreenHeight returning 2400 gives a threshold of 800 px.
        this.keyboardThreshold = DimenUtil.getScreenHeight(this.activity) / 3;
        // Must run before initViews(), which adds the header to commentAdapter and calls
        // startLoading; without it both would hit a null adapter.
        this.initAdapters();
        this.initViews();
    }

    private void initAdapters() {
        this.comments = new ArrayList<>();
        // The adapter holds this same comments list, so adding or removing entries here and
        // calling notifyDataSetChanged is how the thread view is updated. The handler passed in is
        // the ActivityHandler whose messages 2 and 99 trigger scrollToReplyPosition and
        // hideLoading.
        this.commentAdapter = new PostCommentAdapter(this.activity, this.comments, true, this.handler);
        uploadHelper = UploadHelper.getInstance();

        this.praiseMembers = new ArrayList<>();
        this.logoUrls = new ArrayList<>();

    }

    private void initViews() {
        this.rootLayout = (RelativeLayout) this.findViewById(R.id.rl);
        this.inputBar = (CusInputBottomBar) this.findViewById(R.id.bottombar);
        this.inputEdit = this.inputBar.getIM_Text_Edit();
        this.addImage = this.inputBar.getAddImg();
        this.inputBar.setSendListener(this);
        this.refreshView = (SpringView) this.findViewById(R.id.swipeRefreshLayout);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.stickyLayout = (LinearLayout) this.findViewById(R.id.susLl);
        this.stickyCommentTxt = (TextView) this.findViewById(R.id.susCommentTxt);
        this.bottomBar = (PostDetailBottomBar) this.findViewById(R.id.bottomBar);


        LayoutInflater inflater = this.activity.getLayoutInflater();
        // Inflated against the RecyclerView's parent for layout params but not attached, because
        // commentAdapter adds it as a header view.
        this.headerView = inflater.inflate(R.layout.header_best_im_post_detail, (ViewGroup)this.recyclerView.getParent(), false);
        this.footerView = inflater.inflate(R.layout.footer_post_details, (ViewGroup)this.recyclerView.getParent(), false);

        this.genderImage = (ImageView) this.headerView.findViewById(R.id.genderImg);
        this.praiseCountText = (TextView)this.headerView.findViewById(R.id.praise_total_count);
        this.logosView = (StackLogosView)this.headerView.findViewById(R.id.come_from_logos);
        this.praiseLl = (LinearLayout)this.headerView.findViewById(R.id.praiseLl);
        this.headImage = (CircularLogoImage) this.headerView.findViewById(R.id.user_head);
        this.userLayout = (RelativeLayout) this.headerView.findViewById(R.id.userRl);
        this.nameText = (TextView) this.headerView.findViewById(R.id.tv_username);
        this.followText = (TextView) this.headerView.findViewById(R.id.followTxt);
        this.commentCountText = (TextView) this.headerView.findViewById(R.id.commentTxt);
        this.titleText = (TextView) this.headerView.findViewById(R.id.titleTxt);
        this.contentText = (TextView) this.headerView.findViewById(R.id.tv_content);
        this.timeText = (TextView) this.headerView.findViewById(R.id.tv_create_time);

        // Non-scrolling list inside the header; bindPostInfo feeds it postInfo.getChatImList
        // through imAdapter.
        this.listView = (NoScrollListView) this.headerView.findViewById(R.id.listview);
        this.imAdapter = new ChatImAdapter(this.activity);
        this.listView.setAdapter(this.imAdapter);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setHasFixedSize(true);

        this.refreshView.setHeader(new DefaultHeader(this.activity));
        this.refreshView.setFooter(new DefaultFooter(this.activity));
        this.refreshView.setType(SpringView.Type.FOLLOW);

        // Added before setAdapter, so the header takes adapter position 0 and every comment is
        // shifted by one. scrollPosition and the "+ 1" in loadComments and the like handlers
        // depend on this offset.
        this.commentAdapter.addHeaderView(this.headerView);
        this.recyclerView.setAdapter(this.commentAdapter);

        this.initListeners();
        // Kicks off loadData(false); the post and then its comments arrive through callbacks.
        this.startLoading();
    }

    private void share() {
        // Does nothing until the post has loaded. The viewer must also pass checkVisibleOrJoin,
        // otherwise the join dialog is shown instead.
        if(this.postInfo != null) {
            VirtualHomeMember looker = this.postInfo.getLookerMember();
            boolean isJoin = this.checkVisibleOrJoin();
            if(isJoin) {
                boolean canDel;
                boolean canReport;
                // Permissions for the sheet: the author may delete but not report; a viewer whose
                // title is "1" or "2" may do both; anyone else, including a viewer with no looker
                // record, may only report.
                if(this.postInfo.getMember().getAid() == account.getAccountId()) {
                    canReport = false;
                    canDel = true;
                } else if(looker == null || !"1".equals(looker.getTitle()) && !"2".equals(looker.getTitle())) {
                    canReport = true;
                    canDel = false;
                } else {
                    canReport = true;
                    canDel = true;
                }

                // Reposting is offered for every shareSign value except 1.
                boolean canRepost = this.postInfo.getShareSign() != 1;

                String   url = AppConfig.POST_SHARE_URL + this.postId;
                ShareData content = new ShareData();
                content.setTargetUrl(url);
                content.setWebUrl(url);
                content.setDescription("");
                String shareTitle;
                // Title fallback: the post title, otherwise the first 20 characters of the content
                // (a 35-character text gives characters 0 to 19), otherwise a text picked by post
                // type.
                if(!TextUtils.isEmpty(this.postInfo.getTitle())) {
                    shareTitle = this.postInfo.getTitle();
                } else {
                    String text = this.postInfo.getContent();
                    if(!TextUtils.isEmpty(text)) {
                        shareTitle = text.length() > 20?text.substring(0, 20):text;
                    } else {
                        switch(this.postInfo.getType()) {
                            case 1:
                                shareTitle = "";
                                break;
                            case 2:
                                shareTitle = "";
                                break;
                            case 3:
                                shareTitle = "";
                                break;
                            case 4:
                                shareTitle = "";
                                break;
                            default:
                                shareTitle = "";
                        }
                    }
                }

                content.setTitle(shareTitle);
                content.setShareType(ShareHelper.TYPE_LINK);
                ShareDialog shareDialog = new ShareDialog(this.activity, url, content, 3, true, canDel, canReport, canRepost, 13);
                shareDialog.show();
                shareDialog.setOnShareItemListener(new ShareDialog.OnShareItemListener() {
                    @Override
                    public void onItemClick(int type) {
                        // Type 0 opens a list of report reasons, and the chosen string becomes the
                        // report text. Type 1 opens the delete confirmation.
                        switch(type) {
                            case 0:
                                final String[] items = new String[]{"", "", "", "", ""};
                                ListDialog menu = new ListDialog(BestImPostDetailsActivity.this.activity, items, new int[]{-2, -2, -2, -2, -2});
                                menu.setOnItemClickListener(new ListDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseAdapter adapter, int index) {
                                        // index comes from the five-item menu, so items[index] is
                                        // the exact reason string sent to reportPost.
                                        BestImPostDetailsActivity.this.reportPost(BestImPostDetailsActivity.this.postInfo.getId(), items[index]);
                                    }
                                });
                                menu.show();
                                break;
                            case 1:
                                BestImPostDetailsActivity.this.showDeleteDialog();
                        }

                    }
                });
                shareDialog.setOnShareFriendListener(new ShareDialog.OnShareFriendListener() {
                    @Override
                    public void onShareFriend(long friendId) {
                        // The single id is turned into a string so that it goes through the same
                        // comma-split path as a multi-select result.
                        BestImPostDetailsActivity.this.shareToFriends(friendId + "");
                    }
                });
            }
        }
    }

    @Override
    protected void loadData(boolean isReload) {
        super.loadData(isReload);
        PostApi.getPostDetail(this.postId, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.refreshView.finishRefresh();
                BestImPostDetailsActivity.this.postInfo = new VirtualHomePostInfo(json);
                BestImPostDetailsActivity.this.bindPostInfo(BestImPostDetailsActivity.this.postInfo);
                BestImPostDetailsActivity.this.loadComments(0);
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.stopLoading();
                BestImPostDetailsActivity.this.refreshView.finishRefresh();
                // Only one specific error value switches the screen to the empty layout: header
                // and footer are removed, the input bar is hidden and the adapter's empty view is
                // set. Any other error leaves the current content.
                if("".equals(error)) {
                    BestImPostDetailsActivity.this.commentAdapter.removeAllHeaderView();
                    BestImPostDetailsActivity.this.commentAdapter.removeAllFooterView();
                    BestImPostDetailsActivity.this.inputBar.setVisibility(View.GONE);
                    BestImPostDetailsActivity.this.commentAdapter.setEmptyView(R.layout.view_post_empty_recycler, (ViewGroup)BestImPostDetailsActivity.this.recyclerView.getParent());
                }

            }
        });
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] granteds) {
        if(!super.handlePermissionResult(requestCode, permissions, granteds) && requestCode != 3
                && permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && granteds[0]) {
            UploadHelper.getInstance().pickImage(this.activity, true, false, 1);
        }

        return true;
    }

    private void hideLoading() {
        this.stopLoading();
    }

    private void startLoading() {
        this.loadData(false);
    }

    private void stopLoading() {
        this.hideLoadingView();
    }

    private void showProgress() {
        this.showLoadingDialog();
    }

    private void dismissProgress() {
        this.dismissLoadingDialog();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's "status_bar_height" dimension and falls back to 0 when it is
        // missing. onScrolled subtracts it when deciding whether to show the sticky header.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0?this.getResources().getDimensionPixelSize(resourceId):0;
        return height;
    }

    public void setInputVisible(boolean isVisible) {
        // Both branches close the face and image panels so that only the text input is left.
        // Hiding also resets replyCommentId to -1, so a later send is a top-level comment unless a
        // reply is chosen again.
        this.inputShown = isVisible;
        if(isVisible) {
            this.inputBar.hideFaceLayout();
            this.inputBar.hideImageLayout();
            this.inputBar.setSoftInputShown(true);
        } else {
            this.replyCommentId = -1L;
            this.inputBar.hideFaceLayout();
            this.inputBar.hideImageLayout();
            this.inputBar.setSoftInputShown(false);
        }

    }

    public boolean isHomeMember() {
        // True while postInfo is null, so checks pass before loading. Otherwise the looker must
        // exist, have a nonzero account id, have status 1 and a title other than "0", "6" or "7".
        // Example: title "6" with status 1 fails here but passes isHomeVisible.
        return this.postInfo == null || this.postInfo.getLookerMember() != null && this.postInfo.getLookerMember().getAccountId() != 0L && this.postInfo.getLookerMember().getTitle() != null && !this.postInfo.getLookerMember().getTitle().equals("0") && !this.postInfo.getLookerMember().getTitle().equals("6") && !this.postInfo.getLookerMember().getTitle().equals("7") && this.postInfo.getLookerMember().getStatus() == 1;
    }

    public boolean isHomeVisible() {
        // Same rule as isHomeMember except that titles "6" and "7" are accepted. Used only to gate
        // the share sheet.
        return this.postInfo == null || this.postInfo.getLookerMember() != null && this.postInfo.getLookerMember().getAccountId() != 0L && this.postInfo.getLookerMember().getTitle() != null && !this.postInfo.getLookerMember().getTitle().equals("0") && this.postInfo.getLookerMember().getStatus() == 1;
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK with extras only if some action succeeded. "info" and "pos"
        // are added only when present, while "isDelete" and "isChange" are always included.
        if(this.dataChanged) {
            Intent data = new Intent();
            if(this.postInfo != null) {
                data.putExtra("info", this.postInfo);
            }

            if(this.position > -1) {
                data.putExtra("pos", this.position);
            }

            data.putExtra("isDelete", this.deleted);
            data.putExtra("isChange", this.changed);
            this.setResult(RESULT_OK, data);
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                // Result of the comment details screen opened with code 5. It copies likes and
                // replies back onto the entry at pos, which must be within the list.
                case 5:
                    int pos = data.getIntExtra("pos", -1);
                    PostComment singleCom = (PostComment)data.getSerializableExtra("comment");
                    int comCount = data.getIntExtra("num", -1);
                    if(pos != -1 && singleCom != null && this.comments.size() > pos) {
                        this.dataChanged = true;
                        this.changed = true;
                        PostComment postComment = this.comments.get(pos);
                        postComment.setLikeCount(singleCom.getLikeCount());
                        postComment.setLikeFlag(singleCom.isLikeFlag());
                        postComment.setComments(singleCom.getComments());
                        if(this.postInfo != null) {
                            // Swaps the old reply count for the new one in the post total.
                            // Example: total 10, old num 3, returned num 5 gives 10 - 3 = 7, then
                            // 7 + 5 = 12.
                            this.postInfo.setCommentsNum(this.postInfo.getCommentsNum() - postComment.getNum());
                            postComment.setNum(comCount);
                            this.postInfo.setCommentsNum(postComment.getNum() + this.postInfo.getCommentsNum());
                            this.commentAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Picked image. type 0 reads "back_with_photo" and type 1 reads
                // "back_with_token_photo". Any other type leaves path empty, so nothing is
                // attached.
                case 7015:
                    int type = data.getIntExtra("type", -1);
                    String path = "";
                    if(data != null) {
                        if(type == 0) {
                            path = data.getStringExtra("back_with_photo");
                        } else if(type == 1) {
                            path = data.getStringExtra("back_with_token_photo");
                        }

                        if(StringUtil.isNotEmpty(path)) {
                            this.imageSize = ImageSizeUtil.getImageSize(path);
                            this.imagePath = !path.startsWith("file://") ?"file://" + path:path;
                            ImageLoader.getInstance().load(this.activity, this.addImage,this.imagePath );
                            this.inputBar.setCancelImgVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.show(this.activity, "");
                    }
                    break;
                // Selected friends come back as a comma-separated string and are handed to
                // shareToFriends as they are.
                case 9990:
                    String ids = data.getStringExtra("RETURN_PERSON_IDS");
                    if(!TextUtils.isEmpty(ids)) {
                        this.shareToFriends(ids);
                    }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // While the input bar is open, Back swaps it for the action bar instead of leaving the
        // screen.
        if(this.inputBar != null && this.inputBar.getVisibility() == View.VISIBLE) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.inputBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_send:
                // Sending requires membership, a loaded post and a looker status that
                // checkForbidden accepts.
                if(this.checkMemberOrJoin() && this.postInfo != null) {
                    if(GroupApplication.getInstance().checkForbidden(this.activity, this.homeId, this.postInfo.getLookerMember().getStatus())) {
                        return;
                    }


                    String content = this.inputEdit.getText().toString().trim();
                    // Text is trimmed, so whitespace alone counts as empty. A send is refused only
                    // when there is neither text nor an image.
                    if(StringUtil.isEmpty(content) && TextUtils.isEmpty(imagePath)) {
                        Toast.makeText(this, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With an image, the comment goes out after the upload in sendImageComment.
                    // fileType is 2 for a path ending in ".gif" and 1 otherwise.
                    if(!TextUtils.isEmpty(imagePath)) {
                        MediaResource mediaRes = new MediaResource();
                        mediaRes.setSourcePathType(1);
                        mediaRes.setFileType(StringUtil.isNotEmpty(imagePath) && imagePath.endsWith(".gif")?2:1);
                        mediaRes.setImageSize(imageSize[0] + "," + imageSize[1]);
                        this.sendImageComment(content, this.replyCommentId, mediaRes);
                    }else{
                        // Text-only comment: images is empty and mediaRes null, so the local copy
                        // built in sendComment has no media.
                        this.sendComment(this.homeId, this.replyCommentId, this.postId, content, "", this.ownerHomeId, null);
                    }


                    // The field is cleared and the input closed as soon as the send starts,
                    // without waiting for the server's answer.
                    this.inputEdit.setText("");
                    this.setInputVisible(false);
                }
                break;
            case R.id.followTxt:
                if(this.checkMemberOrJoin() && this.postInfo != null) {
                    if(this.postInfo.getFollowFlag() == 0) {
                        this.followUser(this.postInfo.getMember().getAid());
                    } else {
                        this.unfollowUser(this.postInfo.getMember().getAid());
                    }
                }
                break;
            case R.id.user_head:
                if(this.postInfo != null) {
                    // Opens the author's home page within this post's home.
                    ActivityNavigator.openUserHome(this.activity, this.postInfo.getMember().getAid(), this.homeId);
                }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued scroll or hide-loading message, so ActivityHandler does not run them
        // after teardown.
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if(this.imAdapter != null){
            this.imAdapter.release();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if(intent != null) {
            if("HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(intent.getAction())) {
                // Reacts only to the title-refresh event for this post's home. It marks the looker
                // active with the given title (or keeps the old one) and the current account id,
                // so isHomeMember passes afterwards. showJoinDialog posts this same event after a
                // successful join.
                if(this.postInfo != null && intent.getLongExtra("homeId", 0L) == this.postInfo.getHomeId()) {
                    this.postInfo.getLookerMember().setStatus(1);
                    String title = intent.getStringExtra("title");
                    if(TextUtils.isEmpty(title)) {
                        title = this.postInfo.getLookerMember().getTitle();
                    }

                    this.postInfo.getLookerMember().setTitle(title);
                    this.postInfo.getLookerMember().setAccountId(UserSession.getInstance().getAccountId());
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.imAdapter != null){
            this.imAdapter.pause();
        }
    }

    private void scrollToReplyPosition() {
        // Scrolls to the stored adapter position and turns on the adapter's highlight. It runs
        // when ActivityHandler receives message 2.
        if(this.recyclerView != null && this.commentAdapter != null) {
            this.recyclerView.scrollToPosition(this.scrollPosition);
            this.commentAdapter.setHighlight(true);
        }

    }

    private void loadComments(final int cType) {
        // cType 0 requests the first page with an empty offset. cType 1 sends the ids of every
        // loaded comment. Any other cType also sends an empty offset.
        String from = "";
        String offsets;
        int length;
        if(cType == 0) {
            from = "";
        } else if(cType == 1) {
            if(this.comments.size() == 0) {
                offsets = "";
            } else {
                // ids of the loaded comments, used as paging offset
                offsets = "";
                Iterator iterator = this.comments.iterator();

                while(iterator.hasNext()) {
                    PostComment comment = (PostComment)iterator.next();
                    // Each id is followed by a comma and the last comma is cut off below. Ids 11,
                    // 12 and 13 build "11,12,13," and become "11,12,13".
                    offsets = offsets + comment.getId() + ",";
                }

                length = offsets.length();
                from = offsets.substring(0, length - 1);
            }
        }

        offsets = from;
        PostApi.getCommentList(this.homeId, this.postId, this.commentOrder, offsets, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.refreshView.finishRefresh();
                // A first page replaces the list and takes the server's "num" as the total comment
                // count. Later pages only append.
                if(cType == 0) {
                    BestImPostDetailsActivity.this.comments.clear();
                    BestImPostDetailsActivity.this.commentCount = json.optInt("num");
                }

                JSONArray list = json.optJSONArray("list");

                for(int i = 0; i < list.length(); ++i) {
                    JSONObject obj = list.optJSONObject(i);
                    PostComment comment = new PostComment(obj);
                    BestImPostDetailsActivity.this.comments.add(comment);
                    // When the requested comment arrives, it is flagged as changed and
                    // scrollPosition becomes its row in this page plus one for the header.
                    // Example: the third item (i = 2) gives position 3.
                    if(BestImPostDetailsActivity.this.commentId != 0L && BestImPostDetailsActivity.this.commentId == comment.getId()) {
                        BestImPostDetailsActivity.this.scrollPosition = i + 1;
                        comment.setChanged(true);
                    }
                }

                // The footer view is shown only when the thread is empty. Otherwise all footers
                // are removed.
                if(BestImPostDetailsActivity.this.comments.size() == 0) {
                    BestImPostDetailsActivity.this.commentAdapter.removeAllFooterView();
                    BestImPostDetailsActivity.this.commentAdapter.addFooterView(BestImPostDetailsActivity.this.footerView);
                } else {
                    BestImPostDetailsActivity.this.commentAdapter.removeAllFooterView();
                }

                BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.refreshView.finishRefresh();
                BestImPostDetailsActivity.this.stopLoading();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
        // Both the sticky label and the header label show commentCount with the same format.
        this.stickyCommentTxt.setText(String.format("", this.commentCount));
        this.commentCountText.setText(String.format("", this.commentCount));
    }

    private void removeLike(long pid) {
        // On success it clears the like flag, lowers the count without going below 0, updates the
        // bottom bar and removes the current user from the avatar row.
        this.showProgress();
        PostApi.cancelLikePost(this.homeId, pid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setLikeFlag(false);
                if(BestImPostDetailsActivity.this.postInfo.getLikeCount() > 0) {
                    BestImPostDetailsActivity.this.postInfo.setLikeCount(BestImPostDetailsActivity.this.postInfo.getLikeCount() - 1);
                }

                if(BestImPostDetailsActivity.this.bottomBar != null) {
                    BestImPostDetailsActivity.this.bottomBar.setLikeFlag(BestImPostDetailsActivity.this.postInfo.isLikeFlag());
                    BestImPostDetailsActivity.this.bottomBar.setLikeCount(BestImPostDetailsActivity.this.postInfo.getLikeCount());
                }

                int index = -1;
                // The loop keeps overwriting index, so the last entry with the current account's
                // id is the one removed. If none matches, both lists are left alone.
                for(int i = 0; i < praiseMembers.size(); i++){
                    if(praiseMembers.get(i).getAid() == account.getAccountId()){
                        index = i;
                    }
                }
                if(index > -1){
                    praiseMembers.remove(index);
                    logoUrls.remove(index);
                    logosView.setData(logoUrls);
                }
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void addLike(long pid, int likeType) {
        // On success it sets the like flag, adds one to the count, shows the praise row and
        // appends the current user's avatar. likeType is always 1 from the bottom bar.
        this.showProgress();
        PostApi.likePost(this.homeId, pid, likeType, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setLikeFlag(true);
                BestImPostDetailsActivity.this.postInfo.setLikeCount(BestImPostDetailsActivity.this.postInfo.getLikeCount() + 1);
                if(BestImPostDetailsActivity.this.bottomBar != null) {
                    BestImPostDetailsActivity.this.bottomBar.setLikeFlag(BestImPostDetailsActivity.this.postInfo.isLikeFlag());
                    BestImPostDetailsActivity.this.bottomBar.setLikeCount(BestImPostDetailsActivity.this.postInfo.getLikeCount());
                }

                VirtualHomeMember loginMember = new VirtualHomeMember(account.getAccountId(), account.getUserName(), account.getUserLogo(), 1);
                praiseLl.setVisibility(View.VISIBLE);
                praiseMembers.add(loginMember);
                logoUrls.add(loginMember.getLogo());

                logosView.setData(logoUrls);

                Analytics.getInstance().onEvent("clk_essenceDetail_thumbsup");
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void sendComment(long homeId, final long replyId, long postId, final String comment, String images,
                             long ownerId, final MediaResource mediaRes) {
        // Clears any earlier highlight before sending. scrollPosition - 1 turns the adapter
        // position back into a list index, and the size check keeps that index valid.
        if(this.scrollPosition > 0 && this.comments.size() >= this.scrollPosition) {
            ((PostComment)this.commentAdapter.getData().get(this.scrollPosition - 1)).setChanged(false);
            this.commentAdapter.notifyDataSetChanged();
            this.scrollPosition = 0;
        }

        PostApi.addComment(homeId, replyId, postId, comment, images, ownerId,postType,  new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                Analytics.getInstance().onEvent("clk_essenceDetail_comment");
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                BestImPostDetailsActivity.this.dismissProgress();
                long commentId = json.optLong("id");
                BestImPostDetailsActivity.this.inputEdit.setText("");
                BestImPostDetailsActivity.this.inputEdit.setHint("");
                BestImPostDetailsActivity.this.imagePath = "";
                ImageLoader.getInstance().load(activity, addImage, R.drawable.ic_add_bottom);
                BestImPostDetailsActivity.this.inputBar.setCancelImgVisibility(View.GONE);
                // A top-level comment is built locally from the server id and the current user and
                // placed by commentOrder. Example with 4 loaded comments: order 1 or 2 appends and
                // sets scrollPosition 5; order 3 inserts at index 0 and sets scrollPosition 1.
                if(replyId == -1L) {
                    VirtualHomeMember loginMember = new VirtualHomeMember(account.getAccountId(), account.getUserName(), account.getUserLogo(), 1);
                    PostComment postComment = new PostComment(commentId, System.currentTimeMillis(), comment , mediaRes, false, 0L, "");
                    postComment.setMember(loginMember);
                    if(BestImPostDetailsActivity.this.commentOrder == 1) {
                        BestImPostDetailsActivity.this.comments.add(postComment);
                        BestImPostDetailsActivity.this.scrollPosition = BestImPostDetailsActivity.this.comments.size();
                    } else if(BestImPostDetailsActivity.this.commentOrder == 2) {
                        BestImPostDetailsActivity.this.comments.add(postComment);
                        BestImPostDetailsActivity.this.scrollPosition = BestImPostDetailsActivity.this.comments.size();
                    } else if(BestImPostDetailsActivity.this.commentOrder == 3) {
                        BestImPostDetailsActivity.this.comments.add(0, postComment);
                        BestImPostDetailsActivity.this.scrollPosition = 1;
                    }

                    BestImPostDetailsActivity.this.commentAdapter.setHighlight(false);
                } else {
                    VirtualHomeMember loginMember = new VirtualHomeMember(account.getAccountId(), account.getUserName(), account.getUserLogo(), 1);
                    // A reply goes to the front of the reply list of replyTarget, the comment
                    // picked in showCommentMenu. Its reply-to id and name come from that comment.
                    PostComment postComment = new PostComment(commentId, System.currentTimeMillis(), comment, mediaRes, true, replyTarget.getId(), replyTarget.getMember().getName());
                    postComment.setMember(loginMember);
                    replyTarget.getComments().add(0, postComment);
                }

                // The empty-thread footer is removed and the list redrawn only when the local list
                // holds something. A reply to a comment counts, because its parent is already in
                // the list.
                if(comments.size() > 0) {
                    BestImPostDetailsActivity.this.commentAdapter.removeAllFooterView();
                    BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
                }

                if(postInfo != null) {
                    // The comment total rises by one. The post, the bottom bar and both count
                    // labels are then updated from that value.
                    commentCount = commentCount + 1;
                }

                postInfo.setCommentsNum(commentCount);
                if(BestImPostDetailsActivity.this.bottomBar != null) {
                    BestImPostDetailsActivity.this.bottomBar.setCommentsNum(BestImPostDetailsActivity.this.commentCount);
                }

                BestImPostDetailsActivity.this.stickyCommentTxt.setText(String.format("", BestImPostDetailsActivity.this.commentCount));
                BestImPostDetailsActivity.this.commentCountText.setText(String.format("", BestImPostDetailsActivity.this.commentCount));
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                // On failure the typed text is also cleared, matching the clearing already done in
                // onClick.
                BestImPostDetailsActivity.this.inputEdit.setText("");
                BestImPostDetailsActivity.this.inputEdit.setHint("");
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void reportPost(long pid, String comment) {
        // comment is the report reason chosen from the share sheet's menu.
        this.showProgress();
        PostApi.reportPost(pid, comment, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast("");
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void followUser(long aid) {
        // On success it sets followFlag to 1 and restyles the header label and the top bar as
        // followed. A failure only closes the progress dialog and shows no message.
        this.showProgress();
        PostApi.followUser(aid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setFollowFlag(1);
                BestImPostDetailsActivity.this.followText.setText("");
                BestImPostDetailsActivity.this.followText.setBackgroundResource(R.drawable.bg_txt_post_follow_pressed);
                BestImPostDetailsActivity.this.followText.setTextColor(ContextCompat.getColor(BestImPostDetailsActivity.this.activity, R.color.public_txt_color_b5b5b5));
                BestImPostDetailsActivity.this.topBar.setFollow(1);
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
            }
        });
    }

    private void unfollowUser(long aid) {
        // Mirror of followUser: followFlag goes to 0 and the label gets the normal background and
        // black text again.
        this.showProgress();
        PostApi.unfollowUser(aid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setFollowFlag(0);
                BestImPostDetailsActivity.this.followText.setText("");
                BestImPostDetailsActivity.this.followText.setBackgroundResource(R.drawable.bg_txt_post_follow_normal);
                BestImPostDetailsActivity.this.followText.setTextColor(ContextCompat.getColor(BestImPostDetailsActivity.this.activity, R.color.black));
                BestImPostDetailsActivity.this.topBar.setFollow(0);
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
            }
        });
    }

    private void deleteComment(long cid, final int position) {
        // position is an index into comments, not an adapter position. On success the entry is
        // removed and the counters drop by one.
        this.showProgress();
        PostApi.deleteComment(cid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                if(BestImPostDetailsActivity.this.postInfo != null) {
                    BestImPostDetailsActivity.this.commentCount = BestImPostDetailsActivity.this.commentCount - 1;
                }

                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.comments.remove(position);
                // When the last comment goes, the footer is shown again, as loadComments does for
                // an empty page.
                if(BestImPostDetailsActivity.this.comments.size() == 0) {
                    BestImPostDetailsActivity.this.commentAdapter.addFooterView(BestImPostDetailsActivity.this.footerView);
                }

                // Activity posts keep their count in allCommentCount and other posts in
                // commentsNum, so the new total is written to the matching field.
                if(BestImPostDetailsActivity.this.postType == AppConfig.POST_TYPE_ACTIVITY) {
                    BestImPostDetailsActivity.this.postInfo.setAllCommentCount(BestImPostDetailsActivity.this.commentCount);
                } else {
                    BestImPostDetailsActivity.this.postInfo.setCommentsNum(BestImPostDetailsActivity.this.commentCount);
                }

                if(BestImPostDetailsActivity.this.topBar != null) {
                    ;
                }

                // scrollPosition is set to the removed index with highlighting off, so the list
                // does not re-mark a row.
                BestImPostDetailsActivity.this.scrollPosition = position;
                BestImPostDetailsActivity.this.commentAdapter.setHighlight(false);
                BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
                BestImPostDetailsActivity.this.stickyCommentTxt.setText(String.format("", BestImPostDetailsActivity.this.commentCount));
                BestImPostDetailsActivity.this.commentCountText.setText(String.format("", BestImPostDetailsActivity.this.commentCount));
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void reportComment(long cid, String comment) {
        // Same flow as reportPost but for a single comment id.
        this.showProgress();
        PostApi.reportComment(cid, comment, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast("");
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void likeComment(final PostComment comment, final int position) {
        // On success it adds one to the comment's likes and sets its flag. scrollPosition becomes
        // the adapter position (position + 1) with highlighting off.
        this.showProgress();
        PostApi.likeComment(comment.getId(), new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dismissProgress();
                comment.setLikeCount(comment.getLikeCount() + 1);
                comment.setLikeFlag(true);
                BestImPostDetailsActivity.this.scrollPosition = position + 1;
                BestImPostDetailsActivity.this.commentAdapter.setHighlight(false);
                BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void cancelLikeComment(final PostComment comment, final int position) {
        // Mirror of likeComment; the count is lowered by one without a floor check.
        this.showProgress();
        PostApi.cancelLikeComment(comment.getId(), new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dismissProgress();
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                BestImPostDetailsActivity.this.scrollPosition = position + 1;
                BestImPostDetailsActivity.this.commentAdapter.setHighlight(false);
                BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void sendImageComment(final String comment, final long replyId, final MediaResource mediaRes) {
        // The progress dialog opened here stays up through the upload and is closed by the
        // sendComment callbacks.
        this.showProgress();

        try {
            // upload the picked image first, then send the comment with its server path
            HttpUploader.upload( this.uploadHelper.getUploadUrl(), this.imagePath, new HttpCallback() {
                @Override
                public void onError(Object tag, HTTPException e) {
                    BestImPostDetailsActivity.this.dismissProgress();
                    BestImPostDetailsActivity.this.showToast("");
                }

                @Override
                public void onSuccess(Object tag, String response) {
                    try {
                        // The upload response must hold a "data" object. Its "filePath" goes into
                        // mediaRes, which is serialized with Gson as a one-element list and
                        // becomes the images argument of sendComment.
                        JSONObject data = (new JSONObject(response)).optJSONObject("data");
                        String filePath = data.optString("filePath");
                        mediaRes.setFilePath(filePath);
                        ArrayList<MediaResource> medias = new ArrayList<>();
                        medias.add(mediaRes);
                        Gson gson = new Gson();
                        String images = gson.toJson(medias);
                        BestImPostDetailsActivity.this.sendComment(BestImPostDetailsActivity.this.homeId, replyId, BestImPostDetailsActivity.this.postId, comment, images, ownerHomeId, mediaRes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long current, long total, float percent, float networkSpeed) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.dismissProgress();
        }

    }

    private void collectPost(long pid) {
        // On success it sets the save flag, adds one to the save count, updates the bottom bar and
        // logs an analytics event.
        this.showProgress();
        PostApi.collectPost(pid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setSaveFlag(true);
                BestImPostDetailsActivity.this.postInfo.setSaveCount(BestImPostDetailsActivity.this.postInfo.getSaveCount() + 1);
                if(BestImPostDetailsActivity.this.bottomBar != null) {
                    BestImPostDetailsActivity.this.bottomBar.setSaveFlag(BestImPostDetailsActivity.this.postInfo.isSaveFlag());
                    BestImPostDetailsActivity.this.bottomBar.setSaveCount(BestImPostDetailsActivity.this.postInfo.getSaveCount());
                }

                Analytics.getInstance().onEvent("clk_essenceDetail_collect");
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void cancelCollect(long pid) {
        // Mirror of collectPost; the save count is lowered only while it is above 0.
        this.showProgress();
        PostApi.cancelCollectPost(pid, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                BestImPostDetailsActivity.this.dataChanged = true;
                BestImPostDetailsActivity.this.changed = true;
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.postInfo.setSaveFlag(false);
                if(BestImPostDetailsActivity.this.postInfo.getSaveCount() > 0) {
                    BestImPostDetailsActivity.this.postInfo.setSaveCount(BestImPostDetailsActivity.this.postInfo.getSaveCount() - 1);
                }

                if(BestImPostDetailsActivity.this.bottomBar != null) {
                    BestImPostDetailsActivity.this.bottomBar.setSaveFlag(BestImPostDetailsActivity.this.postInfo.isSaveFlag());
                    BestImPostDetailsActivity.this.bottomBar.setSaveCount(BestImPostDetailsActivity.this.postInfo.getSaveCount());
                }
            }

            @Override
            public void onFailure(Object tag, String error) {
                BestImPostDetailsActivity.this.dismissProgress();
                BestImPostDetailsActivity.this.showToast(error);
            }
        });
    }

    private void shareToFriends(String ids) {
        // Each comma-separated piece is read with Long.parseLong, so ids must be plain decimal
        // numbers. "7,9" sends two messages.
        String[] uids = ids.split(",");

        for(int i = 0; i < uids.length; ++i) {
            // Each friend gets one IM carrying this post's id as its message, with thread id from
            // ImThreadHelper and delivery handed to SendManager. The toast and the analytics event
            // follow once, after the loop.
            long uid = Long.parseLong(uids[i]);
            IM im = new IM();
            im.setSendToNet(true);
            im.setAccountId(UserSession.getInstance().getAccountId());
            im.setFromAccount(UserSession.getInstance().getAccountId());
            im.setRoomType(0);
            im.setToAccount(uid);
            im.setFileType(12);
            im.setDate(System.currentTimeMillis());
            im.setMsg("" + this.postInfo.getId());
            im.setNeedToUpload(false);
            im.setStatus(0);
            im.setGroupId(ImThreadHelper.getOrCreateThreadId(this.activity, im, 0));
            SendManager.getInstance().submit(this.activity, 6, im);
        }

        ToastUtil.show("");
        Analytics.getInstance().onEvent("clk_essenceDetail_QjFriend");
    }

    private void bindPostInfo(VirtualHomePostInfo postInfo) {
        String text = postInfo.getContent();
        String title = postInfo.getTitle();
        // The time label is set only for a positive creation time; otherwise it keeps its previous
        // text.
        if(postInfo.getCtime() > 0L) {
            this.timeText.setText(DateUtil.formatPostTime(postInfo.getCtime()));
        }

        // The praise row is rebuilt from getSavePerson: the lists are cleared, members copied, and
        // avatars added for non-null members only. An empty or missing list hides the row.
        if(postInfo.getSavePerson() != null && postInfo.getSavePerson().size() != 0) {
            this.praiseLl.setVisibility(View.VISIBLE);
            praiseMembers.clear();
            logoUrls.clear();
            praiseMembers.addAll(postInfo.getSavePerson());
            for(VirtualHomeMember member : praiseMembers){
                if(member != null){
                    logoUrls.add(member.getLogo());
                }
            }
            logosView.setData(logoUrls);
        } else {
            this.praiseLl.setVisibility(View.GONE);
        }

        if(StringUtil.isNotEmpty(text)) {
            // paid posts that were not bought only show the preview part
            if(postInfo.getPrice() > 0.0D && postInfo.getSeeContent() > 0 && !postInfo.isBuyFlag() && postInfo.getMember().getAid() != UserSession.getInstance().getAccountId()) {
                // Cuts to seeContent characters only when that is below length - 1. Example: a
                // 100-character text with seeContent 30 shows 30 characters; with seeContent 99
                // the full text is shown.
                text = postInfo.getSeeContent() < text.length() - 1 ?text.substring(0, postInfo.getSeeContent()):text;
            }

            this.contentText.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(text);
            // Links are formatted before faces, and both work on the same SpannableString so
            // neither loses the other's spans.
            ss = TextFormatUtil.formatLink(ss, this.activity, this.contentText);
            ss = TextFormatUtil.formatFace(ss, this.activity);
            this.contentText.setText(ss);
        } else {
            this.contentText.setVisibility(View.GONE);
        }

        SpannableStringBuilder stIm = new SpannableStringBuilder();
        SpannableString span;
        if(!TextUtils.isEmpty(title)) {
            span = new SpannableString(title);
            TextAppearanceSpan titleAppearance = new TextAppearanceSpan(this.activity, R.style.TextPostDetails);
            // The title is styled with TextPostDetails over its full length. An empty title leaves
            // the builder empty, and the title view is hidden.
            span.setSpan(titleAppearance, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stIm.append(span);
        }


        if(TextUtils.isEmpty(stIm)) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setVisibility(View.VISIBLE);
            this.titleText.setText(stIm);
        }

        this.imAdapter.setData(postInfo.getChatImList());
        this.imAdapter.notifyDataSetChanged();
        // commentCount starts from the post's number here. loadComments(0) then replaces it with
        // the server's page total.
        this.commentCount = postInfo.getCommentsNum();
        VirtualHomeMember member = postInfo.getMember();
        if(member != null) {
            this.topBar.bind(member.getLogo(), member.getName(), postInfo.getFollowFlag(), member.getGender());
            // On the viewer's own post the follow label is hidden and the top bar is not
            // highlighted. Otherwise both follow states pick their text, background and color from
            // followFlag.
            if(member.getAid() == UserSession.getInstance().getAccountId()) {
                this.followText.setVisibility(View.GONE);
                this.topBar.setHighlighted(false);
            } else {
                this.followText.setText(postInfo.getFollowFlag() == 1?"":"");
                this.followText.setBackgroundResource(postInfo.getFollowFlag() == 1?R.drawable.bg_txt_post_follow_pressed:R.drawable.bg_txt_post_follow_normal);
                this.followText.setTextColor(ContextCompat.getColor(this.activity, postInfo.getFollowFlag() == 1?R.color.public_txt_color_b5b5b5:R.color.black));
                this.topBar.setHighlighted(true);
            }

            int genderRes;
            // Gender 1 and 2 get their own icons; any other value, including 0, gets the neutral
            // icon.
            if(member.getGender() == 1) {
                genderRes = R.drawable.icon_public_gender_boy;
            } else if(member.getGender() == 2) {
                genderRes = R.drawable.icon_public_gender_girl;
            } else {
                genderRes = R.drawable.icon_public_gender_boy_or_girl;
            }

            this.genderImage.setImageResource(genderRes);
            this.nameText.setText(member.getName());
            this.headImage.setLogo(this.activity, UrlUtil.getThumbUrl(member.getLogo(), AppConfig.LOGO_SIZE), 4);
        } else {
            this.followText.setVisibility(View.GONE);
        }

        // The author row has no height until layout, so its bottom is read in a posted Runnable.
        // onScrolled treats a bottomY of 0 as not measured yet.
        this.userLayout.post(new Runnable() {
            @Override
            public void run() {
                BestImPostDetailsActivity.this.bottomY = BestImPostDetailsActivity.this.userLayout.getBottom();
            }
        });
        // The bottom bar gets all of its flags and counts in one call; the comment count comes
        // from commentCount rather than straight from postInfo.
        this.bottomBar.setState(postInfo.isSaveFlag(), postInfo.isLikeFlag(), postInfo.isDuiFlag(), postInfo.getSaveCount(), postInfo.getLikeCount(), this.commentCount, postInfo.getDuiCount());
    }

    private boolean checkMemberOrJoin() {
        // Returns the membership result and opens the join dialog as a side effect when it fails.
        // Callers only need to check the boolean.
        boolean isMember = this.isHomeMember();
        if(!isMember) {
            this.showJoinDialog();
        }

        return isMember;
    }

    private boolean checkVisibleOrJoin() {
        // Same pattern as checkMemberOrJoin, but with the looser isHomeVisible rule.
        boolean isVisible = this.isHomeVisible();
        if(!isVisible) {
            this.showJoinDialog();
        }

        return isVisible;
    }



    private boolean isHomeAdmin() {
        // The viewer must pass isHomeMember, and the home's person record must have title "1" or
        // "2". Both are required.
        boolean isMember = this.isHomeMember();
        int topType = !this.postInfo.getHomeInfo().getHomePerson().getTitle().equals("2") && !this.postInfo.getHomeInfo().getHomePerson().getTitle().equals("1")?0:1;
        return isMember && topType != 0;
    }

    private void showJoinDialog() {
        // Cancelling and a pending application do nothing. Only an immediate join updates state.
        HomeApplyPresenter.applyJoin(this.activity, this.postInfo.getHomeInfo(), true, false, new HomeApplyPresenter.ApplyCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onJoinSuccess(VirtualHomeInfo info) {
                // After joining, listeners are told to refresh home lists, the looker is stored in
                // GroupSettingsManager, and the title-refresh event carrying the new title is
                // posted. onEventMainThread then marks the looker active here.
                if(!BestImPostDetailsActivity.this.isShare) {
                    BestImPostDetailsActivity.this.eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                    GroupSettingsManager.getInstance().updateMember(BestImPostDetailsActivity.this.postInfo.getLookerMember());
                    HomeListMsgDisplayHelper.postRefreshEvent();
                    BestImPostDetailsActivity.this.showToast("\u60a8\u5df2\u52a0\u5165\u5708\u5b50");
                    BestImPostDetailsActivity.this.eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO")
                            .putExtra("homeId", info.getId()).putExtra("title", info.getHomePerson().getTitle()));
                }

            }

            @Override
            public void onApplySuccess(VirtualHomeInfo info) {
            }
        });
    }

    private void showDeleteDialog() {
        (new DialogBuilder.Builder(this.activity)).setMessage("").setPositiveButton("", new DialogBuilder.Builder.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog, View which) {
                BestImPostDetailsActivity.this.showProgress();
                String feedIds = "" + BestImPostDetailsActivity.this.postId;
                // Activity posts are deleted by their feed ids and fall back to postId when none
                // are given. Other posts always use postId alone.
                if(BestImPostDetailsActivity.this.postType == AppConfig.POST_TYPE_ACTIVITY) {
                    feedIds = BestImPostDetailsActivity.this.postInfo.getFeedIds();
                    if(TextUtils.isEmpty(feedIds)) {
                        feedIds = "" + BestImPostDetailsActivity.this.postId;
                    }
                }

                PostApi.deletePosts(feedIds, new ApiCallback.ApiResultListener() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        BestImPostDetailsActivity.this.dataChanged = true;
                        BestImPostDetailsActivity.this.deleted = true;
                        BestImPostDetailsActivity.this.dismissProgress();
                        BestImPostDetailsActivity.this.showToast("");
                        BestImPostDetailsActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        BestImPostDetailsActivity.this.dismissProgress();
                        BestImPostDetailsActivity.this.showToast(error);
                    }
                });
            }
        }).create().show();
    }

    @Override
    public void registerEvents() {
        // Registration is what lets onEventMainThread receive the title-refresh event posted by
        // showJoinDialog.
        this.eventBus.register(this);
    }

    @Override
    public void unregisterEvents() {
        this.eventBus.unregister(this);
    }

    private void initListeners() {
        this.followText.setOnClickListener(this);
        this.headImage.setOnClickListener(this);
        // a large layout growth means the soft keyboard was closed
        this.rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Collapses the input only when both the face and image panels are hidden, the
                // input is open, both bottoms are nonzero and the layout grew by more than
                // keyboardThreshold. Example: threshold 640 and bottom going from 1000 to 1800
                // (800 > 640) collapses it.
                if(BestImPostDetailsActivity.this.inputBar.getFaceviewVisibility() == View.GONE && BestImPostDetailsActivity.this.inputBar.getImgviewVisibility() == View.GONE && BestImPostDetailsActivity.this.inputShown && oldBottom != 0 && bottom != 0 && bottom - oldBottom > BestImPostDetailsActivity.this.keyboardThreshold) {
                    BestImPostDetailsActivity.this.setInputVisible(false);
                    BestImPostDetailsActivity.this.bottomBar.setVisibility(View.VISIBLE);
                    BestImPostDetailsActivity.this.inputBar.setVisibility(View.GONE);
                }

            }
        });
        this.bottomBar.setOnItemClickListener(new PostDetailBottomBar.OnBottomBarClickListener() {
            @Override
            public void onActionClick(int actionType) {
                // 0 toggles collecting, 1 toggles liking, 2 opens the input unless joinPending, 4
                // scrolls to the first comment. Collecting and liking require membership.
                switch(actionType) {
                    case 0:
                        if(BestImPostDetailsActivity.this.checkMemberOrJoin() && BestImPostDetailsActivity.this.postInfo != null) {
                            if(!BestImPostDetailsActivity.this.postInfo.isSaveFlag()) {
                                BestImPostDetailsActivity.this.collectPost(BestImPostDetailsActivity.this.postInfo.getId());
                            } else {
                                BestImPostDetailsActivity.this.cancelCollect(BestImPostDetailsActivity.this.postInfo.getId());
                            }
                        }
                        break;
                    case 1:
                        if(BestImPostDetailsActivity.this.checkMemberOrJoin() && BestImPostDetailsActivity.this.postInfo != null) {
                            // When isDuiFlag is set, liking is blocked with a toast and neither
                            // like call is made.
                            if(BestImPostDetailsActivity.this.postInfo.isDuiFlag()) {
                                BestImPostDetailsActivity.this.showToast("");
                            } else if(!BestImPostDetailsActivity.this.postInfo.isLikeFlag()) {
                                BestImPostDetailsActivity.this.addLike(BestImPostDetailsActivity.this.postInfo.getId(), 1);
                            } else {
                                BestImPostDetailsActivity.this.removeLike(BestImPostDetailsActivity.this.postInfo.getId());
                            }
                        }
                        break;
                    case 2:
                        if(BestImPostDetailsActivity.this.joinPending) {
                            BestImPostDetailsActivity.this.showToast("");
                        } else {
                            BestImPostDetailsActivity.this.bottomBar.setVisibility(View.GONE);
                            BestImPostDetailsActivity.this.inputBar.setVisibility(View.VISIBLE);
                            BestImPostDetailsActivity.this.inputEdit.setFocusable(true);
                            BestImPostDetailsActivity.this.inputEdit.requestFocus();
                            BestImPostDetailsActivity.this.setInputVisible(true);
                        }
                        break;
                    case 4:
                        // The header layout count is the adapter position of the first comment, so
                        // this scrolls to the top of the thread.
                        BestImPostDetailsActivity.this.recyclerView.smoothScrollToPosition(BestImPostDetailsActivity.this.commentAdapter.getHeaderLayoutCount());
                }

            }
        });
        this.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BestImPostDetailsActivity.this.postInfo != null) {
                    // Runs the pattern over the face-formatted content and hands each non-empty
                    // match to KeyboardUtil.open.
                    SpannableString str = new SpannableString(BestImPostDetailsActivity.this.postInfo.getContent());
                    str = TextFormatUtil.formatFace(str, BestImPostDetailsActivity.this.activity);
                    String strPatter = "";
                    Pattern pattern = Pattern.compile(strPatter);
                    Matcher match = pattern.matcher(str);

                    while(match.find()) {
                        String group = match.group();
                        if(!TextUtils.isEmpty(group)) {
                            KeyboardUtil.open(BestImPostDetailsActivity.this.activity, group, true);
                        }
                    }
                }

            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView's idle state, so the highlight check runs once each
                // scroll comes to rest.
                if(newState == 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if(layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;
                        int first = linearManager.findFirstVisibleItemPosition();
                        // clear the highlight once the highlighted comment has left the screen
                        if(BestImPostDetailsActivity.this.commentAdapter.isHighlight()) {
                            if(BestImPostDetailsActivity.this.scrollPosition != 0 && BestImPostDetailsActivity.this.commentAdapter.getData() != null) {
                                // If scrollPosition points past the loaded data, the check stops
                                // here instead of indexing out of range.
                                if(BestImPostDetailsActivity.this.commentAdapter.getData().size() < BestImPostDetailsActivity.this.scrollPosition) {
                                    return;
                                }

                                int last = linearManager.findLastVisibleItemPosition();
                                // The highlight is cleared once the marked row is fully off screen
                                // above or below. Example: scrollPosition 3 with first visible row
                                // 5 clears it and resets scrollPosition to 0.
                                if(first > BestImPostDetailsActivity.this.scrollPosition) {
                                    ((PostComment)BestImPostDetailsActivity.this.commentAdapter.getData().get(BestImPostDetailsActivity.this.scrollPosition - 1)).setChanged(false);
                                    BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
                                    BestImPostDetailsActivity.this.scrollPosition = 0;
                                } else if(last < BestImPostDetailsActivity.this.scrollPosition) {
                                    ((PostComment)BestImPostDetailsActivity.this.commentAdapter.getData().get(BestImPostDetailsActivity.this.scrollPosition - 1)).setChanged(false);
                                    BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
                                    BestImPostDetailsActivity.this.scrollPosition = 0;
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager)layoutManager;

                    int first = linearManager.findFirstVisibleItemPosition();
                    // While the header is on screen, the sticky bar is shown only when at most 49
                    // dp of the header is left below the top bar and status bar. Example: header
                    // bottom at 500 px, top bar 150 px and status bar 60 px leaves 290 px; at a
                    // density of 3 that is more than 147 px, so the bar stays hidden.
                    if(first == 0) {

                        View item = linearManager.findViewByPosition(first);
                        int[] location = new int[2];
                        item.getLocationInWindow(location);
                        int top = location[1];
                        if (top + item.getHeight() - BestImPostDetailsActivity.this.topBar.getHeight() - BestImPostDetailsActivity.this.getStatusBarHeight() > DimenUtil.dp2px(activity, 49.0F)){
                            stickyLayout.setVisibility(View.GONE);
                        }else{
                            stickyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        BestImPostDetailsActivity.this.stickyLayout.setVisibility(View.VISIBLE);
                        BestImPostDetailsActivity.this.topBar.setContentVisible(true);
                    }

                    // scrollY only adds up deltas and is never reset here. The compact top bar
                    // content shows once it reaches the measured bottom of the author row.
                    BestImPostDetailsActivity.this.scrollY = BestImPostDetailsActivity.this.scrollY + dy;
                    if(BestImPostDetailsActivity.this.scrollY >= BestImPostDetailsActivity.this.bottomY && BestImPostDetailsActivity.this.bottomY != 0) {
                        BestImPostDetailsActivity.this.topBar.setContentVisible(true);
                    } else {
                        BestImPostDetailsActivity.this.topBar.setContentVisible(false);
                    }
                }

            }
        });
        this.inputBar.setOnInputImgClickListener(new CusInputBottomBar.InputImgClickListener() {
            @Override
            public void onInputImgClick(int action) {
                switch(action) {
                    // Action 0 closes the face panel and the soft input, then requests storage
                    // permission with code 4; handlePermissionResult opens the picker. Action 1
                    // drops the chosen image.
                    case 0:
                        inputBar.hideFaceLayout();
                        inputBar.setSoftInputShown(false);
                        requestPermissions(4, new IPermissionEnum.PERMISSION[]{ IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                        break;
                    case 1:
                        imagePath = "";
                        inputBar.setCancelImgVisibility(View.GONE);
                }

            }
        });
        this.refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the highlight, scrolls to the top and reloads the whole
                // post, which reloads the first comment page.
                BestImPostDetailsActivity.this.scrollPosition = 0;
                BestImPostDetailsActivity.this.recyclerView.scrollToPosition(BestImPostDetailsActivity.this.scrollPosition);
                BestImPostDetailsActivity.this.commentAdapter.setHighlight(false);
                BestImPostDetailsActivity.this.loadData(true);
            }

            @Override
            public void onLoadMore() {
                // Loading more sends the ids of the comments already loaded as the paging offset.
                BestImPostDetailsActivity.this.loadComments(1);
            }
        });
        this.commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position is used directly as an index into comments and bounds-checked first.
                // Non-members get the join dialog instead of the menu.
                if(BestImPostDetailsActivity.this.comments.size() - 1 >= position && BestImPostDetailsActivity.this.checkMemberOrJoin()) {
                    if(BestImPostDetailsActivity.this.scrollPosition > 0 && BestImPostDetailsActivity.this.comments.size() >= BestImPostDetailsActivity.this.scrollPosition) {
                        ((PostComment)BestImPostDetailsActivity.this.commentAdapter.getData().get(BestImPostDetailsActivity.this.scrollPosition - 1)).setChanged(false);
                        BestImPostDetailsActivity.this.commentAdapter.notifyDataSetChanged();
                        BestImPostDetailsActivity.this.scrollPosition = 0;
                    }
                    BestImPostDetailsActivity.this.showCommentMenu((PostComment)BestImPostDetailsActivity.this.commentAdapter.getItem(position), position);
                }

            }
        });
        this.commentAdapter.setOnCommentActionListener(new PostCommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(int action, int position) {
                if(BestImPostDetailsActivity.this.comments.size() - 1 >= position && BestImPostDetailsActivity.this.checkMemberOrJoin()) {
                    PostComment comment = (PostComment)BestImPostDetailsActivity.this.commentAdapter.getItem(position);
                    // 0 deletes, 1 opens the comment details for result with code 5 (handled in
                    // onActivityResult), 2 opens the menu, 3 toggles the like, 4 opens the
                    // commenter's home.
                    switch(action) {
                        case 0:
                            BestImPostDetailsActivity.this.deleteComment(comment.getId(), position);
                            break;
                        case 1:
                            if(BestImPostDetailsActivity.this.postInfo != null) {
                                long aId = BestImPostDetailsActivity.this.postId;
                                // For activity posts the details screen gets the activity id; for
                                // other posts it gets postId.
                                if(BestImPostDetailsActivity.this.postType == AppConfig.POST_TYPE_ACTIVITY) {
                                    aId = BestImPostDetailsActivity.this.postInfo.getActiveId();
                                }

                                ActivityNavigator.startCommentDetailsForResult(BestImPostDetailsActivity.this.activity, comment, BestImPostDetailsActivity.this.homeId, aId, BestImPostDetailsActivity.this.ownerHomeId, 0L, false, BestImPostDetailsActivity.this.postInfo.getLookerMember(), position, false, BestImPostDetailsActivity.this.postType, 5);
                            }
                            break;
                        case 2:
                            BestImPostDetailsActivity.this.showCommentMenu(comment, position);
                            break;
                        case 3:
                            if(comment.isLikeFlag()) {
                                BestImPostDetailsActivity.this.cancelLikeComment(comment, position);
                            } else {
                                BestImPostDetailsActivity.this.likeComment(comment, position);
                            }
                            break;
                        case 4:
                            ActivityNavigator.openUserHome(BestImPostDetailsActivity.this.activity, comment.getMember().getAid(), BestImPostDetailsActivity.this.homeId);
                    }
                }

            }
        });
        this.logosView.setOnItemClickAndLayoutOkListener(new StackLogosView.OnItemClickAndLayoutOkListener() {
            @Override
            public void onMoreClick() {
                // The more button opens the full praise list, but only once the post and its home
                // info are known.
                if(postInfo != null) {
                    VirtualHomeInfo info = postInfo.getHomeInfo();
                    if(info != null) {
                        ActivityNavigator.openPraiseList(activity, homeId, info.getName(), 0, postId, creatorAid, true);
                    }
                }

            }

            @Override
            public void onItemClick(int position) {
                // position indexes praiseMembers, and the size check keeps it within the list.
                if(BestImPostDetailsActivity.this.postInfo != null && BestImPostDetailsActivity.this.praiseMembers.size() - 1 >= position) {
                    ActivityNavigator.openMemberInfo(activity, BestImPostDetailsActivity.this.praiseMembers.get(position).getAid(), homeId, 0);
                }

            }

            @Override
            public boolean onLayoutOk(boolean isCollapsed) {
                // When the avatars did not collapse, the count is filled in, the more button is
                // shown after layout and the count label opens the praise list. When collapsed,
                // the label is made not clickable. The callback always returns false.
                if(!isCollapsed) {
                    BestImPostDetailsActivity.this.praiseCountText.setText(String.format("", BestImPostDetailsActivity.this.postInfo.getLikeCount()));
                    BestImPostDetailsActivity.this.logosView.post(new Runnable() {
                        @Override
                        public void run() {
                            BestImPostDetailsActivity.this.logosView.setMoreVisible(true);
                        }
                    });
                    BestImPostDetailsActivity.this.praiseCountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(BestImPostDetailsActivity.this.postInfo != null) {
                                VirtualHomeInfo info = BestImPostDetailsActivity.this.postInfo.getHomeInfo();
                                if(info != null) {
                                    ActivityNavigator.openPraiseList(activity, BestImPostDetailsActivity.this.homeId, info.getName(), 0, BestImPostDetailsActivity.this.postId, BestImPostDetailsActivity.this.creatorAid, true);
                                }
                            }

                        }
                    });
                } else {
                    BestImPostDetailsActivity.this.praiseCountText.setClickable(false);
                }

                return false;
            }
        });
    }

    private void showCommentMenu(final PostComment comment, final int position) {
        // The first menu row is "name:content" of the comment. For the viewer's own comment, index
        // 1 copies the content to the clipboard and index 2 deletes it.
        final String commentText = comment.getMember().getName() + ":" + comment.getContent();
        if(comment.getMember().getAid() == UserSession.getInstance().getAccountId()) {
            final String[] items = new String[]{commentText, "", ""};
            this.popupMenu = new ListDialog(this.activity, items, new int[]{1, -2, -1}, true);
            this.popupMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int index) {
                    if(index == 1) {
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        BestImPostDetailsActivity.this.clipboardManager.setPrimaryClip(clip);
                        Toast.makeText(BestImPostDetailsActivity.this.activity, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_SHORT).show();
                    } else if(index == 2) {
                        BestImPostDetailsActivity.this.deleteComment(comment.getId(), position);
                    }

                }
            });
        } else {
            // For others' comments, deletion in place of reporting is offered when the viewer
            // received the comment or isHomeAdmin passes.
            final boolean isReceiverOrAdmin = comment.getReceiverAid() == this.account.getAccountId() || this.isHomeAdmin();
            String[] array;
            int[] colors;
            if(isReceiverOrAdmin) {
                array = new String[]{commentText, "", "", ""};
                colors = new int[]{};
            } else {
                array = new String[]{commentText, "", "", ""};
                colors = new int[]{};
            }

            this.popupMenu = new ListDialog(this.activity, array, colors, true);
            this.popupMenu.setOnItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int index) {
                    // Index 3 deletes or opens the report reasons, index 2 copies the content,
                    // index 1 starts a reply.
                    if(index == 3) {
                        if(isReceiverOrAdmin) {
                            BestImPostDetailsActivity.this.deleteComment(comment.getId(), position);
                        } else {
                            final String[] reportTypes = new String[]{"", "", "", "", ""};
                            ListDialog reportActionSheet = new ListDialog(BestImPostDetailsActivity.this.activity, reportTypes, new int[]{-2, -2, -2, -2, -2});
                            reportActionSheet.setOnItemClickListener(new ListDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseAdapter adapter, int index) {
                                    BestImPostDetailsActivity.this.reportComment(comment.getId(), reportTypes[index]);
                                }
                            });
                            reportActionSheet.show();
                        }
                    } else if(index == 2) {
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        BestImPostDetailsActivity.this.clipboardManager.setPrimaryClip(clip);
                        Toast.makeText(BestImPostDetailsActivity.this.activity, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_SHORT).show();
                    } else if(index == 1) {
                        // Stores the reply target and its id before showing the input.
                        // setInputVisible(true) leaves replyCommentId unchanged, so the next send
                        // becomes a reply.
                        BestImPostDetailsActivity.this.replyTarget = comment;
                        BestImPostDetailsActivity.this.replyCommentId = comment.getId();
                        BestImPostDetailsActivity.this.inputEdit.setFocusable(true);
                        BestImPostDetailsActivity.this.inputEdit.requestFocus();
                        BestImPostDetailsActivity.this.inputEdit.setHint("" + comment.getMember().getName());
                        BestImPostDetailsActivity.this.setInputVisible(true);
                        BestImPostDetailsActivity.this.inputBar.setVisibility(View.VISIBLE);
                    }

                }
            });
        }

        // Avoids showing the same dialog twice when it is already on screen.
        if(this.popupMenu != null && !this.popupMenu.isShowing()) {
            this.popupMenu.show();
        }

    }

    /**
     * Keeps only a weak reference, so a queued message does not hold the activity in memory.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BestImPostDetailsActivity> activityRef;

        private ActivityHandler(BestImPostDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BestImPostDetailsActivity activity = this.activityRef.get();
            if(activity != null) {
                // Message 2 scrolls to and highlights scrollPosition. Message 99 hides the loading
                // view. Other codes are ignored.
                switch(msg.what) {
                    case 2:
                        activity.scrollToReplyPosition();
                        break;
                    case 99:
                        activity.hideLoading();
                }
            }

        }
    }
}
