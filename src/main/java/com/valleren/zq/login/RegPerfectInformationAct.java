/*
 * Collects a nickname, gender, birthday and avatar for a user, either straight after mobile
 * registration or to complete an existing profile. initParams picks the mode from the intent
 * extras and initViews prefills the form in profile mode before binding listeners. The pickers and
 * onActivityResult fill the gender, birthday and avatarPath fields. On submit, validateAndSubmit
 * checks the fields and may upload the avatar to obtain logoUrl; fillProfileAndSave then copies
 * everything into the application's CloudContact and saveProfile sends it to the server, closing
 * the screen on success.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.manager.AppManager;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.model.VariantHolder;
import com.valleren.plugin.widget.view.DateTimePickerDialog;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.SingleLineView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegPerfectInformationAct extends AbsBaseFragmentActivity {
    /**
     * Contact read from BaseApplication; initViews uses it to prefill the form, and
     * fillProfileAndSave replaces it with a fresh copy before the save.
     */
    protected CloudContact userContact;
    private Topbar topbar;
    private CircularImage avatarImage;
    private ImageView addAvatarIcon;
    private EditText nameInput;
    private Button submitButton;
    private SingleLineView sexView;
    private SingleLineView birthdayView;
    private String nickname;
    private String regMobile;
    private String regPassword;
    private String birthYear;
    private String birthDateTime;
    private String birthday;
    private DateTimePickerDialog datePickerDialog;
    private String avatarPath;
    /**
     * 0 means no choice yet and fails validation; the picker sets 1 or 2, and profile mode copies
     * the stored value.
     */
    private int gender = 0;
    private String logoUrl = "";
    private String defaultLogoPath = "/upload/common/male_DefaultLogo_1.png";
    /**
     * Set in initParams; true only when both the registration mobile and password extras are
     * non-empty.
     */
    private boolean isMobileRegistration = true;
    /**
     * Cleared after the warning dialog is first shown, so later taps on the gender row go straight
     * to the picker.
     */
    private boolean showGenderWarning = true;

    /**
     * Sends the edited contact and hides the loading dialog before parsing the reply, so a failed
     * or unparsable response leaves the user on this screen to retry.
     */
    private void saveProfile(final CloudContact contact) {
        showWaiting();
        GroupApi.editProfile(contact, new HttpCallback() {
            @Override
            public void onFailure(Object o, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object o, String content) {
                dismissLoadingDialogIfShown();

                try {
                    JSONObject json = new JSONObject(content);
                    String msg = json.optString("msg");
                    // Success is read from the "ok" flag; "msg" and "code" are used only for the
                    // error toast and log.
                    boolean success = json.optBoolean("ok");
                    int code = json.optInt("code");

                    if (success) {
                        // The shared contact is updated before the events are posted, so listeners
                        // reading BaseApplication see the new profile.
                        BaseApplication.getInstance()
                                       .updateCloudContact(contact);
                        broadcastProfileUpdate();
                        VariantHolder holder = new VariantHolder();
                        holder.setCount(105);
                        eventBus.post(holder);

                        // After registration the app moves on to the main activity; in profile
                        // mode finish() simply returns to the previous screen.
                        if (isMobileRegistration) {
                            AccountLoginApi.enterMainActDefault(context);
                        }

                        finish();
                    } else {
                        showToast(msg);

                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows mainText in #333333 when it is set, and falls back to subText in the lighter #999999
     * only when subText is non-empty and mainText is empty; both labels are fixed at size 14
     * first.
     */
    private void setItemText(SingleLineView view, String mainText, String subText) {
        view.getTvTitle().setTextSize(14);
        view.getTvDesc().setTextSize(14);

        if (StringUtil.isEmpty(subText)) {
            view.getTvDesc().setText(mainText);
            view.getTvDesc().setTextColor(Color.parseColor("#333333"));
        } else {
            if (StringUtil.isEmpty(mainText)) {
                view.getTvDesc().setText(subText);
                view.getTvDesc().setTextColor(Color.parseColor("#999999"));
            } else {
                view.getTvDesc().setText(mainText);
                view.getTvDesc().setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap with the event key before validation runs, so the event is sent
                // even when validation then fails.
                AppManager.getInstance()
                          .onSwitchAccount(context, "clk_register_complete");
                validateAndSubmit();
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar image and the add icon open the same media chooser; its result
                // returns through onActivityResult.
                ZqSingletonUtil.getSharedInstance()
                               .openMediaWithPermission(context, false);
            }
        });
        addAvatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZqSingletonUtil.getSharedInstance()
                               .openMediaWithPermission(context, false);
            }
        });
        sexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showGenderWarning) {
                    // Shown with an OK button only; the gender picker opens from onPositive, so
                    // the first tap reaches the picker only through this dialog.
                    LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, "",
                            "\u7528\u6237\u8bbe\u7f6e\u6027\u522b\u540e\uff0c\u4e0d\u53ef\u4fee\u6539\uff0c\u8bf7\u586b\u5199\u771f\u5b9e\u4fe1\u606f",
                            LXDialog_Deprecated.MODE.SINGLE_OK);
                    dialog.setPositiveText("");
                    dialog.setListener(new LXDialog_Deprecated.DialogListener() {
                        @Override
                        public void onPositive() {
                            showGenderPicker();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();
                    // Cleared right after show(), so this dialog appears at most once per activity
                    // instance.
                    showGenderWarning = false;
                } else {
                    showGenderPicker();
                }
            }
        });
        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });
    }

    private void showGenderPicker() {
        String[] genderTypes = { "", "" };
        ListDialog dialog = new ListDialog(context, genderTypes);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int pos) {
                // Position 0 maps to gender 1 and position 1 to gender 2, and the row then shows
                // that value's text.
                applyGenderSelection(pos);
                setItemText(sexView, genderText(gender), "");
            }

        });
        dialog.show();
    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, a 12-character
     * nickname stops at the length check even if gender is also missing; length() counts UTF-16
     * units.
     */
    private void validateAndSubmit() {
        nickname = nameInput.getText()
                            .toString()
                            .trim();

        if (StringUtil.isEmpty(nickname)) {
            showToast("");
        } else if (nickname.length() > 10) {
            showToast("\u6635\u79f0\u4e0d\u80fd\u8d85\u8fc7\u5341\u4e2a\u5b57");
        } else if (gender <= 0) {
            showToast("");
        } else if (StringUtil.isEmpty(birthday)) {
            showToast("");
        } else if (isMobileRegistration && StringUtil.isEmpty(avatarPath)) {
            showToast("");
        } else if (!isMobileRegistration
                && (StringUtil.isEmpty(userContact.getLogo()) || userContact.getLogo()
                                                                            .contains("DefaultLogo"))
                && StringUtil.isEmpty(avatarPath)) {
            showToast("");
        } else if (StringUtil.isEmpty(userContact.getLogo())
                || userContact.getLogo()
                              .contains("DefaultLogo")
                || StringUtil.isNotEmpty(avatarPath)) {
            uploadAvatar();
        } else {
            logoUrl = userContact.getLogo();
            fillProfileAndSave();
        }
    }

    private void uploadAvatar() {
        showWaiting();

        try {
            // Uploads the cropped file to the URL built by ImageUrls and passes null as the last
            // argument.
            HttpRequest.uploadAsync(ImageUrls.buildUploadUrl(2, 1, 1),
                    avatarPath, new HttpCallback() {
                        @Override
                        public void onFailure(Object o, HTTPException e) {
                            dismissLoadingDialogIfShown();
                            showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25");
                        }

                        @Override
                        public void onSuccess(Object o, String content) {
                            dismissLoadingDialogIfShown();

                            try {
                                JSONObject json = new JSONObject(content);
                                boolean success = json.optBoolean("ok");
                                String msg = json.optString("msg");

                                if (success) {
                                    JSONObject data = json.optJSONObject("data");
                                    // The server's "filePath" becomes logoUrl, and the profile
                                    // save runs only after a successful upload.
                                    logoUrl = JsonUtils.getTypedJsonValue(data, "filePath",
                                            String.class);
                                    fillProfileAndSave();
                                } else {
                                    showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25");

                            }
                        }
                    }, null);
        } catch (IOException e) {
            e.printStackTrace();
            dismissLoadingDialogIfShown();
        }
    }

    /**
     * Positions other than 0 and 1 leave gender unchanged.
     */
    private void applyGenderSelection(int pos) {
        switch (pos) {
            case 0:
                gender = 1;
                break;
            case 1:
                gender = 2;
                break;
        }
    }

    private String genderText(int value) {
        return value == 1 ? "" : value == 2 ? "" : "";
    }

    private void fillProfileAndSave() {
        // Re-reads the shared contact so the save is based on the application's current copy; age
        // is derived from the yyyy-MM-dd birthday.
        userContact = BaseApplication.getInstance()
                                     .getCloudContact();
        userContact.setName(nickname);
        userContact.setGender(gender);
        userContact.setAge(DateUtil.getAge(birthday));
        userContact.setBirthday(birthday);
        userContact.setLogo(logoUrl);
        saveProfile(userContact);
    }

    private void broadcastProfileUpdate() {
        // Posted on eventBus instead of sent as a system broadcast, so only eventBus subscribers
        // receive it.
        Intent intent = new Intent("com.valleren.action.update.my.profile");
        eventBus.post(intent);
    }

    // Shows the birthday picker, preset to the currently displayed date.
    protected void showBirthdayPicker() {
        // Skips opening a second picker while one is already showing; a dismissed dialog is
        // rebuilt each time.
        if (datePickerDialog == null || !datePickerDialog.isShowing()) {
            String birthStr = birthdayView.getTvDesc()
                                          .getText()
                                          .toString();
            Calendar birthDay = Calendar.getInstance();

            if ("".equals(birthStr) || birthStr.equals("")) {
                birthDay.setTimeInMillis(DateUtil.parseDate("", "yyyy-MM-dd")
                                                 .getTime());
            } else {
                // Presets the picker to the date shown in the row, which setItemText wrote as
                // yyyy-MM-dd, so a shown "1990-03-05" opens on that day.
                birthDay.setTimeInMillis(DateUtil.parseDate(birthStr, "yyyy-MM-dd")
                                                 .getTime());
            }

            datePickerDialog = new DateTimePickerDialog.Builder(context, birthDay).setRightButton(""
                    ,new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Converts the picked date to milliseconds and formats it; for example
                            // 5 March 1990 gives birthday "1990-03-05" and birthYear "1990".
                            long millliseconds = DateTimePickerDialog.toMillis(datePickerDialog
                                                                                       .getDateTime());
                            birthday = DateUtil.formatDate(new Date(millliseconds), "yyyy-MM-dd");
                            datePickerDialog.dismiss();


                            birthYear = DateUtil.formatDate(new Date(millliseconds), "yyyy");
                            birthDateTime = DateUtil.formatDate(new Date(millliseconds), "");

                            // Writing the chosen date back into the row lets the next picker open
                            // on it.
                            setItemText(birthdayView, birthday, "");

                        }

                    })
                                                               .setLeftButton(""
                                                                       ,new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       datePickerDialog.dismiss();
                                                                   }
                                                               })
                                                               .setTitle("")
                                                               .create();

            datePickerDialog.show();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        regMobile = getIntent().getStringExtra("intent_arg_reg_mobile");
        regPassword = getIntent().getStringExtra("intent_arg_reg_password");

        // Both extras must be non-empty; a mobile without a password counts as profile mode.
        if (!StringUtil.isEmpty(regMobile) && !StringUtil.isEmpty(regPassword)) {
            isMobileRegistration = true;
        } else {
            isMobileRegistration = false;
        }

        userContact = BaseApplication.getInstance()
                                     .getCloudContact();
    }

    @Override
    protected void initViews(View parent) {
        topbar = (Topbar) findView(R.id.topbar);
        avatarImage = (CircularImage) findView(R.id.cv_headLogo);
        addAvatarIcon = (ImageView) findView(R.id.tv_add);
        nameInput = (EditText) findView(R.id.et_name);
        sexView = (SingleLineView) findView(R.id.sl_sex);
        birthdayView = (SingleLineView) findView(R.id.sl_birthday);
        submitButton = (Button) findView(R.id.regGoon);

        topbar.setTitle("\u5b8c\u5584\u4e2a\u4eba\u4fe1\u606f");
        topbar.setSectionsVisible(false, false, true);
        topbar.setTexts("", "", "");
        // Back follows the same exit path as a successful save: a new registration still enters
        // the main activity, even though the profile was not completed.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                if (isMobileRegistration) {
                    AccountLoginApi.enterMainActDefault(context);
                }

                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }
        });

        if (isMobileRegistration) {
            setItemText(sexView, "", "");
            setItemText(birthdayView, "", "");
        } else {
            // Prefills the nickname unless it equals the mobile number or the account id; for
            // example a name equal to the stored mobile leaves the field blank.
            nameInput.setText(!userContact.getName()
                                          .equals(userContact.getMobile())
                    && !userContact.getName()
                                   .equals(String.valueOf(userContact.getAccountId())) ? userContact.getName() : "");
            // Moves the cursor to the end of the prefilled text.
            nameInput.setSelection(nameInput.getText()
                                            .length());
            setItemText(sexView, genderText(userContact.getGender()), "");
            setItemText(birthdayView, userContact.getBirthday(), "");
            // Copying the stored gender and birthday lets validation pass without reopening the
            // pickers.
            gender = userContact.getGender();
            birthday = userContact.getBirthday();
            ImageLoader.getInstance()
                       .display(context, avatarImage, userContact.getLogo());
            submitButton.setText("");
        }

        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reg_act_perfect_information;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so avatarPath keeps its previous value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7014:
                    // Crops the captured file only if it exists; the cropped result comes back
                    // under request code 7011.
                    if (ZqSingletonUtil.getSharedInstance()
                                       .getCameraFile() != null
                            && ZqSingletonUtil.getSharedInstance()
                                              .getCameraFile()
                                              .exists()) {
                        String imageFilePath = ZqSingletonUtil.getSharedInstance()
                                                              .getCameraFile()
                                                              .getPath();
                        ZqSingletonUtil.getSharedInstance()
                                       .cropPhoto(context, null, imageFilePath,
                                               7011);
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;
                case 7015:
                    if (null != data) {
                        String tempFilePath = "";
                        // The "type" extra picks which extra holds the file path; type 2 shows a
                        // toast and leaves the switch without cropping.
                        int type = data.getIntExtra("type", -1);

                        if (type == 0) {
                            tempFilePath = data.getStringExtra("back_with_photo");
                        } else if (type == 1) {
                            tempFilePath = data.getStringExtra("back_with_token_photo");
                        } else if (type == 2) {
                            LogToast.showToast(context, "");

                            break;
                        }

                        if (StringUtil.isNotEmpty(tempFilePath)) {
                            Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                            // The cropped result comes back under request code 7012.
                            ZqSingletonUtil.getSharedInstance()
                                           .cropPhoto(context, null, tempFilePath,
                                                   7012);
                        } else {
                            LogToast.showToast(context, "");
                        }
                    }
                    break;
                case 7011:
                case 7012:
                    if (null != data) {
                        String path = data.getStringExtra("image-path");
                        Log.v("test", "PHOTO_CROP path =" + path);

                        if (StringUtil.isNotEmpty(path)) {
                            avatarPath = path.startsWith("file://")? path : "file://" + path;
                            ImageLoader.getInstance()
                                       .display(context, avatarImage, avatarPath);
                        }
                    } else {
                        LogToast.showToast(context, "");
                    }
                    break;
            }
        }
    }
}
