/*
 * Lets the user invite people from outside the current home, either as members when the intent
 * extra "type" is 1 or as elites otherwise. Setup fills an invitation card (homeCard) with the
 * home's logo, name, fan and guest counts and a QR code, and shows a snapshot of that card in
 * codeImageView. Each share button calls shareInvite, which asks the server for a fresh invite
 * URL, redraws the card's QR code and then hands a link share (type 10) or an image share (type
 * 11) to the chosen channel. The download button first requests permissions and continues in
 * handlePermissionResult, and the two count fields are kept between 1 and 50 by watchNumberInput.
 */
package com.valleren.zq.activity;

import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.share2.WechatShare;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.plugin.share.ShareHelper;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.KeyboardUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.StorageUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.GroupSettingsManager;
import com.valleren.zq.util.ShareImageUtil;

import org.json.JSONObject;

/**
 * 邀请圈外人
 */
public class InviteQuanOutsideAct extends AbsBaseFragmentActivity implements
        View.OnClickListener {
    /**
     * The widgets below are bound once in bindViews; fields ending in 1 belong to the link-share
     * row and fields ending in 2 to the image-share row, as onClick pairs them.
     */
    private Topbar topbar;
    private CardView homeCard;
    private TextView topHintView,inviteTitle1View,inviteTitle2View,people1View,people2View;
    private EditText number1Edit,number2Edit;
    private TextView inviteContentView;
    private RoundRectImage rectImage;
    private TextView wechatButton1,wechatButton2,momentsButton1,momentsButton2,qqButton1,qqButton2,
            qzoneButton1,qzoneButton2,linkButton,smsButton,downloadButton;
    private ImageView codeImageView;



    //图章部分
    private TextView guestNumView,fansNumView;
    private RoundRectImage homeImage;
    private TextView homeNameView;
    private ImageView qrCodeView;
    private TextView inviteTypeView;

    /**
     * Current home from GroupSettingsManager, read in initData; its id is sent with every invite
     * request.
     */
    private VirtualHomeInfo homeInfo;
    /**
     * QR edge length in pixels, set to 140dp in showHomeInfo and used for every QR bitmap the
     * activity encodes.
     */
    private int qrSize;
    private Bitmap qrBitmap ;
    /**
     * Set only by shareInvite, and used only as the web URL of WeChat link shares (shareType 10).
     */
    private String wxUrl;
    /**
     * Read from the intent in initData; it selects the texts and visible fields and is sent
     * unchanged to createShareInviteUrl.
     */
    private int        inviteType = 1;           // 邀请类型，1为圈民，其他为精英
    //邀请链接
    private String inviteUrl;
    /**
     * Built in initData as the prefix, the home name with suffix, and the role, with single spaces
     * around the name; reused as the link-share title and summary.
     */
    private String shareText = "";

    /**
     * Path of the card image last saved for a QR-client share; empty until such a share succeeds.
     */
    private String sharePath = "";
    /**
     * 获取邀请链接并显示二维码
     */
    private void requestInviteUrl(String title) {
        // The loading view is hidden in both callbacks, so it stays up for the whole network round
        // trip.
        showLoading();
        // Requests an invite link for the current home; the 1L and 1 arguments are passed
        // unchanged, and title is "" from the member branch of initData.
        PostApi.createInviteUrl(homeInfo.getId(),
                1L, title, 1, new ApiCallback.ApiResultListener() {
                    @Override
                    public void onSuccess(Object data, JSONObject jsonObj) {
                        inviteUrl = jsonObj.optString("url");
                        hideLoadingView();
                        try {
                            // The URL becomes a square QR bitmap; an encoding exception is only
                            // printed, so the card keeps whatever QR it showed before.
                            qrBitmap = CaptureActivity.encodeQrBitmap(inviteUrl,qrSize,qrSize);
                            qrCodeView.setImageBitmap(qrBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Object data, String msg) {
                        hideLoadingView();
                        showToast(msg);
                        // Closes the activity, since the member invite screen has no link to show
                        // without the server response.
                        finish();
                    }
                });
    }

    /**
     * 分享邀请
     */
    private void shareInvite(final int inviteType, final String title, final String shareChannel, final int shareType) {
        showLoading();
        // A new share link is requested on every button press, so inviteUrl and the card's QR code
        // change with each share.
        PostApi.createShareInviteUrl(inviteType, homeInfo.getId(), title,
                new ApiCallback.ApiResultListener() {
                    @Override
                    public void onSuccess(Object data, JSONObject jsonObj) {
                        inviteUrl = jsonObj.optString("url");
                        wxUrl = jsonObj.optString("wxUrl");
                        try {
                            qrCodeView.setImageBitmap(CaptureActivity.encodeQrBitmap(inviteUrl,qrSize,qrSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ShareData params = new ShareData();
                        params.setTargetUrl(inviteUrl);
                        // Link share: title and summary are shareText. With shareText "邀请你加入 Home
                        // 成为圈民", the two spaces around the name become double quotes in the title,
                        // while the summary keeps the spaces.
                        if (shareType == 10) {
                            params.setWebUrl(wxUrl);
                            if (shareText.contains(" ")) {
                                params.setTitle(shareText.replace(" ", "\""));
                            } else {
                                params.setTitle(shareText);
                            }
                            params.setLinkShare(true);
                            params.setImageShare(false);
                            params.setSummary(shareText);
                            params.setShareType(ShareHelper.DEFAULT_TYPE);
                        } else {
                            params.setLinkShare(false);
                            params.setImageShare(true);
                            params.setTitle("123");
                            params.setSummary("456");
                            params.setBitmap(ShareImageUtil.getViewBitmap(homeCard));
                            params.setShareType(ShareHelper.DEFAULT_TYPE);
                        }
                        // The channel chain runs after the payload is built; only branches that
                        // set a page URL reach ShareHelper.share at the end.
                        if(shareChannel.equals("短信")){
                            params.setPageUrl("ShortMessage");
                            if (inviteType == 1) {
                                // For SMS the summary is replaced by a fixed sentence with the
                                // invite URL appended, whatever shareType was passed.
                                params.setSummary("我正在邀请你成为圈民,快来加入:" + inviteUrl);
                            } else {
                                params.setSummary("我正在邀请你成为精英,快来加入:" + inviteUrl);
                            }
                        }else if(shareChannel.equals("复制链接")){
                            // Copying the link leaves pageUrl unset, so no share screen opens for
                            // this channel.
                            KeyboardUtil.copyToClipboard(mContext,inviteUrl);
                        }else if (shareChannel.equals("download_photo")){
                            // saveToAlbum is taken as failed when it returns an empty value; a
                            // non-empty return shows the storage folder in a toast.
                            if (StringUtil.isNotEmpty(ShareImageUtil.saveToAlbum(mContext, ShareImageUtil.getViewBitmap
                                    (homeCard)))){
                                showToast("图片保存在" + StorageUtil.rootDir + "/" + GroupApplication
                                        .getInstance().getDirName() + "/tixa");
                            }else{
                                showToast("保存失败，请重新保存");
                            }
                        } else if (shareChannel.equals("Wechat") || shareChannel.equals
                                ("WechatMoments")) {
                            // Without WeChat the page URL stays unset, so the final check skips
                            // sharing and only the toast appears.
                            if (WechatShare.isWeChatInstalled(mContext)) {
                                params.setPageUrl(shareChannel);
                            } else {
                                Toast.makeText(mContext, "请先安装微信~", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (WechatShare.isQQInstalled(mContext)) {
                                sharePath = ShareImageUtil.saveBitmap(mContext, ShareImageUtil.getViewBitmap(homeCard), false);
                                if (StringUtil.isNotEmpty(sharePath)){
                                    // The saved file becomes the share image only for image
                                    // shares; link shares still need a successful save before
                                    // their page URL is set.
                                    if (shareType == 11) {
                                        params.setImageUrl(sharePath);
                                    }
                                    params.setPageUrl(shareChannel);
                                }else {
                                    showToast("分享失败，请重新分享");
                                    // Returns before the final share and before hideLoadingView
                                    // below.
                                    return;
                                }
                            } else {
                                Toast.makeText(mContext, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // A page URL is set only by the SMS branch or by an installed-client
                        // branch, which makes this check the gate for opening a share screen.
                        if (StringUtil.isNotEmpty(params.getPageUrl())) {
                            ShareHelper.share(mContext, params.getPageUrl(), false, params);
                        }
                        hideLoadingView();
                    }

                    @Override
                    public void onFailure(Object data, String msg) {
                        hideLoadingView();
                        showToast(msg);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_invite_quan_outside;
    }

    @Override
    protected void initViews(View contentView) {
        // Views must be bound before initData, which writes to them right away.
        bindViews();
        initData();
    }

    private void bindViews(){
        topbar = (Topbar) findView(R.id.topbar);
        homeCard = (CardView) findView(R.id.cv_home);
        topHintView = (TextView) findView(R.id.tv_top_hint);

        inviteTitle1View = (TextView) findView(R.id.tv_invite_title1);
        inviteTitle2View = (TextView) findView(R.id.tv_invite_title2);
        people1View = (TextView) findView(R.id.tv_people1);
        people2View = (TextView) findView(R.id.tv_people2);
        number1Edit = (EditText) findView(R.id.et_number1);
        number2Edit = (EditText) findView(R.id.et_number2);
        inviteContentView = (TextView)findView(R.id.tv_invite_content);
        rectImage = (RoundRectImage)findView(R.id.rect_img);
        wechatButton1 = (TextView)findView(R.id.tv_wx1);
        wechatButton2 = (TextView)findView(R.id.tv_wx2);
        qqButton1 = (TextView)findView(R.id.tv_qq1);
        qqButton2 = (TextView)findView(R.id.tv_qq2);
        qzoneButton1 = (TextView)findView(R.id.tv_qqmonments1);
        qzoneButton2 = (TextView)findView(R.id.tv_qqmonments2);
        momentsButton1 = (TextView)findView(R.id.tv_wxmonments1);
        momentsButton2 = (TextView)findView(R.id.tv_wxmonments2);
        linkButton = (TextView)findView(R.id.tv_link1);
        smsButton = (TextView)findView(R.id.tv_shortmessage1);
        downloadButton = (TextView)findView(R.id.tv_download);
        codeImageView = (ImageView)findView(R.id.iv_iv);

        guestNumView = (TextView)findView(R.id.tv_guest_num);
        fansNumView = (TextView)findView(R.id.tv_fans_num);
        homeImage = (RoundRectImage)findView(R.id.iv_home_img);
        homeNameView = (TextView)findView(R.id.tv_home_name);
        qrCodeView = (ImageView) findView(R.id.iv_home_qr_code);
        inviteTypeView = (TextView)findView(R.id.tv_invite_type);
    }

    private void initData(){
        // A missing "type" extra falls back to 1, the member invite.
        inviteType = getIntent().getIntExtra("type", 1);
        homeInfo = GroupSettingsManager.getInstance().getCurrentHome();
        topbar.setTitle("邀请圈际外好友");
        topbar.showButtons(true,false,false);
        if (inviteType == 1) {
            topHintView.setText("邀请链接有效期为3天");
            inviteTitle1View.setText("圈民邀请");
            inviteTitle2View.setText("圈民邀请");
            // Member invites have no count, so both count fields and their labels are hidden.
            number1Edit.setVisibility(View.GONE);
            number2Edit.setVisibility(View.GONE);
            people1View.setVisibility(View.GONE);
            people2View.setVisibility(View.GONE);
            shareText = "邀请你加入 " + homeInfo.getNameAddSuffix() + " 成为圈民";
            inviteContentView.setText(shareText);
            inviteTypeView.setText("    邀请你成为圈民");
            // Only the member branch fetches its link on open; the elite branch gets a link when a
            // share button is pressed.
            requestInviteUrl("");
        } else {
            // Elite invites show the count fields, whose text becomes the title argument of
            // shareInvite.
            topHintView.setText("每次最多邀请50人，邀请链接有效期为3天");
            inviteTitle1View.setText("精英邀请");
            inviteTitle2View.setText("精英邀请");
            number1Edit.setVisibility(View.VISIBLE);
            number2Edit.setVisibility(View.VISIBLE);
            people1View.setVisibility(View.VISIBLE);
            people2View.setVisibility(View.VISIBLE);
            shareText = "邀请你加入 " + homeInfo.getNameAddSuffix() + " 成为精英";
            inviteTypeView.setText("    邀请你成为精英");
            inviteContentView.setText(shareText);
        }
        showHomeInfo();
        // Both fields are clamped; onClick sends number2Edit's text for the image buttons.
        watchNumberInput(number1Edit);
        watchNumberInput(number2Edit);

        wechatButton1.setOnClickListener(this);
        momentsButton1.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        wechatButton2.setOnClickListener(this);
        qqButton1.setOnClickListener(this);
        qqButton2.setOnClickListener(this);
        qzoneButton1.setOnClickListener(this);
        qzoneButton2.setOnClickListener(this);
        momentsButton2.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Puts the cursor after any existing text, then clamps each edit: empty becomes "1", above 50
     * becomes "50" and below 1 becomes "1".
     */
    private void watchNumberInput(final EditText editText){
        int length = editText.getText().toString().trim().length();
        editText.setSelection(length);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String num = s.toString().trim();
                // An emptied field is refilled with "1" right away, so the count fields are not
                // left empty by deleting.
                if (!StringUtil.isNotEmpty(num)) {
                    // setText inside onTextChanged fires this watcher again with the clamped
                    // value, which is in range and leaves the text as it is.
                    editText.setText("1");
                    editText.setSelection(1);
                    return;
                }
                int number = Integer.valueOf(num);
                // Typing "75" sets "50", shows a toast and moves the cursor to position 2, after
                // both digits.
                if (number > 50) {
                    editText.setText("50");
                    showToast("请填写不大于50的数字");
                    editText.setSelection(2);
                }
                // Typing "0" is replaced by "1" with the cursor after it.
                if(number < 1){
                    editText.setText("1");
                    showToast("请填写大于1的数字");
                    editText.setSelection(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showHomeInfo() {
        // Converts 140dp to pixels for the current screen density.
        qrSize = DimenUtil.dp2px(mContext,140);
        if (homeInfo != null) {
            homeNameView.setText(homeInfo.getNameAddSuffix());
            if (StringUtil.isNotEmpty(homeInfo.getLogo())) {
                // The same logo is loaded into the card image and the upper rect image, or the
                // home's default resource when the logo is empty.
                ImageLoader.getInstance().displayImage(mContext, homeImage, UrlUtil.getImageUrl
                        (homeInfo.getLogo()));
                ImageLoader.getInstance().displayImage(mContext, rectImage, UrlUtil.getImageUrl
                        (homeInfo.getLogo()));
            } else {
                ImageLoader.getInstance().displayResource(mContext, homeImage, homeInfo
                        .getLogoDefaultResId());
                ImageLoader.getInstance().displayResource(mContext, rectImage, homeInfo
                        .getLogoDefaultResId());
            }
            fansNumView.setText("" + homeInfo.getFansNum());
            guestNumView.setText("" + homeInfo.getGuestNum());
            try {
                // The card is first drawn with a QR code of this fixed text; shareInvite later
                // replaces it with the server link.
                qrCodeView.setImageBitmap(CaptureActivity.encodeQrBitmap("123123123123123123123123123123123123123123",
                        qrSize,qrSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting defers the snapshot until the card has been laid out, so getViewBitmap gets
            // a card with its real size.
            homeCard.post(new Runnable() {
                @Override
                public void run() {
                    codeImageView.setImageBitmap(ShareImageUtil.getViewBitmap(homeCard));
                }
            });
        }
    }

    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // Continues the download flow only when checkPermissions accepts the grant results; the
        // request code is not inspected and true is returned either way.
        if (checkPermissions(grantResults)){
            // Saving the card uses the image-share settings and the second count field, like the
            // other image buttons.
            shareInvite(inviteType,number2Edit.getText().toString().trim(),"download_photo",11);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_wx1:
                // Link shares (type 10) read the first count field and image shares (type 11) the
                // second.
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"Wechat",10);
                break;
            case R.id.tv_wx2:
                shareInvite(inviteType,number2Edit.getText().toString().trim(),"Wechat",11);
                break;
            case R.id.tv_qq1:
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"QQ",10);
                break;
            case R.id.tv_qq2:
                shareInvite(inviteType,number2Edit.getText().toString().trim(),"QQ",11);
                break;
            case R.id.tv_qqmonments1:
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"QZone",10);
                break;
            case R.id.tv_qqmonments2:
                shareInvite(inviteType,number2Edit.getText().toString().trim(),"QZone",11);
                break;
            case R.id.tv_wxmonments1:
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"WechatMoments",10);
                break;
            case R.id.tv_wxmonments2:
                shareInvite(inviteType,number2Edit.getText().toString().trim(),"WechatMoments",11);
                break;
            case R.id.tv_link1:
                // Copy link and SMS exist only in the link row, so both pass type 10.
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"复制链接",10);
                break;
            case R.id.tv_shortmessage1:
                shareInvite(inviteType,number1Edit.getText().toString().trim(),"短信",10);
                break;
            case R.id.tv_download:
                // Asks for storage and camera access; the save itself runs in
                // handlePermissionResult.
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE, IPermissionEnum.PERMISSION.CAMERA});
                break;
            default:break;
        }
    }
}
