/*
 * Shows a list of images full screen as swipeable pages, with a "n/total" counter and a top bar
 * that fades in and out on tap. readExtras loads the media list from the intent and may reorder it
 * before initViews builds ImagePagerAdapter on it. Tapping an item opens a menu to send the image
 * to a contact, save it, or show a decoded QR code, and every action reads the image at
 * currentIndex. Saving downloads the file through ImageLoader and hands it to messageHandler,
 * which copies it into SAVE_DIR and asks the media scanner to index it. With a transition, the
 * adapter reports states to onTransform, and back presses are ignored until one arrives.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.Result;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.manager.AppManager;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.MediaResource;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.SmoothImageView;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.qrcode.QrCodeDecoder;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewAttacher;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.OriginalPicStore;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.ImagePagerAdapter;
import com.valleren.zq.util.MediaPathUtils;
import com.valleren.zq.view.CusTouchViewPager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看大图页面
 */
public class TouchGalleryActivity extends AbsBaseFragmentActivity
        implements View.OnClickListener, HttpCallback, SmoothImageView.OnTransformListener, PhotoViewAttacher.PreviewPhotoListener {
    /**
     * 保存图片的地址
     */
    private static final String SAVE_DIR = StorageUtils.getRootPath() + "/save_img/";
    /**
     * 显示模式
     */
    public static int MODE_DEFAULT = 1;

    public static int MODE_SHARE = 2;
    //是否需要过渡动画
    private boolean needTransitionAnimation = false;
    //动画开始的位置
    private int picStartX;
    private int picStartY;
    //传递过来的原始图片的宽高
    private int picWidth;
    private int picHeight;
    //y坐标的修改数值
    private int changeHeight;

    /**
     * Page index from the "clickIndex" extra. It is applied to the list after readExtras has
     * reordered it, and both the pager and the counter start from it.
     */
    private int startIndex;
    // 当前显示第几张图片位置
    private int currentIndex = 0;

    /**
     * 回传列表
     */
    private ArrayList<CloudContact> selectedFriends;

    /**
     * Read from the "type" extra in readExtras, falling back to MODE_DEFAULT.
     */
    private int type = MODE_DEFAULT;
    private FrameLayout containerLayout;
    private TextView imagesNumText;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private CusTouchViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Keyed by the full URL of each media item, and readExtras sets every value to false. The save
     * menu only checks that the map itself is non-null.
     */
    private Map<String, Boolean> pathFlags = new HashMap<String, Boolean>();
    /**
     * Replaced in readExtras by the intent's list. The adapter, the counter and every menu action
     * index into it through currentIndex.
     */
    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    // 查看菜单
    private ImageButton menuButton;

    private TextView commentCountText;
    private TextView praiseCountText;
    private TextView commentText;

    private CheckBox praiseCheckBox;
    private TextView dateText;
    private TextView contentText;

    private LinearLayout descLayout;
    private InputMethodManager inputMethodManager;

    // 保存文件名
    private String saveFileName = "default_pic";

    public static int REQUEST_SELECT_FRIEND = 1001;
    //退出标识
    private boolean exitReady = false;

    /**
     * Dialog positions map to actions in showOptionsDialog: 0 sends to a friend, 1 saves, 2 shows
     * the QR result. The three-item list is used only when decoding reports a code.
     */
    private static final String[] MENU_ITEMS_NORMAL = {"发送给好友", "保存到手机"};
    private static final String[] MENU_ITEMS_QR = {"发送给好友", "保存到手机", "识别图中二维码"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 计算排序的表达式值
    private static int calcPosition(String rowCountAry, String rowCountAryAndroid) {
        // Sums the first N comma-separated values of rowCountAry, where N is the first field of
        // rowCountAryAndroid, then adds its second field. Example: "3,2,4" with "2,1" gives 3+2+1
        // = 6. If either string is empty the result is 0. A parse failure or too few entries is
        // caught, and the sum built so far is returned.
        int sum = 0;
        if (!StringUtil.isEmpty(rowCountAry) && !StringUtil.isEmpty(rowCountAryAndroid)) {
            String[] sorts = rowCountAry.split(",");
            String[] values = rowCountAryAndroid.split(",");
            if (values != null) {
                try {
                    int x = Integer.parseInt(values[0]);
                    if (sorts != null) {
                        for (int i = 0; i < x; i++) {
                            sum += Integer.parseInt(sorts[i]);
                        }
                        return sum + Integer.parseInt(values[1]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sum;
    }

    /**
     * Compressed to JPEG and then recycled by the SAVE_PIC branch of messageHandler.
     */
    protected Bitmap currentBitmap;


    // 为了保存图片处理的代码
    /*
     * 预定义消息
     */
    private static final int SAVE_PIC = 1;

    /**
     * Sent by downloadImage with the downloaded File as obj. SAVE_PIC instead carries a file name
     * and writes currentBitmap.
     */
    private static final int CREATE_PIC_MESSAGE = 20;

    // 保存图片链接
    private void downloadImage(String url, final String filename) {
        // Uses the original-size URL when OriginalPicStore holds one for this path, then
        // normalises it with formatUrl before downloading.
        String thumbUrl = OriginalPicStore.getInstance().hasOriginal(url) ? OriginalPicStore.getInstance().getOriginal(url) :url;
        url = AndroidSysUtil.formatUrl(thumbUrl);

        ImageLoader.getInstance().downloadFile(context, url, new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                // Only a file that exists is forwarded. The copy target is read from the
                // saveFileName field when the message is handled, not from the filename argument.
                if (resource != null && resource.exists()) {
                    Message msg = new Message();
                    msg.what = CREATE_PIC_MESSAGE;
                    msg.obj = resource;
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    // 保存Tatget 的Handler
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both branches create SAVE_DIR if it is absent, write the file into it, broadcast
            // ACTION_MEDIA_SCANNER_SCAN_FILE for it so the gallery picks it up, and toast the
            // saved path.
            switch (msg.what) {
                case SAVE_PIC:
                    String filename = (String) msg.obj;
                    File dir = new File(SAVE_DIR);
                    if (!dir.exists())
                        dir.mkdirs();

                    File file = new File(SAVE_DIR + filename);

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        // JPEG at quality 85. The bitmap is recycled only after a successful
                        // write, and I/O errors are only logged, with no toast.
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        bos.flush();
                        bos.close();

                        // 这里进行广播扫描
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(SAVE_DIR + filename));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        BitmapUtils.recycle(currentBitmap);
                        Toast.makeText(context, "图片保存于" + SAVE_DIR + filename, Toast.LENGTH_LONG).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case CREATE_PIC_MESSAGE:
                    File picFile = (File) msg.obj;

                    File dir1 = new File(SAVE_DIR);
                    if (!dir1.exists()) {
                        dir1.mkdirs();
                    }
                    File file1 = new File(SAVE_DIR + saveFileName);
                    try {
                        // 复制下载好的文件
                        StorageUtils.copyFile(picFile, file1, true);
                        /**
                         * 广播更新图库
                         */
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(SAVE_DIR + saveFileName));
                        intent.setData(uri);
                        sendBroadcast(intent);
                        Toast.makeText(context, "图片保存于" + SAVE_DIR + saveFileName, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // A failed copy or broadcast is only logged, so the user sees no message.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 绑定页面控件
     */
    private void bindViews() {
        // Must run before any listener or bar toggle touches these fields; initViews calls it
        // right after readExtras.
        imagesNumText = (TextView) this.findView(R.id.images_num);
        containerLayout = (FrameLayout) this.findView(R.id.fl_container);

        descLayout = (LinearLayout) this.findView(R.id.ll_desc);
        topBar = (RelativeLayout) this.findView(R.id.top_bar);
        bottomBar = (RelativeLayout) this.findView(R.id.rl_bottombar);
        viewPager = (CusTouchViewPager) this.findView(R.id.gallery_viewer);
        menuButton = (ImageButton) this.findView(R.id.ibtn_menu);
        commentCountText = (TextView) this.findView(R.id.tv_comment_count);
        praiseCountText = (TextView) this.findView(R.id.tv_praise_count);
        commentText = (TextView) this.findView(R.id.tv_comment);
        praiseCheckBox = (CheckBox) this.findView(R.id.cb_priase);
        dateText = (TextView) this.findView(R.id.tv_date);
        contentText = (TextView) this.findView(R.id.tv_content);


        // Taps on the comment text and on both counts are handled in onClick.
        commentText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        praiseCountText.setOnClickListener(this);
    }

    /**
     * 显示顶部状态栏
     */
    private void showTopBar() {
        // The bar is made visible first and then fades in over 500 ms.
        AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
        aa.setDuration(500);
        topBar.setVisibility(View.VISIBLE);
        topBar.startAnimation(aa);
    }

    private void setImageNumber(int position) {
        this.currentIndex = position;
        if (this.imagesNumText != null) {
            // Shows a 1-based counter, so position 0 of 5 items reads "1/5". It also records the
            // position as currentIndex, which the menu, save, send and back actions read.
            this.imagesNumText.setText((position + 1) + "/" + mediaList.size());
        }
    }

    /**
     * 隐藏顶部状态栏
     */
    private void hideTopBar() {
        AlphaAnimation aa = new AlphaAnimation(1.0F, 0.0F);
        aa.setDuration(500);
        topBar.setVisibility(View.GONE);
        topBar.startAnimation(aa);
    }

    protected void readExtras() {
        Intent intent = getIntent();

        startIndex = intent.getIntExtra("clickIndex", 0);
        type = intent.getIntExtra("type", MODE_DEFAULT);

        // The list arrives as a serializable extra and is replaced by the list that
        // resolveLocalPaths returns.
        mediaList = (ArrayList<MediaResource>) intent.getSerializableExtra("mediaList");
        mediaList = (ArrayList<MediaResource>) MediaPathUtils.resolveLocalPaths(this.mediaList);

        // 队列排序
        if (mediaList.size() > 0) {
            mediaList.get(0).getFileType();
            // Reordering happens only when the first item carries both position strings. Every
            // item then gets a slot from calcPosition.
            if (StringUtil.isNotEmpty(mediaList.get(0).getRowCountAryAndroid())
                    && StringUtil.isNotEmpty(mediaList.get(0).getRowCountAry())) {
                MediaResource[] resources = new MediaResource[mediaList.size()];

                for (MediaResource resource : mediaList) {
                    // A position past the end is clamped to the last slot.
                    int x = calcPosition(resource.getRowCountAry(), resource.getRowCountAryAndroid());
                    // 越界的位置放到最后一位
                    if (x > mediaList.size() - 1) {
                        x = mediaList.size() - 1;
                    }
                    // A taken slot probes forward and wraps around. Example with 3 items at
                    // positions 2, 2, 0: the first takes slot 2, the second wraps to slot 0, the
                    // third moves from 0 to slot 1. There are as many slots as items, so a free
                    // slot always exists.
                    while (resources[x] != null) {
                        x = (x + 1) % resources.length;
                    }
                    resources[x] = resource;
                }
                // Every slot is filled by then, so the rebuilt list has the same items with no
                // gaps.
                mediaList.clear();
                Collections.addAll(mediaList, resources);
            }
        }

        if (mediaList.size() > 0) {
            for (MediaResource resource : mediaList) {
                // Flags are keyed by the full URL built from each path and ServerConfig.domain.
                pathFlags.put(ImageUrls.getFullUrl(resource.getFilePath(), ServerConfig.domain), false);
            }
        }
    }

    @Override
    protected void initParams(Bundle p) {
        // Reads the thumbnail's on-screen rectangle, the y adjustment and the transition flag.
        // With a null bundle they keep their defaults, so no transition is set up.
        if (p != null) {
            needTransitionAnimation = p.getBoolean("INTENT_NEED_TRANSITION_ANIMATION", false);
            picStartX = p.getInt("INTENT_PIC_START_X", 0);
            picStartY = p.getInt("INTENT_PIC_START_Y", 0);
            picWidth = p.getInt("INTENT_PIC_WIDTH", 0);
            picHeight = p.getInt("INTENT_PIC_HEIGHT", 0);
            changeHeight = p.getInt("INTENT_CHANGE_HEIGHT", 0);
        }
        super.initParams(p);
    }

    @Override
    protected void initViews(View view) {
        // readExtras must run first because the adapter below is built on the reordered mediaList.
        readExtras();
        bindViews();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        pagerAdapter = new ImagePagerAdapter(this, mediaList);
        // Only with a transition does the adapter get the start rectangle and report transform
        // states to onTransform.
        if (needTransitionAnimation) {
            pagerAdapter.setStartRect(picStartX, picStartY, picWidth, picHeight,changeHeight);
            pagerAdapter.setTransformListener(this);
        }
        pagerAdapter.setTapListener(this);
        menuButton.setOnClickListener(this);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setCurrentItem(startIndex);
        setImageNumber(startIndex);
        praiseCheckBox.setOnClickListener(this);

        /**
         * 点击后再次显示
         */
        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topBar.setVisibility(View.VISIBLE);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Every page change shows the top bar again and refreshes the counter.
                topBar.setVisibility(View.VISIBLE);
                setImageNumber(arg0);
                
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        pagerAdapter.setItemClickListener(new ImagePagerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // 展示选择列表
                if (mediaList.get(currentIndex).getFileType() == 2) {
                    showOptionsDialog(false, null);
                } else {
                    QrCodeDecoder.getInstance().decodeImage(context,
                            ImageUrls.getOriginalUrl(mediaList.get(currentIndex).getFilePath()), new QrCodeDecoder.QrCodeCallback() {

                                @Override
                                public void onDecode(boolean isQrCode, Result result) {
                                    showOptionsDialog(isQrCode, result);
                                }

                            });
                }
            }
        });
    }

    /**
     * 点击图片时切换顶部栏的显示
     *
     * @param view
     * @param x
     * @param y
     */
    @Override
    public void onViewTap(View view, float x, float y) {

        // Toggles the bar with the fade animations. isShown is also false when an ancestor is
        // hidden.
        if (topBar != null) {
            if (topBar.isShown()) {
                hideTopBar();
            } else {
                showTopBar();
            }
        }
    }

    @Override
    public void onFailure(Object flag, HTTPException e) {
        // Any network failure shows the same generic error toast, whatever the request flag.
        Toast.makeText(TouchGalleryActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object flag, String content) {
        // A response with s equal to 1 posts VariantHolder(true) on eventBus and toasts according
        // to the flag, "sendPraise" or "sendComment". Any other s toasts a failure and logs
        // errorCode and msg. Malformed JSON is only logged.
        try {
            JSONObject json = new JSONObject(content);
            final String msg = json.optString("msg");
            final int s = json.optInt("s");
            int errorCode = json.optInt("errorCode");
            if (s == 1) {
                eventBus.post(new VariantHolder(true));
                if (flag.equals("sendPraise")) {
                    Toast.makeText(TouchGalleryActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                } else if (flag.equals("sendComment")) {
                    Toast.makeText(TouchGalleryActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TouchGalleryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showOptionsDialog(boolean isQrCode, final Result result) {
        ListDialog dialog = null;
        // The third "scan QR" item exists only when decoding reported a code.
        if (isQrCode) {
            dialog = new ListDialog(this, TouchGalleryActivity.MENU_ITEMS_QR);
        } else {
            dialog = new ListDialog(this, TouchGalleryActivity.MENU_ITEMS_NORMAL);
        }
        dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                if (position == 1) {// 保存本地
                    if (pathFlags != null) {
                        saveCurrentImage();
                    } else {
                        Toast.makeText(TouchGalleryActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }

                } else if (position == 0) {// 发送给好友
                    List<CloudContact> list = new ArrayList<CloudContact>();
                    list.add(BaseApplication.getInstance().getCloudContact());
                    // Opens contact selection. The chosen friend comes back through
                    // onActivityResult, which sends the current image.
                    ActivityNavigator.startSelectContacts(TouchGalleryActivity.this, 1, null, 1);
                } else if (position == 2) {// 识别二维码
                    // Reached only from the QR menu, which is shown only when decoding reported a
                    // code.
                    QrCodeDecoder.getInstance().showResult(context, result);
                }
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.showDialog();
        }

    }

    @Override
    public void onTransform(int state) {
        // State 2 finishes the activity, 99 only marks exit as ready, and any other state paints
        // the background black and marks exit as ready. Until a state arrives, exitReady stays
        // false and onBackPressed does nothing.
        if (state == 2) {
            finish();
        } else if (state == 99) {
            exitReady = true;
        } else {
            containerLayout.setBackgroundColor(Color.BLACK);
            exitReady = true;
        }
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initStatusBar() {
        // Makes the status bar transparent so the image fills the screen behind it.
        com.statusbar.util.StatusBarUtil.setColor(this, this.getResources().getColor(R.color.transparent), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_touchgallery;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 is handled here. The image at currentIndex goes to the first
        // selected friend only.
        if (requestCode != TouchGalleryActivity.REQUEST_SELECT_FRIEND && requestCode == 1) {
            if (intent != null) {
                selectedFriends = (ArrayList<CloudContact>) intent.getSerializableExtra("selected_friend");
                if (selectedFriends != null && selectedFriends.size() > 0) {
                    ImMessageManager.sendImageMessage(this, mediaList.get(currentIndex).getFilePath(),
                            selectedFriends.get(0).getAccountId());
                }
            }

        }
    }

    protected void saveCurrentImage() {
        // The saved name is the current local time as yyyyMMddHHmmss plus the source path's
        // suffix, that is, 14 digits followed by something like ".jpg".
        long unix = System.currentTimeMillis();
        Date now = new Date(unix);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        MediaResource mediaResource = mediaList.get(currentIndex);
        String filePath = mediaResource.getFilePath();
        String suffix = StorageUtils.getSuffix(filePath);
        saveFileName = df.format(now) + suffix;
        downloadImage(filePath, saveFileName);
    }

    @Override
    public void finish() {
        // Every finish, including the one from onTransform, swaps the close animation for a
        // fade-out.
        super.finish();
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With a transition, back acts only once exitReady is set. If restoreTransform returns
        // true for the current path, the bar is hidden and the background made transparent 50 ms
        // later without finishing here. Otherwise the activity finishes at once.
        if (needTransitionAnimation) {
            if (exitReady) {
                if (pagerAdapter.restoreTransform(mediaList.get(currentIndex).getFilePath())) {
                    topBar.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            topBar.setVisibility(View.INVISIBLE);
                            containerLayout.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }, 50);
                } else {
                    finish();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either count closes the viewer.
            case R.id.tv_comment_count:
            case R.id.tv_praise_count:
                finish();
                break;
            case R.id.tv_comment:// 点击输入框
                // Tapping the comment field only calls AppManager.onSwitchAccount with this event
                // name.
                AppManager.getInstance().onSwitchAccount(context,"clk_detail_addComment");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
