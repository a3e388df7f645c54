/*
 * Shows the photos of the album currently selected in PhotosWallStore, fetched by PhotosWallApi
 * into one flat list that PhotoGridAdapter draws inside a pull-to-refresh list. Network and upload
 * callbacks mostly report back through a Handler keyed by integer message codes, which updates the
 * views, the button labels and the empty state. When the album's creator is the current user, the
 * screen offers a bottom bar for taking or picking photos, an upload counter in the top bar, and a
 * manage mode. In manage mode, taps toggle selection, and the buttons delete or download the
 * selected photos. Uploaded batches are registered with the album through addPictures and then
 * announced as a chat message. loadAlbum must succeed before most methods run, because they read
 * the album without a null check.
 */
package com.valleren.zq.photoswall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.media.upload.UploadTaskManager;
import com.valleren.core.model.MediaResource;
import com.valleren.core.message.ReceiverUtils;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.util.PhotoPicker;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.OriginalPicStore;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.service.core.ImMessageDispatcher;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives grid taps through OnPhotoClickListener. The base activity enters through
 * initViews(View), which builds everything else in a fixed order.
 */
public class PhotosActivity extends AbsBaseFragmentActivity implements PhotoGridAdapter.OnPhotoClickListener {

    /**
     * Album being shown, re-read from PhotosWallStore by every loadAlbum call. Most methods
     * dereference it directly, so they rely on loadAlbum having found an album.
     */
    private PhotosWallAlbum album;
    protected Topbar topbar;
    private View uploadWatcherView;
    private TextView uploadCountView;
    private ViewGroup uploadWatcherContainer;
    private int selectedIndex = -1;
    private int retryCount = 0;
    private int sortOrder = 0;
    /**
     * Title used until loadAlbum copies the album's own name in; initTopbar reads it.
     */
    private String albumName = "相册";
    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * Flat list the adapter draws, and the owner of selection state through each Photo's selected
     * flag. loadPhotos replaces this object on success, so the adapter must be given it again with
     * setPhotos after every replacement.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private PhotoGridAdapter photoAdapter;
    private Button deleteButton;
    private Button moveButton;
    private ImageView emptyImageView;
    private View emptyNewImageView;
    private ListDialog menuDialog;
    /**
     * Labels for showMenuDialog. Their positions are what onMenuItemSelected handles: 0 opens
     * album editing and 1 enters batch management.
     */
    private String[] menuItems = new String[]{"编辑相册", "批量管理照片"};
    private ProgressDialog2 loadingDialog3;
    private View menuDialogView;
    private View bottomBar;
    /**
     * True while batch management is on. It is changed only inside setManageModeAnimated, which
     * also switches pull-to-refresh and the top bar text.
     */
    private boolean manageMode = false;
    private BroadcastReceiver uploadReceiver;
    /**
     * Lets refreshUploadWatcher inflate and attach the counter view just once. initViews(View)
     * resets it to true.
     */
    private boolean firstLoad = true;
    /**
     * Set by loadAlbum when the store has no selected album. finish() has already been called
     * then, so initViews(View) skips all view setup.
     */
    private boolean albumMissing = false;
    /**
     * While true, the back key is swallowed and closeIfIdle does not finish. checkPendingUpload
     * sets it when a pending batch targets this album, and uploadMedia clears it once the upload
     * has been handed to the uploader.
     */
    private boolean keepOpen = false;
    /**
     * Folder under the storage root that receives copies of downloaded photos; message 20 creates
     * it when absent.
     */
    private static final String SAVE_DIR = StorageUtils.getRootPath() + "/save_img/";
    private int loadStatus = 0;//加载状态：0 加载成功,1 加载中,2 加载失败
    /**
     * Gathers the results of message 22 until their count reaches the number of selected photos,
     * then is passed to message 20 for saving.
     */
    private ArrayList<DownLoadImage> downloadedImages = new ArrayList<DownLoadImage>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 arrives when the leave-manage-mode animation ends. It hides the
                    // selection bar and brings the bottom bar back.
                    menuDialogView.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Code 1 relabels both buttons from the current selection. For example, 3
                    // selected photos give "下载(3)" and "删除(3)", both enabled, while 0 resets the
                    // plain labels and disables both.
                    int selectCount = countSelected();
                    if (selectCount == 0) {
                        moveButton.setText("下载");
                        moveButton.setEnabled(false);
                        deleteButton.setText("删除");
                        deleteButton.setEnabled(false);

                    } else {
                        moveButton.setText("下载(" + selectCount + ")");
                        moveButton.setEnabled(true);
                        deleteButton.setText("删除(" + selectCount + ")");
                        deleteButton.setEnabled(true);
                    }
                    break;
                case 2:
                    // Code 2 is posted by the positive button of the delete confirmation dialog.
                    deleteSelected();
                    break;
                case 3:
                    showToast(getString(R.string.photos_wall_msg_uploading_success));
                    break;
                case 4:
                    // Code 4 replaces the shown photos with the list in msg.obj, leaving them
                    // empty when it is null or empty. It then repeats the same rebinding,
                    // empty-view, event-bus and refresh-end steps as refreshAlbumView.
                    photos.clear();
                    ArrayList<Photo> uploadingList = (ArrayList<Photo>) msg.obj;
                    if (uploadingList != null && uploadingList.size() > 0) {
                        photos.addAll(uploadingList);
                    }
                    loadAlbum();
                    photoAdapter.setPhotos(photos);
                    photoAdapter.notifyDataSetChanged();
                    updateEmptyView(false);
                    Intent updateIntent = new Intent("com.valleren.zq.photoswall.update.album.list");
                    eventBus.post(updateIntent);
                    refreshListView.onRefreshComplete();
                    break;
                case 19:
                    showToast(getString(R.string.photos_wall_msg_uploading_fail));
                    break;
                case 20:// 保存下载的图片
                    // Code 20 copies each downloaded file into SAVE_DIR under its generated name.
                    // It sends ACTION_MEDIA_SCANNER_SCAN_FILE for each copy, so the media store
                    // picks the new file up.
                    ArrayList<DownLoadImage> imageList = (ArrayList<DownLoadImage>) ((Bundle) msg.obj)
                            .getSerializable("imageList");
                    File file = new File(SAVE_DIR);
                    if (!file.exists()) file.mkdirs();
                    for (int i = 0; i < imageList.size(); i++) {
                        File imageFile = new File(SAVE_DIR + imageList.get(i).getName());
                        try {
                            StorageUtils.copyFile(imageList.get(i).getResource(), imageFile, true);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(SAVE_DIR + imageList.get(i).getName())));
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (imageList != null && imageList.size() > 0) {
                        imageList.clear();
                    }
                    dismissLoadingDialogIfShown();
                    showToast("保存成功");
                    // Leaving manage mode clears every selection, and the following code 1 then
                    // resets both button labels to their zero state.
                    setManageMode(false, false);
                    handler.sendEmptyMessage(1);
                    break;
                case 21:
                    if (loadingDialog3 != null) {
                        // Code 21 hides the loading dialog without destroying it, so it can be
                        // shown again later.
                        loadingDialog3.hide();
                    }
                    break;
                case 22:// --图片下载成功返回的消息处理
                    // Code 22 collects one finished download. When the collected count reaches the
                    // current selection count, the whole list goes to code 20. For example, with 3
                    // selected photos, the third arrival triggers the save. Failed downloads
                    // arrive as empty DownLoadImage objects and count toward the total too.
                    Bundle b = (Bundle) msg.obj;
                    DownLoadImage image = (DownLoadImage) b.getSerializable("image");
                    downloadedImages.add(image);
                    if (downloadedImages != null && downloadedImages.size() > 0) {
                        if (downloadedImages.size() >= countSelected()) {
                            saveDownloadedImages(downloadedImages);
                        }
                    }
                    break;

                case 99:
                    // Code 99 follows a failed load or delete. It shows the network error toast,
                    // stops the pull-to-refresh spinner and shows the empty view in its
                    // not-loading state.
                    Toast.makeText(PhotosActivity.this, getString(R.string.photos_wall_msg_network_error), Toast.LENGTH_SHORT)
                            .show();
                    refreshListView.onRefreshComplete();
                    updateEmptyView(false);
                    break;
                case 120:
                    if (loadingDialog3 != null) {
                    }
                    break;
            }
        }
    };

    /**
     * 加载相册
     */
    private void loadAlbum() {
        // If the store no longer has a selected album, the activity finishes and albumMissing
        // stops further setup. Otherwise albumName is kept in step for the top bar.
        album = PhotosWallStore.getInstance().getSelectedAlbum();
        if (album == null) {
            albumMissing = true;
            finish();
        } else {
            albumName = album.getName();
        }
    }

    private void initPlaceholder() {
    }

    /**
     * 相册无照片提示
     */
    private void showEmptyAlbumToast() {
        Toast.makeText(this, "该相册没有照片", Toast.LENGTH_SHORT).show();
    }

    /**
     * 刷新上传管理
     */
    private void refreshUploadWatcher() {
        // Only the album's creator sees the upload counter. The work is posted to the handler, so
        // the views are changed on the main thread whichever thread calls this.
        if (MediaGalleryLauncher.isCurrentUser(album.getCreateId())) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Each pass reads the live task count from UploadTaskManager rather than
                    // keeping its own count.
                    int size = UploadTaskManager.getInstance().getTaskCount();
                    if (firstLoad) {
                        firstLoad = false;
                        // On the first pass, top bar slot 3 is emptied and the inflated counter
                        // view is centred inside it. Later passes only update visibility and text,
                        // so initTopbar must already have set topbar.
                        uploadWatcherContainer = topbar.hideLayoutText(3);
                        uploadWatcherView = (RelativeLayout) LayoutInflater.from(PhotosActivity.this).inflate(
                                R.layout.layout_photoswall_uploading_mission_watcher, null);
                        uploadWatcherContainer.addView(uploadWatcherView);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) uploadWatcherView
                                .getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        uploadWatcherView.setLayoutParams(params);
                        uploadCountView = (TextView) uploadWatcherView
                                .findViewById(R.id.photoswall_uploading_watcher_number);
                    }
                    // The container is hidden while there are no upload tasks. For example, 0
                    // tasks hides it, and 2 tasks shows it with the text "2".
                    if (size == 0) {
                        uploadWatcherContainer.setVisibility(View.GONE);
                    } else {
                        uploadWatcherContainer.setVisibility(View.VISIBLE);
                    }
                    uploadCountView.setText("" + size);
                }
            });
        }
    }

    /**
     * 初始化相册缺省界面.
     */
    private void initEmptyViews() {
        // emptyImageView becomes the list's empty view and is driven by setEmptyState.
        // emptyNewImageView is shown only to the creator of an empty album, as decided in
        // updateEmptyView.
        emptyImageView = (ImageView) findViewById(R.id.emptyimgview);
        if (emptyImageView != null) {
        }
        emptyNewImageView = findViewById(R.id.emptyimgview_new);
    }

    private void clearSelection() {
        // Unselects every photo and redraws the grid. setManageModeAnimated calls this when
        // leaving manage mode.
        for (int i = 0; i < photos.size(); i++) {
            photos.get(i).setSelected(false);
        }
        photoAdapter.notifyDataSetChanged();
    }

    private int countSelected() {
        // Counts selections afresh on each call. Button labels and the download-completion check
        // in message 22 both depend on this value.
        int count = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) count++;
        }
        return count;
    }

    private void confirmDelete() {
        // The dialog opens only when at least one photo is selected. Its positive answer posts
        // code 2 instead of deleting inline.
        int countSelected = countSelected();
        if (countSelected > 0) {
            LXDialog_Deprecated deleteDialog = new LXDialog_Deprecated(PhotosActivity.this, null, "确定要删除选定的" + countSelected
                    + "张照片？");
            deleteDialog.setListener(new LXDialog_Deprecated.DialogListener() {

                @Override
                public void onPositive() {
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onNegative() {
                }
            });
            deleteDialog.show();
        }
    }

    private void deleteSelected() {
        // Snapshot of the selected photos sent to the server. The local list is left untouched
        // until the success callback.
        ArrayList<Photo> selectedList = new ArrayList<Photo>();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) selectedList.add(photos.get(i));
        }
        showLoadingDialog(getString(R.string.photos_wall_msg_dealing));
        // On failure the dialog closes, a delete-failed toast shows, and code 99 also resets the
        // refresh state. On success, removeSelectedPhotos drops the selected photos locally.
        PhotosWallApi.deletePhotos(album.getAlbumID(), selectedList, new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.photos_wall_msg_delete_fail));
                handler.sendEmptyMessage(99);
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.photos_wall_msg_delete_success));
                removeSelectedPhotos();
            }
        });
    }

    private void removeSelectedPhotos() {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                ids.add(photos.get(i).getId());
            }
        }

        // Removes selected photos in place. Decrementing i after a removal re-checks the element
        // that slid into slot i. For example, with photos 1 and 2 selected, removing 1 moves the
        // old 2 to index 1, which is examined again and removed.
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                photos.remove(i);
                i--;
            }
        }
        // Rebinds the shrunken list, resets button counts through code 1, and announces the change
        // on the event bus under the album-list update action.
        refreshAlbumView();
        handler.sendEmptyMessage(1);
        Log.d("tag", "删除了");
        // 修改相册列表.
        Intent intent = new Intent("com.valleren.zq.photoswall.update.album.list");
        eventBus.post(intent);

        // 如果相册内照片为0张，结束管理模式.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Posted to the handler so it runs after the current refresh. Once the album has
                // become empty, manage mode ends.
                boolean noPhotos = photos == null || photos.isEmpty();
                if (noPhotos) {
                    setManageMode(false, false);
                }
            }
        });
    }

    /**
     * Re-reads the album from the store, which can finish the activity if it is gone. It then
     * rebinds the current list, because loadPhotos replaces the photos object.
     */
    private void refreshAlbumView() {
        loadAlbum();
        photoAdapter.setPhotos(photos);
        photoAdapter.notifyDataSetChanged();
        updateEmptyView(false);

        // The same album-list update action is posted whenever this screen's photo set may have
        // changed. Ending the refresh stops any pull-to-refresh spinner.
        Intent intent = new Intent("com.valleren.zq.photoswall.update.album.list");
        eventBus.post(intent);
        refreshListView.onRefreshComplete();
    }

    /**
     * 保存照片.
     */
    private void saveSelectedPhotos() {
        // Starts one download per selected photo. The list index is prefixed to the millisecond
        // file name, so downloads started within the same millisecond still get distinct names,
        // such as "0_<millis>.jpg" and "4_<millis>.jpg".
        showWaiting();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).isSelected()) {
                downloadImage(photos.get(i).getPath(), i + "_" + newFileName());
            }
        }
    }

    private ArrayList<MediaResource> toMediaResources(ArrayList<String> data) {
        ArrayList<MediaResource> datalist = new ArrayList<MediaResource>();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                String fileName = data.get(i).replace("file://", "");
                if (ImageUrls.isLocalFile(fileName)) {
                    Bitmap bitmap;
                    // 文件时间
                    Long time;
                    int fileWidth, fileHeight;
                    byte[] pictureData = StorageUtils.readBytes(fileName);
                    // When the bytes can be read, the size comes from the decoded bitmap. An
                    // unreadable file is reported as "0,0".
                    if (pictureData != null) {
                        bitmap = BitmapUtil.decodeBitmap(fileName, pictureData);
                        fileHeight = bitmap.getHeight();
                        fileWidth = bitmap.getWidth();
                    } else {
                        fileHeight = 0;
                        fileWidth = 0;
                    }
                    time = (long) 0;

                    MediaResource mediaResource = new MediaResource();
                    int fileType;
                    if (StorageUtils.matchesType(fileName, (int[]) null)) {
                        fileType = 2;
                    } else {
                        fileType = 1;
                    }

                    mediaResource.setFileName("");
                    mediaResource.setFilePath(data.get(i));
                    mediaResource.setFileSize(new File(fileName).length());
                    mediaResource.setFileTime(time);
                    // Dimensions are stored as "width,height", for example "1080,1920".
                    mediaResource.setImageSize(fileWidth + "," + fileHeight);
                    mediaResource.setFileImagePath("");
                    mediaResource.setSourcePathType(0);
                    mediaResource.setFileType(fileType);
                    mediaResource.setPageJSon("");
                    mediaResource.setFileImagePath("");
                    datalist.add(mediaResource);
                }
            }
        }
        return datalist;
    }

    /**
     * Hands any request code not handled in onActivityResult to PhotoPicker. Picked paths are
     * forwarded to CreateUploadPicturesAct rather than uploaded here.
     */
    private void onPickerResult(int requestCode, int resultCode, Intent data) {
        PhotoPicker picker = PhotoPicker.getInstance();
        picker.onPhotoResult(PhotosActivity.this, requestCode, resultCode, data, new PhotoPicker.PhotoCallback() {

            @Override
            public void onPhotosSelected(ArrayList<String> photos) {
                Intent newIntent = new Intent(PhotosActivity.this, CreateUploadPicturesAct.class);
                if (photos != null) {
                    newIntent.putStringArrayListExtra("KEY_SELECTED_PHOTOS_PATH", photos);
                }
                startActivity(newIntent);
            }
        });
    }

    @Override
    public void onPhotoClick(int groupPosition, int photoPosition) {
        if (groupPosition + photoPosition < photos.size()) {
            Photo photo = photos.get(groupPosition + photoPosition);
            if (manageMode) {
                photo.setSelected(!photo.isSelected());
                photoAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(1);
            } else {
                previewPhoto(photo, groupPosition + photoPosition);
            }
        }
    }

    /**
     * Setup order matters here. loadAlbum comes first, so album is set. initViews creates the
     * adapter and list before loadPhotos and updateEmptyView use them. initTopbar runs before
     * refreshUploadWatcher, which needs topbar. checkPendingUpload comes last, once the uploader
     * callbacks can reach the views.
     */
    @Override
    protected void initViews(View frame) {
        firstLoad = true;
        loadAlbum();
        if (!albumMissing) {
            initViews();
            initRootView();
            initTopbar();
            initPlaceholder();

            loadPhotos();
            updateEmptyView(true);

            registerUploadReceiver();

            refreshUploadWatcher();

            checkPendingUpload();
        }
    }

    protected void initViews() {
        initEmptyViews();

        bottomBar = findView(R.id.photoswall_bottom_bar);
        // Visitors to someone else's album lose the bottom bar with its take-photo and
        // select-photo buttons.
        boolean isCurrentUser = MediaGalleryLauncher.isCurrentUser(album.getCreateId());
        if (!isCurrentUser) {
            bottomBar.setVisibility(View.GONE);
        }

        findViewById(R.id.photoswall_bottom_bar_btn_take_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PhotoPicker.getInstance().takePhoto(PhotosActivity.this);
            }
        });
        findViewById(R.id.photoswall_bottom_bar_btn_select_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PhotoPicker.getInstance().selectPhotos(context);
            }
        });
        refreshListView = (PullToRefreshListView) findViewById(R.id.grid_view_parent);

        listView = refreshListView.getRefreshableView();

        // Pulling down shows the loading empty state and reloads from the server. Pulling up does
        // nothing.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateEmptyView(true);
                loadPhotos();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        refreshListView.setEmptyView(emptyImageView);

        // The adapter starts with the current photos object. It must be handed the new object each
        // time loadPhotos replaces the list.
        photoAdapter = new PhotoGridAdapter(this);
        photoAdapter.setOnPhotoClickListener(this);
        photoAdapter.setPhotos(photos);
        listView.setAdapter(photoAdapter);
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);

        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });
        // Both action buttons start disabled, and code 1 enables them once a photo is selected.
        deleteButton.setEnabled(false);
        moveButton = (Button) findViewById(R.id.move);
        moveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveSelectedPhotos();
            }
        });
        moveButton.setEnabled(false);

        menuDialogView = findViewById(R.id.photos_menu_dialog_view);

        // Loading dialog used by code 21 and released in onDestroy.
        loadingDialog3 = new ProgressDialog2(this, "加载中");
    }

    protected void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        // Can run again after request 1001, so the title reflects a renamed album. The manage
        // label is only set for the album's creator.
        topbar.setTitleFlagsAndRight(albumName, true, true, true, false);
        boolean isCurrentUser = MediaGalleryLauncher.isCurrentUser(album.getCreateId());
        if (isCurrentUser) {
            topbar.setRightText(getString(R.string.photos_wall_menu_title_manage), 4);
        }
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {
                // A right tap first leaves manage mode if it is on, then closes the screen unless
                // a pending upload is still being started.
                if (manageMode) {
                    setManageMode(false, false);
                }
                closeIfIdle();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onLeftClick(View view) {
                // Taps from anyone other than the album's creator are ignored.
                boolean isCurrentUser = MediaGalleryLauncher.isCurrentUser(album.getCreateId());
                if (!isCurrentUser) {
                    return;
                }
                // For the creator, a left tap either exits manage mode and resets the buttons, or
                // opens the menu dialog.
                if (manageMode) {
                    setManageMode(false, false);
                    handler.sendEmptyMessage(1);
                } else {
                    showMenuDialog();
                }
            }
        });
    }

    /**
     * Finishes the activity only when no pending upload is holding it open.
     */
    protected void closeIfIdle() {
        if (!keepOpen) {
            finish();
        }
    }

    protected void initRootView() {
        View rootView = findViewById(R.id.rootview);
        // Makes the root at least as tall as the display, so the white background fills the screen
        // even with few photos.
        rootView.setMinimumHeight(getWindowManager().getDefaultDisplay().getHeight());
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Passes every photo path to the gallery, so it can page through the whole album starting at
     * the tapped position.
     */
    private void previewPhoto(Photo photo, int position) {
        if (photo != null) {
            ArrayList<String> paths = new ArrayList<String>();
            if (photos != null && photos.size() > 0) {
                for (int i = 0; i < photos.size(); i++) {
                    paths.add(photos.get(i).getPath());
                }
            }
            MediaGalleryLauncher.openGallery(context, paths, position, 0);
        }
    }

    /**
     * Copies the extras into a fresh intent. The result comes back in onActivityResult under the
     * same request code; 1000 is used for album editing.
     */
    private void openActivity(Class<? extends Activity> clz, Intent extras, int requestCode) {
        Intent intent = new Intent(PhotosActivity.this, clz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Name built from the current time in milliseconds; saveSelectedPhotos adds an index prefix.
     */
    protected String newFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    private void downloadImage(String imageUrl, final String fileName) {
        // When OriginalPicStore knows an original for this URL, the original is downloaded
        // instead. The URL is then resolved before being passed to ImageLoader.
        if (OriginalPicStore.getInstance().isOriginal(imageUrl)) {
            imageUrl = OriginalPicStore.getInstance().getOriginalPath(imageUrl);
        }
        String resolvedUrl = AndroidSysUtil.resolveUrl(imageUrl);
        ImageLoader.getInstance().downloadFile(context, resolvedUrl, new com.bumptech.glide.request.target.SimpleTarget<File>() {

            @Override
            public void onResourceReady(File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition) {
                DownLoadImage image = new DownLoadImage();
                if (resource != null && resource.exists()) {
                    image.setName(fileName);
                    image.setResource(resource);
                }
                sendDownloaded(image);
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                sendDownloaded(new DownLoadImage());
            }

        });
    }

    // Hands one finished download, or an empty DownLoadImage for a failed one, to the handler as
    // message 22.
    private void sendDownloaded(DownLoadImage image) {
        Message msg = new Message();
        msg.what = 22;
        Bundle b = new Bundle();
        b.putSerializable("image", image);
        msg.obj = b;
        handler.sendMessage(msg);
    }

    // 保存下载的照片
    private void saveDownloadedImages(ArrayList<DownLoadImage> images) {
        // The list travels in a Bundle under "imageList", the key that code 20 reads.
        Message msg = new Message();
        msg.what = 20;
        Bundle b = new Bundle();
        b.putSerializable("imageList", images);
        msg.obj = b;
        handler.sendMessage(msg);
    }

    /**
     * 保存图片到相册后，发送一条图片到聊天界面 *
     */
    private void sendAlbumMessage(String largePath, JSONObject data) {

        // chatId, createTime and roomId come from the addPictures response. The sender's name is
        // their member name in that room when found, otherwise the account name.
        long chatID = JsonUtils.getTypedJsonValue(data, "chatId", Long.class).longValue();
        long createTime = JsonUtils.getTypedJsonValue(data, "createTime", Long.class).longValue();
        long roomId = JsonUtils.getTypedJsonValue(data, "roomId", Long.class).longValue();
        IM im = new IM();
        im.setAccountId(BaseApplication.getInstance().getAccountId());
        im.setFromAccount(BaseApplication.getInstance().getAccountId());
        String name = BaseApplication.getInstance().getAccountName();
        GroupMember member = ChatGroupManager.getInstance().findMember(roomId,
                BaseApplication.getInstance().getAccountId());
        if (member != null) {
            name = member.getName();
        }
        im.setFromAccountName(name);
        im.setFromAccountLogo(BaseApplication.getInstance().getAccountLogo());
        im.setDate(createTime);
        // The record is built as type 0 with file type 14 and real-time set. Its ext JSON nests
        // clientJson with picPath, roomId and an album object holding cover, name, id, rid and
        // cid.
        im.setFileType(14);
        im.setImGroupId(roomId);
        im.setImId(chatID);
        im.setType(0);
        JSONObject msgJson = new JSONObject();
        JSONObject clientJson = new JSONObject();
        JSONObject albumJson = new JSONObject();
        try {
            // largePath is the comma-joined list of uploaded file paths. A JSON error here is
            // swallowed, and whatever was built so far is still sent.
            clientJson.put("picPath", largePath);
            albumJson.put("cover", album.getCover());
            albumJson.put("name", album.getName());
            albumJson.put("id", album.getAlbumID());
            albumJson.put("rid", roomId);
            albumJson.put("cid", album.getCreateId());
            clientJson.put("roomId", roomId);
            clientJson.put("album", albumJson);
            msgJson.put("clientJson", clientJson);
        } catch (Exception e) {
        }
        im.setExtJson(msgJson.toString());
        im.setRealTime(true);
        ImMessageDispatcher imMessageDispatcher = new ImMessageDispatcher();
        // The finished record is handed to ImMessageDispatcher, which inserts it into the chat.
        imMessageDispatcher.insertMessage(im);
    }

    private void uploadPhotos(ArrayList<String> photoRes, boolean isOriginal) {

        // A null or empty path list starts no upload.
        if (photoRes != null && photoRes.size() != 0) {
            uploadMedia(toMediaResources(photoRes), isOriginal);
        }
    }

    /**
     * Passes true, so every call through here also refreshes the empty view.
     */
    private void setManageMode(boolean isManage, boolean skipAnimation) {
        setManageModeAnimated(isManage, skipAnimation, true);
    }

    /**
     * Does nothing when the mode is unchanged. Entering disables pull-to-refresh, shows the
     * selection bar and adapter footer, and hides the bottom bar. Leaving re-enables
     * pull-from-start, clears selections, and lets code 0 swap the bars back once the animation
     * ends.
     */
    private void setManageModeAnimated(boolean isManage, boolean skipAnimation, boolean isUpdateEmptyView) {
        if (manageMode != isManage) {
            if (isManage) {
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                topbar.setRightText("取消", 4);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                topbar.setRightText(getString(R.string.photos_wall_menu_title_manage), 4);
            }
            this.manageMode = isManage;
            if (!this.manageMode) {
                // Leaving manage mode resets the store's sort type to 0. onResume reads that value
                // and forces manage mode off when it is 0.
                PhotosWallStore.getInstance().setSortType(0);
            }

            AnimationSet animationSet = new AnimationSet(true);
            TranslateAnimation translateAnimation;
            AlphaAnimation alphaAnimation;

            if (isManage) {
                alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                alphaAnimation.setDuration(0);

                // Entering slides the selection bar up from one own-height below while fading from
                // 0.2 to 1. Leaving slides it down by its height while fading out. Durations of 0
                // make both finish immediately.
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
                translateAnimation.setDuration(0);
            } else {
                alphaAnimation = new AlphaAnimation(1.0f, 0);
                alphaAnimation.setDuration(0);

                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
                translateAnimation.setDuration(0);
            }

            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            if (isManage) {
                menuDialogView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                menuDialogView.startAnimation(animationSet);

                photoAdapter.setShowFooter(true);
                photoAdapter.notifyDataSetChanged();
            } else {
                photoAdapter.setShowFooter(false);
                clearSelection();
                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                });
                menuDialogView.startAnimation(animationSet);
            }

            // onResume passes false here, so returning to the screen never touches the empty view.
            if (isUpdateEmptyView) {
                updateEmptyView(false);
            }
        }
    }

    /**
     * For each uploaded batch, addPictures registers the files with this album. On success the
     * photo list reloads and a chat message is sent; a failure posts code 19. The counter
     * refreshes after each item, on failure, and right after the upload starts.
     */
    private void uploadMedia(ArrayList<MediaResource> mediaList, boolean isOriginal) {
        MediaUploader uploader = new MediaUploader();
        uploader.setCallback(new MediaUploader.MediaCallback() {

            @Override
            public void onComplete() {
                /** 上传完成并关闭加载提示框 */
                dismissLoadingDialogIfShown();
            }

            @Override
            public void onItemUploaded(final ArrayList<MediaResource> uploaded) {
                String json = new Gson().toJson(uploaded);
                PhotosWallApi.addPictures(json, album.getAlbumID(), new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        loadPhotos();
                        String path = "";
                        for (int i = 0; i < uploaded.size(); i++) {
                            path += uploaded.get(i).getFilePath() + ",";
                        }
                        String temp = StringUtil.removeTrailingComma(path);
                        sendAlbumMessage(temp, data);

                    }

                    @Override
                    public void onFailure(Object tag, String error) {
                        handler.sendEmptyMessage(19);
                    }
                });
                refreshUploadWatcher();
            }

            @Override
            public void onFailed() {
                refreshUploadWatcher();
            }
        });

        String largeUploadReq = ImageUrls.buildUploadUrl(1, 2, 0);
        String thumbUploadReq = ImageUrls.buildUploadUrl(1, 1, 0);
        uploader.uploadMediaResources(largeUploadReq, thumbUploadReq, mediaList);
        // Cleared once the uploader has the work, so the back key and closeIfIdle work again.
        keepOpen = false;

        refreshUploadWatcher();
    }

    /**
     * Expects {"ok":true,"data":{"pic_list":[{"pic_list":[...]},...]}} and flattens the groups in
     * order into one list. When ok is false, msg is toasted and the result is empty. Any parse
     * error, including a missing data object, also yields an empty list.
     */
    private ArrayList<Photo> parsePhotoList(String json) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        try {
            JSONObject obj = new JSONObject(json);
            boolean ok = obj.optBoolean("ok");
            String msg = obj.optString("msg");
            if (ok) {
                JSONObject data = obj.optJSONObject("data");
                JSONArray piclist = data.optJSONArray("pic_list");
                if (piclist != null && piclist.length() > 0) {
                    for (int i = 0; i < piclist.length(); i++) {
                        JSONObject group = piclist.getJSONObject(i);
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        JSONArray picsArray = group.optJSONArray("pic_list");
                        if (picsArray != null && picsArray.length() > 0) {
                            for (int j = 0; j < picsArray.length(); j++) {
                                JSONObject p = picsArray.getJSONObject(j);
                                Photo photo = new Photo(p);
                                photos.add(photo);
                            }
                        }
                        list.addAll(photos);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            list = new ArrayList<Photo>();
        }
        return list;
    }

    /**
     * loadStatus goes to 1 while loading, 0 on success and 2 on failure. Success swaps in the
     * parsed list and rebinds it through refreshAlbumView; failure goes through code 99.
     */
    protected void loadPhotos() {
        loadStatus = 1;// 加载中

        PhotosWallApi.fetchPhotos(album.getAlbumID(), new HttpCallback() {

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                loadStatus = 2;// 加载失败
                handler.sendEmptyMessage(99);
            }

            @Override
            public void onSuccess(Object tag, String json) {
                loadStatus = 0;// 加载成功
                photos = parsePhotoList(json);
                refreshAlbumView();
            }
        });
    }

    /**
     * The add-photos empty view shows only when loading has finished, the list is empty and the
     * viewer created the album. For example, a visitor to an empty album sees only the plain empty
     * image.
     */
    private void updateEmptyView(boolean isLoading) {
        boolean hasPhoto = photos != null && !photos.isEmpty();
        BitmapUtils.setEmptyState(isLoading, hasPhoto, emptyImageView);
        if (!isLoading && !hasPhoto && album != null && MediaGalleryLauncher.isCurrentUser(album.getCreateId())) {
            emptyNewImageView.setVisibility(View.VISIBLE);
        } else {
            emptyNewImageView.setVisibility(View.GONE);
        }
    }

    private void onMenuItemSelected(int position) {
        // Position 0 opens album editing under request code 1000. Position 1 enters manage mode
        // only when there are photos; otherwise it shows the empty-album toast.
        if (position == 0) {
            openActivity(PhotosWallAlbumEditActivity.class, new Intent(), 1000);
        } else if (position == 1) {
            // open batch edit
            if (album != null && photos != null && !photos.isEmpty()) {
                setManageMode(true, true);
            } else {
                showEmptyAlbumToast();
            }
        }
    }

    private void registerUploadReceiver() {
        uploadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Every broadcast refreshes the upload counter. The list reloads only when
                // isNeedRefresh is set and albumId matches this album; a missing albumId reads as
                // 0.
                refreshUploadWatcher();

                boolean isNeedRefresh = intent.getBooleanExtra("isNeedRefresh", false);
                int albumId = intent.getIntExtra("albumId", 0);
                if (isNeedRefresh && albumId == album.getAlbumID()) {
                    loadPhotos();
                }
            }
        };
        // Unregistered again in onDestroy.
        ReceiverUtils.registerReceiver(this, uploadReceiver, new IntentFilter(
                "com.valleren.zq.photoswall.update.uploading.mission.watcher"));
    }

    /**
     * 显示菜单对话框
     */
    private void showMenuDialog() {
        // A new dialog is built on each open, and its item clicks go to onMenuItemSelected.
        menuDialog = new ListDialog(context, menuItems);
        menuDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                onMenuItemSelected(position);
            }
        });
        menuDialog.showDialog();
    }

    private void checkPendingUpload() {
        // Consumes the uploader's pending batch. If the batch's type equals this album's id, the
        // upload starts 100 ms later on the handler, with autoClear passed as the isOriginal flag.
        // Every other case clears the batch, so it is not picked up later.
        if (album == null) {
            MediaUploader.clearBatch();
        } else {
            int albumId = album.getAlbumID();
            final MediaUploader.UploadBatch batch = MediaUploader.getCurrentBatch();

            if (batch != null && batch.type == albumId) {
                // Holds the screen open until uploadMedia has started the delayed upload.
                keepOpen = true;
                final ArrayList<String> paths = batch.paths;

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        uploadPhotos(paths, batch.autoClear);
                        MediaUploader.clearBatch();
                    }
                }, 100);
            } else {
                MediaUploader.clearBatch();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_gridview_topbar_only;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, routed by request code.
        if (resultCode == RESULT_OK) {
            if (resultCode == RESULT_OK && requestCode == 1000) {
                // For album editing, a missing flag reads as 1. Flag 2 closes the screen, and 0
                // retitles it with the store's group key. The album-list update is posted in every
                // case.
                int flag = data.getIntExtra("Key_return_flag", 1);
                if (flag == 2) {
                    closeIfIdle();
                } else if (flag == 0) {
                    topbar.setTitle(PhotosWallStore.getInstance().getGroupKey());
                }
                Intent intent = new Intent("com.valleren.zq.photoswall.update.album.list");
                eventBus.post(intent);
            } else if (resultCode == RESULT_OK && requestCode == 1001) {
                // Request 1001 re-reads the album, rebuilds the top bar, empties the grid and
                // reloads from the server.
                loadAlbum();
                initTopbar();

                photos.clear();
                photoAdapter.clearGroups();
                photoAdapter.notifyDataSetChanged();
                updateEmptyView(true);
                loadPhotos();
            } else if (resultCode == RESULT_OK && requestCode == 1002) {
                // Request 1002 forwards the returned image paths to CreateUploadPicturesAct, which
                // starts without the extra when none came back.
                Intent newIntent = new Intent(PhotosActivity.this, CreateUploadPicturesAct.class);
                ArrayList<String> images = data.getStringArrayListExtra("images_strlist");
                if (images != null) {
                    newIntent.putStringArrayListExtra("KEY_SELECTED_PHOTOS_PATH", images);
                } else {
                    images = new ArrayList<>();
                }
                startActivity(newIntent);
            } else if (resultCode == RESULT_OK && requestCode == 1004) {
                // Request 1004 uploads the selected files directly, with the chosen
                // original-quality flag.
                boolean isSelectedOriginal = data.getBooleanExtra("isSelectedOriginal", false);
                ArrayList<String> photoResList = data.getStringArrayListExtra("selected_data");
                if (photoResList != null && photoResList.size() > 0) {
                    uploadPhotos(photoResList, isSelectedOriginal);
                }
            } else {
                onPickerResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops image loading, dismisses the loading dialog and unregisters the upload receiver.
        super.onDestroy();
        if (photoAdapter != null) {
            photoAdapter.pauseImageLoad();
            System.gc();
        }
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
            loadingDialog3 = null;
        }
        if (uploadReceiver != null) {
            ReceiverUtils.unregisterReceiver(this, uploadReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does nothing while a pending upload has not started. In manage mode, back only
        // leaves that mode and resets the button labels.
        if (keepOpen && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        if (manageMode && keyCode == KeyEvent.KEYCODE_BACK) {
            setManageMode(false, true);
            handler.sendEmptyMessage(1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the upload counter on every resume. When the store's sort type is 0, manage
        // mode is forced off without updating the empty view.
        super.onResume();
        refreshUploadWatcher();
        if (PhotosWallStore.getInstance().getSortType() == 0) {
            setManageModeAnimated(false, false, false);
        }
    }
}
