/*
 * Shows one post with its header content, media, counters and a pageable comment list, and lets
 * the user collect, like, follow, comment, report, delete and download from it. onAfterCreate
 * fetches the post with GroupApi.getFeed, bindPostInfo fills the header view, and only then does
 * loadComments fill the shared comments list, because the comment request for activity posts needs
 * postInfo. Each action calls GroupApi, then patches postInfo and the views locally instead of
 * refetching, and marks dataChanged and resultChanged so that finish returns the edited post to
 * the caller. highlightPos is shared by the adapter callbacks, uiHandler and the scroll listener,
 * and counts adapter positions, where position 0 is the header view.
 */
package com.valleren.zq.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.transition.Explode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.valleren.core.config.AppConfig;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.downloader.TasksManager;
import com.valleren.core.downloader.TasksManagerModel;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.NetworkUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.OldPostAdapter;
import com.valleren.zq.adapter.PostCommentAdapter;
import com.valleren.zq.adapter.PostDetailPraiseAdapter;
import com.valleren.zq.adapter.PostGridShowAdapter;
import com.valleren.zq.adapter.VillageHorAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.HallListMsgDisplayHelper;
import com.valleren.zq.util.ImageSizeUtil;
import com.valleren.zq.util.VirtualHomeImManager;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.CusInputBottomBar;
import com.valleren.zq.view.VillageJoinDialog;
import com.valleren.zq.view.sneaker.Sneaker;
import com.valleren.zq.view.video.SampleAudio;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情页面
 */
public class VirtualHomePostDetailAct extends AbsBaseFragmentActivity implements View.OnClickListener, ListDialog.ItemClickListener{

    private TextView commentCountText; //评论数
    private TextView collectText; //收藏数
    private TextView followText; //关注按钮
    private TextView heartText; //喜欢数
    private LinearLayout promptingLayout; //展开收起文字的布局，也是提示“展开阅读全文”
    private TextView switchText; //提示当前 展开 收起
    private ImageView switchImage; //展开收起图标
    private LinearLayout switchLayout; //用于修改 文档内容折叠
    private LinearLayout allHomeLayout; //出现所有的圈子
    private LinearLayout collectLayout; //收藏
    private LinearLayout heartLayout; //喜欢
    private ImageView heartImage;
    private ImageView collectImage;
    private LinearLayout packLayout;//圈子顶部
    private ImageView packImage;
    private LinearLayout downloadLayout; //下载
    private LinearLayout commentLayout; //评论
    private LinearLayout praiseLayout;//收藏的人
    private LinearLayout floatingLayout; //悬浮评论数、赞、收藏、下载View
    private Button buyButton; //购买按钮

    private CircularLogoImage userHead; //头像
    private TextView usernameText; //昵称
    private TextView createTimeText; //创造时间
    private TextView titleText; //加粗 标题
    private TextView contentText; //内容
    private TextView numberText; //图文帖子的字数
    private TextView priceText; //图文帖子的售价
    private RelativeLayout imageTextLayout; //图文帖子的付费蒙层
    private TextView footerText; //评论区底部提示
    //单张图片显示
    private FrameLayout singleViewLayout;
    private MyImageView childImage;
    //文件的浏览类：图片、视频、音频
    private RecyclerView imageRecycler; //多张图片
    private StandardGSYVideoPlayer videoPlayer; //播放视频
    private SampleAudio audioPlayer; //播放音频
    private TextView packText; //圈子顶部Text
    private RecyclerView restRecycler;
    private RecyclerView oldFeedRecycler;
    private RecyclerView praiseRecycler;
    private View footerView; //评论为空的时候
    private View headerView;
    private List<PostComment> comments; //帖子评论
    /**
     * Read from the launching bundle in initParams. postId selects the post to fetch, and homeId
     * is sent with likes, comment loads and joins. fromId goes out as the creator argument of each
     * new comment and to the comment detail screen, while creatorAid is only forwarded to other
     * screens.
     */
    private long postId, homeId, fromId, creatorAid;
    /**
     * Comment id to mark once comments load; loadComments compares each fetched id against it, and
     * 0 disables the match.
     */
    private long targetCommentId; //需要高亮的评论ID
    private int appType; //应用类型
    /**
     * Local copy of the post's comment total. bindPostInfo seeds it from getAllCommentCount for
     * activity posts and from getCommentsNum otherwise, and each add or delete writes it back to
     * that same field.
     */
    private int commentCount; //评论数
    private boolean isHomeMember;
    private boolean contentExpanded = false; //true:展开显示全文
    /**
     * Gate for finish: a result intent is set only when this is true. Follow and unfollow set it
     * without touching resultChanged, so a follow alone returns isChange false.
     */
    private boolean dataChanged; //记录数据是否已经发生过修改
    private boolean postDeleted; //记录帖子是否已经被删除
    private boolean resultChanged; //帖子信息是否更改过(这里的更改过包括点赞,收藏,评论等信息)

    private ArrayList<VirtualHomeMember> praiseMembers;
    private VirtualHomePostInfo postInfo;
    private TasksManagerModel downloadTask;
    private SpringView springView; //刷新View
    private RecyclerView commentRecycler; //评论列表
    private PostCommentAdapter commentAdapter;
    private PostDetailPraiseAdapter praiseAdapter;
    private OldPostAdapter oldPostAdapter;
    private VillageHorAdapter villageAdapter;
    private ArrayList<VirtualHomePostInfo> oldPosts;
    private ArrayList<VirtualHomeInfo> homeList;
    private ZqSingletonUtil zqUtil;
    private ListDialog moreActionSheet;
    private TextView footerTxt;

    private BaseApplication currentUser; //当前用户
    private long currentUserId; //当前用户ID
    /**
     * -1 sends a top-level comment. The reply menu item sets it to the chosen comment's id, and
     * setInputVisible(false) puts it back to -1.
     */
    private long replyCommentId = -1; //回复的评论ID，-1表示直接评论帖子
    private PostComment replyComment; //发布评论，判断是直接给帖子的评论，还是对某个评论的评论
    private ClipboardManager clipboard; //剪贴板管理
    /**
     * Nothing in this class reassigns it, so it stays 1. sendComment appends new comments for
     * orders 1 and 2 and prepends them for 3, and getFeedComments receives it as the sort order.
     */
    private int commentOrder = 1; //评论排序方式
    private String pendingImagePath; //需要上传的图像（评论）

    private ListDialog actionSheet;
    /**
     * Adapter position of the highlighted comment, one more than its index in comments because the
     * header occupies position 0; 0 means no highlight. Example: a match at comments index 4 gives
     * 5, and the code reads the entry back with getData().get(highlightPos - 1).
     */
    private int highlightPos = 0; //高亮的评论位置
    /**
     * Slot index handed in by the caller and echoed back in finish as "pos". It stays -1 only when
     * no bundle arrives, because Bundle.getInt returns 0 for a missing key.
     */
    private int position = -1; //数据带进来的，返回带回去的，更新在哪一个item

    /**
     * Set by bindVideoOrAudio to the resolved address of the first or second media file and reused
     * by the download flow. It stays null for posts without audio or video, which
     * handlePermissionResult checks before downloading.
     */
    private String mediaUrl; //下载和播放普通用的url连接
    private String imageUrl = ""; //视频封面
    /**
     * Stays 2 unless bindVideoOrAudio finds audio (0) or video (1); TasksManager.addTask receives
     * it as the download type.
     */
    private int mediaType = 2; //下载类型：0音频，1视频

    /**
     * Parsed by ImageSizeUtil when a photo is picked and sent as "w,h" with an image comment; the
     * send path indexes [0] and [1] directly.
     */
    private int[] imageSize; //选中图片的尺寸，并评论带入的参数[w,h]

    private Topbar topbar;
    private EditText inputEdit; //输入框
    private ImageView addImage;
    private CusInputBottomBar bottomBar;

    /**
     * Recorded on ACTION_DOWN over the savers list so that ACTION_UP can tell a tap from a swipe.
     */
    private float touchDownX; //点击开始时候的X坐标
    private float touchDownY; //点击开始时候的Y坐标

    /**
     * The message uiHandler treats as "scroll to the highlighted comment". The handler is passed
     * into PostCommentAdapter in initAdapters, while message 6 comes from bindPostInfo.
     */
    private static final int GET_MODE_COMMENT = 2;

    /**
     * Runs on the thread that created the activity. The callback returns false, so Handler's own
     * handleMessage still runs afterwards. onDestroy removes pending messages so neither case
     * touches views after teardown.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MODE_COMMENT:
                    // Scrolling brings the highlighted comment on screen. Setting ignoreChanges to
                    // true arms the scroll listener, which only clears the highlight while that
                    // flag is set.
                    commentRecycler.scrollToPosition(highlightPos);
                    commentAdapter.setIgnoreChanges(true);
                    break;
                case 6:
                    // getLineCount is only meaningful after layout, which is why bindPostInfo
                    // sends this message from contentText.post. Text over 6 lines is cut to 6 with
                    // the expand prompt shown, matching the collapsed state that switchLl
                    // restores; 6 or fewer lines hide the prompt.
                    if (contentText.getLineCount() > 6) {
                        promptingLayout.setVisibility(View.VISIBLE);
                        contentText.setMaxLines(6);
                        contentText.requestLayout();
                    } else {
                        promptingLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });

    //下载监听
    private FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {

        // FileDownloader callbacks for tasks built in startDownload and handleDownloadStatus; only
        // started, completed and error do anything. started shows a banner that does not hide
        // itself, and completed replaces it with an auto-hiding one.
        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            Sneaker.with(VirtualHomePostDetailAct.this).setTitle("").setAutoHide(false).showSuccess(R.drawable.ic_download);
        }

        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Sneaker.with(VirtualHomePostDetailAct.this).setTitle("").setAutoHide(true).showSuccess(R.drawable.ic_success);
            TasksManager.getInstance().removeDownloader(task.getId());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Error also removes the task from TasksManager by id before handing over to
            // handleDownloadStatus for the message.
            TasksManager.getInstance().removeDownloader(task.getId());
            handleDownloadStatus(-1);
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Saves the post on the server and, on success, mirrors the change locally. saveFlag is set,
     * saveCount rises by one, the collect icon and count are refreshed, and the current user is
     * appended to the savers strip, which is made visible even if it was hidden.
     */
    private void collectPost(long postId) {
        showWaiting();
        GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true; //数据修改过
                resultChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setSaveFlag(true);
                postInfo.setSaveCount(postInfo.getSaveCount() + 1);
                collectText.setText(formatCount(postInfo.getSaveCount()));
                collectImage.setImageResource(postInfo.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
                // The saver entry is built from BaseApplication's current account, so
                // uncollectPost can find it again by account id.
                VirtualHomeMember member = new VirtualHomeMember(
                        currentUser.getAccountId(),
                        currentUser.getAccountName(),
                        currentUser.getAccountLogo(),
                        1
                );
                praiseLayout.setVisibility(View.VISIBLE);
                praiseMembers.add(member);
                praiseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * position is the comment's index in comments, as passed from the menu or the adapter's action
     * callback. On success the count drops by one, the entry is removed, the empty-list footer
     * returns when nothing is left, and the new count is written back to whichever postInfo field
     * matches appType.
     */
    private void deleteComment(long commentId, final int position) {
        showWaiting();
        GroupApi.deleteFeedComment(commentId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true;
                resultChanged = true;
                if (postInfo != null) {
                    // Precondition: postInfo is loaded, because the count is written back into it
                    // a few lines below.
                    commentCount = commentCount - 1;
                }
                dismissLoadingDialogIfShown();
                comments.remove(position);
                if (comments.size() == 0) {
                    commentAdapter.addFooterView(footerView);
                }
                // A zero count shows an empty label rather than "0"; any other value goes through
                // formatCount.
                if (commentCount == 0) {
                    commentCountText.setText("");
                } else {
                    commentCountText.setText(formatCount(commentCount));
                }
                if (appType == AppConfig.POST_TYPE_ACTIVITY) {
                    postInfo.setAllCommentCount(commentCount);
                } else {
                    postInfo.setCommentsNum(commentCount);
                }
                // Because highlightPos counts adapter positions, setting it to the removed index p
                // points at data index p - 1, the comment just above the deleted one; for p = 0 it
                // becomes 0, meaning no highlight. ignoreChanges false keeps the scroll listener
                // from clearing it.
                highlightPos = position;
                commentAdapter.setIgnoreChanges(false);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Posts a new comment or reply: replyCommentId -1 means top level, any other value a reply to
     * replyComment. Activity posts send getActiveId as the target instead of currentPostId.
     * imgPath is empty for text and a JSON array of one MediaResource for images, and resource is
     * kept on the local comment so the new item can show its picture without a refetch.
     */
    private void sendComment(long currentHomeId, final long replyCommentId, long currentPostId, final String commentContent
                , String imgPath, long creatorId, final MediaResource resource) {
        // First clears any existing highlight: data index highlightPos - 1 loses its changed flag,
        // and the size check keeps that index inside the list.
        if (highlightPos > 0 && comments.size() >= highlightPos) {
            ((PostComment) commentAdapter.getData().get(highlightPos - 1)).setChanged(false);
            commentAdapter.notifyDataSetChanged();
            highlightPos = 0;
        }
        // No waiting dialog is raised here; the dialog that uploadImageComment raises for the
        // image path is dismissed on either outcome below.
        GroupApi.addFeedComment(currentHomeId, replyCommentId, appType == AppConfig.POST_TYPE_ACTIVITY ? postInfo.getActiveId()
                   : currentPostId, commentContent, imgPath, creatorId, appType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dataChanged = true;
                resultChanged = true;
                dismissLoadingDialogIfShown();
                long commentId = data.optLong("id");
                //清除数据
                inputEdit.setText("");
                inputEdit.setHint("");
                pendingImagePath = "";
                ImageLoader.getInstance().displayResource(context, addImage, R.drawable.ic_add_bottom);
                bottomBar.setCancelImgVisibility(View.GONE);
                // Top-level comments are added to comments by commentOrder. Example with order 3
                // and comments [a, b]: the list becomes [new, a, b] and highlightPos 1 points at
                // the first row under the header; with order 1 it becomes [a, b, new] and
                // highlightPos is 3.
                if (replyCommentId == -1) {
                    VirtualHomeMember member = new VirtualHomeMember(
                            currentUser.getAccountId(),
                            currentUser.getAccountName(),
                            currentUser.getAccountLogo(),
                            1
                    );
                    PostComment comment = new PostComment(commentId,System.currentTimeMillis(), commentContent, resource, false, 0L, "");
                    comment.setMember(member);
                    if (commentOrder == 1) {
                        comments.add(comment);
                        highlightPos = comments.size();
                    } else if (commentOrder == 2) {
                        comments.add(comment);
                        highlightPos = comments.size();
                    } else if (commentOrder == 3) {
                        comments.add(0, comment);
                        highlightPos = 1;
                    }
                    commentAdapter.setIgnoreChanges(false);
                } else {
                    VirtualHomeMember member = new VirtualHomeMember(
                            currentUser.getAccountId(),
                            currentUser.getAccountName(),
                            currentUser.getAccountLogo(),
                            1
                    );
                    // Replies are not added to comments. They go to the front of replyComment's
                    // nested list, carrying the replied-to member's name, and highlightPos is left
                    // as it is.
                    PostComment comment = new PostComment(commentId,System.currentTimeMillis(), commentContent, resource, true, replyComment.getId(), replyComment.getMember().getName());
                    comment.setMember(member);
                    replyComment.getComments().add(0, comment);
                }
                // Once any comment exists, the empty footer is dropped and the list is redrawn;
                // for replies, this redraw is what makes the nested entry appear.
                if (comments.size() > 0) {
                    commentAdapter.removeAllFooterView();
                    commentAdapter.notifyDataSetChanged();
                }
                // As in deleteComment, the new count is stored with setAllCommentCount for
                // activity posts and setCommentsNum otherwise, then displayed, blank when zero.
                if (postInfo != null) {
                    commentCount = commentCount + 1;
                }
                if (appType == AppConfig.POST_TYPE_ACTIVITY) {
                    postInfo.setAllCommentCount(commentCount);
                } else {
                    postInfo.setCommentsNum(commentCount);
                }
                if (commentCount == 0) {
                    commentCountText.setText("");
                } else {
                    commentCountText.setText(formatCount(commentCount));
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                // On failure the typed text is cleared as well, while pendingImagePath is kept.
                inputEdit.setText("");
                inputEdit.setHint("");
                showToast(msg);
            }
        });
    }

    /**
     * Sends a report reason for the post and only shows a toast on either outcome; no local state
     * changes.
     */
    private void reportPost(long postId, String reason) {
        showWaiting();
        GroupApi.reportFeed(postId, reason, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                showToast("");
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }


    private void setRecyclerVisible(RecyclerView recycler, boolean show) {
        if (show) {
            recycler.setVisibility(View.VISIBLE);
        } else {
            recycler.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also zeroes the image's padding, so a later show starts from no padding.
     */
    private void setImageContainerVisible(FrameLayout frameLayout, MyImageView myImageView, boolean show) {
        if (show) {
            frameLayout.setVisibility(View.VISIBLE);
            myImageView.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
            myImageView.setVisibility(View.GONE);
            myImageView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Builds the action menu for one comment. The first item in both branches is the
     * "name:content" text, and neither click handler acts on index 0. position is the comment's
     * index in comments and is passed on to deleteComment.
     */
    private void showCommentMenu(final PostComment comment, final int position) {
        final String temp = comment.getMember().getName() + ":" + comment.getContent();
        // The comment's author gets copy at index 1 and delete at index 2.
        if (comment.getMember().getAid() == BaseApplication.getInstance().getAccountId()) {
            //只有自己评论的才有复制和删除
            String[] items = new String[]{temp, "", ""};
            actionSheet = new ListDialog(context, items, new int[]{1, -2, -1}, true);
            actionSheet.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter parent, int pos) {
                    if (pos == 1) {
                        //复制
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    } else if (pos == 2) {
                        //删除
                        deleteComment(comment.getId(), position);
                    }
                }
            });
        } else {
            // Anyone else gets reply at 1 and copy at 2. At 3 they get delete when the comment was
            // addressed to the current user, or a five-reason report picker otherwise.
            Boolean isReceiver = false;
            String[] items;
            int[] arg2;
            if (comment.getReceiverAid() == currentUser.getAccountId()) {
                isReceiver = true;
            }
            if (isReceiver) {
                //接收人可以删除这个评论
                items = new String[]{temp, "", "", ""};
                arg2 = new int[]{};
            } else {
                items = new String[]{temp, "", "", ""};
                arg2 = new int[]{};
            }
            actionSheet = new ListDialog(context, items, arg2, true);

            actionSheet.setItemClickListener(new ListDialog.ItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter parent, int pos) {
                    if (pos == 3) {
                        //举报
                        if (comment.getReceiverAid() == currentUser.getAccountId()) {
                            deleteComment(comment.getId(), position);
                        } else {
                            final String[] items = {
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""};
                            final ListDialog dlg = new ListDialog(context, items,
                                    new int[]{-2, -2, -2, -2, -2});
                            dlg.setItemClickListener(new ListDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(BaseAdapter parent, int pos) {
                                    // The chosen label itself is sent as the report reason.
                                    reportComment(comment.getId(), items[pos]);
                                }
                            });
                            dlg.show();
                        }
                    } else if (pos == 2) {
                        //复制
                        ClipData clip = ClipData.newPlainText("Label", comment.getContent());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    } else if (pos == 1) {
                        //回复
                        replyComment = comment;
                        // Reply stores both the comment and its id. btn_send passes replyCommentId
                        // on, and sendComment's success path reads replyComment for the nested
                        // insert.
                        replyCommentId = comment.getId();
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        inputEdit.setHint("" + comment.getMember().getName());
                        setInputVisible(true);
                    }
                }
            });
        }
        // Skips show when this dialog instance is already on screen.
        if (actionSheet != null && !actionSheet.isShowing()) {
            actionSheet.show();
        }
    }

    /**
     * Fills the header views from post. Counts, flags and member lists come straight from the
     * post, while the title, paid-content masks and media layout depend on type, price and who is
     * viewing. It also seeds commentCount and refills praiseMembers, oldPosts and homeList in
     * place, so their adapters from initAdapters see the new data.
     */
    private void bindPostInfo(VirtualHomePostInfo post) {
        if (post == null) {
            showToast("数据出错，请稍后重试");
            finish();//关掉本页面
        }
        final String content = post.getContent();//正文
        String title = post.getTitle();
        if (post.getType() == 1) {//图文混合
            if (postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {//全为空
                    topbar.setTitle("");
                } else {
                    topbar.setTitle("");
                }
            } else if (postInfo.getMediaList() == null || postInfo.getMediaList().size() == 0) {
                topbar.setTitle("");
            }
        } else if (post.getType() == 3) {
            topbar.setTitle("");
        } else if (post.getType() == 4) {
            topbar.setTitle("");
        }
        //收藏的人
        if (post.getSavePerson() != null && post.getSavePerson().size() != 0) {
            // Clearing before addAll keeps repeated binds, such as pull-to-refresh, from
            // duplicating savers.
            praiseLayout.setVisibility(View.VISIBLE);
            praiseMembers.clear();
            praiseMembers.addAll(post.getSavePerson());
            praiseAdapter.notifyDataSetChanged();
        } else {
            praiseLayout.setVisibility(View.GONE); //没有收藏的人
        }
        collectImage.setImageResource(post.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        heartImage.setImageResource(post.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
        //设置收藏、点赞
        if (post.getSaveCount() == 0) {
            collectText.setText("");
        } else {
            collectText.setText(formatCount(post.getSaveCount()));
        }
        if (post.getLikeCount() == 0) {
            heartText.setText("");
        } else {
            heartText.setText(formatCount(post.getLikeCount()));
        }
        // The purchase check below sets the input bar's visibility again, so its outcome is what
        // the user finally sees.
        if (post.getCommentSign() == 1) { //0：允许评论;1：禁止评论
            bottomBar.setVisibility(View.GONE);
            if (footerTxt != null) {
                footerTxt.setText("");
            }

        } else {
            bottomBar.setVisibility(View.VISIBLE);
            if (footerTxt != null) {
                footerTxt.setText("");
            }
        }
        //是否需要购买：收费、未购买、不是自己的帖子
        boolean isNeedBuy = false;
        // A purchase is needed only when the price is positive, the viewer has not bought the post
        // and is not its author. Then the buy button shows, the input bar hides, and image-text
        // posts get a paywall overlay with the content length and price.
        if (post.getPrice() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
            isNeedBuy = true; //需要购买的
        }
        if (isNeedBuy) {
            buyButton.setVisibility(View.VISIBLE);
            if (post.getType() == 1) {
                //图文
                imageTextLayout.setVisibility(View.VISIBLE);
                int contentSize = content.length();
                numberText.setText("" + formatCount(contentSize) + "");
                priceText.setText(post.getPrice() + "");
            } else if (post.getType() == 4) {
            }
            bottomBar.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        //以下填充数据
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(title)) {
            SpannableString titleSpan = new SpannableString(title);
            titleSpan.setSpan(new TextAppearanceSpan(context, R.style.TextPostDetails), 0,
                    title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            contentBuilder.append(titleSpan);
        }
        if (TextUtils.isEmpty(contentBuilder)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(contentBuilder);
        }

        if (StringUtil.isNotEmpty(content)) {
            String realDisplayContent;
            // Full text shows when the post is free, the preview length is not positive, the post
            // is bought, or the viewer is the author. Otherwise the first getSeeContent characters
            // show if that is below length - 1. Example: 100 characters with seeContent 30 show
            // 30; with seeContent 99 the check 99 < 99 fails and all 100 show.
            if (post.getPrice() <= 0 || post.getSeeContent() <= 0 || post.isBuyFlag() || post.getMember().getAid() == BaseApplication.getInstance().getAccountId()) { //不需要付费查看时，把所有内容显示出来
                realDisplayContent = content;
            } else if (post.getSeeContent() < content.length() - 1) { //可看的文字是否小于总长度
                realDisplayContent = content.substring(0, post.getSeeContent()); //显示content的前面几位
            } else {
                realDisplayContent = content;
            }
            contentText.setVisibility(View.VISIBLE);
            SpannableString spannable = new SpannableString(realDisplayContent);
            // Two passes turn the plain text into the spans shown: formatForTextView first, then
            // linkifyUrls on its result.
            spannable = TextLinkUtil.formatForTextView(spannable, context, contentText);
            spannable = TextLinkUtil.linkifyUrls(spannable, context);

            contentText.setText(spannable);
        } else {
            contentText.setVisibility(View.GONE);
            promptingLayout.setVisibility(View.GONE);
        }
        //判断文章是否超过6行
        contentText.post(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(6);
            }
        });

        if (post.getCtime() > 0) {
            createTimeText.setText(DateUtil.formatDate(post.getCtime()));
        }

        final VirtualHomeMember member = post.getMember(); //成员
        if (member != null) {
            // The author's own post hides the follow button. For others, followFlag 1 selects the
            // pressed background and grey text, and any other value the normal style.
            if (member.getAid() == BaseApplication.getInstance().getAccountId()) {
                followText.setVisibility(View.GONE);
            } else {
                followText.setText(post.getFollowFlag() == 1 ? "" : "");
                followText.setBackgroundResource(post.getFollowFlag() == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable.bg_txt_post_follow_normal);
                followText.setTextColor(ContextCompat.getColor(context, post.getFollowFlag() == 1 ? R.color.public_txt_color_b5b5b5 : R.color.black));
                followText.setVisibility(View.VISIBLE);
            }
            usernameText.setText(member.getName());

            // The last setLogo argument varies: 4 when isHomeMember is false, 0 for member title
            // "1", 1 for title "3", and otherwise 2 or 3 by the member's followFlag.
            if (!isHomeMember) {
                userHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 4);
            } else if ("1".equals(member.getTitle())) {
                userHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 0);
            } else if ("3".equals(member.getTitle())){
                userHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 1);
            } else {
                if (member.getFollowFlag() == 2) {
                    userHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 2);
                } else {
                    userHead.setLogo(context, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.currentDomain), 3);
                }
            }
        } else {
            followText.setVisibility(View.GONE); //先隐藏成员
        }
        // bindMedia handles pictures and bindVideoOrAudio handles sound and video; both read the
        // first media item. Type 4 goes through both, and bindVideoOrAudio then hides the pictures
        // that bindMedia laid out.
        bindMedia(post, singleViewLayout, imageRecycler, childImage);
        bindVideoOrAudio(post);
        if (appType == AppConfig.POST_TYPE_ACTIVITY) {
            commentCount = postInfo.getAllCommentCount();
        } else {
            commentCount = postInfo.getCommentsNum();
        }
        if (commentCount == 0) {
            commentCountText.setText("");
        } else {
            commentCountText.setText(formatCount(commentCount));
        }

        // Related older posts refill oldPosts in place; an empty list hides that recycler.
        if (post.getOldFeed().size() > 0) {
            oldPosts.clear();
            oldPosts.addAll(post.getOldFeed());
            oldPostAdapter.notifyDataSetChanged();
        } else {
            oldFeedRecycler.setVisibility(View.GONE);
        }

        // Homes linked to the post fill the horizontal strip and show both its title row and its
        // list; packLl later toggles only the list.
        if (post.getHomeList() != null && post.getHomeList().size() > 0) {
            allHomeLayout.setVisibility(View.VISIBLE);
            restRecycler.setVisibility(View.VISIBLE);
            homeList.clear();
            homeList.addAll(post.getHomeList());
            villageAdapter.notifyDataSetChanged();
        } else {
            allHomeLayout.setVisibility(View.GONE);
            restRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out image media: one picture goes to the single-image frame, several go to a grid, and
     * posts without media hide both. Types 5 and 3 return early and are left to bindVideoOrAudio,
     * and the GIF marker is hidden before the image path starts.
     */
    private void bindMedia(final VirtualHomePostInfo post, FrameLayout singleViewLayout, RecyclerView imageRecycler, MyImageView childImage) {
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource resource = post.getMediaList().get(0);
            if (resource.getFileType() == 5 || resource.getFileType() == 3) {
                return; //在bindVideoOrAudio处理
            }
            ImageView gifImg = (ImageView) findViewById(R.id.iv_gif);
            gifImg.setVisibility(View.GONE);
            if (post.getMediaList().size() == 1) {
                //显示单张图片
                this.setImageContainerVisible(singleViewLayout, childImage, true);
                this.bindSingleImage(post, singleViewLayout, childImage, gifImg);
                this.setRecyclerVisible(imageRecycler, false);
            } else {
                this.setImageContainerVisible(singleViewLayout, childImage, false);
                this.setRecyclerVisible(imageRecycler, true);
                ArrayList<ImageBean> imageUrls = new ArrayList<>();
                for (MediaResource media : post.getMediaList()) {
                    String url = ImageUrls.resolveUrl(media.getFilePath(), ServerConfig.currentDomain);
                    ImageBean imageBean = new ImageBean(url);
                    // Each grid item gets its real size from the "w,h" string; an empty or
                    // single-part value falls back to 500 x 500.
                    if (!TextUtils.isEmpty(media.getImageSize())) {
                        String[] temp = media.getImageSize().split(",");
                        if (temp.length > 1) {
                            int w = Integer.parseInt(temp[0]);
                            int h = Integer.parseInt(temp[1]);
                            imageBean.setRealWidth(w);
                            imageBean.setRealHeight(h);
                        } else {
                            imageBean.setRealWidth(500);
                            imageBean.setRealHeight(500);
                        }
                    } else {
                        imageBean.setRealWidth(500);
                        imageBean.setRealHeight(500);
                    }
                    imageUrls.add(imageBean);
                }
                //需要付费时只展示可查看的图片数量
                int displayCount;
                // Number of viewable grid tiles: all when free, bought or own; seeImg when there
                // are more images than seeImg; otherwise 0. Example: 5 images with seeImg 2 give
                // 2, while 2 images with seeImg 3 give 0.
                if (post.getPrice() <= 0 || post.isBuyFlag() || post.getMember().getAid() == BaseApplication.getInstance().getAccountId()) {
                    displayCount = post.getMediaList().size();
                } else if (post.getMediaList().size() > post.getSeeImg()) {
                    displayCount = post.getSeeImg();
                } else {
                    displayCount = 0;
                }

                PostGridShowAdapter showImagesAdapter = new PostGridShowAdapter(context, imageUrls, displayCount, false);
                GridLayoutManager showImagesManager;
                // Two or four images get two columns, and any other count gets three. Example: 4
                // images make a 2 x 2 block, 5 make rows of 3 and 2.
                if (post.getMediaList().size() == 2 || post.getMediaList().size() == 4) {
                    showImagesManager = new GridLayoutManager(context, 2);
                } else {
                    showImagesManager = new GridLayoutManager(context, 3);
                }
                imageRecycler.setLayoutManager(showImagesManager);
                imageRecycler.setAdapter(showImagesAdapter);
                showImagesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        boolean isNeedBuy = false;
                        // The click path repeats the paywall test but also requires seeImg above
                        // zero. When paid and there are more images than seeImg, the gallery opens
                        // on only the first seeImg images, and taps beyond them do nothing;
                        // example: 5 images, seeImg 2, a tap on position 3 is ignored. Otherwise
                        // the full media list opens at the tapped position.
                        if (post.getPrice() > 0 && post.getSeeImg() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                            //如果不是自己的，并且没购买，金额大于０，查看图片的大于0
                            isNeedBuy = true;
                        }
                        if (isNeedBuy) {
                            //可查看的图片总数大于实际图片总数，可全部查看
                            ArrayList<MediaResource> images = new ArrayList<>();
                            if (post.getMediaList().size() > post.getSeeImg()) {
                                for (int i = 0; i < post.getSeeImg(); i++) {
                                    images.add(post.getMediaList().get(i));
                                }
                                if (position <= post.getSeeImg() - 1) {
                                    ActivityNavigator.startTouchGallery(context, images, position, TouchGalleryActivity.MODE_SHARE);
                                }
                            } else {
                                ActivityNavigator.startTouchGallery(context, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                            }
                        } else {
                            ActivityNavigator.startTouchGallery(context, post.getMediaList(), position, TouchGalleryActivity.MODE_SHARE);
                        }
                    }
                });
            }
        } else {
            this.setImageContainerVisible(singleViewLayout, childImage, false);
            this.setRecyclerVisible(imageRecycler, false);
        }
    }

    /**
     * Sizes and loads the single picture. GIFs (type 2) load the original file with a GIF badge.
     * Other types load the medium-size URL and get a long-image badge when
     * BitmapUtil.getLongImageType is positive for the stated size. The target size is computed
     * before loading so that displayResized can request a bitmap that matches it.
     */
    private void bindSingleImage(final VirtualHomePostInfo post, FrameLayout singleImageLayout, MyImageView imageView, ImageView tagGif) {
        boolean isOriginal = true;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageContainerVisible(singleImageLayout, imageView, true);
        final List<MediaResource> images = post.getMediaList();
        boolean isLongImage = false;
        if (images.get(0).getFileType() == 2) {
            //GIF使用原图显示
            tagGif.setImageResource(R.drawable.icon_image_gif);
            tagGif.setVisibility(View.VISIBLE);
        } else {
            tagGif.setVisibility(View.GONE);
            isOriginal = false;
            String imageSizeStr = images.get(0).getImageSize();//尺寸：w,h
            if (StringUtil.isNotEmpty(imageSizeStr)) {
                String[] temp = imageSizeStr.split(",");
                if (temp.length == 2) {
                    int w = Integer.valueOf(temp[0]);
                    int h = Integer.valueOf(temp[1]);
                    //判断图片是否是长图
                    if (BitmapUtil.getLongImageType(context, w, h) > 0) {
                        tagGif.setVisibility(View.VISIBLE);
                        tagGif.setImageResource(R.drawable.icon_image_long);
                        isLongImage = true;
                    } else {
                        tagGif.setVisibility(View.GONE);
                    }
                }
            }
        }
        String path = images.get(0).getFilePath();
        path = ImageUrls.resolveUrl(path, ServerConfig.currentDomain);
        // Glide.clear cancels any earlier load into this view, and resetting the sizes to 0 keeps
        // a previous bind's dimensions from carrying over.
        com.bumptech.glide.Glide.clear(imageView);
        imageView.setRealMovieWidth(0);
        imageView.setRealMovieHeight(0);
        int maxBound = DensityUtil.dp2px(context, 200);
        int minBound = DensityUtil.dp2px(context, 120);
        //先不考虑padding
        int maxDisplayWidth = AndroidSysUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 102);
        if (!isOriginal) {
            path = ImageUrls.getMediumUrl(path);
        }
        try {
            String imageSizeStr = images.get(0).getImageSize();//尺寸：w,h
            // calcScaleRatio maps the stated size into those budgets; for instance a ratio of 0.5
            // turns 800 x 600 into 400 x 300. An empty, short or non-numeric size throws here and
            // falls back to a 200 dp square.
            int w = (int) (Integer.parseInt(imageSizeStr.split(",")[0]) * 1.0f);
            int h = (int) (Integer.parseInt(imageSizeStr.split(",")[1]) * 1.0f);
            float showScale = BitmapUtil.calcScaleRatio(
                    maxDisplayWidth, //最大宽度
                    maxBound, //最大高度
                    w,
                    h
            );
            if (isLongImage) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setRealMovieWidth(minBound);
                imageView.setRealMovieHeight(maxBound);

            } else {
                imageView.setRealMovieWidth((int) (w * showScale));
                imageView.setRealMovieHeight((int) (h * showScale));
            }
        } catch (Exception e) {
            imageView.setRealMovieWidth(DensityUtil.dp2px(context, 200));
            imageView.setRealMovieHeight(DensityUtil.dp2px(context, 200));
        }
        imageView.requestLayout();
        ImageLoader.getInstance().displayResized(context, imageView, path, imageView.getWidgetWidth(), imageView.getWidgetHeight());

        // Type 5 previews the media file directly; anything else opens the gallery at the first
        // item.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.get(0).getFileType() == 5) {
                    String path = images.get(0).getFilePath();
                    path = ImageUrls.resolveUrl(path, ServerConfig.currentDomain);
                    BitmapUtils.previewMedia(context, path, 0, 0);
                } else {
                    ActivityNavigator.startTouchGallery(context, post.getMediaList(), 0, TouchGalleryActivity.MODE_SHARE);
                }
            }
        });
    }

    //上传图片
    private void uploadImageComment(final String comment, final long replyCommentId, final MediaResource atta) {
        // Uploads the picked picture first, then posts the comment with the returned path. The
        // server's data.filePath is stored on atta, which is wrapped in a one-element list and
        // serialized with Gson as the comment's image JSON. sendComment receives the screen's
        // homeId, postId and fromId, and its callbacks or the upload failure path dismiss the
        // waiting dialog raised here.
        showWaiting();
        try {
            HttpRequest.uploadAsync(zqUtil.buildUploadUrl(), pendingImagePath, new HttpCallback() {
                @Override
                public void onFailure(Object tag, HTTPException exception) {
                    dismissLoadingDialogIfShown();
                    showToast("");
                }

                @Override
                public void onSuccess(Object tag, String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject data = json.optJSONObject("data");
                        String file = data.optString("filePath");
                        atta.setFilePath(file);
                        ArrayList<MediaResource> resources = new ArrayList<>();
                        resources.add(atta);
                        String imgPath = new Gson().toJson(resources);
                        sendComment(homeId, replyCommentId, postId, comment, imgPath, fromId, atta);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new io.upload.progress.core.UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, float bytesCoefficient, float timeCoefficient) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialogIfShown();
        }
    }

    /**
     * Reverses collectPost: saveFlag is cleared, the count is lowered without dropping below zero,
     * and the savers strip is hidden once the count is zero. The current user's entry is found by
     * account id, and the loop keeps the last match, so one entry is removed even if several
     * match.
     */
    private void uncollectPost(long postId) {
        showWaiting();
        GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true;
                resultChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setSaveFlag(false);
                if (postInfo.getSaveCount() > 0) {
                    postInfo.setSaveCount(postInfo.getSaveCount() - 1);
                    if (postInfo.getSaveCount() == 0) {
                        collectText.setText("");
                        praiseLayout.setVisibility(View.GONE);
                    } else {
                        collectText.setText(formatCount(postInfo.getSaveCount()));
                        praiseLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    collectText.setText("");
                    praiseLayout.setVisibility(View.GONE);
                }

                collectImage.setImageResource(postInfo.isSaveFlag() ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
                int delIndex = -1; //删除的下标
                for (int i = 0; i < praiseMembers.size(); i++) {
                    if (praiseMembers.get(i).getAid() == currentUser.getAccountId()) {
                        delIndex = i;
                    }
                }
                if (delIndex > -1) {
                    praiseMembers.remove(delIndex);
                    praiseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Likes the post under homeId. isReport is passed through as given, and the only caller here
     * sends 1. Success sets likeFlag and raises likeCount by one.
     */
    private void likePost(long postId, int isReport) {
        showWaiting();
        GroupApi.likeFeed(homeId, postId, isReport, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true;
                resultChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setLikeFlag(true);
                postInfo.setLikeCount(postInfo.getLikeCount() + 1);
                heartImage.setImageResource(postInfo.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
                if (postInfo.getLikeCount() == 0) {
                    heartText.setText("");
                } else {
                    heartText.setText(formatCount(postInfo.getLikeCount()));
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    private void reportComment(long commentId, String reason) {
        showWaiting();
        GroupApi.reportFeedComment(commentId, reason, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                showToast("");
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Success raises the comment's like count and sets its flag locally, and highlightPos = pos +
     * 1 turns the data index into an adapter position so that row is highlighted. ignoreChanges
     * false then keeps the scroll listener from clearing that highlight.
     */
    private void likeComment(final PostComment comment, final int pos) {
        showWaiting();
        GroupApi.likeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                comment.setLikeCount(comment.getLikeCount() + 1);
                comment.setLikeFlag(true);
                //增加一条高亮
                highlightPos = pos + 1;
                commentAdapter.setIgnoreChanges(false);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }


    //绑定视频或音频
    private void bindVideoOrAudio(final VirtualHomePostInfo post) {
        // Configures the players from the first media item: types 5 and 4 use the video player,
        // type 3 the audio player, and both hide the grid and single image. mediaType records 1
        // for video or 0 for audio for the download flow.
        if (post.getMediaList() != null && post.getMediaList().size() > 0) {
            final MediaResource resource = post.getMediaList().get(0);
            if (resource.getFileType() == 5 || resource.getFileType() == 4) {
                mediaType = 1; //视频
                imageRecycler.setVisibility(View.GONE);
                singleViewLayout.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                // Paid preview mode plays the first file with the charge prompt. setThumbTxt
                // receives both durations in milliseconds, with getFileTime and getSeeMp4
                // multiplied by 1000 as seconds. Example: fileTime 90 and seeMp4 30 become 90000
                // and 30000 ms for stringForTime.
                if (post.getPrice() > 0 && post.getSeeMp4() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                    //需要购买，只能试看部分
                    mediaUrl = ImageUrls.resolveUrl(resource.getFilePath(), ServerConfig.currentDomain);
                    videoPlayer.setCharges(true); //开启“需要付费”的交互提示
                    videoPlayer.setThumbTxt(
                            CommonUtil.stringForTime((int) resource.getFileTime() * 1000),
                            CommonUtil.stringForTime((int) post.getSeeMp4() * 1000),
                            post.getPrice()
                    );
                } else {
                    // Without the paywall, a second media item is played instead of the first when
                    // present, while the cover image still comes from the first item.
                    if (post.getMediaList().size() > 1) {
                        //多个影音文件
                        mediaUrl = ImageUrls.resolveUrl(post.getMediaList().get(1).getFilePath(), ServerConfig.currentDomain);
                    } else {
                        mediaUrl = ImageUrls.resolveUrl(resource.getFilePath(), ServerConfig.currentDomain);
                    }
                }
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //加载封面
                imageUrl = ImageUrls.resolveUrl(resource.getFileImagePath(), ServerConfig.currentDomain);
                // The cover goes into a fresh ImageView handed to setThumbImageView, and setUp's
                // true argument turns on GSY's cache-while-playing.
                ImageLoader.getInstance().display(context, imageView, imageUrl);
                //预览图
                videoPlayer.setThumbImageView(imageView);
                videoPlayer.setUp(mediaUrl, true, postInfo.getTitle());
                videoPlayer.getTitleTextView().setVisibility(View.INVISIBLE); //隐藏视频的Title
                videoPlayer.setIsTouchWiget(true);
                //设置旋转
                videoPlayer.setRotateViewAuto(false);
                videoPlayer.setLockLand(true);
                videoPlayer.setShowFullAnimation(true);//打开动画
                videoPlayer.setNeedLockFull(true);
                //设置全屏按键功能
                videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoPlayer.startWindowFullscreen(context, false, true);
                    }
                });

                // Playback is muted in the inline view; entering fullscreen unmutes and leaving it
                // mutes again, through the shared GSYVideoManager instance.
                videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //非全屏时静音
                        if (!videoPlayer.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(true);
                        }
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(true);
                    }
                });
            } else if (resource.getFileType() == 3) {
                mediaType = 0;//声音
                imageRecycler.setVisibility(View.GONE);
                singleViewLayout.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                // Same first-or-second file choice as for video; the audio paywall test uses
                // getSeeMp3 and sets no charge prompt. setTime gets the duration in milliseconds
                // from getFileTime in seconds.
                if (post.getPrice() > 0 && post.getSeeMp3() > 0 && !post.isBuyFlag() && post.getMember().getAid() != BaseApplication.getInstance().getAccountId()) {
                    //需要购买标识
                    mediaUrl = ImageUrls.resolveUrl(resource.getFilePath(), ServerConfig.currentDomain);
                } else {
                    if (post.getMediaList().size() > 1) {
                        //多个影音文件
                        mediaUrl = ImageUrls.resolveUrl(post.getMediaList().get(1).getFilePath(), ServerConfig.currentDomain);
                    } else {
                        mediaUrl = ImageUrls.resolveUrl(resource.getFilePath(), ServerConfig.currentDomain);
                    }
                }
                audioPlayer.setUp(mediaUrl, true, "");
                audioPlayer.setTime(resource.getFileTime() * 1000L);
                //是否可以滑动调整
                audioPlayer.setIsTouchWiget(true);
                //设置旋转
                audioPlayer.setRotateViewAuto(false);
                audioPlayer.setLockLand(false);
                audioPlayer.setShowFullAnimation(false);
                audioPlayer.setNeedLockFull(true);
                audioPlayer.setSeekRatio(1.0f);
            }
        }
    }

    /**
     * Creates the backing lists and wraps each in its adapter, so later clear and addAll calls on
     * these lists, followed by notifyDataSetChanged, update the screen. initViews(View) runs this
     * before initViews(), which attaches the adapters and registers listeners on them.
     * isHomeMember is read as it stands at this point.
     */
    private void initAdapters() {
        praiseMembers = new ArrayList<>();
        comments = new ArrayList<>();
        oldPosts = new ArrayList<>();
        homeList = new ArrayList<>();
        villageAdapter = new VillageHorAdapter(context, homeList, true);
        praiseAdapter = new PostDetailPraiseAdapter(context, praiseMembers, isHomeMember);
        oldPostAdapter = new OldPostAdapter(context, oldPosts);
        commentAdapter = new PostCommentAdapter(context, comments, isHomeMember,uiHandler);
        zqUtil = ZqSingletonUtil.getSharedInstance();

    }

    /**
     * Undoes a like. The count drops only while it is positive, and a zero count clears the label.
     */
    private void unlikePost(long postId) {
        showWaiting();
        GroupApi.unlikeFeed(homeId, postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true; //数据修改过了
                resultChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setLikeFlag(false);
                if (postInfo.getLikeCount() > 0) {
                    postInfo.setLikeCount(postInfo.getLikeCount() - 1);
                }
                heartImage.setImageResource(postInfo.isLikeFlag() ? R.drawable.ic_heart_pressed : R.drawable.ic_heart_normal);
                if (postInfo.getLikeCount() == 0) {
                    heartText.setText("");
                } else {
                    heartText.setText(formatCount(postInfo.getLikeCount()));
                }
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Works like likeComment in reverse, with the same pos + 1 highlight.
     */
    private void unlikeComment(final PostComment comment, final int pos) {
        showWaiting();
        GroupApi.unlikeFeedComment(comment.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissLoadingDialogIfShown();
                comment.setLikeFlag(false);
                comment.setLikeCount(comment.getLikeCount() - 1);
                //增加一条高亮
                highlightPos = pos + 1;
                commentAdapter.setIgnoreChanges(false);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Finds the activity views, inflates the header and footer, and wires the recyclers. Adding
     * the header to commentAdapter makes it adapter position 0, which is why comment highlight
     * positions are index + 1. bindListeners comes last because it uses the views found here.
     */
    private void initViews() {
        //输入框
        bottomBar = (CusInputBottomBar) findViewById(R.id.bottombar);
        inputEdit = bottomBar.getIM_Text_Edit();
        addImage = bottomBar.getAddImg();
        bottomBar.setSendListener(this);
        //刷新
        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        //主页面。
        commentRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        buyButton = (Button) findViewById(R.id.buyBtn);
        floatingLayout = (LinearLayout) findViewById(R.id.susLl); //浮动布局
        //配置PostDetail的头部分
        headerView = context.getLayoutInflater().inflate(R.layout.header_post_detail, (ViewGroup) commentRecycler.getParent(), false); //头部分
        footerView = context.getLayoutInflater().inflate(R.layout.footer_post_details, (ViewGroup) commentRecycler.getParent(), false); //尾部分
        footerTxt = (TextView) footerView.findViewById(R.id.footerTxt);
        //头部分数据绑定
        userHead = (CircularLogoImage) headerView.findViewById(R.id.user_head);
        usernameText = (TextView) headerView.findViewById(R.id.tv_username);
        titleText = (TextView) headerView.findViewById(R.id.titleTxt);

        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        promptingLayout = (LinearLayout) headerView.findViewById(R.id.promptingLl);
        switchLayout = (LinearLayout) headerView.findViewById(R.id.switchLl);
        switchText = (TextView) headerView.findViewById(R.id.switchTxt);
        switchImage = (ImageView) headerView.findViewById(R.id.switchImg);
        imageTextLayout = (RelativeLayout) headerView.findViewById(R.id.imageTextRl);
        numberText = (TextView) headerView.findViewById(R.id.numberTxt);
        priceText = (TextView) headerView.findViewById(R.id.priceTxt);
        followText = (TextView) headerView.findViewById(R.id.followTxt);
        singleViewLayout = (FrameLayout) headerView.findViewById(R.id.fl_singleView);
        childImage = (MyImageView) headerView.findViewById(R.id.child_image);
        imageRecycler = (RecyclerView) headerView.findViewById(R.id.imgRecyclerView);
        videoPlayer = (StandardGSYVideoPlayer) headerView.findViewById(R.id.video_player);
        audioPlayer = (SampleAudio) headerView.findViewById(R.id.audioPlayer);
        createTimeText = (TextView) headerView.findViewById(R.id.tv_create_time);
        packLayout = (LinearLayout) headerView.findViewById(R.id.packLl);
        packText = (TextView) headerView.findViewById(R.id.packTxt);
        packImage = (ImageView) headerView.findViewById(R.id.packImg);
        allHomeLayout = (LinearLayout) headerView.findViewById(R.id.allHomeLl);

        downloadLayout = (LinearLayout) headerView.findViewById(R.id.downloadLl);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.commentLl);
        commentCountText = (TextView) headerView.findViewById(R.id.comNumberTxt);

        collectLayout = (LinearLayout) headerView.findViewById(R.id.collectLl);
        collectImage = (ImageView) headerView.findViewById(R.id.collectImg);
        collectText = (TextView) headerView.findViewById(R.id.collectTxt);
        heartLayout = (LinearLayout) headerView.findViewById(R.id.heartLl);
        heartImage = (ImageView) headerView.findViewById(R.id.heartImg);
        heartText = (TextView) headerView.findViewById(R.id.heartTxt);
        oldFeedRecycler = (RecyclerView) headerView.findViewById(R.id.oldFeedRecyclerView);
        praiseLayout = (LinearLayout) headerView.findViewById(R.id.praiseLl);
        praiseRecycler = (RecyclerView) headerView.findViewById(R.id.praiseRecyclerView);
        restRecycler = (RecyclerView) headerView.findViewById(R.id.restRecyclerView);

        imageRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(context));
        commentRecycler.setHasFixedSize(true);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));
        springView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager praiseManager = new LinearLayoutManager(this);
        praiseManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        praiseRecycler.setLayoutManager(praiseManager);
        praiseRecycler.setAdapter(praiseAdapter);
        praiseRecycler.setHasFixedSize(true);
        LinearLayoutManager villageManager = new LinearLayoutManager(this);
        villageManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        restRecycler.setLayoutManager(villageManager);
        restRecycler.setAdapter(villageAdapter);
        restRecycler.setHasFixedSize(true);
        oldFeedRecycler.setLayoutManager(new LinearLayoutManager(this));
        oldFeedRecycler.setAdapter(oldPostAdapter);
        oldFeedRecycler.setHasFixedSize(true);
        commentAdapter.addHeaderView(headerView);
        commentRecycler.setAdapter(commentAdapter);
        bindListeners();
        showLoading(); //加载页面
    }

    //关注
    private void joinHomeFromPost(long postId) {
        // Follows the post's author; the onClick caller passes the author's account id despite the
        // parameter name. Success sets followFlag 1 and the pressed button style, and failure only
        // closes the dialog.
        showWaiting();
        GroupApi.followPerson(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setFollowFlag(1);
                followText.setText("");
                followText.setBackgroundResource(R.drawable.bg_txt_post_follow_pressed);
                followText.setTextColor(ContextCompat.getColor(context, R.color.public_txt_color_b5b5b5));
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    /**
     * Wires click, scroll, touch and adapter callbacks; it needs the views and adapters from
     * initViews and initAdapters.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        packLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        heartLayout.setOnClickListener(this);
        followText.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        userHead.setOnClickListener(this);
        switchLayout.setOnClickListener(this);

        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {
                if (postInfo != null) {
                    VirtualHomeMember lookerMember = postInfo.getLookerMember();
                    // The menu opens only after canInteract, which may show the join dialog
                    // instead. The author gets one item, a looker with title "1" gets two, and
                    // anyone else gets one. Clicks go to this activity's onItemClick with the item
                    // index.
                    if (canInteract()) {
                        if (postInfo.getMember().getAid() == currentUser.getAccountId()) {
                            //自己的帖子
                            String[] items = new String[]{""};
                            int[] colors = new int[]{-2};
                            moreActionSheet = new ListDialog(context, items, colors);
                            moreActionSheet.setItemClickListener(VirtualHomePostDetailAct.this);
                            moreActionSheet.show();
                        } else {
                            if (lookerMember != null && "1".equals(lookerMember.getTitle())) {
                                //圈主查看
                                String[] items = new String[]{
                                        "", ""};
                                moreActionSheet = new ListDialog(context, items,
                                        new int[]{-2, -2});
                                moreActionSheet.setItemClickListener(VirtualHomePostDetailAct.this);
                                moreActionSheet.show();

                            } else {
                                //别人的帖子
                                String[] items = new String[]{""};
                                int[] colors = new int[]{-2};
                                moreActionSheet = new ListDialog(context, items, colors);
                                moreActionSheet.setItemClickListener(VirtualHomePostDetailAct.this);
                                moreActionSheet.show();
                            }
                        }
                    }
                }

            }

            @Override
            public void onRight2Click(View view) {

            }

            // The right button closes the input panels before leaving, which also resets
            // replyCommentId.
            @Override
            public void onRightClick(View view) {
                setInputVisible(false);
                finish();
            }
        });
        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动停止后，高亮的评论不在屏幕内时取消高亮
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, the highlight is cleared if its row lies outside the
                    // visible range. This runs only after uiHandler has armed ignoreChanges, and
                    // both sides of the comparison are adapter positions.
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager layout = (LinearLayoutManager) layoutManager;
                        int firstPos = layout.findFirstVisibleItemPosition(); //第一个可见
                        if (commentAdapter.isIgnoreChanges() && highlightPos != 0 && commentAdapter.getData() != null
                                && commentAdapter.getData().size() >= highlightPos) {
                            int lastPos = layout.findLastVisibleItemPosition();//最后一个可见
                            // Example: highlightPos 8 with rows 2 to 6 visible meets lastPos <
                            // highlightPos, so comment index 7 loses its flag and highlightPos
                            // returns to 0.
                            if (firstPos > highlightPos) {
                                ((PostComment) commentAdapter.getData().get(highlightPos - 1)).setChanged(false);
                                commentAdapter.notifyDataSetChanged();
                                highlightPos = 0;
                            } else if (lastPos < highlightPos) {
                                ((PostComment) commentAdapter.getData().get(highlightPos - 1)).setChanged(false);
                                commentAdapter.notifyDataSetChanged();
                                highlightPos = 0;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    // While the header is the first row, the floating counter bar depends on how
                    // far the header's bottom sits below the top bar. Example: bottom at 900 px in
                    // the window, top bar 144 px and status bar 72 px give 684; at density 3, 49
                    // dp is 147 px, so the bar stays hidden. Once the header scrolls away, the bar
                    // shows.
                    if (firstItem == 0) {
                        //第一个item可见的时候，取出item的距离顶部的距离
                        View view = linearLayoutManager.findViewByPosition(firstItem);
                        int[] pos = new int[2];
                        view.getLocationInWindow(pos);
                        int top = pos[1] + view.getHeight() - topbar.getHeight() - getStatusBarHeight();
                        if (top > DensityUtil.dp2px(context, 48 + 1)) {
                            //隐藏
                            floatingLayout.setVisibility(View.GONE);
                        } else {
                            floatingLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //显示
                        floatingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        bottomBar.setOnInputImgClickListener(new CusInputBottomBar.InputImgClickListener() {
            @Override
            public void onInputImgClick(int action) {
                // Action 0 asks for storage with request code 4, which handlePermissionResult
                // turns into the photo picker; action 1 drops the picked image path.
                switch (action) {
                    case 0://添加图片
                    {
                        bottomBar.hideFaceLayout();
                        bottomBar.setSoftInputShown(false);
                        requestPermissions(4, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                    }
                    break;
                    case 1://取消图片
                    {
                        pendingImagePath = "";
                        bottomBar.setCancelImgVisibility(View.GONE);
                    }
                    break;
                }
            }
        });
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the highlight, scrolls to the top and reruns the full fetch
                // through onAfterCreate, which reloads the post and then the first comment page.
                highlightPos = 0;
                commentRecycler.scrollToPosition(highlightPos);
                commentAdapter.setIgnoreChanges(false);
                onAfterCreate(true);
            }

            @Override
            public void onLoadMore() {
                // Load more sends the ids already held so that the server can return the next
                // page.
                loadComments(1);
            }
        });
        oldPostAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions are checked against oldPosts before use. The opened detail screen gets
                // this screen's homeId, creatorAid, appType and isHomeMember, along with the older
                // post's own id and home id.
                if (oldPosts.size() - 1 >= position) {
                    VirtualHomePostInfo info = oldPosts.get(position);
                    ActivityNavigator.startVirtualHomePostDetailWithPos(
                            context,
                            info.getId(),
                            homeId,
                            creatorAid,
                            info.getHomeId(),
                            0L,
                            0,
                            0,
                            appType,
                            isHomeMember,
                            0
                    );
                }
            }
        });
        villageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (homeList.size() - 1 >= position) {
                    // Tapping the current home while a member just closes this screen; any other
                    // home posts the leave-hall intent on the event bus and starts joining the
                    // chosen home.
                    if (isHomeMember && homeId == ((VirtualHomeInfo) villageAdapter.getItem(position)).getId()) {
                        finish();
                    } else {
                    	eventBus.post(new Intent("com.valleren.action.action.ACTION_LEAVE_HALL"));
                    	JoinAndQuitHomePresenter.joinHome(context, homeList.get(position).getId());
                    }
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Item-click positions index comments, as the size check shows. The old highlight
                // is cleared before the menu opens for the tapped comment.
                if (comments.size() - 1 >= position) {
                    if (canInteract()) {
                        if (highlightPos > 0 && comments.size() >= highlightPos) {
                            ((PostComment) commentAdapter.getData().get(highlightPos - 1)).setChanged(false);
                            commentAdapter.notifyDataSetChanged();
                            highlightPos = 0;
                        }
                        showCommentMenu((PostComment) commentAdapter.getItem(position), position);
                    }
                }

            }
        });
        commentAdapter.setOnCommentActionListener(new PostCommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentAction(int action, int position) {
                if (comments.size() - 1 >= position) {
                    if (canInteract()) {
                        PostComment comment = (PostComment) commentAdapter.getItem(position);
                        // Action codes from PostCommentAdapter: 0 delete, 1 open comment detail, 2
                        // show the same menu as a tap, 3 toggle the like, 4 open the commenter's
                        // profile.
                        switch (action) {
                            case 0: //删除
                                deleteComment(comment.getId(), position);
                                break;
                            case 1: //查看评论详情
                                if (postInfo != null) {
                                    long targetId = appType == AppConfig.POST_TYPE_ACTIVITY ? postInfo.getActiveId() : postId;
                                    // The detail screen receives the activity id as its target for
                                    // activity posts. The trailing 5 equals the case number
                                    // onActivityResult uses to merge the returned comment.
                                    ActivityNavigator.startCommentDetailsWithPos(context, comment, homeId, targetId, fromId, 0L, false, postInfo.getLookerMember(), position, isHomeMember, appType,5);
                                }
                                break;
                            case 2: //回复
                                showCommentMenu(comment, position);
                                break;
                            case 3: //点赞
                                if (comment.isLikeFlag()) {
                                    unlikeComment(comment, position);
                                } else {
                                    likeComment(comment, position);
                                }
                                break;
                            case 4: //个人主页
                                ActivityNavigator.startPersonInfoForHome(context, comment.getMember().getAid(), homeId);
                                break;
                        }
                    }
                }
            }
        });
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the full post content rather than the possibly truncated text on screen,
                // and opens each non-empty match of the pattern in the in-app browser.
                SpannableString spannable = TextLinkUtil.linkifyUrls(new SpannableString(postInfo.getContent()), context);

                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(spannable);
                while (matcher.find()) {
                    String url = matcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        AndroidSysUtil.openUrlInApp(context, url, true);
                    }
                }
            }
        });

        //点击收藏列表时进入收藏人员页面
        praiseRecycler.setOnTouchListener(new View.OnTouchListener() {
                                              @Override
                                              public boolean onTouch(View v, MotionEvent event) {

                                                  // A press and release within 5 px on both axes
                                                  // counts as a tap and opens the savers list;
                                                  // returning false leaves scrolling to the recycler.
                                                  if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                      touchDownX = event.getX();
                                                      touchDownY = event.getY();
                                                  }
                                                  float deltaX;
                                                  float deltaY;
                                                  if (event.getAction() == MotionEvent.ACTION_UP) {
                                                      deltaX = Math.abs(touchDownX - event.getX());
                                                      deltaY = Math.abs(touchDownY - event.getY());
                                                      if (deltaX <= 5 && deltaY <= 5) {
                                                          //进入更多的收藏界面
                                                          ActivityNavigator.startPostPraise(context, homeId, postInfo.getHomeInfo().getName(), 0, praiseMembers, creatorAid, isHomeMember);
                                                      }
                                                  }
                                                  return false;
                                              }
                                          }
        );

    }

    //取消关注
    private void unfollowUser(long postId) {
        // Unfollows the author, the reverse of joinHomeFromPost: followFlag 0 and the normal
        // button style. Failure only closes the dialog.
        showWaiting();
        GroupApi.unfollowPerson(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dataChanged = true;
                dismissLoadingDialogIfShown();
                postInfo.setFollowFlag(0);
                followText.setText("");
                followText.setBackgroundResource(R.drawable.bg_txt_post_follow_normal);
                followText.setTextColor(ContextCompat.getColor(context, R.color.black));
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
            }
        });
    }

    //下载
    private void startDownload() {
        //添加下载任务
        downloadTask = TasksManager.getInstance().addTask(currentUserId, mediaType, postInfo.getTitle(), imageUrl, mediaUrl);
        // Registers the media with TasksManager, then branches on its stored status. Running
        // states only show their banner, a finished file shows a notice, and any other status
        // resumes or restarts through FileDownloader. When both the target file and its temp file
        // are gone, handleDownloadStatus decides; otherwise a new task on the same path starts,
        // with up to 100 progress callbacks.
        final int status = TasksManager.getInstance().getStatus(downloadTask.getId(), downloadTask.getPath());
        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected || status == FileDownloadStatus.progress) {
            handleDownloadStatus(status);
        } else if (TasksManager.getInstance().isCompleted(status)) {
            Sneaker.with(VirtualHomePostDetailAct.this).setTitle("").setAutoHide(true).show();
        } else {
            String fileNameAndCache = downloadTask.getPath();
            final String tempFile = com.liulishuo.filedownloader.util.FileDownloadUtils.getTempPath(downloadTask.getPath());
            File temp = new File(tempFile);
            File targetFile = new File(fileNameAndCache);
            if (!targetFile.exists() && !temp.exists()) {//文件在点击之间被删除
                handleDownloadStatus(status);
                return;
            }
            BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(mediaUrl)
                    .setPath(fileNameAndCache)
                    .setCallbackProgressTimes(100)
                    .setListener(downloadListener);
            TasksManager.getInstance().addDownloader(task);
            task.start();
        }
    }

    /**
     * Maps a download status to a banner. Paused, error, pending and running states only inform
     * the user; any other status starts a new task on downloadTask's path, so startDownload must
     * have set downloadTask first. The download listener's error callback also lands here.
     */
    private void handleDownloadStatus(int status) {
        switch (status) {
            case FileDownloadStatus.paused:
                Sneaker.with(this).setTitle("下载已经暂停").setAutoHide(true).show();
                return;
            case FileDownloadStatus.error: //失败
                Sneaker.with(this).setTitle("").setAutoHide(true).show();
                return;
            case FileDownloadStatus.pending: //已经加入下载列表
                Sneaker.with(this).setTitle("已经加入下载列表").setAutoHide(true).showWarning(R.drawable.ic_warning);
                return;
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.started:
                Sneaker.with(this).setTitle("").setAutoHide(true).showSuccess(R.drawable.ic_download);
                return;
            default: {
                BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl().create(mediaUrl).setPath(downloadTask.getPath()).setCallbackProgressTimes(100).setListener(downloadListener);
                TasksManager.getInstance().addDownloader(task);
                task.start();
                break;
            }
        }
    }

    /**
     * loadType 0 replaces the list and 1 appends a page. For load more, the ids of all held
     * comments are joined with commas; example: ids 11, 12 and 13 give "11,12,13" after the
     * trailing comma is cut, and an empty list leaves the string empty. Activity posts use the
     * active-comment endpoint, which takes no sort order.
     */
    private void loadComments(final int loadType) {
        String requestIds = "";
        if (loadType == 0) { //刷新，全部刷掉
            requestIds = "";
        } else if (loadType == 1) { //加载更多，带上已有评论的ID
            if (comments.size() > 0) {
                for (PostComment groupPostComment : comments) {
                    requestIds += groupPostComment.getId() + ",";
                }
                requestIds = requestIds.substring(0, requestIds.length() - 1);
            }
        }
        if (appType == AppConfig.POST_TYPE_ACTIVITY) {
            GroupApi.getActiveCommentList(postInfo.getActiveId(), requestIds, new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject result) {
                    springView.finishRefresh();
                    if (loadType == 0) {
                        comments.clear();
                    }
                    showLoadingView();
                    JSONArray jsonComments = result.optJSONArray("list");
                    for (int i = 0; i < jsonComments.length(); i++) {
                        JSONObject object = jsonComments.optJSONObject(i);
                        PostComment comment = new PostComment(object);
                        // A match with targetCommentId sets highlightPos to i + 1, where i is the
                        // index within this response, and marks that comment changed.
                        comments.add(comment);
                        //设置高亮
                        if (targetCommentId != 0 && targetCommentId == comment.getId()) {
                            //高亮
                            highlightPos = i + 1; //因为加入了头部分
                            comment.setChanged(true);
                        }
                    }
                    // An empty result shows the footer; removing footers first keeps it from being
                    // added twice across refreshes.
                    if (comments.size() == 0) {
                        //添加footer
                        commentAdapter.removeAllFooterView();
                        commentAdapter.addFooterView(footerView);
                    } else {
                        //去除footer
                        commentAdapter.removeAllFooterView();
                    }
                    commentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String msg) {
                    springView.finishRefresh();
                    showLoadingView();
                    showToast(msg);
                }
            });
        } else {
            //拉取评论
            GroupApi.getFeedComments(homeId, postId, commentOrder, requestIds, new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject result) {
                    springView.finishRefresh();
                    if (loadType == 0) {
                        comments.clear();
                    }
                    showLoadingView();
                    JSONArray jsonComments = result.optJSONArray("list");
                    for (int i = 0; i < jsonComments.length(); i++) {
                        JSONObject object = jsonComments.optJSONObject(i);
                        PostComment comment = new PostComment(object);
                        // Same highlight rule as in the activity branch.
                        comments.add(comment);
                        //设置高亮
                        if (targetCommentId != 0 && targetCommentId == comment.getId()) {
                            //高亮
                            highlightPos = i + 1; //因为加入了头部分
                            comment.setChanged(true);
                        }
                    }
                    if (comments.size() == 0) {
                        //添加footer
                        commentAdapter.removeAllFooterView();
                        commentAdapter.addFooterView(footerView);
                    } else {
                        //去除footer
                        commentAdapter.removeAllFooterView();
                    }
                    commentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String msg) {
                    springView.finishRefresh();
                    showLoadingView();
                    showToast(msg);
                }
            });
        }

    }

    //加入圈子
    private void joinHome(final int index) {
        // Joins homeId; index is passed through, and showJoinDialog sends 0. Success rewrites the
        // looker as status 1, title "5" and the current account id, which satisfies
        // isHomeMemberCheck when that id is non-zero. It then shares the member with
        // VirtualHomeImManager and posts refresh intents, including one this activity also
        // receives in onEventMainThread.
        showWaiting();
        GroupApi.joinHome(homeId, index, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissLoadingDialogIfShown();
                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                postInfo.getLookerMember().setStatus(1);
                postInfo.getLookerMember().setTitle("5");
                postInfo.getLookerMember().setAccountId(BaseApplication.getInstance().getAccountId());
                VirtualHomeImManager.getInstance().setHomeMember(postInfo.getLookerMember());
                HallListMsgDisplayHelper.postListRefresh();
                showToast("您已加入圈子");
                eventBus.post(new Intent("HallIMListController_INTENT_REFRESH_TITLE_INFO"));
            }

            @Override
            public void onFailure(Object o, String msg) {
                dismissLoadingDialogIfShown();
                showToast(msg);
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the post. Success sets postDeleted and dataChanged
     * before finish, so the caller receives isDelete true.
     */
    private void showDeletePostDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
        builder.setTitle("");
        builder.setPositiveButton("", new DialogBuilder.Builder.ButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View v) {
                showWaiting();
                GroupApi.deleteFeed("" + postId, new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        dataChanged = true; //数据修改过
                        postDeleted = true;
                        dismissLoadingDialogIfShown();
                        showToast("");
                        finish();
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismissLoadingDialogIfShown();
                        showToast(msg);
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * With isHomeMember false, every action is allowed. With it true, the viewer must pass
     * isHomeMemberCheck, and a failed check shows the join dialog and returns false. So
     * isHomeMember decides whether membership is enforced at all.
     */
    private boolean canInteract() {
        boolean canInteract = false;
        if (!isHomeMember) {
            if (!isHomeMember) {
                canInteract = true;
            }
        } else {
            canInteract = isHomeMemberCheck();
            if (!canInteract) {
                showJoinDialog();
            }
        }
        return canInteract;
    }

    private void showJoinDialog() {
        VillageJoinDialog joinDialog = new VillageJoinDialog(context);
        joinDialog.setListener(new VillageJoinDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                joinHome(0);
            }
        });
        joinDialog.show();
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Nothing is read when no bundle arrives, leaving the ids at 0 and position at -1. appType
     * defaults to activity when absent, and commentPos seeds highlightPos so a comment can be
     * highlighted on open.
     */
    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            postId = bundle.getLong("id");
            homeId = bundle.getLong("homeId");
            fromId = bundle.getLong("fromId");
            creatorAid = bundle.getLong("creatorAid");
            targetCommentId = bundle.getLong("commentId");
            highlightPos = bundle.getInt("commentPos", 0);
            position = bundle.getInt("pos");
            appType = bundle.getInt("appType", AppConfig.POST_TYPE_ACTIVITY);
            isHomeMember = bundle.getBoolean("isHomeMember");
       }
    }

    /**
     * Caches the current user and clipboard, configures the top bar, then builds the adapters
     * before the views, because initViews() attaches them.
     */
    @Override
    protected void initViews(View view) {
        currentUser = BaseApplication.getInstance();
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitleFlags(true, false, true);
        topbar.setIconRes(R.drawable.top_point_menu, 4);

        currentUserId = BaseApplication.getInstance().getAccountId();

        initAdapters();
        initViews();
    }

    /**
     * Handles the top-bar menu. Index 0 is delete for the author and a report-reason picker for
     * anyone else. Index 1, present only in the two-item menu, is delete for a looker with title
     * "1" and the report picker otherwise.
     */
    @Override
    public void onItemClick(BaseAdapter baseAdapter, int pos) {
        switch (pos) {
            case 0:
                //先判断是自己的还是别人的帖子
                if (postInfo.getMember().getAid() == currentUser.getAccountId()) {
                    //自己的帖子删除
                    showDeletePostDialog();
                } else {
                    final String[] items = {
                            "",
                            "",
                            "",
                            "",
                            ""};
                    final ListDialog dlg = new ListDialog(context, items,
                            new int[]{-2, -2, -2, -2, -2});
                    dlg.setItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseAdapter parent, int pos) {
                            reportPost(postInfo.getId(), items[pos]);
                        }
                    });
                    dlg.show();
                }
                break;
            case 1:
                VirtualHomeMember lookerMember = postInfo.getLookerMember();
                if (lookerMember != null && "1".equals(lookerMember.getTitle())) {
                    //圈主删除帖子
                    showDeletePostDialog();
                } else {
                    final String[] items = {
                            "",
                            "",
                            "",
                            "",
                            ""};
                    final ListDialog dlg = new ListDialog(context, items,
                            new int[]{-2, -2, -2, -2, -2});
                    dlg.setItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseAdapter parent, int pos) {
                            reportPost(postInfo.getId(), items[pos]);
                        }
                    });
                    dlg.show();
                }
                break;
        }
    }

    /**
     * Fetches the post on create and on pull-to-refresh. praiseMembers is cleared first and
     * refilled by bindPostInfo when the post has savers. Comments load only after binding because
     * loadComments reads postInfo. On failure with the specific message compared here, the header,
     * footer and input bar are removed and an empty-post layout replaces the list.
     */
    @Override
    protected void onAfterCreate(boolean savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        praiseMembers.clear();
        GroupApi.getFeed(postId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                springView.finishRefresh();
                postInfo = new VirtualHomePostInfo(result);
                bindPostInfo(postInfo);
                loadComments(0);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                showLoadingView();
                springView.finishRefresh();
                if ("".equals(msg)) {
                    topbar.setTitle("");
                    commentAdapter.removeAllHeaderView();
                    commentAdapter.removeAllFooterView();
                    bottomBar.setVisibility(View.GONE);
                    commentAdapter.setEmptyView(R.layout.view_post_empty_recycler, (ViewGroup) commentRecycler.getParent());
                }
            }
        });
    }


    /**
     * The base class gets the first chance. Storage granted for any code other than 3 opens the
     * media picker. Code 3 comes from the download button and checks the network: no network shows
     * a notice, mobile data asks for confirmation, and Wi-Fi downloads at once. Every path returns
     * true.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results) {
        if (super.handlePermissionResult(requestCode, permissions, results)) {
            return true; //如果父类有处理，就作罢
        }

        if (requestCode != 3 && permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && results[0]) {
            ZqSingletonUtil.getSharedInstance().openMediaWithPermission(context, true, false, 1);
        }//获取照片

        if (requestCode == 3 && permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && results[0]) {
            if (!TextUtils.isEmpty(mediaUrl)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Sneaker.with(this).setTitle("").setAutoHide(true).show();
                } else if (!NetworkUtils.isWifiConnected(context)) {
                    //显示dialog并等待用户选择
                    LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, R.string.downloaded_wifi, R.string.downloaded_3g, R.string.downloaded_down, R.string.downloaded_cancel);
                    dialog.setListener(new LXDialog_Deprecated.DialogListener() {
                        @Override
                        public void onPositive() {
                            startDownload();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();
                } else {
                    startDownload();
                }
            }
        } else if (requestCode == 3 && permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && !results[0]) {
            showToast("需要存储权限才能下载");
        }
        return true;
    }

    /**
     * True only when the looker exists, has a non-zero account id, a title other than "0" and
     * status 1. Example: title "5", status 1 and a non-zero account pass; title "0" fails whatever
     * the status.
     */
    public boolean isHomeMemberCheck() {
        return postInfo.getLookerMember() != null && postInfo.getLookerMember().getAccountId() != 0
                && postInfo.getLookerMember().getTitle() != null && !postInfo.getLookerMember().getTitle().equals("0")
                && postInfo.getLookerMember().getStatus() == 1;
    }

    //设置评论的输出框
    public void setInputVisible(boolean isVisible) {
        // Showing keeps replyCommentId, so a reply chosen in the menu survives opening the
        // keyboard; hiding resets it to -1 so that the next send is a top-level comment.
        if (isVisible) {
            bottomBar.hideFaceLayout();
            bottomBar.hideImageLayout();
            bottomBar.setSoftInputShown(true);
        } else {
            //去掉状态
            replyCommentId = -1;
            bottomBar.hideFaceLayout();
            bottomBar.hideImageLayout();
            bottomBar.setSoftInputShown(false);


        }
    }

    /**
     * Window.requestFeature is accepted only before the window has content, so content transitions
     * are requested in this hook; Explode is used for both entry and exit on Lollipop and later.
     */
    @Override
    protected void beforeCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS); //启动transition
            getWindow().setEnterTransition(new Explode()); //进入的动画为爆炸
            getWindow().setExitTransition(new Explode()); //退出的动画为爆炸
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_virtual_home_post_detail;
    }

    /**
     * Counts longer than five characters are scaled by 10^-4 and printed with two decimals.
     * Example: 123456 becomes 12.3456 and prints "12.35", 100000 prints "10.00", and 99999 stays
     * "99999".
     */
    public String formatCount(int count) {
        String result = String.valueOf(count);
        {
            if (String.valueOf(count).length() > 5) {
                DecimalFormat decimalFormat = new DecimalFormat("###.00");
                result = decimalFormat.format(count * Math.pow(10, -4)) + "";
            }
        }
        return result;

    }

    /**
     * A result is set only when something changed. It carries the updated postInfo, the caller's
     * slot when known, isDelete, isChange and the current follow flag, all under RESULT_OK.
     */
    @Override
    public void finish() {
        if (dataChanged) {
            Intent intent = new Intent();
            if (postInfo != null) {
                intent.putExtra("info", postInfo);
            }
            if (position > -1) {
                intent.putExtra("pos", position);
            }
            intent.putExtra("isDelete", postDeleted);
            intent.putExtra("isChange", resultChanged);
            intent.putExtra("isFollow", postInfo.getFollowFlag());
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7015:{
                    if (data != null) {
                        String filePath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isNotEmpty(filePath)) { //异常处理
                            this.imageSize = ImageSizeUtil.parseImageSize(filePath);
                            pendingImagePath = filePath.startsWith("file://") ? filePath : "file://" + filePath;
                            ImageLoader.getInstance().display(context, addImage, pendingImagePath);
                            bottomBar.setCancelImgVisibility(View.VISIBLE);
                        }
                    } else {
                        LogToast.showToast(context, "");
                    }
                }
                break;
                case 5: {
                    int pos = data.getIntExtra("pos", -1);
                    PostComment comment = (PostComment) data.getSerializableExtra("comment");
                    int num = data.getIntExtra("num", -1);
                    // Only a valid index with a returned comment is merged: like state, nested
                    // replies and the reply count are copied onto the held entry.
                    if (pos != -1 && comment != null && comments.size() > pos) {
                        dataChanged = true;
                        resultChanged = true;
                        PostComment postComment = comments.get(pos);
                        postComment.setLikeCount(comment.getLikeCount());
                        postComment.setLikeFlag(comment.isLikeFlag());
                        postComment.setComments(comment.getComments());
                        // Replaces this comment's old reply count inside the post total with the
                        // new one. Example: total 20, old num 3, new num 5 give 20 - 3 = 17, then
                        // 17 + 5 = 22.
                        postInfo.setCommentsNum(postInfo.getCommentsNum() - postComment.getNum());
                        postComment.setNum(num);
                        postInfo.setCommentsNum(postComment.getNum() + postInfo.getCommentsNum());
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    /**
     * Back first closes an open face or image panel, next lets the video player leave fullscreen,
     * and only then detaches the player callbacks, releases the players and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (bottomBar.getFaceviewVisibility() == View.VISIBLE || bottomBar.getImgviewVisibility() == View.VISIBLE) {
            setInputVisible(false);
        } else {
            if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
                return;
            }
            if (audioPlayer != null) {
                audioPlayer.setStandardVideoAllCallBack(null);
            }
            if (videoPlayer != null) {
                videoPlayer.setStandardVideoAllCallBack(null);
            }
            if (videoPlayer != null || audioPlayer != null) {
                GSYVideoPlayer.releaseAllVideos();
            }
            super.onBackPressed();
        }

    }

    /**
     * Click handler for the header and input views; the actions that reach the server first pass
     * through canInteract.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collectLl:
                if (canInteract() && postInfo != null) {
                    if (!postInfo.isSaveFlag()) {
                        //收藏
                        collectPost(postInfo.getId());
                    } else {
                        //取消收藏
                        uncollectPost(postInfo.getId());
                    }
                }
                break;
            case R.id.heartLl:
                if (canInteract() && postInfo != null) {
                    if (!postInfo.isLikeFlag()) {
                        //喜欢
                        likePost(postInfo.getId(), 1);
                    } else {
                        //取消喜欢
                        unlikePost(postInfo.getId());
                    }
                }
                break;
            case R.id.followTxt:
                if (canInteract()) {
                    //关注
                    if (postInfo.getFollowFlag() == 0) {
                        // followFlag 0 follows and any other value unfollows; both calls take the
                        // author's account id.
                        joinHomeFromPost(postInfo.getMember().getAid());
                    } else {
                        //取消关注
                        unfollowUser(postInfo.getMember().getAid());
                    }
                }
                break;
            case R.id.downloadLl://下载
                if (canInteract()) {
                    requestPermissions(3, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                }

                break;
            case R.id.user_head: //跳转到个人详细页面
                ActivityNavigator.startPersonInfoForHome(context, postInfo.getMember().getAid(),homeId);
                break;
            case R.id.btn_send:
                if (canInteract() && postInfo != null) {
                    VirtualHomeMember lookerMember = postInfo.getLookerMember();
                    // A true result from checkForbidden stops the send here.
                    boolean isRestricted = GroupApplication.getInstance().checkForbidden(context, homeId, lookerMember.getStatus());
                    if (!isRestricted) {
                        String content = inputEdit.getText().toString().trim();
                        // Text and image are each optional but not both empty; the text is trimmed
                        // first, so spaces alone count as empty when no image is picked.
                        if ((StringUtil.isEmpty(content)) && TextUtils.isEmpty(pendingImagePath)) {
                            Toast.makeText(VirtualHomePostDetailAct.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(pendingImagePath)) {
                                //纯文字
                                sendComment(homeId, replyCommentId, postId, content, "", fromId, null);
                            } else {
                                // An image comment uploads first. Files ending in .gif are typed
                                // 2, matching the GIF handling in bindSingleImage, and everything
                                // else 1. replyCommentId is read now, before setInputVisible below
                                // resets it.
                                MediaResource resource = new MediaResource();
                                resource.setSourcePathType(1); //上传的
                                resource.setFileType(StringUtil.isNotEmpty(pendingImagePath) && pendingImagePath.endsWith(".gif") ? 2 : 1);
                                resource.setImageSize(imageSize[0] + "," + imageSize[1]);
                                uploadImageComment(content, replyCommentId, resource);
                            }
                            // Input is cleared and hidden right away, before any server answer;
                            // the values the send needs were already passed as arguments.
                            inputEdit.setText("");
                            setInputVisible(false);
                        }
                    }
                }
                break;
            case R.id.switchLl: //修改展开与收起
                // Expanded removes the line limit and the prompt's margin; collapsed restores 6
                // lines and a -20 dp top margin that pulls the prompt upward. The params object is
                // changed in place and takes effect on the next layout.
                contentExpanded = !contentExpanded;
                if (contentExpanded) {  //contentExpanded为true，就显示全文
                    switchText.setText("");
                    LinearLayout.LayoutParams switchLayoutParams = (LinearLayout.LayoutParams) promptingLayout.getLayoutParams();
                    switchLayoutParams.setMargins(0, 0, 0, 0);
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    contentText.requestLayout();
                    switchImage.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    switchText.setText("展开阅读全文");
                    LinearLayout.LayoutParams switchLayoutParams = (LinearLayout.LayoutParams) promptingLayout.getLayoutParams();
                    switchLayoutParams.setMargins(0, DensityUtil.dp2px(context, -20), 0, 0);
                    contentText.setMaxLines(6);
                    contentText.requestLayout();
                    switchImage.setBackgroundResource(R.drawable.ic_switch_on);
                }
                break;
            case R.id.packLl: //父圈子
                // Does nothing without linked homes; otherwise toggles the home list and swaps the
                // arrow icon.
                if (homeList == null || homeList.size() == 0) {
                    return;
                }
                if (restRecycler.getVisibility() == View.VISIBLE) {
                    //隐藏
                    packText.setText("");
                    packImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_top));
                    restRecycler.setVisibility(View.GONE);
                } else {
                    if (restRecycler.getVisibility() == View.GONE) {
                        restRecycler.setVisibility(View.VISIBLE);
                        packText.setText("");
                        packImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bottom));
                    }

                }

                break;
            case R.id.praiseLl: //更多的收藏
                // Opens the full savers list with the current praiseMembers and the home's name,
                // so postInfo and its home info must be loaded.
                ActivityNavigator.startPostPraise(context, homeId, postInfo.getHomeInfo().getName(), 0, praiseMembers, creatorAid, isHomeMember);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps the 6-line check and the highlight scroll from running
        // after the views are gone; TasksManager is then released.
        uiHandler.removeCallbacksAndMessages(null);
        TasksManager.getInstance().release();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Applies the same looker update as joinHome's success path whenever the refresh-title
        // intent arrives, whichever screen posted it.
        if (intent != null && "HallIMListController_INTENT_REFRESH_TITLE_INFO".equals(intent.getAction())) {
            postInfo.getLookerMember().setStatus(1);
            postInfo.getLookerMember().setTitle("5");
            postInfo.getLookerMember().setAccountId(BaseApplication.getInstance().getAccountId());
        }
    }

    @Override
    protected void onPause() {
        // Pausing both players here stops playback while the screen is not in front.
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        if (audioPlayer != null) {
            audioPlayer.onVideoPause();
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Pairs with the unregister in onRelease; onEventMainThread receives intents only between
        // the two.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
