/*
 * Confirmation screen for a new chat group: it reads the group details chosen earlier from the
 * launching Intent, shows them with an optional static map and distance, and on tapping the
 * confirm row uploads the icon, then creates the room with the returned file path. Control runs
 * onClick, uploadAvatarAndCreate, the upload callback, createGroup, and then the success dialog,
 * which opens the group settings screen. The creating flag is shared between createGroup and its
 * callbacks to block a second create request. strType carries three underscore-separated parts:
 * parts 1 and 2 are shown, and parts 0 and 2 are sent to the server.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.PreferenceUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GroupCreateEnsureActivity extends AbsBaseFragmentActivity implements View.OnClickListener {
    private static final String LOG_TAG = GroupSetBasicAct.class.getSimpleName();
    private Topbar topbar;
    private ImageView ivIcon;
    private TextView tvTitle;
    private LinearLayout llTitle;
    private TextView tvTag;
    private TextView tvName;
    private ImageView ivMap;
    private TextView tvAddressName;
    private LinearLayout llEnsure;
    /**
     * Filled from Intent extras in initData, except logoUrl, which is set only by the upload
     * callback before createGroup reads it.
     */
    private String groupName, iconPath, logoUrl, address, city;
    private int minCount, maxCount;
    private double latitude, longitude;
    private TextView tvKm;
    private LinearLayout llMap;
    private String name;
    private String strType;
    /**
     * Set before the create request and reset on every failure path; it stays true after a
     * successful create, so a later confirm tap only shows the toast.
     */
    private boolean creating;
    protected final String uploadUrlBase = ServerConfig.BASE_URL + "file/upload";
    /**
     * Non-null only after showCreatedDialog; onKeyDown uses it to tell whether the success dialog
     * is open.
     */
    private AlertDialog dialog;
    private int imType = 2;

    /**
     * Shows the success dialog; its button resets select_lable, opens GroupIMChatGroupSettingAct
     * with the new group id and officeId and roomType both 0, then returns RESULT_OK and closes
     * this screen.
     */
    private void showCreatedDialog(final GroupModel model){
        View view = View.inflate(context, R.layout.dialog_group_create, null);
        dialog = new AlertDialog.Builder(context,R.style.dialog_group_creat).setView(view).show();
        Button btnSure = (Button) view.findViewById(R.id.bt_sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                        PreferenceUtil.putString(context, "", "select_lable", "");
                        Intent intentG = new Intent();
                        intentG.setClass(context, GroupIMChatGroupSettingAct.class);
                        intentG.putExtra("officeId", 0);
                        intentG.putExtra("roomType", 0);
                        intentG.putExtra("imGroupId", model.getGroupId());
                        SystemSettingsJumper.startActivityWithContext(context, intentG);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    @Override
    protected void initViews(View contentView) {
        // bindViews must run first, because initData writes into the views it looks up.
        bindViews();
        initData();
    }

    private void bindViews() {
        topbar = findView(R.id.topbar);
        ivIcon = findView(R.id.iv_icon);
        tvTitle = findView(R.id.tv_title);
        llTitle = findView(R.id.ll_title);
        tvTag = findView(R.id.tv_tag);
        tvName = findView(R.id.tv_name);
        ivMap = findView(R.id.iv_map);
        tvAddressName = findView(R.id.tv_address_name);
        llEnsure = findView(R.id.ll_ensure);
        llMap = findView(R.id.ll_map);
        tvKm = findView(R.id.tv_km);
    }

    private void initData() {
        // minCount and maxCount read the same extra key, so when it is present both get the same
        // value, otherwise 1 and 100; only minCount reaches createRoom.
        minCount = getIntent().getIntExtra("", 1);
        maxCount = getIntent().getIntExtra("", 100);
        groupName = getIntent().getStringExtra("qunname");
        iconPath = getIntent().getStringExtra("icon");
        latitude = getIntent().getDoubleExtra("lat", 0.0);
        longitude = getIntent().getDoubleExtra("lng", 0.0);
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        city = getIntent().getStringExtra("city");
        strType = getIntent().getStringExtra("strtype");

        topbar.setTitle("确认群基本资料");
        ImageLoader.getInstance().displayImage(context, ivIcon, iconPath);
        // strType needs at least three parts after split, or indexing throws; for example "a_b_c"
        // shows title b and tag c, while "a__c" hides the title row. Trailing empty parts are
        // dropped by split, so "a_b_" has only two.
        if(StringUtil.isEmpty(strType.split("_")[1])){
            llTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(strType.split("_")[1]);
        }
        tvTag.setText(strType.split("_")[2]);
        tvName.setText(groupName);
        showLocation();
        llEnsure.setOnClickListener(this);
    }

    private void showLocation(){
        // 0.0 is the default for both extras, so an exact (0, 0) is treated as no location and the
        // map row is hidden.
        if(latitude == 0 && longitude == 0){
            llMap.setVisibility(View.GONE);
        }else {
            llMap.setVisibility(View.VISIBLE);
            // The Baidu static map takes longitude first, so lat 30.5 and lng 114.3 give
            // center=114.3,30.5 with one red marker at the same point.
            String end = "&center=" + longitude + "," + latitude + "&markers=" + longitude + "," + latitude + "&markerStyles=m,A,0xFF0000";
            String begin = "http://api.map.baidu.com/staticimage?width=500&height=150&zoom=13";
            String url = begin + end;
            ImageLoader.getInstance().displayImage(context, ivMap, url);
            tvAddressName.setText(name);
            // Distance from the device's last known position to the group location, turned into
            // text by concatenating an empty string.
            tvKm.setText(BitmapUtils.getDistance(LocationHelper.getLatitude(context), LocationHelper.getLongitude(context), latitude, longitude) + "");
        }


    }

    /**
     * Step one of creation: the icon file at iconPath is uploaded, and only a parsed success
     * response chains into createGroup.
     */
    private void uploadAvatarAndCreate() {
        showLoadingView();
        try {
            HttpRequest.uploadAsync(buildUploadUrl(), iconPath,
                    new HttpCallback() {
                        @Override
                        public void onSuccess(Object o, String result) {
                            // The loading view is dismissed here because createGroup shows its
                            // own.
                            dismissLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A response without a "data" object throws JSONException, so the
                                // failure toast is shown and createGroup is never called.
                                JSONObject data = jsonObject.getJSONObject("data");
                                logoUrl = data.optString("filePath");
                                createGroup();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("上传头像失败");
                            }
                        }

                        @Override
                        public void onFailure(Object o, HTTPException e) {
                            showToast("上传头像失败");
                            dismissLoadingDialog();
                        }
                    },
                    new UploadProgressListener() {
                        @Override
                        public void onProgress(long totalSize, long remainSize,
                                      float speed, float percent) {
                        }

                    });
        } catch (IOException e) {
            // An IOException from starting the upload only hides the loading view, without a
            // toast.
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    private void createGroup() {
    	// Guards against duplicate rooms from repeated taps, whether the create request is still
    	// pending or has already succeeded.
    	if (creating) {
    		LogToast.showToast2(context, "您已经创建过该群，若要创建新群，请从\"创建群\"处开始");
    		return;
    	}
    	creating = true;
    	
        showLoadingView();

        // Sends minCount, name, uploaded logo path, the fixed value 2, coordinates, address and
        // strType parts 0 and 2, in that order.
        RoomApi.createRoom(minCount, groupName, logoUrl, 2, latitude, longitude, address, strType.split("_")[0],strType.split("_")[2], new HttpCallback() {
            @Override
            public void onSuccess(Object o, String result) {
                LogToast.logDebug(LOG_TAG, result.toString());
                try {
                    JSONObject jo = new JSONObject(result);
                    // The "ok" flag decides success; if ok is true but data is empty, loading is
                    // dismissed, no dialog appears and creating stays true.
                    if (jo.optBoolean("ok")) {
                        // The list-update Intent is posted on the event bus before the dialog, so
                        // it goes out even when data is empty.
                        eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));
                        dismissLoadingDialog();
                        String data = jo.optString("data");
                        if (StringUtil.isNotEmpty(data)){

                            final GroupModel model = new GroupModel(new JSONObject(data));
                            showCreatedDialog(model);
                        }
                    } else {
                    	// Resetting the flag lets the user retry after a server rejection.
                    	creating = false;
                        dismissLoadingDialog();
                        LogToast.showToast(context, "");
                    }
                } catch (JSONException e) {
                	// A malformed response also re-enables creation, but shows no toast.
                	creating = false;
                    dismissLoadingDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object o, HTTPException e) {
                LogToast.showToast(context, "");
                // A transport failure re-enables creation so the confirm row can be tapped again.
                creating = false;
                dismissLoadingDialog();
                LogToast.logDebug(LOG_TAG, e.toString());
            }
        });
    }

    /**
     * With an api code of X this yields uploadUrlBase + "?apiCode=X&uploadType=1&spaceId=5".
     */
    private String buildUploadUrl() {
        String url = new StringBuilder(uploadUrlBase).append("?")
                .append("apiCode=").append(BaseApplication.getInstance().getApiCode2())
                .append("&uploadType=").append(1)
                .append("&spaceId=").append(5).toString();

        LogToast.logDebug("", url + "");
        return url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_create_ensure;
    }

    @Override
    public void onClick(View v) {
        // Only ll_ensure registers this listener, in initData.
        switch (v.getId()) {
            case R.id.ll_ensure:
                uploadAvatarAndCreate();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, not auto-repeats: if the success dialog is open, the screen closes
        // with RESULT_OK without opening the settings screen; otherwise select_lable is reset and
        // the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            }
            PreferenceUtil.putString(context, "", "select_lable", "");
        }
        return super.onKeyDown(keyCode, event);
    }


}
