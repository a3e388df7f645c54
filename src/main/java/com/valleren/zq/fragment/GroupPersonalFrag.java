/*
 * Builds the signed-in user's "me" screen: a profile header, reputation badges and menu rows that
 * each open another screen. initView finds the views, wires every row to onClick, requests bind
 * info and fills the header from the application's cached contact through refreshContact. The
 * fragment registers on the event bus in onViewReady and unregisters in onPreDestroy. While
 * registered, a bind-success Intent refetches bind info and a VariantHolder with count 105
 * re-reads the contact. Bind info comes back through the HttpCallback methods, which parse the
 * response into bindInfos.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Reputation;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupBindInfo;
import com.valleren.zq.view.SingleLineView;
import com.valleren.zq.wallet.WalletNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPersonalFrag extends AbsBaseFragment implements View.OnClickListener, HttpCallback {

    private final String tag = GroupPersonalFrag.class.getSimpleName();
    private Topbar topbar;
    private CircularImage headImage;
    private TextView nameText, signText;
    private SingleLineView dynamicItem;
    private SingleLineView prestigeItem;
    private CusRedPointView contactRedPoint;
    private CusFameLayout fameLayout;
    private ConstraintLayout headLayout;
    private RelativeLayout fameRow, friendsRow;
    /**
     * The application instance; onClick uses it for the signed-in account id.
     */
    private BaseApplication accountManager;
    /**
     * Replaced as a whole on each successful bind-info response, not merged.
     */
    private List<GroupBindInfo> bindInfos = new ArrayList<GroupBindInfo>();
    private CusRedPointView messageRedPoint;
    private CloudContact contact;

    /**
     * Shows the top bar titled "我" with all three sections hidden.
     */
    public void initTopbar() {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("我");
        topbar.setSectionsVisible(false, false, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_personal_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * accountManager is set before any click can use it. All views are found before
     * refreshContact fills them.
     */
    @Override
    protected void initView(View view) {
        accountManager = BaseApplication.getInstance();
        initTopbar();
        headLayout = (ConstraintLayout) findView(R.id.cl_head);
        headImage = (CircularImage) findView(R.id.iv_head);
        headImage.setGoodCircle(true);
        headImage.setBorderWidth(R.dimen.image_border_size);
        headImage.setBorderColor(Color.WHITE);
        nameText = (TextView) findView(R.id.tv_name);
        signText = (TextView) findView(R.id.tv_sign);
        fameRow = (RelativeLayout) findView(R.id.rl_fame);
        fameLayout = (CusFameLayout) findView(R.id.cusFameLayout);
        dynamicItem = (SingleLineView) findView(R.id.sl_dynamic);
        prestigeItem = (SingleLineView) findView(R.id.sl_prestige);
        friendsRow = (RelativeLayout) findView(R.id.rl_friends);
        contactRedPoint = (CusRedPointView) findView(R.id.pointView);
        messageRedPoint = (CusRedPointView) findView(R.id.red_point_message_count);

        headLayout.setOnClickListener(this);
        friendsRow.setOnClickListener(this);
        fameRow.setOnClickListener(this);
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

        loadBindInfo(true);
        refreshContact();
    }

    /**
     * Sends the bind-info request with this fragment as the callback. The reply arrives in
     * onSuccess tagged "findBindView".
     */
    protected void loadBindInfo(boolean scrollToTop) {
        GroupApi.findBindView(this);
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Some ids share a branch: sl_zxing and rl_qr_code both open the card detail, and
        // sl_message and sl_contact both open the person info screen. My-buy passes type 2 and
        // my-collect passes type 1.
        switch (v.getId()) {
            case R.id.cl_head:
                ActivityNavigator.startPersonInfoWithContact(getActivity(), accountManager.getAccountId(), BaseApplication.getInstance().getCloudContact());
                break;
            case R.id.rl_fame:
                ActivityNavigator.startPersonalReputation(getActivity(), accountManager.getAccountId());
                break;
            case R.id.rl_friends:
                ActivityNavigator.startGroupContacts(getActivity());
                break;
            case R.id.sl_dynamic:
                ActivityNavigator.startPersonalDynamic((Context) getActivity(), accountManager.getAccountId());
                break;
            case R.id.sl_prestige:
                ActivityNavigator.startGroupPrestige(getActivity());
                break;
            case R.id.sl_zxing:
            case R.id.rl_qr_code:
                ActivityNavigator.startCardDetail(getActivity());
                break;
            case R.id.sl_my_buy:
                ActivityNavigator.startPersonInfoOfType(getActivity(), accountManager.getAccountId(), 2);
                break;
            case R.id.sl_my_collect:
                ActivityNavigator.startPersonInfoOfType(getActivity(), accountManager.getAccountId(), 1);
                break;
            case R.id.sl_my_income:
                WalletNavigator.openMyIncome(mActivity);
                break;
            case R.id.sl_wallet:
                WalletNavigator.openWalletEntry(mActivity);
                break;
            case R.id.sl_setting:
                ActivityNavigator.startGroupSetting(getActivity());
                break;
            case R.id.sl_offline:
                ActivityNavigator.startDownloadManager(mActivity);
                break;
            case R.id.sl_message:
            case R.id.sl_contact:
                ActivityNavigator.startPersonInfo(getActivity(), accountManager.getAccountId());
                break;
        }

    }

    /**
     * Only the bind-success action refetches. Null intents and other actions are ignored.
     */
    @Override
    public void onEventMainThread(Intent e) {
        if (e != null && "com.valleren.zq.bind.accound.success".equals(e.getAction())) {
            // 绑定用户帐号成功后刷新
            GroupApi.findBindView(this);
        }
    }

    @Override
    public void onEventMainThread(VariantHolder holder) {
        if (holder == null) {
            return;
        }
        // Only count 105 triggers a profile refresh; every other holder is ignored.
        if (holder.getCount() == 105) {
            refreshContact();
        }
    }

    /**
     * Re-reads the cached contact before the refresh calls, which both depend on it. When a
     * contact exists, refreshFame runs twice, once inside refreshProfile and once here.
     */
    public void refreshContact() {
        contact = BaseApplication.getInstance().getCloudContact();
        refreshProfile();
        refreshFame();
        // setCompoundDrawables draws a drawable at its set bounds, so the 10x10 px bounds are
        // required for the icon to appear at the right of the name.
        Drawable drawableRight = getResources().getDrawable(R.drawable.icon_default_logo);
        drawableRight.setBounds(0, 0, 10, 10);
        nameText.setCompoundDrawables(null, null, drawableRight, null);
    }

    private void refreshProfile() {
        if (contact != null) {
            ImageLoader.getInstance().display(getActivity(), headImage, contact.getLogo());
            nameText.setText(contact.getName());
            String sign = contact.getSignature();
            // A signature that StringUtil.isEmpty reports as empty shows the placeholder "未设置".
            signText.setText((StringUtil.isEmpty(sign) ? "未设置" : sign));
            refreshFame();
        }
    }

    public void refreshFame() {
        // Nothing is shown until a contact is loaded.
        if (contact == null) {
            return;
        }
        List<Reputation> reputations = contact.getReputations();
        // Badges are right-aligned. The non-recommend group keys from ChatGroupManager are passed
        // to the layout along with the reputations.
        fameLayout.setChildGravity(Gravity.RIGHT);
        fameLayout.setReputations(reputations, ChatGroupManager.getInstance().getNonRecommendGroupKeys());
    }

    /**
     * The body is parsed as JSON with fields msg, ok and code. Only when ok is true and the tag is
     * "findBindView" is bindInfos replaced from "data". A missing "data" or a malformed body
     * throws JSONException, which is printed and leaves bindInfos unchanged.
     */
    @Override
    public void onSuccess(Object object, String result) {
        finishLoading();
        try {
            JSONObject jsObj = new JSONObject(result);
            String msg = jsObj.optString("msg");
            boolean suc = jsObj.optBoolean("ok");
            int errorCode = jsObj.optInt("code");
            if (suc) {
                if (object.equals("findBindView"))
                    bindInfos = GroupBindInfo.newInstanceWithStr(jsObj.getJSONObject("data"));
            } else {
                // A response with ok false is only logged with its code and message; nothing is
                // shown to the user.
                Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onFailure(Object object, HTTPException exception) {
        // Network failure stops loading and shows the network-error string as a toast.
        finishLoading();
        showToast(getString(R.string.net_error));
    }
}
