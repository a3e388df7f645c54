package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.PreferenceUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import io.upload.progress.core.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群基本设置
 */
public class GroupSetBasicAct extends AbsBaseFragmentActivity implements View.OnClickListener{
    /**
     * View fields are looked up once in initViews; onActivityResult and the validation read and
     * write them later.
     */
    private TextView typeText;          //类别
    private TextView labelNameView;
    private ImageView typeIconView;     //类别图标
    private ImageView headLogoView;     //群头像
    private ImageView takePicView;      //拍照
    private EditText nameEdit;          //输入群名
    private LinearLayout titleLayout;   //群名Title
    private TextView titleText;         //群名Title
    private TextView locationText;      //群位置

    private Topbar topbar;

    private TextView addressNameText;   //详细地址
    private TextView kmText;            //多少公里外
    private TextView hintText;          //提示文字

    /**
     * Not read anywhere in this class; logging here uses literal tags instead.
     */
    private static final String simpleName = GroupSetBasicAct.class.getSimpleName();
    /**
     * Read from the "qun_type" extra in initParams (default 1) and sent as the first argument of
     * RoomApi.createRoom.
     */
    private int groupType;      //群大类的类型
    /**
     * Read from the "qun_tag" extra (default 100).
     */
    private int groupTag;       //群小类的类型

    /**
     * Filled from the trimmed name field by checkAndCreateGroup and sent unchanged to createRoom.
     */
    private String groupName;   //群名称

    /**
     * Set before the create request is sent, so a repeated create is refused. It is reset when
     * the server reply cannot be parsed or the creation fails.
     */
    private boolean created;    //是否已经创建群

    //头像URL
    private String avatarPath;
    //位置信息
    private String positionName,positionTitle,positionDistrict;
    /**
     * Set only from picker results (defaults 0.0 when an extra is missing) and sent with
     * positionName to createRoom.
     */
    private double latitude,longitude;
    private String positionCity;
    private int visibilityType = 2;

    private Bitmap cachedBitmap;

    //标签
    private String selectedLabel;

    /**
     * Used only as a guard in deleteTempFile, so a path equal to the storage root is never
     * deleted.
     */
    private String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;    //SD卡目录
    /**
     * Base of the upload endpoint; buildUploadUrl appends the query string to it.
     */
    protected final String uploadUrl = ServerConfig.baseUrlWithSlash + "file/upload";//得到上传地址

    /**
     * Kept as a field so onKeyDown can tell whether the success dialog is showing.
     */
    private AlertDialog dialog;

    //预设群头像
    private Bitmap[] iconBitmaps = new Bitmap[8];
    /**
     * Starts as a directory path and becomes a full file path once initViews appends a timestamped
     * name. After that, onActivityResult and onDestroy use it to delete the current temp avatar.
     */
    private String tempImagePath = StorageUtils.getStorageRoot() + File.separator + "image" + File.separator + "crop" + File.separator;
    /**
     * Index into iconBitmaps for the preset currently shown. It is passed to the avatar picker as
     * "radom", and the picker's reply replaces it (-1 when none is returned).
     */
    private int randomIndex = 0;


    //校验输入并创建群
    private void checkAndCreateGroup() {
        groupName = nameEdit.getText().toString().trim();

        //群头像必填
        if (StringUtil.isEmpty(avatarPath)){
            LogToast.showToast2(activity, "请选择群头像");
            return;
        }

        //群昵称必填 并且2-10个字
        if (StringUtil.isEmpty(groupName)) {
            LogToast.showToast2(activity, "群昵称不能为空");
            return;
        }
        if (groupName.length() > 10) {
            LogToast.showToast2(activity, "群昵称不能多于10个字");
            return;
        }
        // The empty case was already rejected above, so this catches exactly one-character names;
        // for example " a " trims to "a", which has length 1 and is refused.
        if (groupName.length() < 2 && groupName.length() > 0) {
            LogToast.showToast2(activity, "群昵称不能少于2个字");
            return;
        }

        //群位置必填
        if (locationText.getText().toString().trim().equals("请选择群位置")){
            LogToast.showToast2(activity, "请选择群位置");
            return;
        }

        // Creation continues from the upload's success callback. An avatar already uploaded for a
        // creation that failed is not uploaded again.
        if (avatarPath.startsWith("file://")) {
            uploadAvatar();
        } else {
            showWaiting();
            createGroup();
        }
    }

    //成功创建群的弹窗
    private void showSuccessDialog(final GroupModel model) {
        //清空标签信息
        PreferenceUtil.putString(activity, "", "select_lable", "");

        View inflate = View.inflate(activity, R.layout.dialog_group_create, null);
        // 显示dialog
        dialog = new AlertDialog.Builder(activity, R.style.dialog_group_creat).setView(inflate).show();

        ((Button) inflate.findViewById(R.id.bt_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消dialog
                dialog.dismiss();

                //跳转到群聊设置页
                Intent intent = new Intent();
                // Opens the settings screen for the new group, using the id parsed from the create
                // reply with officeId and roomType both 0. It then finishes this screen so going
                // back does not return to the filled form.
                intent.setClass(activity, GroupIMChatGroupSettingAct.class);
                intent.putExtra("officeId", 0);
                intent.putExtra("roomType", 0);
                intent.putExtra("imGroupId", model.getGroupId());
                SystemSettingsJumper.startActivityWithSlide(activity, intent);

                finish();
            }
        });
    }

    //上传头像
    private void uploadAvatar() {
        // The waiting dialog stays up across both requests; it is dismissed by the upload failure,
        // the IOException path, or createGroup's callbacks.
        showWaiting();

        try {
            HttpRequest.uploadAsync(buildUploadUrl(), avatarPath,
                    new RoomApi.ResponseCallback() {
                        @Override
                        public void onSuccess(Object tag, final JSONObject result) {
                            //修改头像成功
                            //获取到头像的URL
                            avatarPath = result.optString("filePath");

                            //提交参数
                            createGroup();
                        }

                        @Override
                        public void onFailure(Object tag, String reason) {
                            dismissLoadingDialog();
                            showToast(reason);
                            Log.e("TAG","reason"+reason);
                        }
                    }, new UploadProgressListener() {
                        @Override
                        public void onProgress(long currentBytes, long totalBytes, float progress, float bytesPerSecond) {
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            // A synchronous IOException only closes the dialog; no toast is shown, so the user
            // must tap create again.
            dismissLoadingDialog();
        }
    }

    //加载预设头像
    private Bitmap loadAssetBitmap(String path) {
        Bitmap bitmap = null;
        try {
            InputStream open = getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(open);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //创建群聊,提交参数
    private void createGroup() {
        // Refuses a second create on the same screen once a request has gone out or succeeded; the
        // callbacks below reset the flag only on failure.
        if (created) {
            LogToast.showToast2(activity, "您已经创建过该群，若要创建新群，请从\"创建群\"处开始");
            return;
        }
        created = true;

        // The constants 2, "1" and "" are passed as they stand; the location sent is positionName
        // with the coordinates from the 1002 result.
        RoomApi.createRoom(groupType, groupName, avatarPath, 2, latitude, longitude,
                positionName, "1", "", new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        dismissLoadingDialog();
                        try {
                            // The list-refresh event is posted before the reply is parsed, so it
                            // is sent even when the GroupModel constructor throws below.
                            eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));//通知群列表界面更新群列表
                            GroupModel model = new GroupModel(result);
                            //弹出成功创建群
                            showSuccessDialog(model);
                        } catch (Exception e) {
                            created = false;
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String reason) {
                        created = false;
                        dismissLoadingDialog();
                        showToast(reason);
                        Log.e("TAG","reason"+reason);
                    }
                });
    }

    //构建上传URL
    private String buildUploadUrl() {
        // Query parameters are joined by plain concatenation, and the api code from the
        // application instance is not URL-encoded.
        String cUrl = uploadUrl + "?apiCode=" + BaseApplication.getInstance().getApiCode2() + "&uploadType=1&spaceId=5";
        LogToast.logDebug("UILLogo", "上传URL -- " + cUrl);
        return cUrl;
    }

    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        groupType = getIntent().getIntExtra("qun_type", 1);
        // Stored but not read again by this class.
        groupTag = getIntent().getIntExtra("qun_tag", 100);

    }

    @Override
    protected void initViews(View v) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "创建");
        topbar.setTitle("创建群");
        // 创建 validates and creates; the back arrow closes without creating.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                //创建
                checkAndCreateGroup();

            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                //取消
                finish();
            }
        });

        typeText = (TextView) findView(R.id.tv_type);
        labelNameView = (TextView) findView(R.id.tv_lable_name);
        typeIconView = (ImageView) findView(R.id.iv_type_icon);
        headLogoView = (ImageView) findView(R.id.iv_head_logo);
        takePicView = (ImageView) findView(R.id.iv_take_pic);
        nameEdit = (EditText) findView(R.id.tv_name);
        titleLayout = (LinearLayout) findView(R.id.ll_title);
        titleText = (TextView) findView(R.id.tv_title);
        locationText = (TextView) findView(R.id.tv_location);
        addressNameText = (TextView) findView(R.id.tv_address_name);
        kmText = (TextView) findView(R.id.tv_km);
        hintText = (TextView) findView(R.id.tv_hint);
        locationText.setOnClickListener(this);
        headLogoView.setOnClickListener(this);
        typeText.setOnClickListener(this);
        takePicView.setOnClickListener(this);
        nameEdit.setOnClickListener(this);

        // The eight presets are decoded on every initViews; a missing asset leaves a null entry
        // that is passed to saveBitmap and setImageBitmap as is.
        iconBitmaps[0] = loadAssetBitmap("icon_group_1.png");
        iconBitmaps[1] = loadAssetBitmap("icon_group_2.png");
        iconBitmaps[2] = loadAssetBitmap("icon_group_3.png");
        iconBitmaps[3] = loadAssetBitmap("icon_group_4.png");
        iconBitmaps[4] = loadAssetBitmap("icon_group_5.png");
        iconBitmaps[5] = loadAssetBitmap("icon_group_6.png");
        iconBitmaps[6] = loadAssetBitmap("icon_group_7.png");
        iconBitmaps[7] = loadAssetBitmap("icon_group_8.png");


        // nextInt(7) yields 0 to 6, and the "% 8" leaves that value unchanged; the index chooses
        // both the shown bitmap and the file written below.
        randomIndex = new Random().nextInt(7)%8;

        //生成随机索引,并预设置头像
        tempImagePath = tempImagePath + System.currentTimeMillis() + "temp.png";
        // Writes the preset to disk so the same upload path handles presets and picked photos
        // alike.
        BitmapUtil.saveBitmap(iconBitmaps[randomIndex], tempImagePath);

        avatarPath = tempImagePath;

        if (!avatarPath.startsWith("file://")) {
            avatarPath = "file://" + avatarPath;//临时文件路径
        }
        headLogoView.setImageBitmap(iconBitmaps[randomIndex]);

        //群名昵称10个字以内
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_qun_set_basic;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both avatar views open the same picker with request code 1003 and the current preset
            // index, so their results are handled identically.
            case R.id.iv_head_logo:
                Intent intent1 = new Intent(activity, GroupSelectPicActivity.class);
                intent1.putExtra("radom",randomIndex);
                startActivityForResult(intent1, 1003);
                //跳转动画
                activity.overridePendingTransition(R.anim.anim_at_act_enter, 0);
                break;
            case R.id.iv_take_pic:
                Intent intent = new Intent(activity, GroupSelectPicActivity.class);
                intent.putExtra("radom",randomIndex);
                startActivityForResult(intent, 1003);
                //跳转动画
                activity.overridePendingTransition(R.anim.anim_at_act_enter, 0);
                break;

            case R.id.tv_location:
                // The search screen is seeded with the device's last known position from
                // LocationHelper; its answer returns as request 1002, or as result code 1000 in
                // the non-OK branch.
                Intent intentLocation = new Intent(activity, SearchLocationAct.class);
                intentLocation.putExtra("key_intent_has_init_data", true);

                intentLocation.putExtra("key_intent_lat", LocationHelper.getLatitude(activity));
                intentLocation.putExtra("key_intent_lng", LocationHelper.getLongitude(activity));
                intentLocation.putExtra("key_intent_area", LocationHelper.getCityName(activity));

                intentLocation.putExtra("key_intent_address", LocationHelper.getAddressName(activity));
                intentLocation.putExtra("key_intent_searchname", LocationHelper.getStreetName(activity));
                startActivityForResult(intentLocation, 1002);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Removes the temp avatar file on exit, including when creation succeeded and the file was
        // already uploaded.
        super.onDestroy();

        //删除缓存图片
        deleteTempFile(tempImagePath);

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    private void deleteTempFile(String path) {
        // Empty paths and the exact storage-root path are skipped, and the boolean returned by
        // File.delete is ignored.
        if (StringUtil.isNotEmpty(path)) {
            if (path.equals(storageDir)) {//不删除SD卡根目录
                return;
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //地图数据返回
                case 1002:
                    // Stores the chosen place. Writing positionName into locationText is what lets
                    // the location check in checkAndCreateGroup pass.
                    positionTitle = data.getStringExtra("key_return_title1");
                    positionName = data.getStringExtra("key_return_title2");//地点名
                    positionCity = data.getStringExtra("key_return_position_city");
                    latitude = data.getDoubleExtra("key_return_position_lat", 0.0);
                    longitude = data.getDoubleExtra("key_return_position_lng", 0.0);
                    positionDistrict = data.getStringExtra("key_return_position_district");//区域
                    locationText.setText(positionName);
                    break;

                case 101://选择标签返回
                    hintText.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    // The label comes back through preferences rather than the intent. It is split
                    // on '_' and parts 1 and 2 are used; for example "x_Title_Type" shows "Title"
                    // in the title and "Type" in the category.
                    selectedLabel = PreferenceUtil.getString(activity,"","select_lable");
                    if (!TextUtils.isEmpty(selectedLabel)){
                        titleText.setText(selectedLabel.split("_")[1]);
                        typeText.setText(selectedLabel.split("_")[2]);
                    }
                    break;

                // Closes this screen only when the child returned an intent along with RESULT_OK.
                case 102:
                    if (data != null) {
                        finish();
                    }
                    break;
                case 1003:
                    //选择群头像返回
                    randomIndex = data.getIntExtra("radom",-1);
                    String ivStr = data.getStringExtra("ivStr");
                    if (StringUtil.isNotEmpty(ivStr)) {
                        if (!ivStr.startsWith("file://")) {
                            avatarPath = "file://" + ivStr;//临时文件路径
                        }else{
                            avatarPath = ivStr;
                        }
                    }else{
                        // With no custom image, a returned preset index replaces the temp file.
                        // With -1, avatarPath keeps its previous value and is simply displayed
                        // again.
                        if (randomIndex != -1){
                            //删除缓存,并重新生成文件
                            deleteTempFile(tempImagePath);

                            // The new name is appended to the current path after the old file is
                            // deleted, so onDestroy only has to delete the latest path.
                            tempImagePath = tempImagePath + System.currentTimeMillis() + "temp.png";

                            BitmapUtil.saveBitmap(iconBitmaps[randomIndex],tempImagePath);

                            avatarPath = tempImagePath;
                            if (!avatarPath.startsWith("file://")) {
                                avatarPath = "file://" + avatarPath;//临时文件路径
                            }
                        }
                    }
                    ImageLoader.getInstance().display(activity,headLogoView,avatarPath);
                    break;

                default:
                    break;
            }
        } else {
            //地图数据返回
            if (resultCode == 1000) {
                positionTitle = data.getStringExtra("key_return_title1");
                positionName = data.getStringExtra("key_return_title2");//地点名
                positionCity = data.getStringExtra("key_return_position_city");
                latitude = data.getDoubleExtra("key_return_position_lat", 0.0);
                longitude = data.getDoubleExtra("key_return_position_lng", 0.0);
                positionDistrict = data.getStringExtra("key_return_position_district");//区域
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so holding the key does not repeat this.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // While the success dialog is shown, back closes both the dialog and this screen
            // without opening the group settings.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
