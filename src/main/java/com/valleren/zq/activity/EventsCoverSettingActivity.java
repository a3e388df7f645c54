package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.util.ZqSingletonUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EventsCoverSettingActivity extends AbsBaseFragmentActivity implements View.OnClickListener {
    private ListView listView;
    private LinearLayout pictureLayout;
    private LinearLayout albumLayout;
    /**
     * Set by onClick before the permission request, so handlePermissionResult knows whether to
     * take a photo (true) or open the media picker (false).
     */
    private boolean cameraSelected;
    private Topbar topbar;
    private CoverAdapter adapter;
    private String cropPath = "";
    /**
     * Appended to only by the handler on the main thread, and indexed by the list's item click, so
     * a row position maps straight to an entry here.
     */
    private List<String> coverPaths = new ArrayList<String>();
    /**
     * Built once per instance from StorageUtils.getInstance() plus image/crop, and ends in a
     * separator so file names can be appended directly.
     */
    private String cropDir = StorageUtils.getInstance() + File.separator + "image" + File.separator + "crop" + File.separator;

    /**
     * Bound to the main looper so the worker thread in copyCoverImages can hand its list back for
     * UI work; message 1001 carries a List<String> of cover paths.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: {
                    // Pairs with the showWaiting call at the start of copyCoverImages.
                    dismissLoadingDialogIfShown();
                    coverPaths.addAll((List<String>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Runs the asset copy on a new thread so that decoding and saving eight bitmaps stays off the
     * UI thread; its result reaches the UI only through the handler message.
     */
    private void copyCoverImages() {
        showWaiting();
        // copies the bundled cover images from the assets into the crop folder
        new Thread(new Runnable() {
            @Override
            public void run() {
                // deletePath skips an empty path and the external storage root itself, then
                // removes whatever exists at cropDir.
                deletePath(cropDir);
                List<String> paths = new ArrayList<String>();
                // i runs from 1 to 8, so asset event_cover_3.png, for example, is saved as
                // cover3temp.png under cropDir.
                for (int i = 1; i < 9; i++) {
                    String name = "cover" + i + "temp.png";
                    String path = cropDir + name;
                    String assetsName = "event_cover_" + i + ".png";
                    // loadAssetBitmap yields null when the asset can't be opened; the loop still
                    // adds the path.
                    Bitmap bitmap = loadAssetBitmap(assetsName);
                    BitmapUtil.saveBitmap(bitmap, path);
                    if (!path.startsWith("file://")) {
                        path = "file://" + path;
                    }
                    paths.add(path);
                }
                // Skips posting while a 1001 message is still queued, so two quick runs don't add
                // the covers to the list twice.
                if (!handler.hasMessages(1001)) {
                    handler.obtainMessage(1001, paths).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Decodes one asset image into a Bitmap; an IOException is printed and null is returned.
     */
    private Bitmap loadAssetBitmap(String assets) {
        Bitmap bitmap = null;
        try {
            InputStream bitmapIns = getAssets().open(assets);
            bitmap = BitmapFactory.decodeStream(bitmapIns);
            bitmapIns.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Removes the file or folder at path if it exists; the root guard compares against the
     * external storage path plus a trailing separator.
     */
    private void deletePath(String path) {
        if (StringUtil.isNotEmpty(path) &&
                !path.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator)) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }


    /**
     * Wires the two source buttons and the cover list, and starts the asset copy last, so the
     * adapter exists before the handler calls notifyDataSetChanged on it.
     */
    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTitle("");
        pictureLayout = (LinearLayout) findView(R.id.pictureLl);
        albumLayout = (LinearLayout) findView(R.id.albumLl);
        listView = (ListView) findView(R.id.list);
        pictureLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        adapter = new CoverAdapter(context);
        adapter.setItems(coverPaths);
        listView.setAdapter(adapter);
        // A tapped cover is returned directly as mPath, with no crop step.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("mPath", coverPaths.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        copyCoverImages();

    }

    /**
     * Acts only when the base class did not handle the result, and always returns true. A denied
     * WRITE_EXTERNAL_STORAGE returns at once and a denied CAMERA leaves isCameraUnHandle at 1, so
     * nothing opens in either case; otherwise cameraSelected picks takePhoto or
     * openMediaWithPermission. For example, the album button requests only WRITE_EXTERNAL_STORAGE,
     * so a grant leaves isCameraUnHandle at 0 and opens the media picker.
     */
    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[] result) {
        if (!super.handlePermissionResult(requestCode, permission, result)) {
            int isCameraUnHandle = 0;
            for (int i = 0; i < permission.length; i++) {
                IPermissionEnum.PERMISSION p = permission[i];
                boolean r = result[i];
                if (p == IPermissionEnum.PERMISSION.CAMERA) {
                    // The last CAMERA entry in the array decides: 1 means denied, 0 means granted.
                    isCameraUnHandle = result[i] ? 0 : 1;
                }

                if (p == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE) {
                    if (!result[i]) {
                        return true;
                    }
                }


            }
            if (isCameraUnHandle == 0) {
                if (cameraSelected) {
                    ZqSingletonUtil.getSharedInstance().takePhoto(context);
                } else {
                    ZqSingletonUtil.getSharedInstance().openMediaWithPermission(context, false);
                }
            }

            return true;
        } else {
            return true;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_events_cover_setting;
    }

    /**
     * Any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // A captured photo sits in the singleton's camera file; it is passed to cropPhoto
                // with code 7011, which this switch handles together with 7012.
                case 7014:
                    if (ZqSingletonUtil.getSharedInstance().getCameraFile() != null && ZqSingletonUtil.getSharedInstance().getCameraFile().exists()) {
                        String path = ZqSingletonUtil.getSharedInstance().getCameraFile().getPath();
                        ZqSingletonUtil.getSharedInstance().cropPhoto(context, null, path, 7011);
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;
                case 7011:
                case 7012:
                    if (data != null) {
                        String resultPath = data.getStringExtra("image-path");
                        Log.v("test", "PHOTO_CROP path =" + resultPath);
                        if (StringUtil.isNotEmpty(resultPath)) {
                            cropPath = resultPath;
                            if (!cropPath.startsWith("file://")) {
                                cropPath = "file://" + cropPath;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("mPath", cropPath);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;
                // The type extra chooses the source key: 0 reads back_with_photo, 1 reads
                // back_with_token_photo, and 2 shows a toast and stops. Any other value, such as
                // the default -1, leaves resultPath empty and reaches the toast below. A path that
                // is found is cropped with code 7012.
                case 7015:
                    if (data != null) {
                        String resultPath = "";
                        int type = data.getIntExtra("type", -1);
                        if (type == 0) {
                            resultPath = data.getStringExtra("back_with_photo");
                        } else if (type == 1) {
                            resultPath = data.getStringExtra("back_with_token_photo");
                        } else if (type == 2) {
                            LogToast.showToast(context, "");
                            // This break leaves the whole switch, skipping the crop step.
                            break;
                        }
                        if (StringUtil.isNotEmpty(resultPath)) {
                            Log.v("test", "PHOTO_CROP tempFilePath111 =" + resultPath);
                            ZqSingletonUtil.getSharedInstance().cropPhoto(context, null, resultPath, 7012);
                        } else {
                            LogToast.showToast(context, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records which button was tapped, then requests only the permission that source needs; the
     * follow-up runs in handlePermissionResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pictureLl:
                cameraSelected = true;
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA});
                break;
            case R.id.albumLl:
                cameraSelected = false;
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                break;
            default:
                break;
        }
    }


    /**
     * Shows each String path as a thumbnail, with friends_sends_pictures_no as the fallback
     * drawable.
     */
    private class CoverAdapter extends SwipeListAdapter {
        public CoverAdapter(Context context) {
            super(context);
        }

        public void bindImage(ViewHolder view, String url) {
            ImageView iv = (ImageView) view.findView(R.id.iv_image);
            ImageLoader.getInstance().displayThumbnail(context, iv, url, -1, R.drawable.friends_sends_pictures_no);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.cus_event_cover_selection_item;
        }

        @Override
        public void bindItemView(ViewHolder view, Object item) {
            bindImage(view, (String) item);
        }
    }
}
