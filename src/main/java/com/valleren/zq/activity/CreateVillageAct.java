/*
 * Creates a new village through GroupApi.createHome, or edits the VirtualHomeInfo passed in the
 * intent under "mInfo" through GroupApi.updateHomeInfo. initViews binds the views, fills the form
 * from that info when present, and builds six tag cells whose text watchers keep the tags list in
 * step with what is typed. The topbar's left action runs submit. submit checks the input, joins
 * the tags into a space-separated keyword string and the invited contacts into comma-joined id
 * strings. It then either uploads the logo before saving or, when editing with an unchanged logo,
 * saves at once. Picked images and invited contacts come back through onActivityResult, which sets
 * logoPath or replaces invitedContacts before submit reads them.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.ZqSingletonUtil;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so the album button, pay check box, tip layout and
 * invite row all report to onClick, which switches on the view id.
 */
public class CreateVillageAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    private Topbar topbar;
    private EditText nameEdit;
    private ImageView logoImage;
    private ImageView albumButton;
    private EditText introEdit;
    private TextView agreeText;
    private LinearLayout tagLayout1;
    private LinearLayout tagLayout2;
    private CheckBox payCheckBox;
    private RelativeLayout buildTipLayout;
    private LinearLayout priceLayout;
    private LinearLayout inviteLayout;    //邀请
    private EditText priceEdit;

    /**
     * Request codes matched in onActivityResult; INVITE_CONTACT is also the code handed to the
     * invite screen in onClick.
     */
    private static final int VILLAGE_IV = 1003;
    private static final int INVITE_CONTACT = 1004;


    private String logoPath;
    private List<String> tempTags = new ArrayList<String>();
    private String villageName = "";
    private String villageIntro = "";
    private String keywordsText = "";
    /**
     * Each entry is encoded as cell index, a row separator ("!" for the four-cell row, "@" for the
     * two-cell row) and the tag text, e.g. "2!abc" or "1@xyz". submit drops the first two
     * characters to recover the text.
     */
    private List<String> tags = new ArrayList<String>();
    /**
     * Replaced wholesale by the invite screen's result; only read by submit when creating a new
     * village.
     */
    private ArrayList<CloudContact> invitedContacts = new ArrayList<CloudContact>();
    /**
     * Base of the logo upload endpoint; buildUploadUrl appends the query string.
     */
    protected final String uploadBaseUrl = ServerConfig.BASE_URL
            + "file/upload";
    /**
     * Comma-joined contact ids rebuilt on each submit for a new village. Managers are the contacts
     * whose title is "1", and every other contact goes into memberIds.
     */
    private String managerIds = "";
    private String memberIds = "";
    private VirtualHomeInfo homeInfo;    //跟编辑相关的 == null就是新建

    @Override
    protected int getLayoutId() {
        return R.layout.act_create_village;
    }

    /**
     * Order matters: bindViews must fill the fields the other steps use, and setupTagViews must
     * run after initViewsData so the cells can show tags loaded from homeInfo.
     */
    @Override
    protected void initViews(View rootV) {
        bindViews();
        initViewsData();
        initAgreementText();
        setupTagViews();
    }

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        nameEdit = (EditText) findView(R.id.et_name);
        logoImage = (ImageView) findView(R.id.iv_head_logo);
        albumButton = (ImageView) findView(R.id.iv_album);
        introEdit = (EditText) findView(R.id.et_introduce);
        agreeText = (TextView) findView(R.id.tv_agree);
        tagLayout1 = (LinearLayout) findView(R.id.ll_tag_1);
        tagLayout2 = (LinearLayout) findView(R.id.ll_tag_2);
        payCheckBox = (CheckBox) findView(R.id.cb_pay);
        priceLayout = (LinearLayout) findView(R.id.ll_price);
        priceEdit = (EditText) findView(R.id.et_price);
        buildTipLayout = (RelativeLayout) findView(R.id.rl_build_village_tip);
        inviteLayout = (LinearLayout) findView(R.id.ll_invite);
    }

    private void initViewsData() {
        //编辑圈主的时候 传过来的圈子信息
        homeInfo = (VirtualHomeInfo) getIntent().getSerializableExtra("mInfo");
        topbar.setSectionsVisible(true, false, true);
        topbar.setRightText("", View.INVISIBLE);
        topbar.setTitle("");
        // Left action saves, right action leaves without saving; the second right action does
        // nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                submit();
            }
        });

        albumButton.setOnClickListener(this);
        buildTipLayout.setOnClickListener(this);
        payCheckBox.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);

        // Caps the name at 10 characters and the intro at 100 as they are typed.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        introEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        int villageDefaultLogoRes = R.color.transparent;
        ImageLoader.getInstance().displayResource(activity, logoImage, villageDefaultLogoRes);

        // Strips any "+" from the name as soon as it appears. The setText call fires this watcher
        // again, but the second pass finds no "+" and stops, so there is no loop. The trimmed text
        // is written back, and the cursor is moved to the end.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int count, int after) {
                String editS = text.toString().trim();
                if (editS.contains("+")) {
                    showToast("不能输入非法字符“+”");
                    editS = editS.replaceAll("\\+", "");
                    nameEdit.setText(editS);
                    nameEdit.setSelection(editS.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Places the cursor bottom-right while the intro is empty or blank and top-left once it
        // holds text.
        introEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editContent = s.toString().trim();
                if (StringUtil.isEmpty(editContent))
                    introEdit.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                else
                    introEdit.setGravity(Gravity.LEFT | Gravity.TOP);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Edit mode: copies the name, logo, description and keywords into the form, so submit can
        // later compare logoPath with the stored logo.
        if (homeInfo != null) {
            topbar.setRightText("", View.INVISIBLE);
            topbar.setTitle("");
            logoPath = homeInfo.getLogo();
            nameEdit.setText(homeInfo.getName());
            nameEdit.setSelection(homeInfo.getName().length());
            ImageLoader.getInstance().display(activity, logoImage, homeInfo.getLogo());
            albumButton.setBackgroundResource(R.drawable.bg_create_village_add_logo1);
            if (!StringUtil.isEmpty(homeInfo.getDes()))
                introEdit.setText(homeInfo.getDes());
            if (!StringUtil.isEmpty(homeInfo.getKeywords())) {
                // Space-separated keywords are given cell prefixes in order. For example "a b c d
                // e f" becomes 0!a, 1!b, 2!c, 3!d, 0@e, 1@f. Keywords after the sixth are dropped
                // because only six cells exist.
                if (homeInfo.getKeywords().contains(" ")) {
                    keywordArray = homeInfo.getKeywords().split(" ");
                    for (int i = 0; i < keywordArray.length; i++) {
                        if (i < 4)
                            tags.add(i + "!" + keywordArray[i]);
                        else
                            if (i == 4)
                                tags.add("0@" + keywordArray[i]);
                            else
                                if (i == 5)
                                    tags.add("1@" + keywordArray[i]);
                    }
                } else
                    tags.add(homeInfo.getKeywords());
            }
            // Inviting and the agreement line apply only to creation, so both are hidden when
            // editing.
            inviteLayout.setVisibility(View.GONE);
            agreeText.setVisibility(View.GONE);
        }
    }


    private String[] keywordArray;

    private void submit() {
        // A logo is required before anything else is checked.
        if (StringUtil.isEmpty(logoPath)) {
            showToast("");
            return;
        } else {
            villageName = nameEdit.getText().toString().trim();
            villageIntro = introEdit.getText().toString().trim();
            if (StringUtil.isEmpty(villageName)) {
                showToast("请输入圈子名称");
                return;
            }
            // At least three filled cells are required, since only non-empty cells stay in tags.
            if (tags.size() < 3) {
                showToast("最少输入3个标签哦~");
                return;
            } else {
                // Rebuilt from scratch each time with a leading space. For example tags 0!a, 1!b,
                // 0@c give " a b c", and the save calls strip the first character to send "a b c".
                keywordsText = "";
                for (String tag : tags) {
                    if (tag.length() > 2) {
                        String s = tag.substring(2);
                        keywordsText += " " + s;
                    }
                }
            }
            if (homeInfo == null) {
                managerIds = "";
                memberIds = "";
                // Example: contacts 5 (title "1"), 7 and 9 give ",5" and ",7,9", which the
                // substring(1) calls below turn into "5" and "7,9". Empty strings stay empty.
                for (CloudContact contact : invitedContacts) {
                    if (contact.getTitle().equals("1")) {
                        managerIds += "," + contact.getId();
                    } else {
                        memberIds += "," + contact.getId();
                    }
                }

                if (StringUtil.isNotEmpty(managerIds)) {
                    managerIds = managerIds.substring(1);
                }
                if (StringUtil.isNotEmpty(memberIds)) {
                    memberIds = memberIds.substring(1);
                }
                uploadLogoThenSave();
            } else {
                // An unchanged server logo needs no upload, so the update is sent directly.
                if (homeInfo.getLogo().equals(logoPath)) {
                    updateVillage();
                } else {
                    uploadLogoThenSave();
                }
            }
        }
    }

    /**
     * Shows the waiting dialog, uploads the file at logoPath, and on success continues to create
     * or update, so both save calls see the server path. Each failure path dismisses the dialog.
     */
    private void uploadLogoThenSave() {
        showWaiting();
        try {

            HttpRequest.uploadAsync(buildUploadUrl(), logoPath, new RoomApi.ResponseCallback() {

                @Override
                public void onSuccess(Object u, JSONObject response) {
                    // Replaces the local path with the server's filePath before saving, so the
                    // stored logo points at the uploaded file.
                    logoPath = response.optString("filePath");
                    if (homeInfo == null)
                        createVillage();
                    else
                        updateVillage();
                }

                @Override
                public void onFailure(Object u, String errorMsg) {
                    showToast(errorMsg);
                    dismissLoadingDialog();
                    Log.e("TAG", "reason" + errorMsg);
                }
            }, new UploadProgressListener() {

                @Override
                public void onProgress(long alreadyTransferedSize,
                              long totalSize, float transferedPercent, float speedRate) {
                }

            });

        } catch (IOException e) {
            // A synchronous IOException from starting the upload only logs and closes the dialog;
            // nothing is saved.
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    //创建虚拟圈主
    private void createVillage() {
        // Sends the fields gathered by submit. keywordsText.substring(1) removes the leading space
        // added while joining tags.
        GroupApi.createHome(villageName, villageIntro, keywordsText.substring(1),
                0, logoPath, 0, 0, managerIds, memberIds, new RoomApi.ResponseCallback() {

                    @Override
                    public void onSuccess(Object u, JSONObject response) {
                        if (response != null) {
                            // Broadcasts the list-update action on the event bus before closing,
                            // so other screens can refresh; a null response keeps the screen open
                            // with a toast.
                            eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                            finish();
                        } else {
                            LogToast.showToast(activity, "");
                        }
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Object u, String errorMsg) {
                        dismissLoadingDialog();
                        showToast(errorMsg);
                        Log.e("TAG", "reason" + errorMsg);
                    }
                });
    }

    private void updateVillage() {
        // Saves edits against homeInfo's id, using the same trimmed keyword string as
        // createVillage.
        GroupApi.updateHomeInfo(homeInfo.getId(), villageName, villageIntro, keywordsText.substring(1), 0, logoPath, 0, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object u, JSONObject response) {
                // The local homeInfo is updated and broadcast under "mInfo" before the response is
                // checked, so listeners get the new values even when the response is null.
                homeInfo.setName(villageName);
                homeInfo.setDes(villageIntro);
                homeInfo.setKeywords(keywordsText.substring(1));
                homeInfo.setLogo(logoPath);
                Intent sflower = new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST");
                sflower.putExtra("mInfo", homeInfo);
                eventBus.post(sflower);
                if (response != null) {
                    finish();
                } else {
                    LogToast.showToast(activity, "");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object u, String errorMsg) {
                showToast(errorMsg);
                dismissLoadingDialog();
                Log.e("TAG", "reason" + errorMsg);
            }
        });
    }

    /**
     * Builds the upload URL from the base, the application's api code and fixed uploadType and
     * spaceId parameters.
     */
    private String buildUploadUrl() {
        String appCode = BaseApplication.getInstance().getApiCode2();
        String uploadUrl = uploadBaseUrl + "?apiCode=" + appCode + "&uploadType=1&spaceId=5";
        LogToast.logDebug("", "" + uploadUrl);
        return uploadUrl;
    }

    /**
     * Shows the bundled terms_of_service.txt asset as the dialog message; the button only closes
     * the dialog.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(readAssetText("terms_of_service.txt"));
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void setupTagViews() {
        tagLayout1.removeAllViews();
        tagLayout2.removeAllViews();
        // Each cell takes a quarter of the screen width minus 30dp. For example, a 1080px screen
        // at density 3 gives (1080 - 90) / 4 = 247px after integer division.
        int tagWidth = (DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 30.0F)) / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The same params object is shared by all six cells, so they all get the same width.
        addTagViews(tagLayout1, 4, "!", params);
        addTagViews(tagLayout2, 2, "@", params);
    }

    /**
     * Inflates len tag cells into tagLayout. Each cell captures its own index and its row
     * separator, so its watcher and delete button update only its own entry in tags.
     */
    private void addTagViews(LinearLayout tagLayout, int len, final String separator,
                             RelativeLayout.LayoutParams params) {
        for (int i = 0; i < len; i++) {
            View tagItem = View.inflate(activity, R.layout.item_create_village_tag, null);
            RelativeLayout tagLayoutItem = (RelativeLayout) tagItem.findViewById(R.id.rl_tag);
            final EditText tagText = (EditText) tagItem.findViewById(R.id.et_tag);
            final ImageView tagDelImage = (ImageView) tagItem.findViewById(R.id.iv_delete_tag);
            final int tagIndex = i;
            // Only the first row has four cells, so len tells the rows apart. The initial text is
            // taken by list position, which matches the cells while tags is still in the order
            // initViewsData built it.
            if (len == 4) {
                if (tagIndex < tags.size()) {
                    tagText.setText(tags.get(tagIndex).substring(2));
                    tagDelImage.setVisibility(View.VISIBLE);
                    tagText.setBackgroundResource(R.drawable.cus_yellow_oval);
                } else {
                    tagDelImage.setVisibility(View.GONE);
                    tagText.setBackgroundResource(R.drawable.cus_gray_white_oval);
                }
            } else {
                // Second-row cells map to list positions 4 and 5.
                if (4 + tagIndex < tags.size()) {
                    tagText.setText(tags.get(4 + tagIndex).substring(2));
                    tagDelImage.setVisibility(View.VISIBLE);
                    tagText.setBackgroundResource(R.drawable.cus_yellow_oval);
                } else {
                    tagDelImage.setVisibility(View.GONE);
                    tagText.setBackgroundResource(R.drawable.cus_gray_white_oval);
                }
            }

            tagLayoutItem.setLayoutParams(params);

            tagText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String editText = s.toString().trim();
                    // filterMatch returns either the whole text or "", so one disallowed character
                    // clears the cell rather than removing just that character. The setText call
                    // fires this watcher again with text that passes.
                    String matchText = filterMatch(editText, "[\\u4e00-\\u9fa5a-zA-Z0-9]*");
                    if (!editText.equals(matchText)) {
                        showToast("标签只限输入汉字，字母和数字哦~");
                        tagText.setText(matchText);
                    }
                    // Tags are cut to 8 characters, with the cursor at the end; this setText also
                    // fires the watcher again.
                    if (matchText.length() > 8) {
                        tagText.setText(matchText.substring(0, 8));
                        tagText.setSelection(8);
                    }
                    // The delete icon and the highlighted background show only while the cell has
                    // text.
                    if (matchText.length() == 0) {
                        tagDelImage.setVisibility(View.GONE);
                        tagText.setBackgroundResource(R.drawable.cus_gray_white_oval);
                    } else {
                        tagDelImage.setVisibility(View.VISIBLE);
                        tagText.setBackgroundResource(R.drawable.cus_yellow_oval);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Syncs tags after every change, including the ones made by the setText calls
                    // above; blank text removes the entry.
                    updateTag(tagIndex, separator, s.toString().trim());
                }
            });
            tagDelImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the text also fires the watcher. The explicit updateTag call is
                    // harmless, because removing an entry that is already gone does nothing.
                    tagText.setText("");
                    tagText.setBackgroundResource(R.drawable.cus_gray_white_oval);
                    updateTag(tagIndex, separator, "");
                }
            });
            tagLayout.addView(tagItem);

        }
    }

    /**
     * Finds the entry whose text contains index plus separator (the last match wins), then removes
     * it for empty text, replaces it, or appends a new one. Example: tags 0!x, 2!y with
     * updateTag(2, "!", "abc") becomes 0!x, 2!abc; the same call with "" leaves 0!x.
     */
    private void updateTag(int tagIndex, String separator, String tagText) {
        boolean hasExist = false;
        int i = 0;
        for (int j = 0; j < tags.size(); j++) {
            if (tags.get(j).contains(tagIndex + separator)) {
                hasExist = true;
                i = j;
            }
        }
        if (StringUtil.isEmpty(tagText)) {
            if (hasExist)
                tags.remove(i);
        } else if (hasExist)
            tags.set(i, tagIndex + separator + tagText);
        else
            tags.add(tagIndex + separator + tagText);
    }

    /**
     * Needs a full match of the pattern; because the pattern ends in "*", empty text passes as
     * well.
     */
    private String filterMatch(String text, String matchStr) {
        Pattern p = Pattern.compile(matchStr);
        Matcher m = p.matcher(text);
        if (!m.matches()) {
            text = "";
        }
        return text;
    }

    /**
     * Makes part of the agreement line a link that opens the terms dialog, in the resource link
     * color without underline. The highlight color is transparent, so tapping leaves no visible
     * selection. Any exception falls back to the plain text.
     */
    public void initAgreementText() {
        String terms = "已阅读并同意" + "" + "";
        try {
            SpannableString spannable = new SpannableString(terms);
            ClickableSpan service = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    showTermsDialog();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_007aff));
                    ds.setUnderlineText(false);
                }
            };
            int start = terms.indexOf("");
            int end = terms.indexOf("");
            spannable.setSpan(service, start, end + "".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            agreeText.setHighlightColor(getResources().getColor(R.color.transparent));
            agreeText.setMovementMethod(LinkMovementMethod.getInstance());
            agreeText.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
            agreeText.setText(terms);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, decoding the bytes as
     * UTF-8. Any exception is logged and leaves the result as "".
     */
    public String readAssetText(String name) {
        String resultText = "";
        try {
            InputStream is = getResources().getAssets().open(name);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            resultText = new String(buffer, "UTF-8");

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultText;
    }

    /**
     * Reached after the album button's permission request. When checkPermissions accepts the
     * results, the image viewer opens, and its result returns through onActivityResult. The return
     * value is true in every case.
     */
    @Override
    public boolean handlePermissionResult(int idx, IPermissionEnum.PERMISSION[] required, boolean[] results) {
        if (checkPermissions(results)) {
            ZqSingletonUtil.getSharedInstance().openImageViewer(activity, 1, new ArrayList(), true, false, 0);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String picturePath = "";
        // Cancelled or failed results are ignored, so logoPath and invitedContacts keep their
        // previous values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case VILLAGE_IV:
                    String pickedPath = data.getStringExtra("ivStr");
                    if (StringUtil.isNotEmpty(pickedPath)) {
                        if (!pickedPath.startsWith("file://")) {
                            logoPath = "file://" + pickedPath;
                        } else {
                            logoPath = pickedPath;
                        }
                    }
                    ImageLoader.getInstance().display(activity, logoImage, logoPath);
                    albumButton.setBackgroundResource(R.drawable.bg_create_village_add_logo1);
                    break;
                case INVITE_CONTACT:
                    if (data != null)
                        invitedContacts = (ArrayList<CloudContact>) data.getSerializableExtra("list");
                    break;
                case 7011:
                case 7012:
                    // Codes 7011 and 7012 carry the image under "image-path". 7012 is also the
                    // code passed to cropPhoto below, so a cropped photo ends up here.
                    picturePath = data.getStringExtra("image-path");
                    if (StringUtil.isNotEmpty(picturePath)) {
                        if (!picturePath.startsWith("file://")) {
                            logoPath = "file://" + picturePath;
                        } else {
                            logoPath = picturePath;
                        }
                        ImageLoader.getInstance().display(activity, logoImage, logoPath);
                        albumButton.setBackgroundResource(R.drawable.bg_create_village_add_logo1);
                    }
                    break;
                case 7015:
                    if (data != null) {
                        // Takes the photo from either of two extras and sends it to cropping
                        // rather than using it directly; the cropped file comes back under code
                        // 7012.
                        picturePath = data.getStringExtra("back_with_photo");
                        if (StringUtil.isEmpty(picturePath))
                            picturePath = data.getStringExtra("back_with_token_photo");
                        if (StringUtil.isNotEmpty(picturePath)) {
                            Log.v("test", "PHOTO_CROP tempFilePath111 =" + picturePath);
                            ZqSingletonUtil.getSharedInstance().cropPhoto(activity, null, picturePath, 7012);
                        } else {
                            LogToast.showToast(activity, "");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_album:
                // Asks for camera and storage access; the outcome arrives in
                // handlePermissionResult, which opens the image viewer.
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                break;
            case R.id.cb_pay:
                // The price field and the tip layout are shown only while the pay box is checked.
                if (payCheckBox.isChecked()) {
                    priceLayout.setVisibility(View.VISIBLE);
                    buildTipLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                    buildTipLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_invite:
                // Passes the current invitee list so the invite screen can start from it; its
                // result replaces invitedContacts under INVITE_CONTACT.
                ActivityNavigator.startVillageInvite(activity, invitedContacts, INVITE_CONTACT);
                break;
        }
    }

}
