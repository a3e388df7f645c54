/*
 * Lets the user compose a new feed post or edit an existing one: text, then either a draggable
 * grid of up to nine images or a single video, plus an optional location, two visibility check
 * boxes and groups to sync to. submitPublish picks one of four paths. A video is uploaded on a
 * worker thread, local images go through MediaUploader, an edited post's existing media is
 * serialized directly, and a text-only post sends an empty media string. Each upload reports back
 * through a uiHandler MSG_UPDATE_MEDIA message, which builds the JSON media list and calls
 * publishDynamic. publishDynamic validates the post and calls GroupApi.publishFeed with this
 * activity as the HttpCallback; a successful response posts an event, writes one local IM row per
 * synced group and closes the screen. isPublishing is the shared guard that blocks a second
 * submit; it is cleared by the failure toasts, the validation rejections and both HTTP callbacks.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.MediaResource;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.LabelFactory;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.service.core.ImMessageDispatcher;
import com.valleren.zq.util.VideoUploader;
import com.valleren.zq.view.dragview.PublishImageView;
import com.valleren.zq.view.dragview.PublishImgLayout;
import com.valleren.zq.view.dragview.PublishScrollView;
import com.valleren.zq.view.dragview.RowInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布或编辑 动态
 */
public class GroupEditDynamicDragAct extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback {

    /**
     * Created in surfaceCreated, replaced whenever the surface is created again, and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private CircleImg userHead;
    private TextView usernameText;
    private Topbar topbar;
    private LinearLayout picContainer;
    private LinearLayout addPicLayout;
    private EditText contentEdit;
    private RelativeLayout locationLayout, syncLayout;
    private TextView addressText;
    private CheckBox authCheckBox, authContentCheckBox;
    private LinearLayout groupLayout;
    /**
     * Result of the video upload. It is written on the worker thread and handed to the UI thread
     * inside a MSG_UPDATE_MEDIA message.
     */
    private MediaResource uploadedResource;
    /**
     * Media already on the server, plus the items returned by MediaUploader. It is cleared at the
     * start of each image upload and serialized to the JSON media list that gets published.
     */
    private ArrayList<MediaResource> uploadList = new ArrayList<MediaResource>();
    private ArrayList<ChatGroup> selectedGroups;

    private BaseApplication userInfo;
    private PublishImgLayout publishLayout;
    private PublishScrollView scrollView;
    /**
     * Snapshot of the grid taken when the user submits.
     */
    private List<PublishImageView> publishImages;
    /**
     * Set by the location picker. Both stay 0 until a location is chosen.
     */
    private double latitude, longitude;
    /**
     * Media of the post being edited, taken from the launch bundle. For a video post (type 8),
     * index 0 is the clip to play.
     */
    private ArrayList<MediaResource> mediaList;
    private ArrayList<RowInfo> rowList;
    /**
     * 动态id
     */
    private long dynamicId;
    /**
     * 发布内容
     */
    private String content, mediaJson, contentText;
    /**
     * Media kind of the edited post, as the checks in this class use it: 7 shows the image grid
     * and 8 shows the video surface.
     */
    private int type;
    /**
     * When true, an image or text-only submit is refused until at least one group has been chosen.
     */
    private boolean isEdit, forwardMode;
    /**
     * Local video to upload. A non-empty value sends submitPublish down the video path, and every
     * 7015 picker result clears it before handling the chosen mode.
     */
    private String videoPath;

    /**
     * Request codes used with startActivityForResult-style navigation and matched in
     * onActivityResult.
     */
    private final int REQUEST_LOCATION = 1;// 定位
    private final int REQUEST_GROUP = 3;// 同步到群

    private final int REQUEST_IMAGES = 4;

    /**
     * Handler "what" code; arg1 tells the handler whether the message carries images (7) or a
     * video (8).
     */
    private final int MSG_UPDATE_MEDIA = 5;

    /**
     * An empty locationTitle publishes no location. groupIds holds comma-joined group ids, empty
     * when no group was picked.
     */
    private String locationTitle = "", unusedText = "", groupIds = "";
    /**
     * Set when a submit starts so repeated taps do nothing until a result or failure clears it.
     */
    private boolean isPublishing;

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_dynamic_drag;
    }

    @Override
    protected void initParams(Bundle parms) {

        videoPath = "";
        // The intent supplies id and videoPath. A non-null bundle then overrides id and supplies
        // the edit fields type, content, isEdit and mediaList.
        dynamicId = getIntent().getLongExtra("id", 0);
        videoPath = getIntent().getStringExtra("videoPath");
        if (parms != null) {
            dynamicId = parms.getLong("id");
            type = parms.getInt("type");
            content = parms.getString("content");
            isEdit = parms.getBoolean("isEdit");
            mediaList = (ArrayList<MediaResource>) parms.getSerializable("mediaList");
        }
        rowList = new ArrayList<RowInfo>();
    }

    @Override
    protected void initViews(View parentView) {

        userInfo = BaseApplication.getInstance();

        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("发布");
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("取消", "", "发送");
        // The left section submits the post and the right section closes the screen without
        // publishing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {
                submitPublish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
        userHead = (CircleImg) findView(R.id.user_head);
        userHead = (CircleImg) findView(R.id.user_head);
        usernameText = (TextView) findView(R.id.tv_username);
        picContainer = (LinearLayout) findView(R.id.ll_pic);
        scrollView = (PublishScrollView) findView(R.id.picLayout);
        publishLayout = (PublishImgLayout) findView(R.id.cus_container);
        addPicLayout = (LinearLayout) findView(R.id.ll_add_pic);
        contentEdit = (EditText) findView(R.id.et_content);
        surfaceView = (SurfaceView) findView(R.id.surfaceview);

        locationLayout = (RelativeLayout) findView(R.id.rl_location);// 定位


        addressText = (TextView) findView(R.id.tv_address);
        authCheckBox = (CheckBox) findView(R.id.cb_auth);
        authContentCheckBox = (CheckBox) findView(R.id.cb_auth_content);
        syncLayout = (RelativeLayout) findView(R.id.rl_synchro);// 同步到群

        groupLayout = (LinearLayout) findView(R.id.ll_room_container);// 选择的群列表

        addPicLayout.setOnClickListener(this);


        syncLayout.setOnClickListener(this);

        locationLayout.setOnClickListener(this);

        ImageLoader.getInstance().display(this, userHead,
                                          ImageUrls.resolveUrl(userInfo.getAccountLogo(), ServerConfig.currentDomain));
        usernameText.setText(userInfo.getAccountName());

        // Video mode applies when a local clip was passed in or a video post is being edited. The
        // image grid is hidden and the player surface is shown instead.
        if (StringUtil.isNotEmpty(videoPath) || (isEdit && type == 8)) {
            scrollView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            initVideoSurface();
        }

        publishLayout.setParentScrollView(scrollView);

        /** 从编辑进来的图片动态 */
        if (isEdit && type == 7 && mediaList != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < mediaList.size(); i++) {
                list.add(mediaList.get(i).getFilePath());
            }
            publishLayout.setDataList(list);
            scrollView.smoothScrollTo(0, 0);
        }

        publishLayout.setWidthSpace(DensityUtil.dpToPx(context, 5));
        publishLayout.setHeightSpace(DensityUtil.dpToPx(context, 5));
        publishLayout.setViewTopHeight(DensityUtil.dpToPx(context, 75));
        publishLayout.setTabHeight(DensityUtil.dpToPx(context, 65));
        // The grid width is the screen width minus 15dp of margin on each side. For example, a
        // 1080px screen at density 3 gives 1080 - 90 = 990px.
        publishLayout.setMaxWidth(ActivityViewUtil.getScreenWidth(context) - DensityUtil.dpToPx(context,
                                                                                                15) * 2);

        publishLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery gets a fresh list built from the grid's current order, so the tapped
                // position lines up with it. An empty grid yields null, and nothing opens.
                ArrayList<MediaResource> list = collectMediaResources();
                if (list != null) {
                    ActivityNavigator.startTouchGallery(context, list, position,
                                                        TouchGalleryActivity.MODE_SHARE);
                }
            }
        });

        // A user who is not logged in is sent to the login screen, and this activity stays
        // underneath it.
        if (!GroupApplication.getInstance().isLoggedIn()) {
            AccountLoginApi.goLoginAct(context);
        }
    }

    /**
     * 初始化播放器
     */
    private void initVideoSurface() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                // The surface is created again whenever it comes back after being destroyed, so
                // any earlier player is released before a new one is bound to the holder.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(surfaceHolder);
                try {
                    String filePath = videoPath;
                    // When editing a video post with no new local clip, the player uses the first
                    // existing media path, resolved against the current server domain.
                    if (isEdit && type == 8 && StringUtil.isEmpty(videoPath) && mediaList != null
                            && mediaList.size() > 0) {
                        filePath = ImageUrls.resolveUrl(mediaList.get(0).getFilePath(),
                                             ServerConfig.currentDomain);
                    }
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.setLooping(true);

                    // prepare() runs synchronously on the UI thread before playback starts in a
                    // loop. Any exception is only printed, which leaves the surface without
                    // playback.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    private void submitPublish() {
        // Returns at once while a publish is in progress; the flag is cleared only by the failure
        // and response paths.
        if (!isPublishing) {
            isPublishing = true;
            publishImages = publishLayout.getDataList();
            // A local video takes priority over any grid images.
            if (StringUtil.isNotEmpty(videoPath)) {
                // 小视频
                showLoadingDialog("正在上传,请稍等...");
                // uploadVideo returns its result directly, so it runs on a worker thread and hands
                // the outcome back to the UI thread through uiHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        VideoUploader videoUploader = new VideoUploader(GroupEditDynamicDragAct.this);
                        uploadedResource = videoUploader.uploadVideo(videoPath);
                        if (uploadedResource != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(uploadedResource);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = MSG_UPDATE_MEDIA;
                            msg.arg1 = 8;
                            msg.obj = uploadedResource;
                            uiHandler.sendMessage(msg);
                        } else {
                            // The failure handling shows a toast and closes the dialog, so it is
                            // posted to the UI thread rather than run on the worker.
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    onPublishFailed();
                                }
                            });
                        }
                    }
                }).start();
            } else if (publishImages != null && publishImages.size() > 0) {
                // 上传图片
                if (forwardMode && TextUtils.isEmpty(groupIds)) {
                    showToast("请选择要转发的群");
                    isPublishing = false;
                    return;
                }
                showLoadingDialog("正在发送,请稍等...");
                uploadPublishImages(publishImages);
            } else if (isEdit && mediaList != null && mediaList.size() > 0) {
                //编辑进入
                showLoadingDialog("正在发送,请稍等...");
                Gson gson = new Gson();
                String json = gson.toJson(mediaList);
                publishDynamic(json);
            } else {
                //文件为空
                if (forwardMode && TextUtils.isEmpty(groupIds)) {
                    showToast("请选择要转发的群");
                    isPublishing = false;
                    return;
                }
                showLoadingDialog("正在发送,请稍等...");
                // A text-only post sends an empty media string. publishDynamic rejects it if the
                // text is empty too.
                publishDynamic("");
            }
        }
    }

    private List<ImageBean> imageBeans = new ArrayList<ImageBean>();

    /**
     * Created as an activity field, so it handles messages on the main thread, where the views and
     * dialogs can be touched.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_MEDIA:
                    if (uploadList != null) {
                        Gson gson = new Gson();
                        // arg1: 7 为上传的图片列表, 8 为上传的视频
                        if (msg.arg1 == 7) {
                            uploadList.addAll((ArrayList<MediaResource>) msg.obj);
                        } else {
                            // A video message replaces the list so that the clip is the only
                            // entry.
                            uploadList.clear();
                            uploadList.add((MediaResource) msg.obj);
                        }
                        String json = gson.toJson(uploadList);
                        publishDynamic(json);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Despite its name, this holds the grid images whose paths are local files and which must be
     * uploaded before publishing.
     */
    private ArrayList<MediaResource> videoList;

    /**
     * Ends a failed upload: shows the failure toast, closes the dialog and allows a new submit.
     */
    private void onPublishFailed() {
        showToast("发送失败,请稍后再试!");
        dismissLoadingDialogIfShown();
        isPublishing = false;
    }

    /**
     * 上传并发布动态
     */
    private void uploadPublishImages(List<PublishImageView> publishImages) {
        if (publishImages.size() > 0) {

            uploadList.clear();

            // Gets the grid's row layout; the count for each row goes into every resource.
            rowList = publishLayout.getRowList();

            String images = "";

            if (rowList != null && rowList.size() > 0) {
                for (RowInfo info : rowList) {
                    images += ("," + info.getSum());
                }
            }
            // Row sums are concatenated with a leading comma before being passed to
            // StringUtil.removeLeadingComma. For example, rows of 3 and 2 images build ",3,2", and
            // every resource then gets that same layout string.
            images = StringUtil.removeLeadingComma(images);
            if (videoList == null) {
                videoList = new ArrayList<MediaResource>();
            }
            videoList.clear();
            for (int i = 0; i < publishImages.size(); i++) {
                PublishImageView imageView = publishImages.get(i);

                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(imageView.getImagePath());
                // The file type is 2 for a path ending in .gif and 1 for anything else, including
                // an empty path.
                mediaResource.setFileType(StringUtil.isNotEmpty(imageView.getImagePath())
                        && imageView.getImagePath().endsWith(".gif") ? 2 : 1);
                // The image size is stored as "width,height" and the grid position as "row,line".
                mediaResource.setImageSize(imageView.getPicSize()[0] + ","
                                                   + imageView.getPicSize()[1]);
                mediaResource.setRowCountAryAndroid(imageView.getRow() + ","
                                                            + imageView.getLine());
                mediaResource.setRowCountAry(images);

                // Local files go to the upload batch; remote paths are kept in uploadList as they
                // are.
                if (ImageUrls.isLocalFile(imageView.getImagePath())) {
                    videoList.add(mediaResource);
                } else {
                    uploadList.add(mediaResource);
                }
            }

            // If nothing is local, the remote list is published straight away without any upload.
            if (videoList != null && videoList.size() > 0) {
                MediaUploader uploader = new MediaUploader();
                uploader.setCallback(new MediaUploader.MediaCallback() {

                    @Override
                    public void onFailed() {
                        onPublishFailed();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onItemUploaded(ArrayList<MediaResource> list) {
                        // Each uploaded batch is forwarded as an arg1 = 7 message; the handler
                        // then appends it and publishes.
                        if (list != null) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = MSG_UPDATE_MEDIA;
                            msg.arg1 = 7;
                            msg.obj = list;
                            uiHandler.sendMessage(msg);
                        }
                    }

                });
                // The two upload URLs differ only in the second argument to buildUploadUrl. They
                // are passed to the uploader in this order along with the local batch.
                String imgPath = ImageUrls.buildUploadUrl(1, 2, 0);
                String compressImgPath = ImageUrls.buildUploadUrl(1, 1, 0);
                uploader.uploadMediaResources(imgPath, compressImgPath, videoList);
            } else {
                Gson gson = new Gson();
                String json = gson.toJson(uploadList);
                publishDynamic(json);
            }
        }
    }

    /**
     * 从图片布局获取数据
     */
    private ArrayList<MediaResource> collectMediaResources() {
        // Builds the same per-image fields as uploadPublishImages but keeps every image, with no
        // local/remote split, for the gallery preview. It returns null when the grid is empty.
        List<PublishImageView> datas = publishLayout.getDataList();
        ArrayList<MediaResource> sendImgFiles = null;
        if (datas != null && 0 != datas.size()) {
            sendImgFiles = new ArrayList<MediaResource>();

            ArrayList<RowInfo> rowLists = publishLayout.getRowList();

            String images = "";

            if (rowLists != null && rowLists.size() > 0) {
                for (RowInfo info : rowLists) {
                    images += ("," + info.getSum());
                }
            }
            images = StringUtil.removeLeadingComma(images);

            for (int i = 0; i < datas.size(); i++) {
                PublishImageView imageView = datas.get(i);
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFilePath(imageView.getImagePath());
                mediaResource.setFileType(StringUtil.isNotEmpty(imageView.getImagePath())
                        && imageView.getImagePath().endsWith(".gif") ? 2 : 1);
                mediaResource.setImageSize(imageView.getPicSize()[0] + ","
                                                   + imageView.getPicSize()[1]);
                mediaResource.setRowCountAryAndroid(imageView.getRow() + ","
                                                            + imageView.getLine());
                mediaResource.setRowCountAry(images);
                sendImgFiles.add(mediaResource);
            }
        }
        return sendImgFiles;
    }

    /**
     * 更新图片预览列表
     *
     * @param paths 图片集合
     */
    private void updateImageList(List<ImageBean> paths) {
        // In edit mode, the existing media paths come first, followed by the newly picked ones.
        ArrayList<String> filePaths = new ArrayList<String>();
        if (isEdit && mediaList != null) {
            for (int i = 0; i < mediaList.size(); i++) {
                filePaths.add(mediaList.get(i).getFilePath());
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            filePaths.add(paths.get(i).getPath());
        }
        // Image caching stays on only if every picked image reports isCache; an empty list leaves
        // it on.
        boolean needCache = true;
        for (int i = 0; i < paths.size(); i++) {
            if (!paths.get(i).isCache()) {
                needCache = false;
                break;
            }
        }
        publishLayout.setNeedImgCache(needCache);
        publishLayout.setDataList(filePaths);
    }

    /**
     * 将动态消息插入到im表中
     * @param response
     */
    private void sendGroupMessages(String response) {
        // Expects the response to hold a "chatmap" object whose keys are numeric group ids, plus a
        // top-level object under each of those ids that carries chatId and createTime.
        JSONObject chatmap = JsonUtils.getJsonValueFromString(response, "chatmap", JSONObject.class);
        // This local variable shadows the field and holds the server's id for the published post.
        long dynamicId = JsonUtils.getJsonValueFromString(response, "id", Long.class);

        Iterator<String> it = chatmap.keys();
        while (it.hasNext()) {
            String groupId = it.next();

            // A key that is not a number makes parseLong throw, which stops the loop.
            long imGroupId = Long.parseLong(groupId);

            JSONObject imIds = JsonUtils.getJsonValueFromString(response, groupId, JSONObject.class);

            long imId = JsonUtils.getTypedJsonValue(imIds, "chatId", Long.class);
            long createTime = JsonUtils.getTypedJsonValue(imIds, "createTime", Long.class);

            IM im = new IM();
            im.setAccountId(BaseApplication.getInstance().getAccountId());

            im.setFromAccount(BaseApplication.getInstance().getAccountId());

            String accountName = BaseApplication.getInstance().getAccountName();
            // The sender name is the user's member name in that group when one is found, otherwise
            // the account name.
            GroupMember findMember = ChatGroupManager.getInstance()
                    .findMember(imGroupId, BaseApplication.getInstance().getAccountId());
            if (findMember != null) {
                accountName = findMember.getName();
            }
            im.setFromAccountName(accountName);

            im.setFromAccountLogo(BaseApplication.getInstance().getAccountLogo());

            im.setDate(createTime);

            // Each synced group gets a local IM row with file type 18 and type 0, dated by the
            // server's createTime.
            im.setFileType(18);

            im.setImGroupId(imGroupId);

            im.setImId(imId);

            im.setType(0);

            // The ext JSON has the form {"clientJson":{"id":…,"content":…,"medialist":[…]}}. If
            // mediaJson does not parse as an array, medialist is left out and the rest is still
            // stored.
            JSONObject jo = new JSONObject();
            JSONObject clientJson = new JSONObject();
            try {
                clientJson.put("id", dynamicId);
                clientJson.put("content", TextUtils.isEmpty(contentText) ? "" : contentText);
                if (!TextUtils.isEmpty(mediaJson)) {
                    try {
                        clientJson.put("medialist", new JSONArray(mediaJson));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jo.put("clientJson", clientJson);
            } catch (Exception e) {
            }
            im.setExtJson(jo.toString());
            im.setRealTime(true);
            new ImMessageDispatcher().insertMessage(im);
        }
    }

    @Override
    public void onFailure(Object reqContext, HTTPException e) {
        dismissLoadingView();
        dismissLoadingDialogIfShown();
        isPublishing = false;
        showToast(getString(R.string.net_error));
    }

    @Override
    public void onSuccess(Object reqContext, String response) {
        dismissLoadingView();
        dismissLoadingDialogIfShown();
        isPublishing = false;
        try {
            JSONObject json = new JSONObject(response);
            String msg = json.optString("msg");
            boolean ok = json.optBoolean("ok");
            int code = json.optInt("code");
            // Only an ok response to a request tagged "dynamicPublish" triggers the refresh event,
            // the group messages and finish(). Any other response just closes the dialog and
            // leaves the screen open.
            if (ok && "dynamicPublish".equals(reqContext)) {
                VariantHolder updateBean = new VariantHolder();
                // An event with count 104 is posted on the event bus for whatever subscribes to
                // it.
                updateBean.setCount(104);
                eventBus.post(updateBean);
                sendGroupMessages(response);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addImages(List<ImageBean> paths) {

        publishLayout.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
        int allSize;
        // The first batch becomes the list itself and is not checked against the nine-image cap or
        // the edit media count.
        if (imageBeans.size() == 0) {
            // 首次塞数据
            imageBeans = paths;
            allSize = imageBeans.size();
        } else {

            if (isEdit && mediaList != null) {
                // Later batches count the edit media too. For example, 5 picked + 3 existing + 2
                // new = 10, which is over 9, so the batch is dropped with a toast while the grid
                // is still refreshed.
                allSize = imageBeans.size() + mediaList.size() + paths.size();
            } else {
                allSize = imageBeans.size() + paths.size();
            }
            if (allSize <= 9) {
                imageBeans.addAll(paths);
            } else {
                showToast("最多只能选择9张哦~");
            }
        }
        updateImageList(imageBeans);
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                          boolean[] grantResults) {
        // The base class handles the result first. Only results it does not consume reach the
        // picker logic below.
        if (super.handlePermissionResult(requestCode, permissions, grantResults)) {
            return true;
        } else {
            boolean isCamara = false;
            for (int i = 0; i < permissions.length; i++) {
                IPermissionEnum.PERMISSION permission = permissions[i];
                boolean grantResult = grantResults[i];
                if (permission == IPermissionEnum.PERMISSION.CAMERA) {
                    isCamara = !grantResults[i];
                }
                // A denied storage permission ends handling without opening the picker.
                if (permission == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && !grantResults[i]) {
                    return true;
                }
            }
            // The picker allows up to 9 images, starting from the current selection; a denied
            // camera permission switches to the overload that takes false and 0.
            if (!isCamara) {
                GroupIconLoader.getGroupIconLoader().openPhotoPicker(context, 9, imageBeans);
            } else {
                GroupIconLoader.getGroupIconLoader().openPhotoPicker(context, 9, imageBeans, false, 0);
            }
            return true;
        }
    }

    public void publishDynamic(String medialist) {
        // mediaJson and contentText are stored so that sendGroupMessages can copy them into the
        // group messages after a successful publish.
        mediaJson = medialist;
        content = contentEdit.getText().toString();

        contentText = content;
        // The post is rejected only when text, media JSON and video path are all empty. Gson
        // serializes an empty list as "[]", which counts as non-empty here.
        if (!StringUtil.isNotEmpty(content) && !StringUtil.isNotEmpty(medialist)
                && !StringUtil.isNotEmpty(videoPath)) {
            dismissLoadingView();
            dismissLoadingDialogIfShown();
            isPublishing = false;
            showToast("内容不能为空哦！");
        } else {
            // Text longer than 2000 characters is refused, and the guard is cleared.
            if (content.length() > 2000) {
                dismissLoadingView();
                dismissLoadingDialogIfShown();
                isPublishing = false;
                showToast("您输入的内容过多！");
            } else {
                // The "don't show location" option from the picker is sent as an empty location
                // title.
                if (locationTitle.equals("不显示位置")) {
                    locationTitle = "";
                }
                // Checking authContentCheckBox sends 0 (unchecked sends 1), checking authCheckBox
                // sends 1 (unchecked sends 0), and the fifth argument is always an empty string.
                // The response returns to onSuccess or onFailure.
                GroupApi.publishFeed(dynamicId, content, latitude, longitude, "",
                                     authContentCheckBox.isChecked() ? 0 : 1, locationTitle,
                                     groupIds, authCheckBox.isChecked() ? 1 : 0, medialist,

                                     this);
            }
        }
    }

    /**
     * 回调的数据处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no data are ignored, so the earlier selections stay
        // as they were.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case REQUEST_LOCATION:// 定位
                locationTitle = data.getStringExtra("key_return_title2");
                // If the extras are missing, the coordinates fall back to 0.
                latitude = data.getDoubleExtra("key_return_position_lat", 0);
                longitude = data.getDoubleExtra("key_return_position_lng", 0);
                addressText.setText(locationTitle);
                break;

            case REQUEST_GROUP:// 群选择
                // The chips are removed before the new selection is read. An empty selection
                // leaves groupIds at its previous value even though no chips are shown.
                groupLayout.removeAllViews();
                selectedGroups = (ArrayList<ChatGroup>) data.getSerializableExtra("selected_group");
                if (selectedGroups != null && selectedGroups.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (ChatGroup bean : selectedGroups) {
                        sb.append(bean.getId()).append(",");
                        TextView tagView = LabelFactory.createTagView(this, 0,
                                                                      R.color.public_txt_color_222222, 16);
                        tagView.setText(bean.getName());
                        groupLayout.addView(tagView);
                    }
                    if (!selectedGroups.isEmpty()) {
                        // Strips the trailing comma; for example, groups 12 and 34 build "12,34,"
                        // and then "12,34".
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    groupIds = sb.toString();// 群选择Id
                }
                break;

            case REQUEST_IMAGES:
                imageBeans = (List<ImageBean>) data.getSerializableExtra("M_LIST");
                updateImageList(imageBeans);
                break;

            case 7015:
                // Every result from this picker cancels any chosen video; mode 2 sets it again
                // below.
                videoPath = "";
                int modeType = data.getIntExtra("type", -1);
                List<ImageBean> srcList = null;
                if (modeType == 0) {
                    List<ImageBean> returnedImages = (List<ImageBean>) data
                            .getSerializableExtra("back_with_photo");
                    // With equal sizes, the grid is refreshed only if some current path is missing
                    // from the returned list. For example, [a,b] against [b,a] keeps the grid,
                    // while [a,b] against [a,c] fails on b and replaces it.
                    if (returnedImages.size() == imageBeans.size()) {
                        boolean same = false;
                        for (int i = 0; i < imageBeans.size(); i++) {
                            same = false;
                            for (int j = 0; j < returnedImages.size(); j++) {
                                if (imageBeans.get(i).getPath().equals(returnedImages.get(j).getPath())) {
                                    same = true;
                                }
                            }
                            if (same == false) {
                                break;
                            }
                        }
                        if (same == false) {// 有变化,更新
                            imageBeans = returnedImages;
                            publishLayout.setVisibility(View.VISIBLE);
                            surfaceView.setVisibility(View.GONE);
                            updateImageList(imageBeans);
                        }
                    } else {
                        imageBeans = returnedImages;
                        publishLayout.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.GONE);
                        updateImageList(imageBeans);
                    }
                } else if (modeType == 1) {
                    // Mode 1 returns one camera photo, which goes through addImages and its
                    // nine-image check.
                    String photoPath = data.getStringExtra("back_with_token_photo");
                    if (srcList == null) {
                        srcList = new ArrayList<ImageBean>();
                    }
                    ImageBean bean = new ImageBean();
                    bean.setPath(photoPath);
                    srcList.add(bean);
                    addImages(srcList);
                } else if (modeType == 2) {
                    // Mode 2 switches to a recorded video: the images and grid are cleared and
                    // hidden, and the player is rebuilt for the new path.
                    if (srcList != null) {
                        srcList.clear();
                    }
                    imageBeans.clear();
                    publishLayout.clearAll();
                    publishLayout.setVisibility(View.GONE);
                    videoPath = data.getStringExtra("back_with_sight");
                    surfaceView.setVisibility(View.VISIBLE);
                    initVideoSurface();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_synchro:
                ActivityNavigator.startFriendTransmit(this, forwardMode, REQUEST_GROUP);
                break;
            case R.id.rl_location:
                ActivityNavigator.startAddressSearch(GroupEditDynamicDragAct.this, REQUEST_LOCATION);
                break;
            case R.id.ll_add_pic:
                // The photo picker is opened from handlePermissionResult once this request
                // resolves, not here.
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback first if the player is running, then frees the player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes the status bar height to the grid once the window has focus. The check skips the
        // call while the layout has not been set.
        if (publishLayout != null) {
            publishLayout.setBarHeight(ActivityViewUtil.getStatusBarHeight(this));
        }
    }
}
