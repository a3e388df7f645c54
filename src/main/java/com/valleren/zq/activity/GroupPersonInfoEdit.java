/*
 * Shows a contact's profile (name, signature, gender, birthday and head image) and lets the user
 * edit it, starting from a contact or an account id passed in the launching Intent. Tapping a row
 * opens an editor screen, a list dialog or a date picker, and each change is written into the
 * shared contact field. Most changes are then sent to the server through GroupApi.editProfile,
 * whose reply comes back to this activity's HttpCallback methods and is told apart by its request
 * tag. A new head image takes a longer route: picking or cropping returns through
 * onActivityResult, the file is uploaded, and the returned path is stored on the contact before
 * the profile is saved.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.plugin.widget.activity.SelectArea2Activity;
import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.util.StringUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ZqSingletonUtil;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every profile row and as the HTTP callback for profile
 * requests, so onClick branches on the view id and onSuccess/onFailure branch on the request tag.
 */
public class GroupPersonInfoEdit extends AbsBaseFragmentActivity implements View.OnClickListener,
        HttpCallback {

    private TextView nickNameView;
    private TextView signView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView authView;

    private LinearLayout nickNameLayout;
    private LinearLayout signLayout;
    private LinearLayout sexLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout authLayout;
    private LinearLayout qrLayout;
    private LinearLayout imgLayout;

    private ImageView headView;

    /**
     * Profile being edited; handlers change this object in place before saving, and a successful
     * getMobilePerson reply replaces it completely.
     */
    protected CloudContact contact;

    private ZqSingletonUtil photoHelper;

    /**
     * Taken from the contact when one is passed, otherwise from the accountId extra; it is also
     * the fallback name when the nickname editor returns empty text.
     */
    protected long accountId;

    private String logoPath;

    private Topbar topbar;


    @Override
    protected int getLayoutId() {
        return R.layout.act_group_personinfo_edit;
    }

    /**
     * Opens a picker only when none is showing, so repeated taps don't stack dialogs. It starts at
     * the contact's birthday, or at a fixed default date when the birthday is the empty string. On
     * confirm the date is formatted as yyyy-MM-dd, the age is recomputed from it, and the profile
     * is saved.
     */
    protected void showBirthdayPicker() {
        if (birthdayDialog == null || !birthdayDialog.isShowing()) {
            Calendar calendar = Calendar.getInstance();
            if (!"".equals(contact.getBirthday())) {
                calendar.setTimeInMillis(DateUtil.parse(contact.getBirthday(), "yyyy-MM-dd").getTime());
            } else {
                calendar.setTimeInMillis(DateUtil.parse("1990-01-01", "yyyy-MM-dd").getTime());
            }
            birthdayDialog = new DateTimePickerDialog.Builder(context, calendar).setRightButton("确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long millis = DateTimePickerDialog.toMillis(birthdayDialog.getDateTime());
                            // Example: picking 12 March 1995 gives 1995-03-12, which sets the
                            // birthday and is also passed to DateUtil.getAge.
                            String birthday = DateUtil.format(new Date(millis), "yyyy-MM-dd");
                            birthdayDialog.dismiss();
                            contact.setAge(DateUtil.getAge(birthday));
                            contact.setBirthday(birthday);
                            // Any flag other than 0 takes the default branch of saveProfile and
                            // sends the whole contact to the server.
                            saveProfile(1);
                        }
                    }).setLeftButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    birthdayDialog.dismiss();
                }
            }).setTitle("请选择").create();
            birthdayDialog.show();
        }
    }

    /**
     * Kept between taps so showBirthdayPicker can tell whether a picker is already open; both
     * button listeners read it to get the date and dismiss the dialog.
     */
    private DateTimePickerDialog birthdayDialog;

    private void initViews() {
        topbar = (Topbar) findView(R.id.topbar);

        nickNameView = (TextView) findView(R.id.tv_nick_name);
        signView = (TextView) findView(R.id.tv_sign);
        sexView = (TextView) findView(R.id.tv_sex);
        birthdayView = (TextView) findView(R.id.tv_birthday);
        authView = (TextView) findView(R.id.tv_auth);

        nickNameLayout = (LinearLayout) findView(R.id.ll_nick_name);
        signLayout = (LinearLayout) findView(R.id.ll_sign);
        sexLayout = (LinearLayout) findView(R.id.ll_sex);
        birthdayLayout = (LinearLayout) findView(R.id.ll_birthday);
        authLayout = (LinearLayout) findView(R.id.ll_auth);
        qrLayout = (LinearLayout) findView(R.id.ll_qr);
        imgLayout = (LinearLayout) findView(R.id.ll_img);

        headView = (ImageView) findView(R.id.iv_head);
    }

    @Override
    protected void initViews(View v) {
        // Views must be bound before loadContact runs, because loadContact sets the title,
        // listeners and texts on them.
        initViews();
        loadContact();
    }

    private String valueOrUnset(String value) {
        // Null or empty values, as judged by StringUtil.isNotEmpty, are shown as the placeholder
        // label instead of a blank field.
        return !StringUtil.isNotEmpty(value) ? "未设置" : value;
    }

    /**
     * Works out which account to show from the Intent. Click listeners and the first redraw are
     * set up only when the account id is positive; otherwise the screen closes with a toast.
     */
    private void loadContact() {
        photoHelper = ZqSingletonUtil.getSharedInstance();
        contact = (CloudContact) getIntent().getSerializableExtra("contact");
        if (contact == null) {
            accountId = getIntent().getLongExtra("accountId", 0L);
        } else {
            accountId = contact.getAccountId();
        }
        // getLongExtra returns the default 0 when the extra is absent, so a launch with neither a
        // contact nor an id ends in this branch.
        if (accountId <= 0) {
            LogToast.showToast(context, "无效的联系人");
            finish();
        } else {
            topbar.setTitle("个人资料");
            topbar.showButtons(true, false, false);
            ImageLoader.getInstance().display(context, headView, contact.getLogo());
            birthdayLayout.setOnClickListener(this);
            imgLayout.setOnClickListener(this);
            sexLayout.setOnClickListener(this);
            signLayout.setOnClickListener(this);
            nickNameLayout.setOnClickListener(this);
            authLayout.setOnClickListener(this);
            qrLayout.setOnClickListener(this);
            refreshInfo();
        }
    }

    /**
     * Copies the contact's fields into the text views. It is called after each local change and
     * server reply so the screen matches the contact; the auth row always gets the same fixed
     * text.
     */
    private void refreshInfo() {
        nickNameView.setText(valueOrUnset(contact.getName()));
        signView.setText(valueOrUnset(contact.getSignature()));
        sexView.setText(genderName(contact.getGender()));
        birthdayView.setText(valueOrUnset(contact.getBirthday()));
        authView.setText("未认证");
    }

    /**
     * 上传头像
     */
    private void uploadHead() {
        // Uploads the file at logoPath to the helper's upload URL. A reply without a data object
        // counts as a failure. Otherwise the server's filePath is resolved against the current
        // domain and stored as the logo, then the app cache and the event bus are updated, the
        // image is shown, and the full profile is saved with this activity as the callback.
        showWaiting();
        try {
            HttpRequest.uploadAsync(photoHelper.getUploadUrl(), logoPath, new HttpCallback() {
                @Override
                public void onFailure(Object tag, HTTPException error) {
                    dismissLoadingDialogIfShown();
                    showToast("头像上传失败");
                }

                @Override
                public void onSuccess(Object tag, String content) {
                    dismissLoadingDialogIfShown();
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            showToast("头像上传失败");
                            return;
                        }
                        showToast("头像上传成功");
                        String filePath = data.optString("filePath");
                        contact.setLogo(ImageUrls.resolveUrl(filePath, ServerConfig.currentDomain));
                        BaseApplication.getInstance().updateCloudContact(contact);
                        broadcastProfileUpdate();
                        ImageLoader.getInstance().display(context, headView, contact.getLogo());
                        GroupApi.editProfile(contact, GroupPersonInfoEdit.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new UploadProgressListener() {
                @Override
                public void onProgress(long totalSize, long current, float currentSpeed,
                              float avgSpeed) {
                }
            });
        } catch (IOException e) {
            // If the upload cannot start, only the waiting dialog is dismissed; no toast is shown
            // and the contact is unchanged.
            e.printStackTrace();
            dismissLoadingDialogIfShown();
        }
    }

    /**
     * Runs after the server accepts an edit: it redraws the screen, closes the waiting dialog,
     * updates the application's cached contact and posts a VariantHolder with a fixed count on the
     * event bus.
     */
    private void notifyProfileChanged() {
        refreshInfo();
        dismissLoadingDialog();
        BaseApplication.getInstance().updateCloudContact(contact);
        VariantHolder holder = new VariantHolder();
        holder.setCount(105);
        eventBus.post(holder);
    }

    /**
     * Maps the gender dialog's list position to a stored code: position 0 stores 1, position 1
     * stores 2, and any other position stores 0. genderName reverses this mapping for display.
     */
    private void applyGender(int which) {
        switch (which) {
            case 0:
                contact.setGender(1);
                break;
            case 1:
                contact.setGender(2);
                break;
            default:
                contact.setGender(0);
                break;
        }
    }

    private String genderName(int gender) {
        // Every code other than 1 and 2, including 0, shows the third label.
        return gender == 1 ? "男" : gender == 2 ? "女" : "你猜~";
    }

    private void hideLoadingDelayed() {
        // The Handler binds to the calling thread's looper and runs showLoadingView there 300 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
            }
        }, 300);
    }

    /**
     * 发出更新个人资料的事件
     */
    private void broadcastProfileUpdate() {
        // The action-named Intent is posted on the event bus, not sent as a system broadcast, so
        // only event-bus subscribers see it.
        Intent intent = new Intent("com.valleren.action.update.my.profile");
        eventBus.post(intent);
    }

    /**
     * Copies the extras into a new explicit Intent and starts it with flag as the request code, so
     * the result reaches onActivityResult under that code. A null extras Intent starts the
     * activity with no extras.
     */
    public void startActivityWithExtras(Class<? extends Activity> clazz, Intent extras, int flag) {
        Intent intent = new Intent(context, clazz);
        if (null != extras) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, flag);
    }

    /**
     * Failure path for every request sent with this activity as the callback. For the
     * getMobilePerson tag the screen is redrawn from the existing contact; every failure shows the
     * network-error toast.
     */
    @Override
    public void onFailure(Object tag, HTTPException error) {
        dismissLoadingDialogIfShown();
        hideLoadingDelayed();
        if (tag.equals("getMobilePerson")) {
            refreshInfo();
        }
        showToast(getString(R.string.net_error));
    }

    /**
     * Parses the reply's ok flag and msg. When ok is true, a getMobilePerson reply replaces
     * contact with the parsed data object, and an editMTProfile reply triggers
     * notifyProfileChanged. A refused edit shows the server's message. Content that fails to parse
     * is only logged, but the waiting dialog has already been dismissed by then.
     */
    @Override
    public void onSuccess(Object tag, String content) {
        dismissLoadingDialogIfShown();
        hideLoadingDelayed();
        try {
            JSONObject jo = new JSONObject(content);
            String msg = jo.optString("msg");
            boolean ok = jo.optBoolean("ok");
            jo.optInt("code");
            if (ok) {
                if (tag.equals("getMobilePerson")) {
                    JSONObject data = jo.optJSONObject("data");
                    contact = CloudContact.toCloudContact(data);
                    refreshInfo();
                } else if (tag.equals("editMTProfile")) {
                    notifyProfileChanged();
                }
            } else {
                if (tag.equals("editMTProfile")) {
                    showToast(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                          boolean[] grantResults) {
        // Receives the outcome of a permission request, such as the camera and storage request
        // made when the head image row is tapped; the image viewer opens only if checkPermissions
        // accepts the grants.
        if (checkPermissions(grantResults)) {
            ZqSingletonUtil.getSharedInstance().openImageViewer(context, 1, new ArrayList(), true, false, 0);
        }
        // Returns true whether or not the permissions were granted.
        return true;
    }

    /**
     * Flag 0 uploads the head image first, and the profile is saved only after a successful
     * upload; any other flag shows the waiting dialog and saves the contact directly.
     */
    public void saveProfile(int flag) {
        switch (flag) {
            case 0: // 上传图像
                uploadHead();
                break;

            default:
                showWaiting();
                GroupApi.editProfile(contact, this);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code the child screen was started with, and ignores the result
        // when data is null. Hometown and address results only redraw the screen, while name and
        // signature results are saved at once.
        switch (requestCode) {
            case 15:
                if (data != null) {
                    String area = data.getStringExtra("return_value");
                    contact.setHometown(area);
                    refreshInfo();
                }
                break;
            case 19:
                if (data != null) {
                    String address = data.getStringExtra("return_value");
                    contact.setAddress(address);
                    refreshInfo();
                }
                break;
            case 7011:
            case 7012:
                if (data != null) {
                    String photo = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(photo)) {
                        if (!photo.startsWith("file://")) {
                            photo = "file://" + photo;
                        }
                        logoPath = photo;
                        saveProfile(0);
                    }
                }
                break;
            case 7015: // 照片剪切
                if (data != null) {
                    // The path is read from the first extra, with the second as a fallback when
                    // the first is empty. It is then sent to cropping with request code 7012,
                    // whose result reaches the upload branch above.
                    String tempFilePath = data.getStringExtra("back_with_photo");
                    if (StringUtil.isEmpty(tempFilePath)) {// 按回从照相传进来的
                        tempFilePath = data.getStringExtra("back_with_token_photo");
                    }
                    if (StringUtil.isNotEmpty(tempFilePath)) {
                        Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                        //调过从新裁剪
                        ZqSingletonUtil.getSharedInstance().startImageCrop(context, null, tempFilePath,
                                7012);
                    } else {
                        LogToast.showToast(context, "拍照错误，请重试");
                    }
                }
                break;
            case 9:
                if (data != null) {
                    String content = data.getStringExtra("return_value");
                    // An empty name is replaced by the account id as text, so account 1234 gets
                    // the name 1234 and the nickname is never saved blank.
                    if (StringUtil.isEmpty(content)) {
                        contact.setName(accountId + "");
                    } else {
                        contact.setName(content);
                    }
                    saveProfile(1);
                }
                break;
            case 18:
                if (data != null) {
                    String content = data.getStringExtra("return_value");
                    // Unlike the name, an empty or null signature is stored as it is and saved.
                    contact.setSignature(content);
                    saveProfile(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each row either opens an editor whose result comes back through onActivityResult, or
        // opens a dialog that changes contact directly.
        switch (v.getId()) {
            case R.id.ll_nick_name:
                // Request code 9 sends the edited name back to the case 9 branch of
                // onActivityResult; the other numbers are passed to the editor unchanged.
                ActivityNavigator.startEditActivity(context, 9,
                        2, 10, "请输入姓名", "昵称", contact.getName());
                break;
            case R.id.ll_sign:
                // Request code 18 matches the signature branch of onActivityResult.
                ActivityNavigator.startEditActivity(this,
                        18, 2,
                        20, "介绍一下自己吧~", "个性签名", contact.getSignature());
                break;
            case R.id.ll_img:
                // This only requests permissions; choosing an image happens in
                // handlePermissionResult once they are granted.
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                break;
            case R.id.ll_sex:
                // The item order must stay in step with applyGender, which reads the clicked
                // position.
                ListDialog chooseDialog = new ListDialog(context, new String[]{"男", "女", "你猜"}, false);
                chooseDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(BaseAdapter adapter, int position) {
                        applyGender(position);
                        saveProfile(1);
                    }
                });
                chooseDialog.show();
                break;
            case R.id.ll_birthday:
                showBirthdayPicker();
                break;
            case 1:
                Intent intent = new Intent();
                intent.putExtra("title", "地区");
                intent.putExtra("return_activity_name", getClass().getName());
                intent.putExtra("is_not_have_buxian", true);
                intent.putExtra("showLocateAddress", true);
                // Request code 15 brings the chosen area back to the hometown branch of
                // onActivityResult.
                startActivityWithExtras(SelectArea2Activity.class, intent, 15);
                break;
            case 2:
                ListDialog changeDialog = new ListDialog(context, null);
                changeDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(BaseAdapter adapter, int position) {
                        // The clicked position is stored directly as the single flag and the
                        // screen is redrawn, with no save to the server.
                        contact.setSingleFlag(position);
                        refreshInfo();
                    }
                });
                changeDialog.show();
                break;
            case R.id.ll_qr:
                Intent intent1 = new Intent(context, QCInfoQRCode.class);
                // The whole contact goes to the QR screen as the showContact extra.
                intent1.putExtra("showContact", contact);
                SystemSettingsJumper.startActivityWithContext(context, intent1);
                break;
            default:
                break;
        }

    }

}
