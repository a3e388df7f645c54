/*
 * Shows one root comment in a header view above its second-level replies, which
 * GroupApi.getSubCommentList loads into the comments list behind PostSecondCommentAdapter. Sending
 * from the bottom bar goes through sendComment; when a photo has been picked, sendImageComment
 * uploads it first and then calls sendComment with the returned file path. replyId holds the
 * parent for the next send: it starts as the root id, the reply item of the action menu switches
 * it to a chosen reply, and setReplyMode(false) resets it. Like, delete and report calls update
 * the local models only after the server succeeds. When resultChanged is set, finish hands the
 * position, root comment and count back to the caller.
 */
package com.valleren.zq.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.valleren.core.config.AppConfig;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.PostSecondCommentAdapter;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.ImageSizeUtil;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.CusInputBottomBar;
import com.valleren.zq.view.VillageJoinDialog;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：评论详情
 */

public class CommentDetailsActivity extends AbsBaseFragmentActivity implements View.OnClickListener {

    /**
     * Its title is rewritten from commentCount after each load, send and delete.
     */
    private Topbar topbar;

    private SpringView springView;

    private RecyclerView recyclerView;

    /**
     * Added to the adapter as a header, so RecyclerView positions are one greater than indexes
     * into comments.
     */
    private View headerView;

    /**
     * Built in initAdapter with the comments list and the handler, which lets it post message 2
     * back to this activity.
     */
    private PostSecondCommentAdapter adapter;

    /**
     * The same list handed to the adapter; it is cleared, appended, prepended and trimmed in
     * place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<PostComment> comments;

    /**
     * Read from the "comment" extra; its id is the parent for every load and the default replyId,
     * and finish returns it when resultChanged is set.
     */
    private PostComment rootComment;

    private CusInputBottomBar inputBar;

    private EditText inputEdit;

    private ImageView genderImg;

    private ImageView addImg;

    /**
     * Id of a reply to highlight after loading; 0 means no reply is highlighted.
     */
    private long targetCommentId;

    private ImageView mediaImg;

    /**
     * Set after a send, after a root like or unlike succeeds, and as soon as a delete action is
     * chosen from a row; finish only sets a result when it is true.
     */
    private boolean resultChanged;

    private ClipboardManager clipboardManager;

    /**
     * The reply picked through the menu's reply item; sendComment reads it whenever the parent id
     * differs from the root id.
     */
    private PostComment replyTarget;

    private TextView nameTxt;

    private ImageView heartImg;

    private TextView contentTxt;

    private TextView timeTxt;

    private TextView numberTxt;

    private CircularLogoImage headImg;

    private ListDialog actionDialog;

    /**
     * The caller's index for this comment, echoed back as "pos" in finish.
     */
    private int position = -1;

    /**
     * Not reassigned anywhere in this class; passed as the source type to addFeedComment.
     */
    private int sourceType = AppConfig.POST_TYPE_ACTIVITY;

    private long homeId;

    private long postId;

    /**
     * Shared instance that supplies the upload URL for image comments.
     */
    private ZqSingletonUtil mediaUploader;

    /**
     * Parent id for the next send; it stays -1 until initParams copies the root id into it.
     */
    private long replyId = -1L;

    /**
     * Sent to addFeedComment as its coterie id argument.
     */
    private long fromId;

    private String imagePath;

    /**
     * Filled from the picked file; entries 0 and 1 are joined with a comma into the media
     * resource's size string.
     */
    private int[] imageSize;

    /**
     * Taken from the server's "num" field, then increased by one on each send and decreased by one
     * on each delete.
     */
    private int commentCount;

    /**
     * RecyclerView position of the highlighted reply, so its data index is scrollPosition - 1; 0
     * means nothing is highlighted.
     */
    private int scrollPosition;

    /**
     * Taken from the "isPaa" extra; when true, checkCanComment requires membership before any
     * action.
     */
    private boolean isVirtualMode;

    /**
     * Membership record checked by isVirtualHome and updated in place by joinHome.
     */
    private VirtualHomeMember homeMember;

    /**
     * Handles the photo picker result: request 7015 carries the chosen path in "back_with_photo".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves imagePath untouched, so an earlier chosen image stays attached.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 7015:
                if (data != null) {
                    String path = data.getStringExtra("back_with_photo");
                    if (StringUtil.isNotEmpty(path)) {
                        // The size is read from the raw path before the prefix is added.
                        imageSize = ImageSizeUtil.getImageSize(path);
                        imagePath = !path.startsWith("file://") ? "file://" + path : path;
                        ImageLoader.getInstance().display(activity, addImg, imagePath);
                        // Shows the cancel icon so the attached image can be dropped before
                        // sending.
                        inputBar.setCancelImgVisibility(View.VISIBLE);
                    }
                } else {
                    LogToast.showToast(activity, "");
                }
                break;
        }
    }

    /**
     * Runs when the adapter posts message 2: it brings the highlighted reply into view and turns
     * on silent mode, which lets the scroll listener clear the highlight once that row leaves the
     * screen.
     */
    private void resolveSoftInputShown() {
        recyclerView.scrollToPosition(scrollPosition);
        adapter.setSilent(true);
    }

    /**
     * While the face panel or the image panel is open, back only closes the panels, and through
     * setReplyMode(false) also resets the reply target to the root.
     */
    @Override
    public void onBackPressed() {
        if (inputBar.getFaceviewVisibility() == View.VISIBLE
                || inputBar.getImgviewVisibility() == View.VISIBLE) {
            setReplyMode(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * true hides both panels and opens the keyboard for a reply; false hides both panels and the
     * keyboard and also points replyId back at the root comment.
     */
    public void setReplyMode(boolean isReply) {
        if (isReply) {
            inputBar.hideFaceLayout();
            inputBar.hideImageLayout();
            inputBar.setSoftInputShown(true);
        } else {
            // Without this reset, the next send would keep replying to the reply chosen earlier.
            replyId = rootComment.getId();
            inputBar.hideFaceLayout();
            inputBar.hideImageLayout();
            inputBar.setSoftInputShown(false);
        }
    }

    /**
     * Packs the result only when something changed, so the caller can refresh just its entry at
     * "pos" using the returned comment and "num".
     */
    @Override
    public void finish() {
        if (resultChanged) {
            Intent intent = new Intent();
            intent.putExtra("pos", position);
            intent.putExtra("comment", rootComment);
            intent.putExtra("num", commentCount);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_details;
    }

    /**
     * Reads the launch extras; a bundle without "comment" fails at replyId below, because
     * rootComment is dereferenced without a check.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        if (null != bundle) {
            rootComment = (PostComment) bundle.getSerializable("comment");
            homeId = bundle.getLong("homeId");
            postId = bundle.getLong("postId");
            fromId = bundle.getLong("fromId");
            targetCommentId = bundle.getLong("commentId");
            // Decides in initViews whether the topbar shows its right-hand section.
            isDetail = bundle.getBoolean("isDetail");
            homeMember = (VirtualHomeMember) bundle.getSerializable("member");
            position = bundle.getInt("pos");
            isVirtualMode = bundle.getBoolean("isPaa");
            // By default every send replies straight to the root comment.
            replyId = rootComment.getId();
        }
    }

    /**
     * Has to run before the rest of initViews, which attaches this adapter and its listeners; the
     * root author's account id and the mode flag are handed to the adapter.
     */
    private void initAdapter() {
        comments = new ArrayList<>();
        adapter = new PostSecondCommentAdapter(activity, comments, rootComment.getMember().getAid(), isVirtualMode,
                handler);
        mediaUploader = ZqSingletonUtil.getSharedInstance();
    }

    private boolean isDetail;

    @Override
    protected void initViews(View mRoot) {
        // The adapter and the upload helper must exist before any view below refers to them.
        initAdapter();
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        topbar = (Topbar) mRoot.findViewById(R.id.topbar);
        topbar.setTitle("");
        // Outside detail mode the right section is visible, and tapping it resets reply mode and
        // then closes the screen.
        if (!isDetail) {
            topbar.setSectionsVisible(true, false, true);
            topbar.setRightText("", View.INVISIBLE);
        } else {
            topbar.setSectionsVisible(true, false, false);
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View button) {
                finish();
            }

            @Override
            public void onRightClick(View button) {
                setReplyMode(false);
                finish();
            }

            @Override
            public void onRight2Click(View button) {

            }
        });

        inputBar = (CusInputBottomBar) mRoot.findViewById(R.id.bottombar);
        inputEdit = inputBar.getIM_Text_Edit();
        inputBar.setSendListener(this);
        addImg = inputBar.getAddImg();

        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Inflated with the RecyclerView's parent for layout params but left unattached, since the
        // adapter adds it as its header.
        headerView = activity.getLayoutInflater().inflate(R.layout.header_comment_deatils, (ViewGroup) recyclerView
                .getParent(), false);
        headImg = (CircularLogoImage) headerView.findViewById(R.id.user_head);
        nameTxt = (TextView) headerView.findViewById(R.id.nameTxt);
        contentTxt = (TextView) headerView.findViewById(R.id.contentTxt);
        timeTxt = (TextView) headerView.findViewById(R.id.timeTxt);
        heartImg = (ImageView) headerView.findViewById(R.id.heartImg);
        genderImg = (ImageView) headerView.findViewById(R.id.genderImg);
        numberTxt = (TextView) headerView.findViewById(R.id.numberTxt);
        mediaImg = (ImageView) headerView.findViewById(R.id.img);

        adapter.addHeaderView(headerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        springView.setHeader(new DefaultHeader(activity));
        springView.setFooter(new DefaultFooter(activity));
        springView.setType(SpringView.Type.FOLLOW);

        heartImg.setOnClickListener(this);
        if (null != rootComment) {
            // The heart icon mirrors the root's like flag; likeMainComment and unlikeMainComment
            // repaint it after a successful toggle.
            if (rootComment.isLikeFlag()) {
                heartImg.setImageResource(R.drawable.ic_heart_pressed);
            } else {
                heartImg.setImageResource(R.drawable.ic_heart_normal);
            }
            contentTxt.setVisibility(View.VISIBLE);
            // Non-empty content goes through linkifyUrls and then formatContent before display;
            // empty content hides the text view.
            if (!TextUtils.isEmpty(rootComment.getContent())) {
                contentTxt.setVisibility(View.VISIBLE);
                SpannableString mContent = new SpannableString(rootComment.getContent());
                mContent = TextLinkUtil.linkifyUrls(mContent, activity, contentTxt);
                mContent = TextLinkUtil.formatContent(mContent, activity);
                contentTxt.setText(mContent);
            } else {
                contentTxt.setVisibility(View.GONE);
            }
            // The third setLogo argument picks the avatar style: 4 outside virtual mode; inside
            // it, title "1" gives 0, title "3" gives 1, followFlag 2 gives 2, and anything else
            // gives 3.
            if (!isVirtualMode) {
                headImg.setLogo(activity, ImageUrls.resolveUrl(rootComment.getMember().getLogo(),
                        ServerConfig.currentDomain), 4);
            } else {
                if ("1".equals(rootComment.getMember().getTitle())) {
                    headImg.setLogo(activity, ImageUrls.resolveUrl(rootComment.getMember().getLogo(),
                            ServerConfig.currentDomain), 0);
                } else if ("3".equals(rootComment.getMember().getTitle())) {
                    headImg.setLogo(activity, ImageUrls.resolveUrl(rootComment.getMember().getLogo(),
                            ServerConfig.currentDomain), 1);
                } else if (rootComment.getMember().getFollowFlag() == 2) {
                    headImg.setLogo(activity, ImageUrls.resolveUrl(rootComment.getMember().getLogo(),
                            ServerConfig.currentDomain), 2);
                } else {
                    headImg.setLogo(activity, ImageUrls.resolveUrl(rootComment.getMember().getLogo(),
                            ServerConfig.currentDomain), 3);
                }
            }


            // Only the single media resource of the root comment is shown, in the header image.
            if (null != rootComment.getMediaResource()) {
                List<MediaResource> mediaResources = new ArrayList<>();
                mediaResources.add(rootComment.getMediaResource());
                ImageLoader.getInstance().display(activity, mediaImg, ImageUrls.resolveUrl(mediaResources
                        .get(0).getFilePath(), ServerConfig.currentDomain));
            }
            nameTxt.setText(rootComment.getMember().getName());
            timeTxt.setText(DateUtil.formatTime(rootComment.getCtime()));
            int resId;
            // Gender 1 gets the boy icon, 2 gets the girl icon, and any other value falls back to
            // the boy icon.
            if (rootComment.getMember().getGender() == 1) {
                resId = R.drawable.icon_public_gender_boy;
            } else if (rootComment.getMember().getGender() == 2) {
                resId = R.drawable.icon_public_gender_girl;
            } else {
                resId = R.drawable.icon_public_gender_boy;
            }
            genderImg.setImageResource(resId);
        }


        // Tapping a reply row opens its action menu, provided the position is within comments.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (comments.size() - 1 >= position) {
                    // Any existing highlight is cleared before the permission check, so it
                    // disappears even if the menu is not shown.
                    if (scrollPosition > 0 && comments.size() >= scrollPosition) {
                        // scrollPosition counts the header row, so subtracting one gives the index
                        // into the data list.
                        PostComment nPostComment = (PostComment) CommentDetailsActivity.this.adapter.getData().get
                                (scrollPosition - 1);
                        nPostComment.setChanged(false);
                        CommentDetailsActivity.this.adapter.notifyDataSetChanged();
                        scrollPosition = 0;
                    }
                    if (!checkCanComment()) {
                        return;
                    }
                    showCommentMenu((PostComment) CommentDetailsActivity.this.adapter.getItem(position), position);
                }
            }
        });
        // Row buttons report an action code: 0 deletes the reply, 1 opens its menu, and 2 toggles
        // its like.
        adapter.setCommentActionListener(new PostSecondCommentAdapter.CommentActionListener() {
            @Override
            public void onAction(int action, final int position) {
                // Ignores positions past the end of the loaded list.
                if (comments.size() - 1 < position) {
                    return;
                }
                if (!checkCanComment()) {
                    return;
                }
                PostComment item = (PostComment) CommentDetailsActivity.this.adapter.getItem(position);
                switch (action) {
                    case 0:
                        resultChanged = true;
                        deleteComment(item.getId(), position);
                        break;
                    case 1:
                        showCommentMenu(item, position);
                        break;
                    case 2:
                        if (item.isLikeFlag()) {
                            unlikeComment(item);
                        } else {
                            likeComment(item);
                        }
                        break;
                }
            }
        });
        // The image button closes the face panel and the keyboard, then asks for storage
        // permission; handlePermissionResult opens the picker once permission is granted.
        inputBar.setOnInputImgClickListener(new CusInputBottomBar.InputImgClickListener() {
            @Override
            public void onInputImgClick(int position) {
                inputBar.hideFaceLayout();
                inputBar.setSoftInputShown(false);
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{
                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
            }
        });
        contentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpannableString mContent = new SpannableString(rootComment.getContent());
                mContent = TextLinkUtil.formatContent(mContent, activity);
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(mContent);
                while (matcher.find()) {
                    String url = matcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        AndroidSysUtil.openUrlInApp(activity, url, true);
                    }
                }
            }
        });
        // Pull-down reloads from the start; pull-up asks for more, passing the ids already loaded.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(rootComment.getId(), REFRESH);
            }

            @Override
            public void onLoadMore() {
                loadComments(rootComment.getId(), LOAD_MORE);
            }
        });
        // Clears the highlight once the user scrolls it out of view, but only after
        // resolveSoftInputShown or the initial scroll has set silent mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs once per finished
                // scroll, not on every frame.
                if (newState == 0) {
                    //获取layout的类型
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //根据layout类型，拿到相应的LayoutManager
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        int firstVisibleItemPosition = linearManager.findFirstVisibleItemPosition();

                        if (adapter.isSilent()) {
                            // The size check keeps scrollPosition - 1 a valid index after replies
                            // have been removed.
                            if (scrollPosition != 0 && adapter.getData() != null && adapter.getData().size() >=
                                    scrollPosition) {
                                int lastVisibleItemPosition = linearManager.findLastVisibleItemPosition();
                                // Example: with scrollPosition 3 and the first visible position 5,
                                // the highlighted row is above the screen, so its changed flag is
                                // cleared and scrollPosition goes back to 0.
                                if (firstVisibleItemPosition > scrollPosition) {
                                    PostComment nPostComment = (PostComment) CommentDetailsActivity.this.adapter
                                            .getData().get
                                            (scrollPosition - 1);
                                    nPostComment.setChanged(false);
                                    CommentDetailsActivity.this.adapter.notifyDataSetChanged();
                                    scrollPosition = 0;
                                } else if (lastVisibleItemPosition < scrollPosition) {
                                    PostComment nPostComment = (PostComment) CommentDetailsActivity.this.adapter
                                            .getData().get
                                            (scrollPosition - 1);
                                    nPostComment.setChanged(false);
                                    CommentDetailsActivity.this.adapter.notifyDataSetChanged();
                                    scrollPosition = 0;
                                }
                            }
                        }
                    }
                }
            }
        });
        //初始化完成后去服务器请求评论列表
        loadComments(rootComment.getId(), REFRESH);
    }

    /**
     * True only for an active member: a non-zero account id, a title that is present and not "0",
     * and status 1. joinHome sets all three, so after a successful join this returns true.
     */
    public boolean isVirtualHome() {
        if (homeMember != null && homeMember.getAccountId() != 0
                && homeMember.getTitle() != null && !(homeMember.getTitle().equals("0"))
                && homeMember.getStatus() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[]
            isAccredit) {
        // The base class gets the first chance; when it reports the result as handled, nothing
        // else runs here.
        boolean result = super.handlePermissionResult(requestCode, permission, isAccredit);
        if (result) {
            return true;
        }
        // Only the first entry is checked, which matches the single storage permission requested
        // from the image button; every result is then reported as handled.
        if (permission[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && isAccredit[0]) {
            ZqSingletonUtil.getSharedInstance().openMediaWithPermission(activity, true, false, 1);
        }
        return true;
    }

    /**
     * REFRESH sends no filter and replaces the list. LOAD_MORE sends the ids already loaded as
     * filterId and appends the page that comes back.
     */
    private void loadComments(final long parentCommentId, final int type) {
        hideLoadingView();
        String filterId = "";
        if (type == REFRESH) {
            filterId = "";
        } else if (type == LOAD_MORE) {
            if (comments.size() == 0) {
                filterId = "";
            } else {
                String firstId = "";
                // Example: loaded ids 11, 12 and 13 give "11,12,13,", and the substring below
                // drops the trailing comma.
                for (PostComment comment : comments) {
                    firstId += comment.getId() + ",";
                }
                // Safe here because this branch only runs with at least one loaded comment.
                firstId = firstId.substring(0, firstId.length() - 1);
                filterId = firstId;
            }
        }
        GroupApi.getSubCommentList(parentCommentId, filterId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                showLoadingView();
                springView.finishRefresh();
                // A refresh empties the list only once the response arrives, so the old rows stay
                // visible while it loads.
                if (type == REFRESH) {
                    comments.clear();
                }
                commentCount = response.optInt("num");
                if (commentCount > 0) {
                    topbar.setTitle("" + commentCount);
                } else {
                    topbar.setTitle("");
                }
                JSONArray array = response.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    PostComment comment = new PostComment(object);
                    comments.add(comment);
                    // i + 1 matches the header offset used by the scroll listener and the click
                    // handler.
                    if (targetCommentId != 0 && targetCommentId == comment.getId()) {
                        scrollPosition = i + 1;
                        comment.setChanged(true);
                    }
                }
                // The header's like count is refreshed from the root comment each time a page
                // loads.
                numberTxt.setText("" + rootComment.getLikeCount());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                // A failed load keeps the current list, stops the spring animation and shows the
                // server's error text.
                showLoadingView();
                springView.finishRefresh();
                showToast(error);
            }
        });
    }

    /**
     * Receives messages from the adapter; only what == 2 is acted on. Returning false also lets
     * the Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    resolveSoftInputShown();
                    break;
            }
            return false;
        }
    });


    /**
     * Load type that clears the list and sends no filter.
     */
    private static final int REFRESH = 0;


    /**
     * Load type that appends results and sends the ids already loaded.
     */
    private static final int LOAD_MORE = 1;

    /**
     * Dispatches the send button and the header heart; both go through checkCanComment first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if (!checkCanComment()) {
                    break;
                }
                if (null != rootComment) {
                    String content = inputEdit.getText().toString().trim();
                    // A send needs trimmed text or an attached image; text alone is allowed and so
                    // is an image alone.
                    if (!StringUtil.isEmpty(content) || !TextUtils.isEmpty(imagePath)) {
                        //发送评论
                        if (!TextUtils.isEmpty(imagePath)) {
                            //图片评论
                            MediaResource mediaResource = new MediaResource();
                            // Source path type 1 and file type 2 for a ".gif" path, otherwise 1,
                            // are set before the upload; imageSize {640, 480} would become
                            // "640,480".
                            mediaResource.setSourcePathType(1);
                            mediaResource.setFileType(StringUtil.isNotEmpty(imagePath) && imagePath.endsWith(".gif") ?
                                    2 : 1);
                            mediaResource.setImageSize(imageSize[0] + "," + imageSize[1]);
                            sendImageComment(content, replyId, mediaResource);
                        } else {
                            //文字评论
                            sendComment(homeId, replyId, postId, content, "", fromId, null);
                        }
                        // replyId has already been passed as an argument, so resetting it here
                        // does not change the request that is in flight.
                        setReplyMode(false);
                    } else {
                        Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.heartImg:
                if (!checkCanComment()) {
                    break;
                }
                if (null != rootComment) {
                    // Toggles the root's like; the icon and count change only after the server
                    // replies.
                    if (rootComment.isLikeFlag()) {
                        unlikeMainComment(rootComment, true);
                    } else {
                        likeMainComment(rootComment, true);
                    }
                }
                break;
        }
    }

    /**
     * Outside virtual mode this always allows the action. In virtual mode it allows it only for an
     * active member, and otherwise shows the join dialog and returns false.
     */
    private boolean checkCanComment() {
        boolean can = !isVirtualMode || isVirtualHome();
        if (!can) {
            if (isVirtualMode) {
                showJoinDialog();
            } else {
                can = !isVirtualMode;
            }
        }
        return can;
    }

    /**
     * 加入圈子弹框
     */
    private void showJoinDialog() {
        // Confirming the dialog joins with status 0.
        VillageJoinDialog dialog = new VillageJoinDialog(activity);
        dialog.setListener(new VillageJoinDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                joinHome(0);
            }
        });
        dialog.show();
    }

    /**
     * 加入虚拟家园
     */
    private void joinHome(int status) {
        // On success it broadcasts refresh intents, then marks homeMember as active with status 1,
        // title "5" and the current account, so isVirtualHome passes from then on; homeMember must
        // not be null.
        showWaiting();
        GroupApi.joinHome(homeId, status, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                homeMember.setStatus(1);
                homeMember.setTitle("5");
                homeMember.setAccountId(BaseApplication.getInstance().getAccountId());
                // Hands the updated member to the IM manager, so other screens see the new
                // membership.
                VirtualHomeImManager.getInstance().setHomeMember(homeMember);
                HallListMsgDisplayHelper.postListRefresh();
                showToast("您已加入圈子");
                eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }


    /**
     * Sends the reason text chosen from the report list for the given comment id, showing a
     * waiting dialog until the server replies.
     */
    private void reportComment(long pid, String reason) {
        showWaiting();
        GroupApi.reportFeedComment(pid, reason, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                showToast("");
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * Unlikes a reply; the flag and count change only on success, so a failure leaves the row as
     * it was. Example: 5 likes become 4.
     */
    private void unlikeComment(final PostComment comment) {
        showWaiting();
        GroupApi.unlikeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * Unlikes the root comment and repaints the header, updating the rootComment field rather than
     * the argument; resultChanged lets the caller see the new count.
     */
    private void unlikeMainComment(final PostComment comment, boolean fromMain) {
        showWaiting();
        GroupApi.unlikeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                resultChanged = true;
                rootComment.setLikeFlag(false);
                rootComment.setLikeCount(rootComment.getLikeCount() - 1);
                if (rootComment.isLikeFlag()) {
                    heartImg.setImageResource(R.drawable.ic_heart_pressed);
                } else {
                    heartImg.setImageResource(R.drawable.ic_heart_normal);
                }
                numberTxt.setText("" + rootComment.getLikeCount());
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * Likes a reply and adds one to its count after the server confirms, then redraws the list.
     */
    private void likeComment(final PostComment comment) {
        showWaiting();
        GroupApi.likeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                comment.setLikeCount(comment.getLikeCount() + 1);
                comment.setLikeFlag(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * Likes the root comment; on success it sets the flag, adds one to the count, repaints the
     * heart and count, and marks the result as changed.
     */
    private void likeMainComment(final PostComment comment, boolean fromMain) {
        showWaiting();
        GroupApi.likeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                resultChanged = true;
                rootComment.setLikeFlag(true);
                rootComment.setLikeCount(rootComment.getLikeCount() + 1);
                if (rootComment.isLikeFlag()) {
                    heartImg.setImageResource(R.drawable.ic_heart_pressed);
                } else {
                    heartImg.setImageResource(R.drawable.ic_heart_normal);
                }
                numberTxt.setText("" + rootComment.getLikeCount());
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * 显示评论操作菜单
     */
    private void showCommentMenu(final PostComment comment, final int position) {
        // Item 0 of every menu is "name:content". For the user's own comment, which 1 copies and
        // which 2 deletes; for other comments, which 1 starts a reply, which 2 copies, and which 3
        // deletes when the user is the receiver, otherwise opening a report list.
        final String content = comment.getMember().getName() + ":" + comment.getContent();
        // A comment is treated as the user's own when its author's account id equals the current
        // account id.
        if (comment.getMember().getAid() == BaseApplication.getInstance().getAccountId()) {
            final String[] items = {content, "", ""};
            actionDialog = new ListDialog(activity, items, new int[]{1, -2, -1}, true);
            actionDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int which) {
                    if (which == 1) {
                        clipboardManager.setText(comment.getContent());
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    } else if (which == 2) {
                        deleteComment(comment.getId(), position);
                    }
                }
            });
        } else {
            // The receiver check decides whether item 3 deletes the comment or opens the report
            // list.
            final boolean isGroupCircle = comment.getReceiverAid() == BaseApplication.getInstance().getAccountId();
            String[] items;
            int[] values;
            if (isGroupCircle) {
                items = new String[]{content, "", "", ""};
                values = new int[]{};
            } else {
                items = new String[]{content, "", "", ""};
                values = new int[]{};
            }
            actionDialog = new ListDialog(activity, items, values, true);
            actionDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, int which) {
                    if (which == 3) {
                        if (comment.getReceiverAid() == BaseApplication.getInstance().getAccountId()) {
                            deleteComment(comment.getId(), position);
                        } else {
                            final String[] items = {"", "", "", "", ""};
                            final ListDialog dialog = new ListDialog(activity, items, new int[]{-2, -2, -2, -2, -2});
                            dialog.setItemClickListener(new ListDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseAdapter adapter, int index) {
                                    // The text of the tapped report item is sent as the reason.
                                    reportComment(comment.getId(), items[index]);
                                }
                            });
                            dialog.showDialog();
                        }
                    } else if (which == 2) {
                        ClipData mClipData = ClipData.newPlainText("Label", comment.getContent());
                        clipboardManager.setPrimaryClip(mClipData);
                        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    } else if (which == 1) {
                        // Storing both the target and its id lets sendComment build the local copy
                        // with the right target name.
                        replyTarget = comment;
                        replyId = comment.getId();
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        // The hint is built from the target's name, so the input shows who is
                        // being answered.
                        inputEdit.setHint("" + comment.getMember().getName());
                        setReplyMode(true);
                    }
                }
            });
        }

        // Prevents a second show when the dialog is already on screen.
        if (actionDialog != null && !actionDialog.isShowing()) {
            actionDialog.showDialog();
        }
    }

    /**
     * position is an index into comments; the row is removed only after the server confirms.
     * Example: a count of 1 drops to 0 and the title takes its no-count form.
     */
    private void deleteComment(long commentId, final int position) {
        showWaiting();
        GroupApi.deleteFeedComment(commentId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                dismissLoadingDialogIfShown();
                comments.remove(position);
                commentCount = commentCount - 1;
                if (commentCount > 0) {
                    topbar.setTitle(commentCount + "");
                } else {
                    topbar.setTitle("");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String error) {
                dismissLoadingDialogIfShown();
                showToast(error);
            }
        });
    }

    /**
     * 评论，回复
     */
    private void sendComment(long groupId, final long parentCommentId, long postId, final String content,
                             String imageList, long coterieId, final MediaResource mediaResource) {
        // A send first clears any current highlight, because the new reply will take the highlight
        // at position 1.
        if (scrollPosition > 0 && comments.size() >= scrollPosition) {
            PostComment nPostComment = (PostComment) adapter.getData().get(scrollPosition - 1);
            nPostComment.setChanged(false);
            adapter.notifyDataSetChanged();
            scrollPosition = 0;
        }

        // sourceType and the coterie id go with every comment; imageList is the JSON from the
        // upload, or empty for a text comment.
        GroupApi.addFeedComment(groupId, parentCommentId, postId, content, imageList, coterieId,
                sourceType, new RoomApi
                        .ResponseCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject object) {
                        // Closes the waiting dialog opened by sendImageComment; a text-only send
                        // opens none.
                        dismissLoadingDialogIfShown();
                        inputEdit.setText("");
                        resultChanged = true;
                        imagePath = "";
                        ImageLoader.getInstance().displayResource(activity, addImg, R.drawable.ic_add_bottom);
                        inputBar.setCancelImgVisibility(View.GONE);
                        inputEdit.setHint("");
                        commentCount = commentCount + 1;
                        topbar.setTitle(commentCount + "");
                        // The server id is used to build a local copy, so the new reply appears
                        // without reloading the list.
                        long comId = object.optLong("id");
                        VirtualHomeMember virtualHomeMember = new VirtualHomeMember(BaseApplication.getInstance()
                                .getAccountId(),
                                BaseApplication.getInstance().getAccountName(), BaseApplication.getInstance()
                                .getAccountLogo(), 1);
                        PostComment nComment;
                        // When the parent is not the root, replyTarget was set by the menu's reply
                        // item, which is the only place replyId moves away from the root id.
                        if (parentCommentId != rootComment.getId()) {
                            nComment = new PostComment(comId, System.currentTimeMillis(), content, mediaResource, true
                                    , replyTarget.getId(), replyTarget.getMember().getName());
                            nComment.setTargetComment(replyTarget);
                        } else {
                            nComment = new PostComment(comId, System.currentTimeMillis(), content, mediaResource, true
                                    , rootComment.getId(), rootComment.getMember().getName());
                        }
                        nComment.setMember(virtualHomeMember);
                        // New replies go to the top, and scrollPosition 1 highlights that first
                        // row under the header.
                        comments.add(0, nComment);
                        // The root carries the updated list, so finish returns it to the caller.
                        rootComment.setComments(comments);
                        scrollPosition = 1;
                        // Silent mode is switched off so the scroll listener leaves the new
                        // highlight in place until resolveSoftInputShown turns it back on.
                        adapter.setSilent(false);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        // On failure the typed text and the hint are cleared, and the server's
                        // error is shown.
                        dismissLoadingDialogIfShown();
                        inputEdit.setText("");
                        inputEdit.setHint("");
                        showToast(error);
                    }
                });
    }

    /**
     * 上传图片，发布评论
     */
    private void sendImageComment(final String content, final long replyPoid, final MediaResource mediaResource) {
        // The waiting dialog opened here stays up through sendComment and is closed by its
        // callback or by an upload failure.
        showWaiting();
        try {
            HttpRequest.uploadAsync(mediaUploader.getUploadUrl(), imagePath, new HttpCallback() {
                @Override
                public void onFailure(Object response, HTTPException e) {
                    dismissLoadingDialogIfShown();
                    showToast("");
                }

                @Override
                public void onSuccess(Object response, String strResult) {
                    try {
                        JSONObject object = new JSONObject(strResult);
                        // The uploaded file path is read from data.filePath in the upload
                        // response.
                        JSONObject data = object.optJSONObject("data");
                        String path = data.optString("filePath");
                        mediaResource.setFilePath(path);
                        List<MediaResource> mediaResources = new ArrayList<>();
                        mediaResources.add(mediaResource);
                        // The resource is sent as a one-element JSON list, the shape
                        // addFeedComment receives as imageList.
                        String imageList = new Gson().toJson(mediaResources);
                        sendComment(homeId, replyPoid, postId, content, imageList, fromId, mediaResource);
                    } catch (JSONException e) {
                        dismissLoadingDialogIfShown();
                        e.printStackTrace();
                    }
                }
            }, new UploadProgressListener() {
                // Upload progress is not shown.
                @Override
                public void onProgress(long times, long totalBytes, float progress, float speed) {
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the upload, so the waiting dialog does not
            // stay open.
            e.printStackTrace();
            dismissLoadingDialogIfShown();
        }
    }
}
