/*
 * Lets a user pick how many people to invite and then share an invite link for either a home or a
 * hall. initViews binds the widgets, then initData reads the intent extras and starts one of two
 * loads: a home detail request when roomId is -1, or otherwise a room request followed by a
 * creator request. Both loads end in updateHeaderViews, which fills the card and stores
 * creatorName and homeName for the later share summary. Tapping the invite view validates the
 * count and, depending on invitelType, calls inviteGuest or inviteFans; the success response
 * supplies the URLs for the share menu.
 */
package com.valleren.zq.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.share.ShareHelper;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitelManagerAct extends AbsBaseFragmentActivity {
    private Topbar topbar;// 标题
    private TextView titleView, topicView, quanliaoView, villageView, joinNumberView, invitelView;
    private LinearLayout numLayout;
    private ImageView headView;
    private ImageView personLogoView;
    private EditText numberEdit;
    private VirtualHomeInfo homeInfo;
    private long roomId;
    private String shareWxUrl;
    private CloudContact currentContact;
    /**
     * Must agree with the load that roomId selected: the type 1 branches read homeInfo, all other
     * values read hall, and whichever object was not loaded stays null.
     */
    private int type/* 1 家园，其他 大厅*/;
    private int invitelType;// 1 邀请圈董 2 邀请圈粉
    private Hall hall;
    private long homeId;
    private String shareUrl;
    /**
     * Set only by updateHeaderViews and read only by the share summary, so they stay null until a
     * load has finished.
     */
    private String creatorName, homeName;
    /**
     * Overwritten from the edit box on each invite tap before it is sent, so the initial "10" is
     * never sent as it is.
     */
    private String inviteCount = "10";

    @Override
    protected void initViews(View view) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_invitel_manager;
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        titleView = (TextView) findView(R.id.tv_title);
        headView = (ImageView) findView(R.id.iv_head);
        personLogoView = (ImageView) findView(R.id.iv_person_logo);
        topicView = (TextView) findView(R.id.tv_topic);
        quanliaoView = (TextView) findView(R.id.tv_quanliao);
        joinNumberView = (TextView) findView(R.id.tv_join_number);
        villageView = (TextView) findView(R.id.tv_village);
        invitelView = (TextView) findView(R.id.tv_invitel);
        numberEdit = (EditText) findView(R.id.et_number);
        numLayout = (LinearLayout) findView(R.id.ll_num);
    }

    private void initData() {
        // -1 marks an absent extra; a roomId of -1 later selects the home load path.
        roomId = getIntent().getLongExtra("roomId", -1);
        homeId = getIntent().getLongExtra("homeId", -1);
        type = getIntent().getIntExtra("type", -1);
        // Defaults to 1 when absent; 1 shows the count row and shares through inviteGuest, while
        // any other value hides the row and uses inviteFans.
        invitelType = getIntent().getIntExtra("invitelType", 1);
        currentContact = GroupApplication.getInstance().getCloudContact();
        if (invitelType == 1) {
            topbar.setTitle("");
            numLayout.setVisibility(View.VISIBLE);
        } else {
            topbar.setTitle("");
            numLayout.setVisibility(View.GONE);
        }
        topbar.setSectionsVisible(true, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
        // A home needs one request; a hall needs the room and then its creator list, and the
        // second request starts only after the first succeeds.
        if (roomId == -1) {
            loadHomeInfo();
        } else {
            loadHallInfo();
        }
        invitelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty or below 1 is rejected first, then above 500. For
                // example, "0" gets the first toast, "501" gets the second, and "25" goes to the
                // request picked by invitelType.
                inviteCount = numberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inviteCount) || Integer.parseInt(inviteCount) < 1) {
                    showToast("请输入大于1的值");
                } else if (Integer.parseInt(inviteCount) > 500) {
                    showToast("请输入小于500的值");
                } else {
                    if (invitelType == 1) {
                        shareInviteLink(inviteCount);
                    } else {
                        createInviteCode(inviteCount);
                    }
                }
            }
        });
        // Puts the cursor after whatever text the layout preset.
        numberEdit.setSelection(numberEdit.getText().toString().trim().length());
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps typed values into 1..500. setText here re-enters this callback with the
                // clamped text, which is then in range, so the recursion stops after one step:
                // typing 600 becomes "500" and typing 0 becomes "1".
                String nums = s.toString().trim();
                if (StringUtil.isNotEmpty(nums)) {
                    int num = Integer.valueOf(nums);
                    if (num > 500) {
                        numberEdit.setText("500");
                        showToast("请填写不大于500的数字");
                    }
                    if (num < 1) {
                        numberEdit.setText("1");
                        showToast("请填写大于1的数字");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills the header card from whichever model was loaded and records creatorName and homeName.
     * invitelType 1 and 2 differ only in the title wording and the order the images load; any
     * other invitelType leaves the views untouched. In the hall branches the title names the
     * signed-in contact, while creatorName comes from the hall's creator, which loadCreatorInfo
     * may have replaced.
     */
    private void updateHeaderViews() {
        if (invitelType == 1) {
            if (type == 1) {
                creatorName = homeInfo.getHomePerson().getName();
                homeName = homeInfo.getName();
                titleView.setText(homeInfo.getHomePerson().getName() + "邀请你加入圈子,成为圈董");// 邀请你加入圈子,成为圈董

                ImageLoader.getInstance().display(context, personLogoView,
                        homeInfo.getHomePerson().getLogo());
                ImageLoader.getInstance().display(context, headView,
                        homeInfo.getLogo());
                topicView.setText(homeInfo.getName() + "");
                quanliaoView.setVisibility(View.GONE);
                // Appending "" turns the count into text, so setText gets a CharSequence rather
                // than a number that TextView would read as a resource id.
                joinNumberView.setText(homeInfo.getTotalNum() + "");
                villageView.setVisibility(View.GONE);
            } else {
                creatorName = hall.getCreatorInfo().getName();
                homeName = hall.getName();
                titleView.setText(currentContact.getName()
                        + "邀请你加入圈董,成为圈董,一起提问互动");
                ImageLoader.getInstance().display(context, personLogoView,
                        currentContact.getLogo());
                ImageLoader.getInstance().display(context, headView,
                        hall.getHomeInfo().getLogo());

                // A hall without an upcoming topic hides the topic line instead of calling
                // getContent on null.
                if (hall.getNextTopic() == null) {
                    topicView.setVisibility(View.GONE);
                } else {
                    topicView.setText(hall.getNextTopic().getContent() + "");// 话题提问
                }
                quanliaoView.setText(hall.getName() + "");// 群聊
                joinNumberView.setText(hall.getMemberCount() + "");
                villageView.setText(hall.getHomeInfo().getName() + "");
            }
        } else if (invitelType == 2) {
            if (type == 1) {
                creatorName = homeInfo.getHomePerson().getName();
                homeName = homeInfo.getName();
                titleView.setText(homeInfo.getHomePerson().getName() + "邀请你加入圈子,成为圈粉");// 邀请你加入圈子,成为圈粉

                ImageLoader.getInstance().display(context, headView,
                        homeInfo.getLogo());
                ImageLoader.getInstance().display(context, personLogoView,
                        homeInfo.getHomePerson().getLogo());
                topicView.setText(homeInfo.getName() + "");
                quanliaoView.setVisibility(View.GONE);
                joinNumberView.setText(homeInfo.getTotalNum() + "");
                villageView.setVisibility(View.GONE);

            } else {
                creatorName = hall.getCreatorInfo().getName();
                homeName = hall.getName();
                titleView.setText(currentContact.getName()
                        + "邀请你加入圈董,成为圈粉");// 邀请你加入圈董,成为圈粉
                ImageLoader.getInstance().display(context, personLogoView,
                        currentContact.getLogo());
                ImageLoader.getInstance().display(context, headView,
                        hall.getHomeInfo().getLogo());

                if (hall.getNextTopic() == null) {
                    topicView.setVisibility(View.GONE);
                } else {
                    topicView.setText(hall.getNextTopic().getContent() + "");// 话题提问
                }
                quanliaoView.setText(hall.getName() + "");// 群聊
                joinNumberView.setText(hall.getMemberCount() + "");
                villageView.setText(hall.getHomeInfo().getName() + "");
            }
        }
    }

    /**
     * 分享邀请链接
     */
    private void shareInviteLink(String inviteCount) {
        showWaiting();
        // For type 1 it sends the home id with the constant 1 in the hall-id slot; otherwise it
        // sends the hall's home id and the hall id. The count goes as text, together with type.
        // This needs homeInfo or hall loaded first.
        GroupApi.inviteGuest(type == 1 ? homeInfo.getId() : hall.getHomeInfo().getId(), type == 1 ? 1 : hall.getId(),inviteCount, type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                // optString returns an empty string for a missing key, so ShareData never receives
                // null URLs.
                shareUrl = resp.optString("url");
                shareWxUrl = resp.optString("wxUrl");

                ShareData sd = new ShareData();
                sd.setTargetUrl(shareUrl);
                sd.setWebUrl(shareWxUrl);
                sd.setTitle("");
                // The summary is built from the names stored by the last header update.
                sd.setSummary(creatorName + "" + (type == 1 ? "" : "")
                        + "" + homeName + "");


                sd.setImageUrl(ShareHelper.logoUrl);

                new ShareMenuDialog(context, shareUrl, sd, 2).showAtBottom();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }

    /**
     * 根据家园id得到家园详情
     */
    private void loadHomeInfo() {
        showWaiting();
        GroupApi.getHomeDetail(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                homeInfo = new VirtualHomeInfo(resp);
                updateHeaderViews();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }


    /**
     * 生成邀请链接并分享
     */
    private void createInviteCode(String inviteCount) {
        showWaiting();
        // Uses the same request arguments and share flow as shareInviteLink, but calls inviteFans;
        // it is reached only when invitelType is not 1.
        GroupApi.inviteFans(type == 1 ? homeInfo.getId() : hall.getHomeInfo().getId(), type == 1 ? 1 : hall.getId(), inviteCount, type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                shareUrl = resp.optString("url");
                shareWxUrl = resp.optString("wxUrl");

                ShareData sd = new ShareData();
                sd.setTargetUrl(shareUrl);
                sd.setWebUrl(shareWxUrl);
                sd.setTitle("");
                sd.setSummary(creatorName + "" + (type == 1 ? "" : "")
                        + "" + homeName + "");


                sd.setImageUrl(ShareHelper.logoUrl);

                new ShareMenuDialog(context, shareUrl, sd, 2).showAtBottom();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }


    private void loadHallInfo() {
        showWaiting();
        GroupApi.getRoom(roomId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The room JSON builds the hall. The loading indicator stays up through
                // loadCreatorInfo, which is why only the failure path dismisses it here.
                hall = new Hall(json);
                loadCreatorInfo();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                showToast(msg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Second step of the hall load. It shows no indicator of its own because the one from
     * loadHallInfo is still up, and it dismisses that one on either outcome.
     */
    private void loadCreatorInfo() {
        GroupApi.getRoomPersonList(roomId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // Only the first entry of the creator array is used. An absent or empty array
                // keeps whatever creator the Hall parsed, and the header is still drawn.
                JSONArray personArray = json.optJSONArray("creator");
                if (personArray != null && personArray.length() > 0) {
                    VirtualHomeMember c = new VirtualHomeMember(personArray.optJSONObject(0));
                    hall.setCreatorInfo(c);
                }
                updateHeaderViews();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                showToast(msg);
            }
        });
    }
}
