/*
 * Lets a signed-in user write and publish a post that is image-and-text, a video or an audio clip,
 * optionally paid, then returns the created post to the caller. The launch bundle fixes the mode
 * (editType 0, 1 or 2) and the media path, and initViews builds the screen for that mode. Images
 * picked, shot or shared are kept in selectedImages and copied into imageList, which backs the
 * draggable three-column grid. On submit, submitPost validates the form, then takes one of three
 * routes: images go through uploadMedia, while paid video or audio is first cut to a preview on a
 * single background thread. The main-thread uiHandler then triggers the upload, and every route
 * ends in publish, which sends the feed and closes the screen on success. The isSubmit flag, the
 * mediaList of uploaded resources and the preview lengths are shared state read by publish.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.audio.crop.soundfile.SoundFile;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.mabeijianxi.smallvideorecord2.FFMpegUtils;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.mention.text.RichEditText;
import com.mention.text.TopicModel;
import com.mention.text.UserModel;
import com.mention.text.OnMentionJumpListener;
import com.mention.text.MentionBuilder;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.model.MediaResource;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.PostGridAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.thread.CustomThreadFactory;
import com.valleren.zq.util.DownPublishDialog;
import com.valleren.zq.util.MaxAmountInputFilter;
import com.valleren.zq.util.UriPathResolver;
import com.valleren.zq.util.VideoUploader;
import com.valleren.zq.view.SwitchButton;
import com.valleren.zq.view.itemtouchhelper.ItemTouchMarker;
import com.valleren.zq.view.itemtouchhelper.SimpleItemTouchHelperCallback;
import com.valleren.zq.view.video.SampleAudio;
import com.valleren.zq.view.video.SampleVideo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 编辑动态
 */
public class GroupEditDynamicRecyclerAct extends AbsBaseFragmentActivity implements View.OnClickListener, ItemTouchMarker {
    /**
     * Request code that a picker result handled in onActivityResult uses to replace the whole
     * selection.
     */
    private final int requestSelectImages = 4;
    /**
     * Message codes sent to uiHandler from worker threads and upload callbacks. Failed resets the
     * submit state; video and audio start the upload of the cropped preview and the full file.
     */
    private final int msgSendFailed = 6;
    private final int msgUploadVideo = 7;
    private final int msgUploadAudio = 8;
    /**
     * Single-thread pool, created on the first media submit and shut down in onDestroy. The
     * factory gives it daemon threads named media-pool-N.
     */
    private ThreadPoolExecutor uploadExecutor;
    private CustomThreadFactory threadFactory;
    /** 择照图源标识码 0:默认 1:拍照 2:相册 */
    private int pickSource;
    private Topbar topbar;
    private EditText titleEdit;
    private RichEditText contentEdit;
    private TextView homeNameText;
    private ImageView cameraImage;
    private ImageView photoImage;
    private ImageView atImage;
    private ImageView settingImage;
    private SwitchButton tagSwitchBtn;
    private TextView promptText;
    private LinearLayout syncLayout;
    private LinearLayout typeLayout;
    private TextView typeText;
    private LinearLayout tagLayout;
    private EditText priceEdit;
    private LinearLayout seeLayout;
    private LinearLayout seeImgLayout;
    private EditText seeEdit;
    private EditText seeImgEdit;
    /**
     * The players are only shown in video mode (editType 1) or audio mode (editType 2). onPause
     * pauses both and onDestroy releases them.
     */
    private SampleVideo videoPlayer;
    private SampleAudio audioPlayer;
    @Override
    protected void initParams(Bundle bundle) {
        // Reads the home id, the post type (1 shows the column-style prompt) and the edit mode
        // from the launch bundle. A null bundle leaves all three at zero, which means an
        // image-and-text post.
        if (bundle!=null){
            homeId = bundle.getLong("id");
            postType = bundle.getInt("type");
            editType = bundle.getInt("edtType");
            // Only video and audio modes carry a media file and a cover. The file's duration is
            // read at once, because it decides whether a paid post is allowed and how long the
            // preview is.
            if (editType == 1 || editType == 2) {
                mediaPath = bundle.getString("path");
                coverPath = bundle.getString("imgPath");
                /* 获取视频文件长度 */
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(mediaPath);
                String duration = mediaMetadataRetriever.extractMetadata(mediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration in milliseconds is rounded to the nearest second. 61499 ms gives 61
                // s and 61500 ms gives 62 s. If the metadata has no duration, durationSeconds
                // stays 0, so the paid switch later refuses to turn on.
                if (!TextUtils.isEmpty(duration)) {
                    long time = Long.parseLong(duration);
                    if (time % 1000 >= 500) {
                        durationSeconds = (time / 1000) + 1;
                    }else {
                        durationSeconds = (time / 1000);
                    }
                }
            }
        }
    }

    /** 试看时间 */
    private int previewDuration(long durationSeconds) {
        // Maps a full length in seconds to the preview length that is cut from the start of the
        // file. 59 s gives 0, so no preview is made. 200 s falls in the 181–360 band and gives 60.
        // 700 s gives 300. The result is also sent to the server as the preview length.
        int time = 0;
        if (durationSeconds >= 60 && durationSeconds <= 180) {
            /* 3分钟以内30s */
            time = 30;
        } else if (durationSeconds > 180 && durationSeconds <= 360) {
            /* 3-6分钟1分钟 */
            time = 60;
        } else if (durationSeconds > 360 && durationSeconds <= 600) {
            /* 6-10分钟2分钟 */
            time = 120;
        } else if (durationSeconds > 600) {
            /* 10分钟以上5分钟 */
            time = 300;
        }
        return time;
    }

    @Override
    protected void initViews(View content) {
        // Views are looked up before initData and bindListeners run, because the listeners attach
        // to these fields and to the adapter that initData creates.
        topbar = (Topbar) findViewById(R.id.topbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        titleEdit = (EditText) findViewById(R.id.titleEdt);
        contentEdit = (RichEditText) findViewById(R.id.et_content);
        homeNameText = (TextView) findViewById(R.id.homeNameTxt);
        cameraImage = (ImageView) findViewById(R.id.cameraImg);
        photoImage = (ImageView) findViewById(R.id.photoImg);
        atImage = (ImageView) findViewById(R.id.atImg);
        settingImage = (ImageView) findViewById(R.id.settingImg);
        tagSwitchBtn = (SwitchButton) findViewById(R.id.tagSwBtn);
        promptText = (TextView) findViewById(R.id.promptingTxt);
        syncLayout = (LinearLayout) findViewById(R.id.synchronizedLl);
        typeLayout = (LinearLayout) findViewById(R.id.typeLl);
        typeText = (TextView) findViewById(R.id.typeTxt);
        tagLayout = (LinearLayout) findViewById(R.id.tagLl);
        priceEdit = (EditText) findViewById(R.id.priceEdt);
        seeLayout = (LinearLayout) findViewById(R.id.seeRl);
        seeImgLayout = (LinearLayout) findViewById(R.id.seeImgRl);
        seeImgEdit = (EditText) findViewById(R.id.seeImgEdt);
        seeEdit = (EditText) findViewById(R.id.seeEdt);
        videoPlayer = (SampleVideo) findViewById(R.id.video_player);
        audioPlayer = (SampleAudio) findViewById(R.id.audioPlayer);

        // initData must come before bindListeners and before setAdapter below. Both use mAdapter,
        // which is only created there.
        initData();
        bindListeners();

        // The right-hand slot shows the publish label. Note that bindListeners routes left clicks
        // to submitPost and right clicks to finish.
        topbar.setSectionsVisible(true, false, true);
        topbar.setRightText("发布", 4);
        if (editType == 0) {
            topbar.setTitle("发布图文");
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The prompt only depends on postType at start-up. Picking another type later in
        // showTypePicker changes typeText but not this prompt.
        String prompt = "";
        if (postType == 1) {
            prompt = "发布后可在“专栏”中查看";
        } else {
            prompt = "发布后可在“留言薄”中查看";
        }
        promptText.setText(prompt);

        // Grid with three columns. Dragging is driven by SimpleItemTouchHelperCallback, and the
        // long-click listener turns long-press drag on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(mAdapter);
        touchCallback = new SimpleItemTouchHelperCallback(mAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // homeName is taken from BaseApplication's getCity and shown in the highlight colour. The
        // sync result in onActivityResult later appends the names of the chosen homes after it.
        this.homeName = BaseApplication.getInstance().getCity();
        if (!TextUtils.isEmpty(this.homeName)) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            String prefix = this.homeName;
            SpannableString prefixStr = new SpannableString(prefix);
            prefixStr.setSpan(new ForegroundColorSpan(
                    context.getResources().getColor(R.color.public_txt_color_59b1e9)),
                    0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.append(prefixStr);
            homeNameText.setText(spannableString);
        }

        // Shared content is only read for a signed-in account. Otherwise the login screen opens,
        // and this screen stays open behind it without the shared text or images.
        if(GroupApplication.getInstance().isLoggedIn()){
            handleShareIntent();
        }else {
            AccountLoginApi.goLoginAct(context);
        }
        // MaxAmountInputFilter limits what can be typed as the price. submitPost still parses the
        // text and reports a bad number.
        priceEdit.setFilters(new InputFilter[]{new MaxAmountInputFilter()});
        // The editor is wired to the same users and topics lists that this activity reads when it
        // builds the @ id string and in publish. Topic typing does nothing, and typing @ opens the
        // follow-person picker.
        new MentionBuilder()
                .setEditText(contentEdit)
                .setTopicModels(topics)
                .setUserModels(users)
                .setTopicColor("#FF00C0")
                .setUserColor("#F0F0C0")
                .setJumpListener(new OnMentionJumpListener() {
                    @Override
                    public void onTopicTyped() {
                    }

                    @Override
                    public void onAtTyped() {
                        // Builds a comma-separated id list of the users already mentioned, so the
                        // picker knows who is in the post. For users 7 and 9 the loop gives "7,9,"
                        // and the trailing comma is then cut, leaving "7,9".
                        String ids = "";
                        if(users.size() > 0) {
                            for(UserModel um : users) {
                                ids+=(um.getUser_id()+",");
                            }
                            if(!TextUtils.isEmpty(ids))
                                ids = ids.substring(0, ids.length()-1);
                        }
                        // Request code 1005 equals requestMention. The result therefore goes to
                        // insertUserAfterAt, which completes the @ the user just typed, unlike the
                        // toolbar button's requestAt.
                        ActivityNavigator.startFollowPerson(context, BaseApplication.getInstance().getAccountId(), ids, 1005);
                    }

                }).build();

        // Video mode hides the image grid and both picking buttons, so a video post never carries
        // images.
        if (editType == 1 && !TextUtils.isEmpty(mediaPath)) {
            topbar.setTitle("发布视频");
            recyclerView.setVisibility(View.GONE);
            cameraImage.setVisibility(View.GONE);
            photoImage.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setUp(mediaPath, false, "");

            //增加封面
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (TextUtils.isEmpty(coverPath)) {
                Glide.with(context).load(Uri.fromFile(new File(mediaPath)))
                        .error(R.drawable.default_image_load).into(imageView);
            } else {
                Glide.with(context).load(Uri.fromFile(new File(coverPath)))
                        .error(R.drawable.default_image_load).into(imageView);
            }
            videoPlayer.setThumbImageView(imageView);
            //是否可以滑动调整
            videoPlayer.setIsTouchWiget(true);
            videoPlayer.setRotateViewAuto(false);
            videoPlayer.setLockLand(false);
            videoPlayer.setShowFullAnimation(false);
            videoPlayer.setNeedLockFull(true);
            videoPlayer.setSeekRatio(1);
        }

        // Audio mode hides the video player as well. The duration measured in initParams is passed
        // in milliseconds, so 62 s becomes 62000.
        if (editType == 2 && !TextUtils.isEmpty(mediaPath)) {
            topbar.setTitle("发布音频");
            recyclerView.setVisibility(View.GONE);
            cameraImage.setVisibility(View.GONE);
            photoImage.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            audioPlayer.setVisibility(View.VISIBLE);
            audioPlayer.setUp(mediaPath, false, "");
            //是否可以滑动调整
            audioPlayer.setIsTouchWiget(true);
            audioPlayer.setTime(durationSeconds*1000);
            audioPlayer.setRotateViewAuto(false);
            audioPlayer.setLockLand(false);
            audioPlayer.setShowFullAnimation(false);
            audioPlayer.setNeedLockFull(true);
            audioPlayer.setSeekRatio(1);
        }
    }

    /**
     * Creates the lists and the grid adapter. imageList is the adapter's backing list, so it must
     * only be changed in place afterwards and never reassigned.
     */
    private void initData() {
        imageList = new ArrayList<>();
        localMediaList = new ArrayList<MediaResource>();
        selectHomes = new ArrayList<VirtualHomeInfo>();
        mAdapter = new PostGridAdapter(context, imageList, this, true);
        account = BaseApplication.getInstance();
    }

    private void bindListeners() {
        // Left click submits the post and right click closes the screen without saving.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onLeftClick(View view) {
                submitPost();
            }

            @Override
            public void onRight2Click(View view) {
            }
        });
        // Returning false lets the adapter's own long-click handling run as well. Drag is only
        // enabled once an item has been long-pressed.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                touchCallback.setLongPressDragEnabled(true);
                return false;
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the gallery at the tapped position. buildMediaResources returns null for
                // an empty grid, and then nothing opens.
                ArrayList<MediaResource> resources = buildMediaResources();
                if(resources!=null) {
                    ActivityNavigator.startTouchGallery(GroupEditDynamicRecyclerAct.this.context, resources, position, TouchGalleryActivity.MODE_SHARE);
                }
            }
        });
        mAdapter.setDeleteListener(new PostGridAdapter.DeleteListener() {
            @Override
            public void onDeleteClick(int position) {
                // Removes the first selected image whose path matches the deleted cell, then the
                // cell itself. The two lists are kept in step by path, not by index, because
                // imageList holds copies.
                for (ImageBean bean : selectedImages) {
                    if (bean.getPath().equals(imageList.get(position).getPath())) {
                        selectedImages.remove(bean);
                        break;
                    }
                }
                imageList.remove(position);

                // When the last image goes, the grid and the preview-image-count row are hidden
                // together.
                if (imageList.size() == 0) {
                    seeImgLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }
                mAdapter.notifyItemRemoved(position);
            }
        });

        cameraImage.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        atImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);

        syncLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        // Paid media shorter than 60 s is refused and the switch is turned back off. This matches
        // previewDuration, which returns 0 below 60 s. Image-and-text posts (editType 0) have no
        // such limit.
        tagSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (editType != 0 && durationSeconds < 60 && b) {
                    showToast("文件小于1分钟，不允许付费");
                    tagSwitchBtn.setChecked(false);
                    return;
                }
                // Turning the switch on shows the price section. For media it hides the
                // preview-text row, because media previews are cut by length rather than by a
                // typed count.
                if (b) {
                    tagLayout.setVisibility(View.VISIBLE);
                    if (editType != 0) {
                        seeLayout.setVisibility(View.GONE);
                    }
                } else {
                    tagLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 已选择的图片 */
    private List<ImageBean> selectedImages = new ArrayList<>();
    /**
     * Display copy of selectedImages, backing the grid. refreshImageGrid rebuilds it from scratch
     * each time.
     */
    private List<ImageBean> imageList;
    private PostGridAdapter mAdapter;
    private RecyclerView recyclerView;
    private SimpleItemTouchHelperCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;

    /* 图片添加 */
    public void addImages(List<ImageBean> imageList) {
        // An empty selection takes the incoming list as it is. Otherwise the new images are
        // appended only if the total stays at nine or below. With 7 selected and 3 incoming,
        // nothing is added and a toast is shown, but the grid is still refreshed.
        recyclerView.setVisibility(View.VISIBLE);
        if (selectedImages.size() == 0) {
            selectedImages = imageList;
        } else {
            if (selectedImages.size() + imageList.size() <= 9) {
                selectedImages.addAll(imageList);
            } else {
                showToast("最多只能选择9张哦~");
            }
        }
        refreshImageGrid(selectedImages);
    }

    /** 刷新图片Grid */
    private void refreshImageGrid(List<ImageBean> selected) {
        imageList.clear();
        for (ImageBean b : selectedImages) {
            ImageBean bn = new ImageBean(b.getPath());
            imageList.add(bn);
        }

        boolean isAllCache = true;
        for (ImageBean b : selected) {
            if (!b.isCache()) {
                isAllCache = false;
                break;
            }
        }
        // The preview-image-count row is only meaningful when there are images, so it follows the
        // size of the selection.
        if (selectedImages.size() == 0) {
            seeImgLayout.setVisibility(View.GONE);
        } else {
            seeImgLayout.setVisibility(View.VISIBLE);
        }
        mAdapter.setCacheEnabled(isAllCache);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // Camera and album both ask for the same permissions. pickSource tells the loader which
        // source to open, with a limit of 9 and the current selection.
        if (checkPermissions(grantResults)) {
            GroupIconLoader.getGroupIconLoader().loadImage(context, 9, selectedImages, false, pickSource);
        } else {
            showToast("需要照相机权限");
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.synchronizedLl:
                ActivityNavigator.startQuanVillageList(context, homeId, postType, requestSync);
                break;
            case R.id.cameraImg:
                pickSource = 1;
                // More than eight shown images means the grid is already at nine, so no more can
                // be added.
                if (imageList.size() > 8) {
                    showToast("最多选择9张");
                } else {
                    requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                }
                break;
            case R.id.photoImg:
                pickSource = 2;
                if (imageList.size() > 8) {
                    showToast("最多选择9张");
                } else {
                    requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                }
                break;
            case R.id.atImg:
                // Same id list as in the mention listener. It is sent with requestAt, so the
                // chosen user is inserted at the cursor rather than after a typed @.
                String ids = "";
                if(users.size() > 0) {
                    for(UserModel um : users) {
                        ids+=(um.getUser_id()+",");
                    }
                    if(!TextUtils.isEmpty(ids))
                        ids = ids.substring(0, ids.length()-1);
                }
                ActivityNavigator.startFollowPerson(context, BaseApplication.getInstance().getAccountId(), ids, requestAt);
                break;
            case R.id.settingImg:
                // The current comment and share flags are passed in and come back under
                // requestSetting.
                ActivityNavigator.startPostSetting(context, commentSign, shareSign, requestSetting);
                break;
            case R.id.typeLl:
                showTypePicker();
                break;
        }
    }

    /**
     * Mentioned users and topics, shared with the mention editor. publish turns users into the
     * atUserIds string.
     */
    private List<UserModel> users = new ArrayList<>();
    private List<TopicModel> topics = new ArrayList<>();
    private String content;
    private String title;
    private int editType;
    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_dynamic_recycler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored even when they are RESULT_OK.
        if (data == null) return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7015:
                    // The type extra picks the shape of the result: 0 returns a whole photo
                    // selection, 1 returns a single taken photo, and any other value is ignored.
                    int ss = data.getIntExtra("type", -1);
                    if (ss == 0) {
                        List<ImageBean> selected = (List<ImageBean>) data.getSerializableExtra("back_with_photo");

                        // With equal sizes, each old path is looked for in the new list, stopping
                        // at the first one missing. The selection is replaced only if some path is
                        // missing. For [a,b] vs [b,a] nothing changes; for [a,b] vs [a,c] the grid
                        // is rebuilt.
                        if (selected.size() == selectedImages.size()) {
                            boolean isEqual = false;
                            for (int i = 0; i < selectedImages.size(); i++) {
                                isEqual = false;
                                for (int j = 0; j < selected.size(); j++) {
                                    if (selectedImages.get(i).getPath().equals(selected.get(j).getPath()))
                                        isEqual = true;
                                }
                                if (!isEqual)
                                    break;
                            }

                            if (!isEqual) {
                                selectedImages = selected;
                                recyclerView.setVisibility(View.VISIBLE);
                                refreshImageGrid(selectedImages);
                            }
                        } else {
                            selectedImages = selected;
                            recyclerView.setVisibility(View.VISIBLE);
                            refreshImageGrid(selectedImages);
                        }
                    } else if (ss == 1) {
                        // A single photo is wrapped in a one-item list and goes through addImages,
                        // so the nine-image limit applies to it.
                        String path = data.getStringExtra("back_with_token_photo");
                        List<ImageBean> imageList = null;
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        ImageBean image = new ImageBean();
                        image.setPath(path);
                        imageList.add(image);
                        addImages(imageList);
                    }
                    break;
                case requestSelectImages:
                    // Replaces the selection without a size check and refreshes the grid. The grid
                    // is not made visible here.
                    selectedImages = (List<ImageBean>) data
                            .getSerializableExtra("M_LIST");
                    refreshImageGrid(selectedImages);
                    break;
                case requestSync:
                    ArrayList<VirtualHomeInfo> lst = (ArrayList<VirtualHomeInfo>) data
                            .getSerializableExtra("list");
                    // An empty or missing list keeps the previous sync choice. Otherwise homeIdStr
                    // is rebuilt: homes 3 and 8 give "3,8". The label becomes the current home in
                    // blue, a comma, then the chosen names in orange.
                    if (lst != null && lst.size() > 0) {
                        selectHomes.clear();
                        homeIdStr = "";
                        selectHomes.addAll(lst);
                        String names = "";
                        for (VirtualHomeInfo home : selectHomes) {
                            names += home.getName() + ",";
                            homeIdStr += home.getId() + ",";
                        }
                        if (!TextUtils.isEmpty(names))
                            names = names.substring(0, names.length() - 1);
                        if (!TextUtils.isEmpty(homeIdStr))
                            homeIdStr = homeIdStr.substring(0, homeIdStr.length() - 1);
                        SpannableStringBuilder spannableString = new SpannableStringBuilder();
                        String prefix = homeName + ",";
                        SpannableString prefixStr = new SpannableString(prefix);
                        prefixStr.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.public_txt_color_59b1e9)),
                                0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.append(prefixStr);

                        SpannableString suffixStr = new SpannableString(names);
                        suffixStr.setSpan(new ForegroundColorSpan(
                                context.getResources().getColor(R.color.public_txt_color_ef8324)),
                                0, names.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.append(suffixStr);
                        homeNameText.setText(spannableString);
                    }
                    break;
                case requestSetting:
                    // A missing extra falls back to 2, the same default the fields start with.
                    commentSign = data.getIntExtra("comment", 2);
                    shareSign = data.getIntExtra("share", 2);

                    break;
                case requestAt:
                    /** 好友At */
                    VirtualHomeMember info = (VirtualHomeMember) data.getSerializableExtra("info");
                    if(info!=null) {
                        // Turns the chosen member into a UserModel, with the id as a string, and
                        // inserts the mention at the cursor.
                        UserModel um = new UserModel();
                        um.setUser_name(info.getName());
                        um.setUser_id(info.getAid()+"");
                        contentEdit.insertUser(um);
                    }
                    break;
                case requestMention:
                    /** 好友@界面回调 */
                    VirtualHomeMember infoAt = (VirtualHomeMember) data.getSerializableExtra("info");
                    if(infoAt!=null) {
                        // Same conversion as requestAt, but it completes an @ already typed in the
                        // editor.
                        UserModel um = new UserModel();
                        um.setUser_name(infoAt.getName());
                        um.setUser_id(infoAt.getAid()+"");
                        contentEdit.insertUserAfterAt(um);
                    }
                    break;
            }
        }
    }


    /**
     * Validates the form, then picks the upload route by mode: audio, video, images or text only.
     * Every route ends in publish, either directly or through uiHandler or an upload callback.
     */
    private void submitPost() {
        content = contentEdit.getText().toString();
        title = titleEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String seeText = seeEdit.getText().toString();
        String seeImage = seeImgEdit.getText().toString();
        // Checks run in order and only the first failure is shown. Required content, title of at
        // most 20 characters and content of at most 5000 come first. The price is only required
        // when the paid section is visible. The preview counts are only required for
        // image-and-text posts, and the image count only while postTypeCode is 1.
        if (TextUtils.isEmpty(content)) {
            showToast("必须填写内容");
        } else if (title.length() > 20) {
            showToast("标题过长");
        } else if (content.length() > 5000) {
            showToast("您输入的内容过多！");
        } else if (TextUtils.isEmpty(price) && tagLayout.getVisibility() == View.VISIBLE) {
            showToast("要输入付费金额");
        } else if (TextUtils.isEmpty(seeText) && tagLayout.getVisibility() == View.VISIBLE && editType == 0) {
            showToast("请输入试看文字数量");
        } else if (TextUtils.isEmpty(seeImage) && tagLayout.getVisibility() == View.VISIBLE && editType == 0 && (postTypeCode == 1)) {
            showToast("请输入试看图片数量");
        } else {
            // Image-and-text posts parse the price and preview counts here. Media posts parse the
            // price in their own branch below.
            if (tagLayout.getVisibility() == View.VISIBLE && editType == 0) {
                try {
                    priceValue = Double.parseDouble(price);
                    // A price of 0 turns the switch off, which hides the paid section through its
                    // listener. The post then goes out as free, with priceValue 0.
                    if (priceValue == 0) {
                        tagSwitchBtn.setChecked(false);
                    } else {
                        if (!TextUtils.isEmpty(seeText)) {
                            see_content = Integer.parseInt(seeText);
                            // The preview counts may not exceed what is posted. A preview of 120
                            // characters on a 100-character text is rejected, and so is a preview
                            // of 4 images with only 3 in the grid.
                            if (see_content > content.length()) {
                                showToast("试看字数不能大于正文字数");
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(seeImage)) {
                            see_imgNum = Integer.parseInt(seeImage);
                            if (see_imgNum > imageList.size()) {
                                showToast("试看图片数量不能大于发布数量");
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请正确输入数量");
                    return;
                }
            }

            // Blocks a second submit while one is in flight. msgSendFailed and a refused publish
            // clear this flag; a successful publish closes the screen instead.
            if (isSubmit) {
                return;
            }
            isSubmit = true;

            // The audio route only applies when a media path was passed in audio mode.
            if (!TextUtils.isEmpty(mediaPath) && editType == 2) {
                // Pool and factory are created lazily and reused for later submits. The queue
                // holds up to 1024 tasks; past that, AbortPolicy throws on execute.
                if (threadFactory == null) {
                    threadFactory = new CustomThreadFactory.Builder()
                            .setNamePattern("media-pool-%d").setDaemon(true).build();
                }
                if (uploadExecutor == null) {
                    uploadExecutor = new ThreadPoolExecutor(1, 1, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory,
                            new ThreadPoolExecutor.AbortPolicy());
                }
                /* 音频 */
                postTypeCode = 3;
                if (tagLayout.getVisibility() == View.VISIBLE) {
                    priceValue = Double.parseDouble(price);
                }
                if (priceValue == 0) {
                    tagSwitchBtn.setChecked(false);
                }
                showLoadingDialog("正在上传,请稍等...");
                // Only a visible, checked switch cuts a preview. The type picker hides the switch
                // for non-column posts, so those always upload the full file.
                if (tagSwitchBtn.isChecked() && tagSwitchBtn.getVisibility() == View.VISIBLE) {
                    /* 是否收费 */
                    if (mediaPath.length() > 4) {
                        // Inserts _crop before the last dot, so /a/clip.mp3 becomes
                        // /a/clip_crop.mp3.
                        cropPath = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + "_crop" + mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length());

                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the pool thread. A preview length of 0 sends no message
                                // at all, so nothing posts msgUploadAudio or msgSendFailed.
                                previewAudioSeconds = previewDuration(durationSeconds);
                                if (previewAudioSeconds != 0) {
                                    String filename = mediaPath.replaceFirst("file://", "")
                                            .replaceAll("%20", " ");
                                    File file = new File(filename);
                                    try {
                                        mSoundFile = SoundFile.create(file.getAbsolutePath(), null);
                                        if (mSoundFile == null) {
                                            uiHandler.sendEmptyMessage(msgSendFailed);
                                        }
                                    } catch (Exception e) {
                                        uiHandler.sendEmptyMessage(msgSendFailed);
                                        e.printStackTrace();
                                    }
                                    File tempFile = new File(cropPath);
                                    try {
                                        // Writes the first previewAudioSeconds of the decoded
                                        // sound to the crop file. On any failure a partly written
                                        // file is removed and the failure message is sent.
                                        mSoundFile.writeFile(tempFile, 0, previewAudioSeconds);
                                        uiHandler.sendEmptyMessage(msgUploadAudio);
                                    } catch (Exception e) {
                                        uiHandler.sendEmptyMessage(msgSendFailed);
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                        StringWriter sw = new StringWriter();
                                        e.printStackTrace(new PrintWriter(sw));
                                    }
                                }
                            }
                        };
                        uploadExecutor.execute(run);
                    } else {
                        showToast("请选择正确的文件格式");
                    }
                } else {
                    // Free audio skips cropping and uploads at once through the handler.
                    uiHandler.sendEmptyMessage(msgUploadAudio);
                }
            } else if (!TextUtils.isEmpty(mediaPath) && editType == 1) {
                if (threadFactory == null) {
                    threadFactory = new CustomThreadFactory.Builder()
                            .setNamePattern("media-pool-%d").setDaemon(true).build();
                }
                if (uploadExecutor == null) {
                    uploadExecutor = new ThreadPoolExecutor(1, 1, 0L,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), threadFactory,
                            new ThreadPoolExecutor.AbortPolicy());
                }
                /* 视频 */
                postTypeCode = 4;
                if (tagLayout.getVisibility() == View.VISIBLE) {
                    priceValue = Double.parseDouble(price);
                }
                if (priceValue == 0) {
                    tagSwitchBtn.setChecked(false);
                }
                if (videoPlayer != null) {
                    // Playback is paused before the upload so the player does not keep using the
                    // file being sent.
                    videoPlayer.onVideoPause();
                }
                showLoadingDialog("正在上传,请稍等...");
                if (tagSwitchBtn.isChecked() && tagSwitchBtn.getVisibility() == View.VISIBLE) {
                    /* 是否收费 */
                    if (mediaPath.length() > 4) {
                        cropPath = mediaPath.substring(0, mediaPath.lastIndexOf(".")) + "_crop" + mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length());

                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                // bget starts true, so a video with no preview (length 0) still
                                // goes on to upload.
                                previewVideoSeconds = previewDuration(durationSeconds);
                                boolean bget = true;
                                if (previewVideoSeconds != 0) {
                                    String inputPath = "";
                                    String outputPath = "";
                                    if (!mediaPath.startsWith("file://")) {
                                        inputPath = "file:/" + mediaPath;
                                        outputPath = "file:/" + cropPath;
                                    }
                                    // Copies seconds 0 to previewVideoSeconds of the source into
                                    // the crop file. A false result reports failure instead of
                                    // uploading.
                                    bget = FFMpegUtils.captureCopy(inputPath, outputPath, 0, previewVideoSeconds);//开始执行
                                }
                                if (bget) {
                                    uiHandler.sendEmptyMessage(msgUploadVideo);
                                } else {
                                    uiHandler.sendEmptyMessage(msgSendFailed);
                                }
                            }
                        };
                        uploadExecutor.execute(run);
                    } else {
                        showToast("请选择正确的文件格式");
                    }
                } else {
                    uiHandler.sendEmptyMessage(msgUploadVideo);
                }
            }else if (imageList != null && imageList.size() > 0) {
                showLoadingDialog("正在发送,请稍等...");
                ArrayList<ImageBean> list = new ArrayList<>();
                list.addAll(imageList);
                uploadMedia(list);
            }else {
                showLoadingDialog("正在发送,请稍等...");
                /* 不存在图片 */
                publish("");
            }
        }
    }

    /**
     * Set once a submit passes validation. It is cleared by msgSendFailed and by a refused
     * publish.
     */
    private boolean isSubmit = false;
    private ArrayList<MediaResource> localMediaList;
    /**
     * Resources that are already remote, plus the uploaded ones. It is sent as JSON by publish and
     * returned in the post info.
     */
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    /**
     * Whole seconds of the passed media, rounded in initParams. It is 0 for image posts.
     */
    private long durationSeconds;
    private SoundFile mSoundFile;
    private String mediaPath;
    private String coverPath;
    /**
     * Path of the preview clip cut from mediaPath. It stays unset for free media, so then only the
     * full file is uploaded.
     */
    private String cropPath;
    /**
     * Preview lengths in seconds, set on the pool thread and sent by publish. Image posts leave
     * both at 0.
     */
    private int previewVideoSeconds;
    private int previewAudioSeconds;

    @Override
    protected void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null) {
            videoPlayer.setStandardVideoAllCallBack(null);
        }
        if (videoPlayer != null || audioPlayer != null) {
            GSYVideoPlayer.releaseAllVideos();
        }
        if (uploadExecutor != null && !uploadExecutor.isShutdown()) {
            uploadExecutor.shutdown();
            uploadExecutor = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        if (audioPlayer != null) {
            audioPlayer.onVideoPause();
        }
    }

    /** 图片上传，本地文件先上传再发布 */
    private void uploadMedia(List<ImageBean> list) {
        if (list.size() > 0) {
            mediaList.clear();
            localMediaList.clear();
            for (int i = 0; i < list.size(); i++) {
                ImageBean bean = list.get(i);
                MediaResource bs = new MediaResource();
                bs.setFilePath(bean.getPath());
                // Paths ending in .gif get file type 2 and all others 1. The size is stored as
                // "width,height", for example "1080,720".
                bs.setFileType(StringUtil.isNotEmpty(bean.getPath()) && bean.getPath().endsWith(".gif") ? 2 : 1);
                bs.setContent(bean.getContent());
                bs.setImageSize(bean.getRealWidth() + "," + bean.getRealHeight());
                if (ImageUrls.isLocalFile(bean.getPath())) {
                    localMediaList.add(bs);
                }else {
                    mediaList.add(bs);
                }
            }
            if (localMediaList != null && localMediaList.size() > 0) {
                MediaUploader uploader = new MediaUploader();
                uploader.setCallback(new MediaUploader.MediaCallback() {
                    @Override
                    public void onFailed() {
                        uiHandler.sendEmptyMessage(msgSendFailed);
                    }

                    @Override
                    public void onItemUploaded(ArrayList<MediaResource> items) {
                        if (items != null) {
                            if (mediaList != null) {
                                Gson gson = new Gson();
                                mediaList.addAll(items);
                                String data = gson.toJson(mediaList);
                                publish(data);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // Starts the upload of the local files. onFailed reports through uiHandler like
                // the other routes.
                uploader.uploadMediaResources(ImageUrls.buildUploadUrl(1,2,0), ImageUrls.buildUploadUrl(1,1,0), localMediaList);
            }else {
                // All images are already remote, so they publish without an upload.
                Gson gson = new Gson();
                String data = gson.toJson(mediaList);
                publish(data);
            }
        }else {
            // An empty list publishes as an empty JSON array.
            Gson gson = new Gson();
            String data = gson.toJson(mediaList);
            publish(data);
        }
    }

    /** 视频上传 */
    private void uploadImages(ArrayList<String> images) {
        VideoUploader imageUploader = new VideoUploader(context);
        imageUploader.setListener(new VideoUploader.VideoUploadListener() {
            @Override
            public void onUploadSuccess(ArrayList<MediaResource> items) {
                if (items != null && items.size() > 0) {
                    if (mediaList != null) {
                        mediaList.clear();
                        mediaList.addAll(items);
                        Gson gson = new Gson();
                        String data = gson.toJson(mediaList);
                        publish(data);
                    }
                }else {
                    uiHandler.sendEmptyMessage(msgSendFailed);
                }
            }

            @Override
            public void onUploadFailed() {
                uiHandler.sendEmptyMessage(msgSendFailed);
            }

            @Override
            public void onItemUploaded() {

            }
        });
        imageUploader.uploadVideos(images);
    }

    /** 音频上传 */
    private void uploadAudios(ArrayList<String> images) {
        com.valleren.zq.util.MediaUploader imageUploader = new com.valleren.zq.util.MediaUploader(context);
        imageUploader.uploadImages(images);
        imageUploader.setListener(new com.valleren.zq.util.MediaUploader.ImageUploadListener() {
            @Override
            public void onUploadSuccess(ArrayList<MediaResource> items) {
                if (items != null && items.size() > 0) {
                    if (mediaList != null) {
                        mediaList.clear();
                        mediaList.addAll(items);
                        Gson gson = new Gson();
                        String data = gson.toJson(mediaList);
                        publish(data);
                    }
                }else {
                    uiHandler.sendEmptyMessage(msgSendFailed);
                }
            }

            @Override
            public void onUploadFailed() {
                uiHandler.sendEmptyMessage(msgSendFailed);
            }

            @Override
            public void onItemUploaded() {

            }
        });
    }

    /**
     * Created with the activity, so it is bound to the main looper. The pool thread and the upload
     * callbacks post here to get back to the UI. Failure re-enables submitting and closes the
     * dialog. The two upload codes build the file list, with the preview clip before the full
     * media.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSendFailed:
                    isSubmit = false;
                    showToast("发送失败,请稍后再试!");
                    dismissLoadingDialogIfShown();
                    break;
                case msgUploadVideo:
                    ArrayList<String> images = new ArrayList<String>();
                    if (!TextUtils.isEmpty(cropPath)) {
                        images.add(cropPath);
                    }
                    images.add(mediaPath);
                    uploadImages(images);
                    break;
                case msgUploadAudio:
                    ArrayList<String> imagesAudio = new ArrayList<String>();
                    if (!TextUtils.isEmpty(cropPath)) {
                        imagesAudio.add(cropPath);
                    }
                    imagesAudio.add(mediaPath);
                    uploadAudios(imagesAudio);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Request codes for the screens opened from here. onActivityResult switches on them, and
     * requestMention is also passed as the literal 1005 in the mention listener.
     */
    private final int requestPicker = 1001;
    private final int requestSetting = 1002;
    private final int requestSync = 1003;
    private final int requestAt = 1004;
    private final int requestMention = 1005;

    /** 付费金额 */
    private double priceValue;
    /**
     * Number of characters and of images shown free in a paid image-and-text post.
     */
    private int see_content;
    private int see_imgNum;
    /** 发布类型 1:图文 3:音频 4:视频 */
    private int postTypeCode = 1;
    /**
     * Separate from the local price in submitPost. That local value is what gets parsed.
     */
    private String price = "";
    /** 是否可评论 */
    private int commentSign = 2;
    /** 是否可转发 */
    private int shareSign = 2;
    /** 同步的圈子id，用逗号分开 */
    private String homeIdStr = "";
    /**
     * Rebuilt by publish from users each time it is called.
     */
    private String atUserIds = "";
    private String homeName;
    private long homeId;
    private int postType;
    /**
     * Homes chosen for syncing. Their ids are kept in homeIdStr and their names are shown after
     * homeName.
     */
    private ArrayList<VirtualHomeInfo> selectHomes;
    private BaseApplication account;
    private DownPublishDialog selectPicker;

    /**
     * The dialog is built once and then reused. Its listener sets postType from the chosen index.
     * Only type 1 keeps the paid switch. Any other type hides both the switch and the price
     * section, and the switch stays hidden even if type 1 is chosen again.
     */
    private void showTypePicker() {
        if (selectPicker == null) {
            String defaults = postType == 1 ? "专栏" : "留言薄";
            selectPicker = new DownPublishDialog(this, defaults, "专栏",
                    "留言薄", homeId);
            selectPicker
                    .setOnSelectListener(new DownPublishDialog.OnPublishSelectListener() {
                        @Override
                        public void onSelected(String name, int index) {
                            postType = index;
                            typeText.setText(name);
                            if (postType == 1) {
                                if (tagSwitchBtn.isChecked()) {
                                    tagLayout.setVisibility(View.VISIBLE);
                                    if (editType != 0) {
                                        seeLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    tagLayout.setVisibility(View.GONE);
                                }
                            } else {
                                tagSwitchBtn.setVisibility(View.GONE);
                                tagLayout.setVisibility(View.GONE);
                            }
                        }
                    });
            selectPicker.show();
        } else {
            selectPicker.show();
        }
    }

    // 提交内容进行发表
    private void publish(String mediaPths) {
        // Joins the mentioned user ids with commas, for example "7,9", and sends them with the
        // post.
        atUserIds = "";
        if (users.size() > 0) {
            for(UserModel um : users) {
                atUserIds+=(um.getUser_id()+",");
            }
            if(!TextUtils.isEmpty(atUserIds))
                atUserIds = atUserIds.substring(0, atUserIds.length()-1);
        }
        // The price is sent multiplied by 10, so 2.5 is sent as 25. The same value is put in the
        // returned post info.
        GroupApi.addFeed(title, content, homeId, postTypeCode, postType,
                mediaPths, homeIdStr, atUserIds, priceValue * 10, see_content, see_imgNum, previewVideoSeconds, previewAudioSeconds, commentSign,
                shareSign, new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o, JSONObject jsonObject) {
                        dismissLoadingDialogIfShown();
                        // The preview clip is only needed for the upload. It is deleted on a
                        // separate thread once the post exists.
                        if (editType != 0 && !TextUtils.isEmpty(cropPath) ) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtils.deleteFile(cropPath);
                                }
                            }).start();
                        }
                        // The server's id for the new feed is read from the response's id field
                        // and returned to the caller in the post info.
                        long feedId = jsonObject.optLong("id");
                        Intent intent = new Intent();
                        VirtualHomePostInfo info = new VirtualHomePostInfo();
                        info.setTitle(title);
                        info.setAid(account.getAccountId());
                        info.setCtime(System.currentTimeMillis());
                        info.setContent(content);
                        info.setHomeId(homeId);
                        info.setType(postTypeCode);
                        info.setPrice(priceValue*10);
                        info.setSeeContent(see_content);
                        info.setSeeMp4(previewVideoSeconds);
                        info.setSeeMp3(previewAudioSeconds);
                        info.setSeeImg(see_imgNum);
                        info.setCommentSign(commentSign);
                        info.setShareSign(shareSign);
                        info.setId(feedId);
                        // The returned post is filled from local state, so the caller can show it
                        // without reloading. The author is the current account, built from its id,
                        // name and logo.
                        info.setMember(new VirtualHomeMember(account.getAccountId(),account.getAccountName(),account.getAccountLogo(),1));
                        info.setMediaList(mediaList);
                        intent.putExtra("postInfo", info);
                        intent.putExtra("type", postType);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object o, String s) {
                        isSubmit = false;
                        dismissLoadingDialogIfShown();
                        // A refused publish shows the server's message and allows another submit.
                        // Uploaded media stays in mediaList.
                        showToast(s);
                    }
                });
    }

    /**
     * Converts the grid into gallery resources. It returns null when the grid is empty.
     */
    private ArrayList<MediaResource> buildMediaResources( ) {
        ArrayList<MediaResource> mDatas = null;
        if (imageList != null && imageList.size() != 0) {
            mDatas = new ArrayList<MediaResource>();
            int length = imageList.size();
            // Below nine images the loop runs one fewer time than the list size: 5 images give 4
            // resources. With nine or more, the first nine are used.
            if (length < 9)
                length -= 1;
            else {
                length = 9;
            }
            for (int i = 0; i < length; i++) {
                MediaResource bs = new MediaResource();
                bs.setFilePath(imageList.get(i).getPath());
                bs.setFileType(StringUtil.isNotEmpty(imageList.get(i).getPath()) && imageList.get(i).getPath().endsWith(".gif") ? 2 : 1);
                bs.setImageSize(imageList.get(i).getRealWidth() + "," + imageList.get(i).getRealHeight());
                mDatas.add(bs);
            }
        }
        return mDatas;
    }

    /** 处理外部分享进来的内容 */
    private void handleShareIntent() {
        String action = GroupEditDynamicRecyclerAct.this.getIntent().getAction();
        String type = GroupEditDynamicRecyclerAct.this.getIntent().getType();
        String content = "";
        String title = "";
        String uri;
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                content = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
                if (content != null) {
                    contentEdit.setText(content);
                    contentEdit.setSelection(content.length());
                }
                if (title != null) {
                    titleEdit.setText(title);
                    titleEdit.setSelection(title.length());
                }

            } else if (type.startsWith("image/")) {
                Uri imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    List<ImageBean> imageList = null;
                    if (imageList == null) {
                        imageList = new ArrayList<ImageBean>();
                    }
                    ImageBean bean = new ImageBean();
                    uri = UriPathResolver.resolvePath(context, imageUri);
                    bean.setPath(uri);
                    // Shared images are marked not cached, so refreshImageGrid turns the adapter's
                    // cache mode off for them.
                    bean.setCache(false);
                    imageList.add(bean);
                    addImages(imageList);
                }
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    List<ImageBean> imageList = null;
                    if (imageList == null) {
                        imageList = new ArrayList<ImageBean>();
                    }
                    for (Uri it : imageUris) {
                        ImageBean bean = new ImageBean();
                        uri = UriPathResolver.resolvePath(context, it);
                        bean.setPath(uri);
                        bean.setCache(false);
                        imageList.add(bean);
                    }
                    addImages(imageList);
                }
            }
        }
    }
}
