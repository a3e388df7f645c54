/*
 * Shows another user's profile card, from which the viewer can follow or unfollow them, open a
 * chat, edit a remark or send a friend invite. initViews binds the views first; then initData
 * reads accountId and homeId from the intent and calls loadContact, whose getMobilePerson reply
 * fills contact and postList and then calls refreshView. The follow state lives in contact's
 * relation flag: the follow button changes it after each successful request, and finish returns it
 * to the caller. Results from the remark editor (request 9) and from request 1009 arrive in
 * onActivityResult, and onResume re-reads the locally cached contact to refresh the names shown.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFriendInformation extends AbsBaseFragmentActivity implements View.OnClickListener {

    protected CloudContact contact;
    protected long accountId;
    protected long homeId;
    /**
     * Built once, when the activity object is constructed, from the full local contact list.
     */
    private final ArrayList<Contact> contacts = ContactController.getAllContacts(BaseApplication.getInstance());
    /**
     * Passed as the first argument of getMobilePerson; nothing here changes it from 0.
     */
    private int sourceType = 0;
    /**
     * The signed-in user's id, compared with accountId to hide the bottom bar and to block remark
     * editing on one's own profile.
     */
    private long myAccountId;

    private Topbar topbar;
    private ImageView blankImage;
    private LinearLayout bottomLayout;
    private RelativeLayout noDataLayout;
    private ImageView headView;
    private TextView nameText;
    private TextView nickNameText;
    private TextView remarkNameText;
    private TextView followText;
    private TextView messageText;
    private LinearLayout contentLayout;
    private LinearLayout editLayout;
    private LinearLayout imgLayout;
    /**
     * Holds posts collected from the profile reply; initData creates it before loadContact runs,
     * because the success callback appends to it.
     */
    private List<VirtualHomePostInfo> postList;

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        blankImage = (ImageView) findView(R.id.iv_blank);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
        headView = (ImageView) findView(R.id.iv_head);
        nameText = (TextView) findView(R.id.tv_name);
        nickNameText = (TextView) findView(R.id.tv_nick_name);
        remarkNameText = (TextView) findView(R.id.tv_remark_name);
        followText = (TextView) findView(R.id.tv_follow);
        messageText = (TextView) findView(R.id.tv_message);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        editLayout = (LinearLayout) findView(R.id.ll_edit);
        imgLayout = (LinearLayout) findView(R.id.ll_img);
    }

    /**
     * The callback branches on its tag. getMobilePerson rebuilds contact, collects posts and
     * redraws. editMTProfile copies the current contact into the app-wide cache and posts a
     * profile update. On failure the blank image is hidden and the no-data panel is shown.
     */
    private void loadContact(long userId) {
        hideLoadingView();
        GroupApi.getMobilePerson(sourceType, userId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object url, JSONObject response) {
                if (url.equals("getMobilePerson")) {
                    contact = CloudContact.toCloudContact(response);
                    // Only entries of type 1 add a post, and from each only the first element of
                    // its json.feedArr array; for example, three type-1 entries holding two feeds
                    // each yield three posts.
                    JSONArray personActiveAry = response.optJSONArray("personActiveList");
                    if (personActiveAry != null) {
                        for (int i = 0; i < personActiveAry.length(); i++) {
                            JSONObject obj = personActiveAry.optJSONObject(i);
                            int type = obj.optInt("type");
                            if (type == 1) {
                                JSONObject detail = obj.optJSONObject("json");
                                if (detail != null) {
                                    JSONArray array = detail.optJSONArray("feedArr");
                                    if (array != null && array.length() > 0) {
                                        JSONObject jsonObject = array.optJSONObject(0);
                                        if (jsonObject != null) {
                                            VirtualHomePostInfo postInfo = new VirtualHomePostInfo(array.optJSONObject(0));
                                            postList.add(postInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // refreshView reads contact with no null check, so it must run only after
                    // contact has been assigned above.
                    refreshView();
                    showLoadingView();
                } else if (url.equals("editMTProfile")) {
                    BaseApplication.getInstance().updateCloudContact(contact);
                    sendProfileUpdateBroadcast();
                }
            }

            @Override
            public void onFailure(Object url, String errmsg) {
                blankImage.setVisibility(View.GONE);
                showLoadingView();
                showToast(getString(R.string.net_error));
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initData() {
        myAccountId = BaseApplication.getInstance().getAccountId();
        accountId = getIntent().getLongExtra("accountId", 0);
        homeId = getIntent().getLongExtra("homeId", 0);
        // A missing or non-positive accountId closes the screen before any listener is attached or
        // any request is sent.
        if (accountId <= 0) {
            LogToast.showToast(context, "无效的联系人");
            finish();
        } else {
            if (myAccountId == accountId) {
                bottomLayout.setVisibility(View.GONE);
            }

            topbar.setSectionsVisible(true, false, false);
            topbar.setTitle("详细资料");
            topbar.setmListener(new Topbar.OnTopbarClickListener() {
                @Override
                public void onLeftClick(View v) {
                    // contact may still be null here if the profile reply has not arrived yet.
                    ActivityNavigator.startFriendSetting(context, accountId, contact);
                }

                @Override
                public void onRight2Click(View v) {

                }

                @Override
                public void onRightClick(View v) {
                    finish();
                }
            });

            postList = new ArrayList<>();
            loadContact(accountId);

            editLayout.setOnClickListener(this);
            followText.setOnClickListener(this);
            messageText.setOnClickListener(this);
            contentLayout.setOnClickListener(this);

        }
    }

    /**
     * For both name fields the remark wins over the name. The group nickname is looked up in the
     * contact's nickname map by homeId, and the field is cleared when no nickname is found.
     */
    private void refreshView() {
        if (StringUtil.isNotEmpty(contact.getRemark())) {
            nameText.setText(contact.getRemark());
            remarkNameText.setText(contact.getRemark());
        } else {
            nameText.setText(contact.getName());
            remarkNameText.setText(contact.getName());
        }
        if (StringUtil.isNotEmpty(contact.getNicknameJsonMap().get(homeId))) {
            nickNameText.setText("群内昵称: " + contact.getNicknameJsonMap().get(homeId));
        } else {
            nickNameText.setText("");
        }

        ImageLoader.getInstance().display(context, headView, contact.getLogo());

        // Media from posts of type 1 or 2 that have a non-empty media list are merged in post
        // order into one strip of thumbnails.
        List<MediaResource> resultMediaList = new ArrayList<>();
        for (int i = 0; i < postList.size(); i++) {
            VirtualHomePostInfo postInfo = postList.get(i);
            if ((postInfo.getType() == 1 || postInfo.getType() == 2) && postInfo.getMediaList() != null && postInfo.getMediaList().size() > 0) {
                resultMediaList.addAll(postInfo.getMediaList());
            }
        }
        // Four thumbnails share the width left after the dp2px(140) allowance; for example, a
        // 1080-wide screen where dp2px returns 420 gives (1080 - 420) / 4 = 165 pixels per square
        // thumbnail.
        int screenWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 140)) / 4;
        // A single LayoutParams object is shared by every thumbnail, so all of them get the same
        // size and the same right margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        // The strip is cleared first so that a repeated refresh does not append the same
        // thumbnails twice.
        imgLayout.removeAllViews();
        for (MediaResource mediaResource : resultMediaList) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().display(context, imageView, mediaResource.getFilePath());
            layoutParams.setMargins(0, 0, DensityUtil.dp2px(context, 5), 0);
            imageView.setLayoutParams(layoutParams);
            imgLayout.addView(imageView);
        }

        // Relation flags 2 and 4 are shown as followed and any other value shows the follow
        // prompt; onClick treats the same pair as followed.
        if (contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4) {
            followText.setText("已关注");
        } else {
            followText.setText("+关注");
        }
    }

    /**
     * Sends the remark that onActivityResult already put on contact. On success both name fields
     * show it; on failure the server message is shown, and the local remark stays changed.
     */
    private void saveRemark() {
        hideLoadingView();
        GroupApi.setRemark(accountId, contact.getRemark(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                showToast("修改备注成功");
                remarkNameText.setText(contact.getRemark());
                nameText.setText(contact.getRemark());
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                showLoadingView();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The intent goes onto the event bus, not out as a system broadcast; GroupFriendSetting
     * listens for this action to refresh its list.
     */
    private void sendProfileUpdateBroadcast() {
        Intent intent = new Intent("com.valleren.action.update.my.profile");
        mEventBus.post(intent);
    }

    @Override
    protected void initViews(View view) {
        // The views must be bound before initData, which uses bottomLayout, topbar and the click
        // targets.
        findViews();
        initData();
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The caller receives the current relation flag, or 1 if the profile never loaded.
        data.putExtra("follow", contact != null ? contact.getRelationFlag() : 1);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_friend_info;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Request 1009 sends the returned text as the invite message. The reply's list[0].s
            // decides the outcome: zero or more means the request was sent, and a negative value
            // shows a refusal dialog. An empty or missing list shows a no-match toast, and any
            // exception during parsing shows a parse-error toast.
            if (requestCode == 1009) {
                final String nickStr = data.getStringExtra("return_value");
                GroupApi.sendInviteByMobile("" + contact.getAccountId(), contact.getMobile(), nickStr, null, "2", LocationHelper
                        .getLatitude(this), LocationHelper.getLongitude(this), new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject obj) {
                        try {
                            JSONArray jAry = JsonUtils.getTypedJsonValue(obj, "list", JSONArray.class);
                            if (jAry != null && jAry.length() > 0) {
                                int s = JsonUtils.getTypedJsonValue(jAry.getJSONObject(0), "s", Integer.class);
                                if (s >= 0) {
                                    LogToast.showToast(context, "好友请求发送成功");
                                } else {
                                    new DialogBuilder.Builder(context).setMessage("发送失败\n\n" + contact.getName() + "拒绝了你的好友申请").setCancelable
                                            (true).build().show();
                                }
                            } else {
                                LogToast.showToast(context, "没有匹配到搜索结果");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogToast.showToast(context, "数据解析错误");
                        }

                    }

                    @Override
                    public void onFailure(Object tag, String errmsg) {
                        LogToast.showToast(context, errmsg);
                    }
                });
            } else if (9 == requestCode) {
                if (data != null) {
                    String remark = data.getStringExtra("return_value");
                    // An empty remark is replaced by the account id as text (account 12345 becomes
                    // "12345") before saveRemark sends it.
                    if (StringUtil.isEmpty(remark)) {
                        contact.setRemark(accountId + "");
                    } else {
                        contact.setRemark(remark);
                    }

                    saveRemark();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_content:
                // Opens the full profile page for the same account.
                Intent intent = new Intent(context, GroupPersonInformation.class);
                intent.putExtra("accountId", accountId);
                startActivity(intent);
                break;
            case R.id.ll_edit:
                // Request code 9 sends the editor's result to the remark branch of
                // onActivityResult.
                if (myAccountId != accountId && contact != null) {
                    ActivityNavigator.startEditActivity(this, 9, 2, 4, "请填写备注", "备注", contact.getRemark());
                }
                break;
            case R.id.tv_follow:
                if (contact == null) {
                    break;
                }
                // Flags 2 and 4 count as followed. Unfollowing maps 2 to 1 and 4 to 3, and
                // following maps 1 to 2 and any other value to 4, so each of the pairs 1/2 and 3/4
                // toggles within itself. The flag and label change only in the success callbacks,
                // so a failed request leaves both as they were.
                if (contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4) {
                    GroupApi.unfollowPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            if (contact.getRelationFlag() == 2) {
                                contact.setRelationFlag(1);
                            } else {
                                contact.setRelationFlag(3);
                            }
                            followText.setText("+关注");
                        }

                        @Override
                        public void onFailure(Object tag, String errmsg) {
                            LogToast.showToast(context, errmsg);
                        }
                    });
                } else {
                    GroupApi.followPerson(contact.getAccountId(), new RoomApi.ResponseCallback() {
                        @Override
                        public void onSuccess(Object tag, JSONObject response) {
                            if (contact.getRelationFlag() == 1) {
                                contact.setRelationFlag(2);
                            } else {
                                contact.setRelationFlag(4);
                            }
                            contact.setConcern(true);
                            followText.setText("已关注");
                        }

                        @Override
                        public void onFailure(Object tag, String errmsg) {
                            LogToast.showToast(context, errmsg);
                        }
                    });
                }
                break;
            case R.id.tv_message:
                // Opens a one-to-one chat with this account.
                ImIntents.openSingleChat(this, accountId, "");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the cached contact without creating one. When a contact is found, its remark (or
        // its name if there is no remark) replaces the title and both name fields, so a remark
        // changed on another screen shows on return.
        CloudContact profile = ContactHelper.findContactNoCreate(context, 0L, accountId);
        if (profile != null) {
            topbar.setTitle(StringUtil.isNotEmpty(profile.getRemark()) ? profile.getRemark() : profile.getName());
            nameText.setText(StringUtil.isNotEmpty(profile.getRemark()) ? profile.getRemark() : profile.getName());
            remarkNameText.setText(StringUtil.isNotEmpty(profile.getRemark()) ? profile.getRemark() : profile.getName());
        }
    }
}
