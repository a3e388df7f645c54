/*
 * Builds the signed-in user's own profile page: avatar, name, signature, gender and reputation
 * badges, plus follow, fans and like counts and an unread-message badge. It also holds a set of
 * entries that each open another screen. initViews finds and wires the views, requests bind info,
 * starts the statistics request and sums the unread counts. When statistics arrive, refreshProfile
 * re-reads the cached contact from the application and redraws everything from it and the three
 * stored counts. Event-bus messages re-request bind info after a bind success, refresh the badge
 * on type 101 and refresh the profile on count 105.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Reputation;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.controller.ReplyMeController;
import com.valleren.zq.model.GroupBindInfo;
import com.valleren.zq.view.SingleLineView;
import com.valleren.zq.wallet.WalletNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class GroupMyAct extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback {

    private Topbar topbar;
    private BaseApplication account;
    private ConstraintLayout headLayout;
    /**
     * Profile contact, taken from the application by refreshProfile or startMyFollow; it stays
     * null until one of them runs.
     */
    private CloudContact user;
    private CircularImage avatar;
    private TextView nameText;
    private TextView signText;
    private ImageView sexIcon;
    private CusFameLayout fameLayout;
    private RelativeLayout fameItem;
    private RelativeLayout friendsItem;
    private CusRedPointView profilePoint;
    private SingleLineView dynamicItem;
    private SingleLineView prestigeItem;
    private final String tag = GroupMyAct.class.getSimpleName();
    /**
     * Filled from the findBindView response in onSuccess.
     */
    private List<GroupBindInfo> bindInfos = new ArrayList<>();
    private TextView followNumText;
    private TextView fansNumText;
    private TextView likeNumText;
    /**
     * Last counts from the statistics request, kept so refreshProfile can redraw them; they stay 0
     * until the request succeeds.
     */
    private int followCount = 0;
    private int fansCount = 0;
    private int likeCount = 0;
    private CusRedPointView messagePoint;

    /**
     * Shows a waiting dialog and asks for the current account's statistics. On success it stores
     * the three counts and redraws the profile. Both outcomes dismiss the dialog, and a failure
     * shows the server message.
     */
    private void loadStatistics() {
        showWaiting();
        GroupApi.getUserStatistics(0, GroupApplication.getInstance().getAccountId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                GroupMyAct.this.dismissLoadingDialog();
                // optInt yields 0 when a key is missing, so an incomplete reply shows zero rather
                // than failing.
                GroupMyAct.this.followCount = result.optInt("followCount");
                GroupMyAct.this.likeCount = result.optInt("likeCount");
                GroupMyAct.this.fansCount = result.optInt("fansCount");
                GroupMyAct.this.refreshProfile();

            }

            @Override
            public void onFailure(Object tag, String msg) {
                GroupMyAct.this.dismissLoadingDialog();
                GroupMyAct.this.showToast(msg);
            }
        });
    }


    /**
     * Does nothing until user is set; an empty signature shows placeholder text instead of a blank
     * line.
     */
    private void showProfile() {
        if (user != null) {
            avatar.setBorderWidth(R.dimen.image_border_size);
            avatar.setBorderColor(Color.WHITE);
            ImageLoader.getInstance().display(context, avatar, user.getLogo());
            nameText.setText(user.getName());

            signText.setText(StringUtil.isEmpty(user.getSignature()) ? "未设置" : user.getSignature());

            showReputation();
        }
    }

    /**
     * The badge total is the praise unread count (category 1), plus the assistant unread count,
     * plus the reply unread count (category 0); for example 2 + 1 + 3 shows 6.
     */
    private void refreshMessageBadge() {
        int praiseCount = ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getUnreadCountByCategory(1);

        int assesterCount =  QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getUnreadCount();

        int replyCount = ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getUnreadCountByCategory(0);

        int currentCount =  praiseCount + assesterCount + replyCount;

        messagePoint.setCurrentCount(currentCount);
    }


    public void initTopbar() {
        topbar = findView(R.id.topbar);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("我");
        topbar.setSectionsVisible(true, false, false);

    }

    @Override
    protected void initParams(Bundle args) {
    }

    @Override
    protected void initViews(View viewRoot) {
        account = BaseApplication.getInstance();
        initTopbar();

        headLayout = findView(R.id.cl_head);
        avatar = findView(R.id.iv_head);
        avatar.setGoodCircle(true);
        avatar.setBorderWidth(R.dimen.image_border_size);
        avatar.setBorderColor(Color.WHITE);
        nameText = findView(R.id.tv_name);
        sexIcon = findView(R.id.iv_sex);
        signText = findView(R.id.tv_sign);
        fameItem = findView(R.id.rl_fame);
        fameLayout = findView(R.id.cusFameLayout);
        dynamicItem = findView(R.id.sl_dynamic);
        prestigeItem = findView(R.id.sl_prestige);
        friendsItem = findView(R.id.rl_friends);
        profilePoint = findView(R.id.pointView);
        followNumText = findView(R.id.tv_follow_num);
        fansNumText = findView(R.id.tv_fans_num);
        likeNumText = findView(R.id.tv_like_num);
        messagePoint = findView(R.id.red_point_message_count);

        headLayout.setOnClickListener(this);
        friendsItem.setOnClickListener(this);
        fameItem.setOnClickListener(this);
        findView(R.id.sl_contact).setOnClickListener(this);
        findView(R.id.sl_my_buy).setOnClickListener(this);
        findView(R.id.sl_message).setOnClickListener(this);
        dynamicItem.setOnClickListener(this);
        prestigeItem.setOnClickListener(this);
        findView(R.id.sl_offline).setOnClickListener(this);
        findView(R.id.sl_my_collect).setOnClickListener(this);
        findView(R.id.sl_my_income).setOnClickListener(this);
        findView(R.id.sl_zxing).setOnClickListener(this);
        findView(R.id.sl_wallet).setOnClickListener(this);
        findView(R.id.sl_setting).setOnClickListener(this);
        findView(R.id.ll_follow).setOnClickListener(this);
        findView(R.id.ll_fans).setOnClickListener(this);

        // Called directly here with true, so the bind info is requested once the views exist.
        onAfterCreate(true);

        loadStatistics();
        refreshMessageBadge();

    }

    /**
     * Callback for findBindView requests: a network failure shows a toast.
     */
    @Override
    public void onFailure(Object tag, HTTPException e) {
        showLoadingView();
        showToast(getString(R.string.net_error));
    }

    /**
     * Parses the common reply shape with ok, code, msg and data. Only a successful reply tagged
     * findBindView replaces bindInfos, unsuccessful replies are logged with their code and
     * message, and malformed JSON is printed and ignored.
     */
    @Override
    public void onSuccess(Object tag, String result) {
        showLoadingView();
        try {
            JSONObject jobj = new JSONObject(result);
            String msg = jobj.optString("msg");
            boolean ok = jobj.optBoolean("ok");
            int code = jobj.optInt("code");

            if (ok) {
                if (tag.equals("findBindView")) {
                    bindInfos = GroupBindInfo.newInstanceWithStr(jobj.getJSONObject("data"));
                }
            } else {
                Log.e("TAG", "errorcode" + code + "msg" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAfterCreate(boolean savedInstanceState) {
        GroupApi.findBindView(this);
    }

    /**
     * Reads the contact again from the application so edits made elsewhere show up, then redraws
     * the header, reputation and counts; gender 1 and 2 pick an icon, and any other value hides
     * it.
     */
    public void refreshProfile() {

        user = BaseApplication.getInstance().getCloudContact();
        showProfile();
        showReputation();

        followNumText.setText(followCount + "");
        fansNumText.setText(fansCount + "");
        likeNumText.setText(likeCount + "");

        sexIcon.setVisibility(View.VISIBLE);

        if (user.getGender() == 1) {
            sexIcon.setBackgroundResource(R.drawable.icon_public_gender_boy);
        } else if (user.getGender() == 2) {
            sexIcon.setBackgroundResource(R.drawable.icon_public_gender_girl);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows user's reputations right-aligned, passing the group manager's non-recommend group keys
     * along with them.
     */
    public void showReputation() {
        List<Reputation> result = user.getReputations();
        fameLayout.setChildGravity(Gravity.RIGHT);
        fameLayout.setReputations(result, ChatGroupManager.getInstance().getNonRecommendGroupKeys());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_personal_setting;
    }

    /**
     * Falls back to the cached contact while user is not loaded, and opens nothing without either.
     */
    private void startMyFollow(int type, int requestCode) {
        if (user == null) user = BaseApplication.getInstance().getCloudContact();
        if (user != null) ActivityNavigator.startMyFollow(context, user.getId(), type, requestCode);
    }

    /**
     * Maps each clicked view id to a screen. Fans and follow open the same list with type 2 or 1
     * and request codes 1011 or 1010, and some entries share a target, such as the contact and
     * friends items.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cl_head:
                ActivityNavigator.startPersonInfoWithContact(context, account.getAccountId(), BaseApplication.getInstance().getCloudContact());
                break;
            case R.id.ll_fans:
                startMyFollow(2, 1011);
                break;
            case R.id.ll_follow:
                startMyFollow(1, 1010);
                break;
            case R.id.rl_fame:
                ActivityNavigator.startPersonalReputation(context, account.getAccountId());
                break;
            case R.id.rl_friends:
                ActivityNavigator.startGroupContacts(context);
                break;
            case R.id.rl_qr_code:
                ActivityNavigator.startCardDetail(context);
                break;
            case R.id.sl_contact:
                ActivityNavigator.startGroupContacts(context);
                break;
            case R.id.sl_dynamic:
                ActivityNavigator.startPersonalDynamic(context,account.getAccountId());
                break;
            case R.id.sl_message:
                ActivityNavigator.startGroupMyMsg(context);
                break;
            case R.id.sl_my_buy:
                ActivityNavigator.startPersonInfoOfType(context, account.getAccountId(), 2);
                break;
            case R.id.sl_my_collect:
                ActivityNavigator.startPersonInfoOfType(context, account.getAccountId(), 1);
                break;
            case R.id.sl_my_income:
                WalletNavigator.openMyIncome(context);
                break;
            case R.id.sl_offline:
                ActivityNavigator.startDownloadManager(context);
                break;
            case R.id.sl_prestige:
                ActivityNavigator.startGroupPrestige(context);
                break;
            case R.id.sl_setting:
                ActivityNavigator.startGroupSetting(context);
                break;
            case R.id.sl_wallet:
                WalletNavigator.openWalletEntry(context);
                break;
            case R.id.sl_zxing:
                ActivityNavigator.startCardDetail(context);
                break;
        }
    }


    @Override
    public void onEventMainThread(Intent event) {
        if (event == null)
            return;

        // After an account bind succeeds, bind info is fetched again so bindInfos stays current.
        if ("com.valleren.zq.bind.accound.success".equals(event.getAction())) {
            GroupApi.findBindView(this);
        }

    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        // Only type 101 events refresh the badge; other types are ignored.
        if (event.getType() == 101) {
            refreshMessageBadge();
        }
    }



    @Override
    public void onEventMainThread(VariantHolder event) {
        // Null events and counts other than 105 are ignored.
        if (event != null
                && event.getCount() == 105) {
            refreshProfile();
        }

    }

    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
