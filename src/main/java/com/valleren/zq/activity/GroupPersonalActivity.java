/*
 * Shows one user's profile, usually reached from a group chat. It reads the target account, the
 * source and the room from the launching intent. initViews first fills the screen from a locally
 * known contact, then asks the server for full details, and onSuccess rebuilds the contact and the
 * shared-group list and re-renders it. Server replies arrive in onSuccess and are routed by their
 * tag string: the profile load, a friend invite, or accepting an invite. Adding a friend takes two
 * steps: a click opens an edit screen with request code 9, and its result sends the invite. Bus
 * events can reload the profile or patch the contact's remark or label.
 */
package com.valleren.zq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GeoCoderHelper;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendUtil;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.util.ZqSingletonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, HTTP callback and list-dialog listener, so every request started
 * here reports back to onSuccess or onFailure below.
 */
public class GroupPersonalActivity extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback,
        ListDialog.ItemClickListener {
    /**
     * The account whose profile is shown, read from the "showAccountId" extra; a value of zero or
     * less makes initParams finish the screen.
     */
    private long accountId;
    private CircleImg headImage;
    private TextView nameText;
    private TextView idText;
    private TextView prestigeText;
    private TextView telText;
    private TextView infoText;
    private TextView commonGroupText;
    private TextView introText;
    private TextView tipText;
    private RelativeLayout addFriendLayout;
    private RelativeLayout sendMessageLayout;
    private RelativeLayout tipLayout;
    private RelativeLayout receiverLayout;
    private RelativeLayout moreLayout;
    private RelativeLayout commonGroupLayout;
    private LinearLayout infoLayout;
    private Topbar topbar;
    private LinearLayout contactFriendLayout;
    private GeoCoderHelper geoCoderHelper;

    /**
     * The default is replaced in initParams by the "source" extra, which is null when the extra is
     * absent; "4" reveals the send-message button for non-friends, and the value is forwarded to
     * the more screen and to the invite request.
     */
    private String source = "2";

    /**
     * Zero when no group was given; a non-zero id makes the friend request text name that group.
     */
    private long roomId;// 当前所在群的id
    /**
     * Set in initViews by comparing the session's own account id with accountId; it drives the
     * border color, the top bar, the bottom buttons and several hidden fields.
     */
    private boolean isSelf;
    /**
     * Gates the reload triggered by bus event 105 in onEventMainThread.
     */
    private boolean needRefresh = true;
    /**
     * Starts as the locally known contact, which may be null, and is replaced by each successful
     * getMobilePerson reply.
     */
    private CloudContact contact;
    /**
     * Rebuilt on each profile reply; its size feeds the shared-group text, and the list itself is
     * passed to GroupCommonGroupAct.
     */
    private ArrayList<GroupModel> commonGroups = new ArrayList<GroupModel>();

    private ScrollView scrollView;
    private ZqSingletonUtil zqUtil;

    /**
     * 根据电话查询手机联系人姓名；如果不存在，返回为null
     */
    public static String getContactNameByMobile(Context context, String mobile) {
        // Scans every phone contact in order and keeps the first exact mobile match, so with
        // duplicates the earliest entry's name wins; with no match the result stays null.
        List<Contact> contacts = ContactController.getAllContacts(context);
        String name = null;
        for (Contact c : contacts) {
            if (c.getMobile().equals(mobile)) {
                name = c.getName();
                break;
            }
        }
        return name;
    }

    private void initTopbar() {
        topbar.setTitle("详细资料");
        topbar.setIconRes(R.drawable.top_point_menu, 4);
        // The third flag hides the right section when viewing oneself.
        topbar.setSectionsVisible(true, false, !isSelf);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Opens friend settings with the current contact, which is still the cached one,
                // or null, if the server reply has not arrived yet.
                ActivityNavigator.startFriendSetting(GroupPersonalActivity.this, accountId, contact);
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });
    }

    private void adjustSelfLayout() {
        // Hiding the bottom button bar leaves an empty gap, so the scroll view's margins are
        // zeroed to let it fill that space. Both views must already be found, which is why
        // initViews calls this after the findView calls.
        if (isSelf) {
            // 自己时隐藏底部按钮
            contactFriendLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(params);
        }
    }

    /**
     * 加载联系人详细信息
     */
    private void loadPersonInfo() {
        // The reply comes back through onSuccess with the "getMobilePerson" tag, where the contact
        // is rebuilt and the screen re-bound.
        hideLoadingView();
        GroupApi.getMobilePerson(0, accountId, this);
    }

    /**
     * 生成加好友的验证信息，带上当前群的名称
     */
    private String buildInviteMessage() {
        // Example: a group with type "A" and name "B" and account name "C" gives "我是【AB】的C"; if no
        // group has roomId, the text is just "我是C".
        ChatGroup group = getCurrentGroup();
        String content = "我是" + (group != null ? "【" + group.getTypeB() + group.getName() + "】的" : "")
                + BaseApplication.getInstance().getAccountName();
        return content;
    }

    private ChatGroup getCurrentGroup() {
        // Returns whatever the group manager holds for roomId; callers handle a null result.
        return ChatGroupManager.getInstance().getGroupById(roomId);
    }

    /**
     * 设置联系人信息
     */
    @SuppressLint("StringFormatMatches")
    private void bindContactInfo() {
        // Called both with the cached contact and after each server reply, so every field it sets
        // is overwritten on the second pass.
        if (contact != null) {
            // The befriend address is expected as "latitude,longitude"; only exactly two parts
            // trigger reverse geocoding, and a non-numeric part makes Double.valueOf throw
            // NumberFormatException.
            if (StringUtil.isNotEmpty(contact.getBeFriendAddress())) {
                String[] address = contact.getBeFriendAddress().split(",");
                if (address.length == 2) {
                    geoCoderHelper.reverseGeocode(Double.valueOf(address[0]), Double.valueOf(address[1]));
                }
            }

            // The remark takes priority over the account name, and a matching phone-book name is
            // added in brackets; for example remark "Tom" with phone name "Tommy" shows
            // "Tom(Tommy)", and with no remark and no phone match only contact.getName() is shown.
            String remark = contact.getRemark();
            String name = getContactNameByMobile(context, contact.getMobile());
            if (StringUtil.isNotEmpty(name)) {
                if (StringUtil.isNotEmpty(remark)) {
                    nameText.setText(remark + "(" + name + ")");
                } else {
                    nameText.setText(contact.getName() + "(" + name + ")");
                }
            } else {
                if (StringUtil.isNotEmpty(remark)) {
                    nameText.setText(remark);
                } else {
                    nameText.setText(contact.getName());
                }
            }

            nameText.setTextColor(getResources().getColor(isSelf ? R.color.blackzi : R.color.public_txt_color_222222));
            Drawable right = getResources().getDrawable(R.drawable.icon_star);
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getMinimumHeight());

            // A contact flag of 1 is treated as a friend: the ID row and the more entry are shown,
            // and prestige is shown unless it is 0. Any other flag hides all three.
            if (contact.getContactFlag() == 1) {
                DateUtil.parseFriendTime(contact.getTimeBecomeFriend());
                idText.setVisibility(View.VISIBLE);
                idText.setText("ID: " + contact.getAccountId());
                moreLayout.setVisibility(View.VISIBLE);
                prestigeText.setVisibility(contact.getPrestige() == 0 ? View.GONE : View.VISIBLE);
                prestigeText.setText("威望  " + contact.getPrestige());
            } else {
                idText.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                prestigeText.setVisibility(View.GONE);
            }

            // The logo path is resolved against the server domain currently configured before it
            // is loaded into the round avatar.
            ImageLoader.getInstance().display(this, headImage, ImageUrls.resolveUrl(contact.getLogo(), ServerConfig.currentDomain));

            updateInfoText();

            // Shared groups are shown only for other users, with the count inserted into the
            // text_common_group format string.
            if (!isSelf && commonGroups.size() > 0) {
                commonGroupLayout.setVisibility(View.VISIBLE);
                commonGroupText.setText(String.format(getString(R.string.text_common_group), commonGroups.size()));
            } else {
                commonGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the contact without a null check, so it is only called from onSuccess right after the
     * contact has been rebuilt from the reply.
     */
    private void updateButtonsVisibility() {
        if (isSelf) {
            contactFriendLayout.setVisibility(View.GONE);
        } else {
            if (contact.getContactFlag() == 1) {
                sendMessageLayout.setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.GONE);
                contactFriendLayout.setVisibility(sendMessageLayout.getVisibility() == View.GONE ? View.GONE
                        : View.VISIBLE);
            } else {
                // An invite flag of 3 means the other user is waiting for my approval, so only the
                // accept button is shown and the bottom bar is hidden.
                if (contact.getInviteFlag() == 3) {
                    // 等待我同意
                    receiverLayout.setVisibility(View.VISIBLE);
                    contactFriendLayout.setVisibility(View.GONE);
                } else {
                    // 陌生人或我请求别人是否同意
                    contactFriendLayout.setVisibility(View.VISIBLE);
                    addFriendLayout.setVisibility(View.VISIBLE);
                    // Non-friends get the add button always, and the send-message button only when
                    // the screen was opened with source "4".
                    sendMessageLayout.setVisibility("4".equals(source) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private void updateInfoText() {
        // The summary joins the address with every "市" removed (e.g. "杭州市" becomes "杭州"), then the
        // generation, birthday and gender labels from the birthday and gender. If the joined text
        // is empty, the row is hidden.
        StringBuilder s = new StringBuilder();
        if (StringUtil.isNotEmpty(contact.getAddress())) {
            s.append(contact.getAddress().replace("市", ""));
        }
        s.append(RecommendUtil.generationLabel(contact.getBirthday()));
        s.append(DateUtil.getBirthdayLabel(contact.getBirthday()));
        s.append(RecommendUtil.genderLabel(contact.getGender()));

        if (StringUtil.isNotEmpty(s.toString())) {
            infoText.setText(s.toString());
        } else {
            infoText.setVisibility(View.GONE);
        }
        introText.setText(contact.getSignature());
        // The placeholder is shown only when both the signature and the text just set are empty.
        if (StringUtil.isEmpty(introText.getText().toString()) && StringUtil.isEmpty(contact.getSignature())) {
            introText.setText("这个人很懒，什么也没留下~");
        }
        // Friends other than oneself also get the phone line and the ID row.
        if (!isSelf && contact.getContactFlag() == 1)// 好友
        {
            updatePhone();
            idText.setVisibility(View.VISIBLE);
            idText.setText("ID: " + contact.getAccountId());
        }
    }

    public void updatePhone() {
        // 查询手机本地有，显示一行（电话：****）
        if (RecommendUtil.isInCache(GroupPersonalActivity.this, contact.getMobile())) {
            telText.setVisibility(View.VISIBLE);
            telText.setText("电话：" + contact.getMobile());
        } else {
            telText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // All three extras are read before initViews runs, because isSelf and the first bind both
        // depend on accountId.
        accountId = getIntent().getLongExtra("showAccountId", 0);
        source = getIntent().getStringExtra("source");
        roomId = getIntent().getLongExtra("roomId", 0);
        // An invalid id shows a toast and finishes the screen.
        if (accountId <= 0) {
            LogToast.showToast(context, "无效的联系人");
            finish();
        }
    }

    @Override
    protected void initViews(View contentView) {
        // The geocoder is set up here and released in onDestroy; bindContactInfo uses it for
        // reverse geocoding.
        geoCoderHelper = GeoCoderHelper.getInstance();
        geoCoderHelper.init();
        zqUtil = ZqSingletonUtil.getSharedInstance();
        // Computed before the top bar and the avatar are set up, since both read isSelf.
        isSelf = BaseApplication.getInstance().getAccountId() == accountId;

        topbar = (Topbar) findView(R.id.topbar);
        initTopbar();

        scrollView = (ScrollView) findView(R.id.scrollView);

        headImage = (CircleImg) findView(R.id.iv_head);// 头像
        headImage.setBorderWidth(R.dimen.image_border_size);
        // Oneself gets a white avatar border, and others get a fixed parsed color.
        headImage.setBorderColor(isSelf ? Color.WHITE : Color.parseColor("#3afeb7"));

        nameText = (TextView) findView(R.id.tv_name);// 姓名

        infoLayout = (LinearLayout) findView(R.id.ll_info);// 下部信息布局
        idText = (TextView) findView(R.id.tv_id);// id
        prestigeText = (TextView) findView(R.id.tv_ww);// 威望值
        telText = (TextView) findView(R.id.tv_tel);// 电话
        commonGroupText = (TextView) findView(R.id.tv_common_group);// 共同群组数量
        commonGroupLayout = (RelativeLayout) findView(R.id.rl_common_group);// 共同群
        infoText = (TextView) findView(R.id.tv_info);// 个人信息概述
        introText = (TextView) findView(R.id.tv_introducation);// 个人简介
        moreLayout = (RelativeLayout) findView(R.id.rl_more);// 更多

        receiverLayout = (RelativeLayout) findView(R.id.rl_receiver);// 接受邀请
        contactFriendLayout = (LinearLayout) findView(R.id.ll_contact_friend);// 底部按钮
        addFriendLayout = (RelativeLayout) findView(R.id.rl_add_friend);// 加好友
        sendMessageLayout = (RelativeLayout) findView(R.id.rl_send_message);// 发消息

        tipLayout = (RelativeLayout) findView(R.id.rl_tip);// 提示
        tipText = (TextView) findView(R.id.tv_tip);

        headImage.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        sendMessageLayout.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        commonGroupLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        adjustSelfLayout();

        // The cached contact for oneself comes from the session and for others from the local
        // contact store. If neither has one, the screen stays empty until loadPersonInfo's reply
        // arrives.
        if (isSelf) {
            contact = BaseApplication.getInstance().getCloudContact();
        } else {
            contact = ContactHelper.findContact(this, accountId);
        }
        if (contact != null) {
            bindContactInfo();
        }
        loadPersonInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_personal;
    }

    /**
     * Required by ListDialog.ItemClickListener; no dialog items are handled here.
     */
    @Override
    public void onItemClick(BaseAdapter adapter, int position) {
    }

    @Override
    public void onFailure(Object tag, HTTPException exception) {
        showLoadingView();
        showToast(getString(R.string.net_error));
    }

    @Override
    public void onSuccess(Object tag, String responseStr) {
        dismissLoadingDialogIfShown();
        showLoadingView();
        JSONObject response;
        try {
            response = new JSONObject(responseStr);
            String message = response.optString("msg");
            boolean ok = response.optBoolean("ok");
            int errcode = response.optInt("code");
            JSONArray array;
            if (ok) {
                if (tag.equals("getMobilePerson")) {
                    JSONObject data = response.optJSONObject("data");
                    contact = CloudContact.toCloudContact(data);
                    // Shared groups replace those of an earlier reply in commonGroups, which
                    // supplies both the count text and the list handed to GroupCommonGroupAct.
                    commonGroups.clear();
                    array = data.optJSONArray("sameRoom");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            GroupModel group = new GroupModel(array.getJSONObject(i));
                            commonGroups.add(group);
                        }
                    }

                    // If another user has set viewInfoFlag to 0, the info section is hidden and
                    // the tip row is left as it was. Otherwise the tip is hidden and the info
                    // section shown.
                    if (!isSelf && contact.getViewInfoFlag() == 0) {
                        infoLayout.setVisibility(View.GONE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.VISIBLE);
                    }
                    // Binding runs before updating the buttons, and both need the contact just
                    // rebuilt above.
                    bindContactInfo();
                    updateButtonsVisibility();

                } else if (tag.equals("sendInvite")) {
                    JSONObject data = response.optJSONObject("data");
                    if (null != data) {
                        // Each list entry carries the target id under "a" and a status under "s".
                        // Only the entry for this profile's account is used. The break after the
                        // switch ends the loop once it is found, and statuses other than -5, -4,
                        // -3 and 0 show nothing.
                        array = data.optJSONArray("list");
                        if (null != array) {
                            for (int i = 0; i < array.length(); i++) {
                                if (null != array.optJSONObject(i)) {
                                    long targetId = array.optJSONObject(i).optLong("a");
                                    int status = array.optJSONObject(i).optInt("s");
                                    if (targetId == this.accountId) {
                                        switch (status) {
                                            case -5:
                                                showToast("一天内邀请同一人次数达到限制啦~");
                                                break;
                                            case -4:
                                                showToast("您在对方的黑名单中,无法发送好友请求！");
                                                break;
                                            case -3:
                                                showToast("该用户在您的黑名单中,无法发送好友请求！");
                                                break;
                                            case 0:
                                                // 发送好友请求成功！
                                                showToast("已发送好友请求，等待对方验证....");
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else if (tag.equals("receiveInvite")) {
                    // Once the invite is accepted, the accept button is hidden and a TypedValue2
                    // carrying 3000001 is posted for subscribers elsewhere.
                    receiverLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new TypedValue2(3000001));
                }
            } else {
                Log.e("TAG", "errorcode" + errcode + "msg" + message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAfterCreate(boolean isRestoringFromState) {
    }

    @Override
    public void initWidgetsAfter() {
        // Registration here is paired with unregistering in onRelease, so onEventMainThread only
        // receives events between the two.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9 comes from the add-friend click. The edited verification text returns as
        // "return_value" and is sent with the current location. The reply is handled under the
        // "sendInvite" tag. The contact is non-null here because the edit screen is only opened
        // when it exists.
        if (resultCode == Activity.RESULT_OK) {
            String remarks;
            switch (requestCode) {
                case 9:
                    // 加好友请求回调
                    remarks = data.getStringExtra("return_value");
                    GroupApi.sendInviteByMobile(contact.getAccountId() + "", contact.getMobile(), remarks, null, source,
                            LocationHelper.getLatitude(GroupPersonalActivity.this),
                            LocationHelper.getLongitude(GroupPersonalActivity.this), GroupPersonalActivity.this);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        String accountName;
        List<ImageBean> imageBeans;
        ImageBean imageBean;
        switch (v.getId()) {
            case R.id.rl_more:
                // 跳转到更多界面
                Intent intent = new Intent(context, GroupPersonalMoreAct.class);
                intent.putExtra("showContact", contact);
                intent.putExtra("source", source);
                startActivity(intent);
                break;
            case R.id.rl_common_group:
                // Passes the shared groups from the latest profile reply.
                Intent i = new Intent(context, GroupCommonGroupAct.class);
                i.putExtra("list", commonGroups);
                startActivity(i);
                break;
            case R.id.iv_head:
                // 显示头像大图
                if (contact == null) {
                    break;
                }
                imageBeans = new ArrayList<ImageBean>();
                imageBean = new ImageBean();
                imageBean.setPath(contact.getLogo());
                imageBeans.add(imageBean);
                ActivityNavigator.startImageBrowser(this, imageBeans, 0, false, false, 0);
                break;
            case R.id.rl_add_friend:// 加好友
                if (contact != null) {
                    // A room id of 0 gives a plain "我是" plus the account name. Otherwise
                    // buildInviteMessage adds the group name, and it falls back to the plain text
                    // when the group is unknown. The result is both the preset text and the hint
                    // of the edit screen opened with request code 9.
                    if (roomId == 0) {
                        accountName = "我是" + BaseApplication.getInstance().getAccountName();
                    } else {
                        accountName = buildInviteMessage();
                    }
                    ActivityNavigator.startEditActivityFull(GroupPersonalActivity.this, 9,
                            1, 30, accountName, "朋友验证",
                            accountName, getString(R.string.text_add_friend_desc), "发送");
                }
                break;
            case R.id.rl_receiver:// 接受邀请
                // The dealing dialog is dismissed at the top of onSuccess when the "receiveInvite"
                // reply arrives.
                showLoadingMessage(R.string.common_msg_dealing);
                GroupApi.receiveInvite(accountId + "", 1, GroupPersonalActivity.this);
                break;
            case R.id.rl_send_message:
                // Opens a one-to-one chat with the shown account and an empty second argument.
                ImIntents.openSingleChat(this, accountId, "");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the geocoder set up in initViews.
        geoCoderHelper.destroy();
    }

    @Override
    public void onEventMainThread(VariantHolder aEvent) {
        if (aEvent != null) {
            // Event 105 reloads the whole profile when needRefresh allows it. Events 106 and 101
            // write the event object's text into the contact's label and remark without redrawing,
            // so they need a non-null contact. Event 110 is accepted but does nothing.
            if (needRefresh && aEvent.getCount() == 105) {
                hideLoadingView();
                loadPersonInfo();
            } else if (aEvent.getCount() == 106) {
                contact.setmLabel(aEvent.getObject().toString());
            } else if (aEvent.getCount() == 101) {
                contact.setRemark(aEvent.getObject().toString());
            } else if (aEvent.getCount() == 110) {
            }

        }
    }
}
