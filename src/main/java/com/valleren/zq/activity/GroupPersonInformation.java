/*
 * Shows a person's profile page: it works out which account to show, fetches that person's details
 * and counts from the server, and binds them into a collapsing header above a tabbed pager built
 * for that account. Data flows from initParams through initViews and initContent to
 * loadContactInfo, whose success callback fills the shared contact and count fields and then calls
 * refreshContent and bindData. Whether the account matches the logged-in account decides between
 * own-profile controls (edit, QR code, change background) and visitor controls (follow toggle,
 * private message, more). Changing the background runs a permission request, image pick or crop,
 * upload and server update in that order, while event-bus messages keep the contact's flags in
 * sync.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupPersonInformationAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ZqSingletonUtil;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 */
public class GroupPersonInformation extends AbsBaseFragmentActivity
        implements View.OnClickListener {

    /**
     * Passed unchanged to GroupApi.getPersonInfo; nothing in this class assigns it a value other
     * than 0.
     */
    private int sourceType = 0;
    protected long accountId;
    /**
     * Overwritten in initContent by comparing accountId with myAccountId, so the initial true only
     * holds until then.
     */
    private boolean isSelf = true; // 是否是自己
    /**
     * Read only when no serialized contact was passed; a value of 1 makes the first refreshContent
     * follow the person once, after which it is reset to 0.
     */
    private int type = 0;
    /**
     * Null until the first successful load, then replaced by each load and by the 105 event; click
     * handlers that use it check for null first.
     */
    protected CloudContact contact;
    /**
     * Counts parsed from the load response; followCount keeps the loaded value even after the
     * follow list reports unfollows.
     */
    private int followCount;
    private int likeCount;
    private int fansCount;
    private long myAccountId;
    private RelativeLayout topLayout;
    private LinearLayout topContainer;
    private CircularImage headImage;
    private ImageView topImage, zxingImage, sexImage;
    private TextView nameText;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView likeNumText;
    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    private TextView signText;
    private TextView followButton;
    private TextView messageButton;
    private ImageView backButton;
    private ImageView rightButton;
    private ImageView updateTopBgButton;// 修改头部背景
    private GroupPersonInformationAdapter adapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    /**
     * Band width in pixels for the header colour steps, set in bindData from the header height and
     * read by updateTopBackground.
     */
    private int scrollStep;
    /**
     * Absolute AppBarLayout offset, never negative because the listener stores Math.abs of it.
     */
    private int scrollOffset = 0;
    private ZqSingletonUtil zqUtil;
    private String localImagePath;

    /**
     * Extras are only read when arg0 is non-null; otherwise this method leaves accountId
     * unchanged. A serialized "contact" extra takes priority over the "accountId" extra, and
     * "type" is only read on the accountId path.
     */
    @Override
    protected void initParams(Bundle arg0) {
        if (arg0 != null) {
            contact = (CloudContact) getIntent().getSerializableExtra("contact");
            if (contact == null) {
                accountId = getIntent().getLongExtra("accountId", 0L);
                type = getIntent().getIntExtra("type", 0);
            } else {
                accountId = contact.getAccountId();
            }
            // A non-positive id cannot be fetched, so the page closes before myAccountId is read.
            if (accountId <= 0) {
                LogToast.showToast(context, "");
                finish();
                return;
            }
        }
        myAccountId = BaseApplication.getInstance().getAccountId();
    }

    @Override
    protected void initViews(View arg0) {

        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        topContainer = (LinearLayout) findViewById(R.id.ll_top);
        headImage = (CircularImage) findViewById(R.id.iv_head);
        topImage = (ImageView) findViewById(R.id.iv_top);
        zxingImage = (ImageView) findViewById(R.id.iv_my_zxing);
        nameText = (TextView) findViewById(R.id.tv_name);

        sexImage = (ImageView) findViewById(R.id.iv_sex);
        followNumText = (TextView) findViewById(R.id.tv_follow_num);
        fansNumText = (TextView) findViewById(R.id.tv_fans_num);
        likeNumText = (TextView) findViewById(R.id.tv_like_num);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        fansLayout = (LinearLayout) findViewById(R.id.ll_fans);
        signText = (TextView) findViewById(R.id.tv_sign);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        followButton = (TextView) findViewById(R.id.tv_follow);
        messageButton = (TextView) findViewById(R.id.tv_message);
        backButton = (ImageView) findViewById(R.id.iv_back);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        updateTopBgButton = (ImageView) findViewById(R.id.iv_update_top_bg);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initContent();
    }

    /**
     * isSelf must be decided before the adapter is built, because the adapter receives it and
     * shapes its pages by it.
     */
    private void initContent() {
        if (accountId == myAccountId) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        zqUtil = ZqSingletonUtil.getSharedInstance();
        // 关注
        followButton.setOnClickListener(this);
        // 私信
        messageButton.setOnClickListener(this);
        adapter = new GroupPersonInformationAdapter(getSupportFragmentManager(),
                accountId, isSelf);
        viewPager.setAdapter(adapter);
        // Tabs get a fifth of the screen width and the indicator 20 less before scaling; for a
        // 1080 px screen that is 216 and 196 passed to DensityUtil.scaleWidth.
        tabLayout.setTabWidth(DensityUtil.scaleWidth(context, DensityUtil.getScreenWidth(context) / 5));
        tabLayout.setIndicatorWidth(DensityUtil.scaleWidth(context, (DensityUtil.getScreenWidth(context) / 5 -
                20)));
        tabLayout.setViewPager(viewPager);
        // Retains up to five pages on each side of the current one instead of ViewPager's default
        // of one.
        viewPager.setOffscreenPageLimit(5);

        // The load starts only after the pager and tabs are wired, so the callback's bindData
        // finds every view already looked up.
        loadContactInfo();
    }

    /**
     * Requires a non-null contact, which refreshContent checks before calling; counts come from
     * the fields set by loadContactInfo rather than from contact.
     */
    private void bindData() {
        // 昵称
        nameText.setText(contact.getName());

        // 头像
        headImage.setBorderWidth(R.dimen.image_border_size);
        headImage.setBorderColor(Color.WHITE);
        ImageLoader.getInstance().display(context, headImage,
                contact.getLogo());

        // 背景，没有时使用默认背景
        if (StringUtil.isEmpty(contact.getBackground())) {
            ImageLoader.getInstance().displayResource(context, topImage,R.drawable.bg_person_default);
        } else {
           ImageLoader.getInstance().display(context, topImage,
                   contact.getBackground());
        }

        // 签名
        signText.setText(getSignatureText(contact.getSignature()));
        // 关注数量
        followNumText.setText(followCount + "");
        // 粉丝数量
        fansNumText.setText(fansCount + "");
        // 喜欢(标签数量)
        likeNumText.setText(likeCount + "");

        // 点击事件
        signText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        zxingImage.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        updateTopBgButton.setOnClickListener(this);
        // Own profile hides follow and more and shows QR code and background change; a visitor
        // sees the reverse, plus a follow button styled by the relation flag.
        if (isSelf) {
            followButton.setVisibility(View.GONE);
            messageButton.setText("");
            rightButton.setVisibility(View.GONE);
            zxingImage.setVisibility(View.VISIBLE);
            updateTopBgButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            messageButton.setText("");
            rightButton.setVisibility(View.VISIBLE);
            zxingImage.setVisibility(View.GONE);
            updateTopBgButton.setVisibility(View.GONE);
            // Flags 2 and 4 are the values toggleFollow treats as already followed, so they get
            // the grey unfollow style; every other value gets the yellow follow style.
            if (contact.getRelationFlag() == 2
                    || contact.getRelationFlag() == 4) {
                // 取消关注
                followButton.setText("");
                followButton.setBackgroundResource(R.drawable.cus_grey_oval);
            } else {
                // 加关注
                followButton.setText("");
                followButton.setBackgroundResource(R.drawable.cus_yellow_oval);
            }
        }
        sexImage.setVisibility(View.VISIBLE);
        // Only genders 1 and 2 pick an icon; any other value hides the icon.
        if (contact.getGender() == 1) {
            sexImage.setBackgroundResource(R.drawable.icon_public_gender_boy);
        } else if (contact.getGender() == 2) {
            sexImage.setBackgroundResource(R.drawable.icon_public_gender_girl);
        } else {
            sexImage.setVisibility(View.GONE);
        }
        // Ten bands share the header height minus a 45dp bar; for example a 545 px container at
        // density 3 gives (545 - 135) / 10 = 41 px per band.
        scrollStep = (topContainer.getHeight() - DensityUtil.dipToPx(context, 45.0F)) / 10;
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the bar is fully expanded and grows negative while
                // collapsing, so the absolute value measures how far it has scrolled.
                scrollOffset = Math.abs(i);
                updateTopBackground();
            }
        });
    }

    /**
     * Returns the signature when StringUtil.isNotEmpty accepts it, otherwise the empty string, so
     * setText never receives null.
     */
    private String getSignatureText(String signature) {
        String text = "";
        if (StringUtil.isNotEmpty(signature)) {
            text = signature;
        }
        return text;
    }

    /**
     * 按滚动距离分段改变顶部栏背景色
     */
    private void updateTopBackground() {
        // Only the alpha byte changes from band to band, rising from transparent to 0x10, 0x30 up
        // to 0xff on the same RGB; with a 41 px step an offset of 100 lies between 82 and 123 and
        // gets the 0x30 colour. Offsets of eleven steps or more change nothing, so the last colour
        // stays, and a step of 0 or less leaves the bar untouched.
        if (scrollOffset < scrollStep * 11) {
            if (scrollOffset <= scrollStep) {
                topLayout.setBackgroundColor(0x00000000);
            } else if (scrollOffset > scrollStep && scrollOffset < scrollStep * 2) {
                topLayout.setBackgroundColor(Color.parseColor("#1009c6d2"));
            } else if (scrollOffset >= scrollStep * 2 && scrollOffset < scrollStep * 3) {
                topLayout.setBackgroundColor(Color.parseColor("#3009c6d2"));
            } else if (scrollOffset >= scrollStep * 3 && scrollOffset < scrollStep * 4) {
                topLayout.setBackgroundColor(Color.parseColor("#5009c6d2"));
            } else if (scrollOffset >= scrollStep * 4 && scrollOffset < scrollStep * 5) {
                topLayout.setBackgroundColor(Color.parseColor("#7009c6d2"));
            } else if (scrollOffset >= scrollStep * 5 && scrollOffset < scrollStep * 6) {
                topLayout.setBackgroundColor(Color.parseColor("#9009c6d2"));
            } else if (scrollOffset >= scrollStep * 6 && scrollOffset < scrollStep * 7) {
                topLayout.setBackgroundColor(Color.parseColor("#b009c6d2"));
            } else if (scrollOffset >= scrollStep * 7 && scrollOffset < scrollStep * 8) {
                topLayout.setBackgroundColor(Color.parseColor("#d009c6d2"));
            } else if (scrollOffset >= scrollStep * 8 && scrollOffset < scrollStep * 9) {
                topLayout.setBackgroundColor(Color.parseColor("#e009c6d2"));
            } else if (scrollOffset >= scrollStep * 9 && scrollOffset < scrollStep * 10) {
                topLayout.setBackgroundColor(Color.parseColor("#f009c6d2"));
            } else if (scrollOffset >= scrollStep * 10) {
                topLayout.setBackgroundColor(Color.parseColor("#ff09c6d2"));
            }
        }
    }

    /**
     * 加载关注的人联系人信息
     */
    private void loadContactInfo() {
        // Only the success path binds fresh data; both paths finish in refreshContent, which is
        // what drives bindData.
        hideLoadingView();
        // 获取人员相关信息
        GroupApi.getPersonInfo(sourceType, accountId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                // contact is replaced by a new object, and the four flags carried as separate keys
                // are copied onto it; optInt yields 0 for any missing key, so absent counts show
                // as 0.
                contact = CloudContact.toCloudContact(jsonObject);
                followCount = jsonObject.optInt("followCount");
                likeCount = jsonObject.optInt("likeCount");
                fansCount = jsonObject.optInt("fansCount");
                // 是否不关注对方朋友圈
                contact.setUnfollowFlag(jsonObject.optInt("unfollowFlag"));
                // 是否将对方设置为常用联系人
                contact.setOftenFlag(jsonObject.optInt("oftenFlag"));
                contact.setFollowMsgDisturbFlag(jsonObject.optInt("followMsgDisturbFlag"));
                contact.setDisturbFlag(jsonObject.optInt("disturbFlag"));

                refreshContent();
            }

            @Override
            public void onFailure(Object o, String s) {
                // A failure only redraws when the tag equals "getMobilePerson", using whatever
                // contact is already held; refreshContent shows a toast instead if that is still
                // null.
                showLoadingView();
                if (o.equals("getMobilePerson")) {
                    refreshContent();
                }
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * 更新背景
     */
    private void updateBackground(final String url) {
        // Stores the raw server path on contact but displays it resolved against
        // ServerConfig.currentDomain; the loading dialog is dismissed on both outcomes.
        GroupApi.setBackground(url, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                contact.setBackground(url);
                ImageLoader.getInstance().display(context, topImage, ImageUrls.resolveUrl(url, ServerConfig.currentDomain));
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissLoadingDialog();
                showToast(s);
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshContent() {
        // Shared by the load callback and the 105 event, so every rebind of the header goes
        // through here.
        if (contact == null) {
            // 数据异常
            showToast("");
        } else {
            // 绑定数据
            bindData();

            // The forced follow runs once after the first successful bind; resetting type stops
            // later refreshes repeating it and lets toggleFollow choose unfollow again.
            if (type == 1) {
                toggleFollow();
                // 打开页面时只关注一次，之后关注按钮可以取消关注
                type = 0;
            }
        }
    }

    /**
     * 切换关注
     */
    private void toggleFollow() {
        // Unfollows when the flag is 2 or 4 unless type is 1, which forces the follow path.
        // Unfollow maps 2 to 1 and 4 to 3; follow maps 1 to 2 and any other value to 4, so flag 3
        // followed becomes 4 and unfollowed returns to 3. On failure neither the flag nor the
        // button changes.
        if ((contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4) && type != 1) {
            // 取消关注
            GroupApi.unfollowPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    if (contact.getRelationFlag() == 2) {
                        contact.setRelationFlag(1);
                    } else {
                        contact.setRelationFlag(3);
                    }
                    // 加关注
                    followButton.setText("");
                    followButton
                            .setBackgroundResource(R.drawable.cus_yellow_oval);
                    showToast("取消关注成功");
                }

                @Override
                public void onFailure(Object o, String s) {
                    showToast("");
                }
            });
        } else {
            // 关注
            GroupApi.followPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    if (contact.getRelationFlag() == 1) {
                        contact.setRelationFlag(2);
                    } else {
                        contact.setRelationFlag(4);
                    }
                    // Only the follow path sets concern; unfollowing leaves it as it was.
                    contact.setConcern(true);
                    // 取消关注
                    followButton.setText("");
                    followButton.setBackgroundResource(R.drawable.cus_grey_oval);
                    showToast("");
                }

                @Override
                public void onFailure(Object o, String s) {

                    showToast("");
                }
            });

        }
    }

    /**
     * 上传相册背景
     */
    private void uploadBackground() {
        // Steps run in order: upload the local file, read data.filePath from the reply, then
        // updateBackground saves that path on the server and shows it.
        showWaiting();
        try {
            HttpRequest.uploadAsync(zqUtil.getUploadUrl(),
                    localImagePath, new HttpCallback() {
                        @Override
                        public void onFailure(Object tag, HTTPException error) {
                            showToast("头像上传失败");
                        }

                        @Override
                        public void onSuccess(Object tag, String response) {
                            showToast("背景上传成功");
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only the filePath string is forwarded; updateBackground makes
                                // the server-side change and dismisses the loading dialog.
                                String filePath = obj.optJSONObject("data")
                                        .optString("filePath");
                                updateBackground(filePath);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new UploadProgressListener() {
                        // Progress reports are received but not shown anywhere.
                        @Override
                        public void onProgress(long currentSize, long totalSize,
                                      float totalProgress, float currentSpeed) {
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_info_set;
    }

    /**
     * Only RESULT_OK results are handled; cancelled or failed results are ignored for every
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1010:
                    // The follow count shown drops by the reported unfollows, e.g. 20 loaded and 3
                    // unfollowed shows 17; followCount itself is not reduced, so a later result
                    // subtracts from 20 again.
                    int unFollowNum = data.getIntExtra("unFollowNum", 0);
                    followNumText
                            .setText((followCount - unFollowNum) + "");
                    break;
                case 1011:
                    break;

                // 7012 is also the request code handed to cropPhoto below, so cropped images
                // arrive here just as picked ones do.
                case 7011:
                case 7012:
                    if (data != null) {
                        String filepath = data.getStringExtra("image-path");
                        if (StringUtil.isNotEmpty(filepath)) {
                            localImagePath = filepath;
                            if (!localImagePath.startsWith("file://")) {
                                localImagePath = "file://" + localImagePath;
                            }
                            handleAction(0);
                        }
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;
                // Reads "back_with_photo" first and falls back to "back_with_token_photo"; the
                // chosen path is sent to cropPhoto, whose result returns through the 7012 case.
                case 7015:
                    if (data != null) {
                        String tempFilePath = "";
                        tempFilePath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isEmpty(tempFilePath)) {
                            tempFilePath = data.getStringExtra("back_with_token_photo");
                        }
                        if (StringUtil.isNotEmpty(tempFilePath)) {
                            Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                            ZqSingletonUtil.getSharedInstance().cropPhoto(context, null, tempFilePath, 7012);
                        } else {
                            LogToast.showToast(context, "");
                        }
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;

                // Any other request code with RESULT_OK only shows a toast.
                default:
                    LogToast.showToast(context, "");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 返回
                finish();
                break;
            case R.id.iv_my_zxing:
                // 二维码
                Intent intent = new Intent(context, QCInfoQRCode.class);
                intent.putExtra("showContact", (Serializable) contact);
                SystemSettingsJumper.startActivityWithSlide(
                        context, intent);
                break;
            case R.id.iv_right:
                // 跳转到更多
                ActivityNavigator.startPersonalMore(context, contact);
                break;
            // 更换背景
            case R.id.iv_update_top_bg:
                // 更换背景
                if (isSelf) {
                    // The picked item index is ignored; choosing any entry requests camera and
                    // storage permissions, whose outcome arrives in handlePermissionResult.
                    String[] updateTopBgs = new String[]{""};
                    ListDialog updateBgDialog = new ListDialog(context, updateTopBgs, false);
                    updateBgDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseAdapter baseAdapter, int i) {
                            requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                                    IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                        }
                    });
                    updateBgDialog.show();
                }
                break;

            case R.id.ll_fans:
                // 粉丝
                ActivityNavigator.startMyFollow(context, accountId, 2, 1011);
                break;
            case R.id.ll_follow:
                // 关注
                ActivityNavigator.startMyFollow(context, accountId, 1, 1010);
                break;

            case R.id.tv_follow:
                // 关注
                if (contact != null)
                    toggleFollow();
                break;

            case R.id.tv_message:
                // 编辑或者私信
                if (isSelf) {
                    // 编辑个人信息
                    if (contact != null)
                        ActivityNavigator.startPersonInfoEdit(context, contact.getAccountId(), contact);
                } else {
                    // 跳转私信
                    ImIntents.openSingleChat(this, accountId, "");
                }
                break;
        }
    }

    /**
     * Only action 0 does anything: it uploads localImagePath, so that path must be set first, as
     * onActivityResult does.
     */
    public void handleAction(int action) {
        switch (action) {
            case 0:
                uploadBackground();
                break;
            default:
                break;
        }
    }

    /**
     * The image viewer opens only when checkPermissions accepts the grants; picked images return
     * through onActivityResult. The method returns true whatever the outcome.
     */
    @Override
    public boolean handlePermissionResult(int path,
                                          IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        if (checkPermissions(grantResults)) {
            ZqSingletonUtil.getSharedInstance().openImageViewer(context, 1, new ArrayList<>(),
                    true, false, 0);
        }
        return true;
    }

    /**
     * Each extra defaults to -1, so an absent extra leaves its flag untouched while 0 or 1 is
     * applied; contact must already be loaded when this action arrives.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent != null) {
            if (intent.getAction().equals("com.valleren.action_other_person_setting")) {
                // 1:选中0:不选中
                int oftenContact = intent.getIntExtra("oftenContact", -1);
                int unfollowFlag = intent.getIntExtra("unfollow", -1);

                int followMsgDisturbFlag = intent.getIntExtra("followMsgDisturbFlag", -1);
                int disturbFlag = intent.getIntExtra("disturbFlag", -1);

                if (oftenContact > -1) {
                    contact.setOftenFlag(oftenContact);
                }
                if (unfollowFlag > -1) {
                    contact.setUnfollowFlag(unfollowFlag);
                }
                if (followMsgDisturbFlag > -1) {
                    contact.setFollowMsgDisturbFlag(followMsgDisturbFlag);
                }
                if (disturbFlag > -1) {
                    contact.setDisturbFlag(disturbFlag);
                }
            }
        }
    }

    /**
     * Count 105 reloads the contact held by BaseApplication and rebinds the whole header; 106 only
     * stores the new label on contact without redrawing any view.
     */
    @Override
    public void onEventMainThread(VariantHolder object) {
        if (object != null) {
            /**
             * 编辑个人资料保存成功后 刷新自己的label
             */
            if (object.getCount() == 105) {
                contact = BaseApplication.getInstance().getCloudContact();

                refreshContent();
            } else if (object.getCount() == 106) {
                // 修改标签后 刷新自己的标签
                contact.setmLabel(object.getObject().toString());
            }

        }
    }

    /**
     * The back key finishes the page and still passes the event on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Event delivery to both onEventMainThread methods starts here and stops at the matching
     * unregister in onRelease.
     */
    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
