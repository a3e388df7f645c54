/*
 * Shows two linked chat groups side by side on a group settings page: the user's own group, looked
 * up by id through ChatGroupManager, and the bound group itself as the target. bind() fills each
 * side's logo, info row and member avatar strip with creator and admin badges, shows the remaining
 * link time, and wires clicks that open member lists or the group apply screen. The cancel button
 * appears only when the current account is creator of the own group. Confirming its dialog
 * forwards to the CancelListener given through setListener, so the actual cancel work is left to
 * the caller. If the own group cannot be found, that whole section, including the cancel button
 * and the time text, is left as inflated.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.TwoLinesLogoView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.util.ArrayList;

/**
 * 群设置页面中的联谊群信息视图
 */
public class CusLianyiGroupInfoViewInSettingPage extends LinearLayout {
    /**
     * Set by casting the constructor context in init, and used later for image loading, dialogs
     * and navigation.
     */
    private Activity activity;

    private RoundRectImage myGroupLogo;

    private RoundRectImage targetGroupLogo;

    private CusItemGroupInfoView myGroupInfo;

    private CusItemGroupInfoView targetGroupInfo;

    private View myGroupMemberFrame;

    private View targetGroupMemberFrame;

    private TwoLinesLogoView myGroupMemberLogo;

    private TwoLinesLogoView targetGroupMemberLogo;

    private View cancelLianyiButton;

    private View groupRelationTimeFrame;

    private TextView restRelationTimeText;

    private View restTimeIndicator;

    /**
     * Null until setListener is called; while null, confirming the cancel dialog does nothing.
     */
    private CancelListener listener;

    private ChatGroup chatGroup;

    /**
     * Resolved in bind from the original "my" id; may be null, in which case the own-group section
     * is skipped.
     */
    private ChatGroup myGroup;

    /**
     * Always the same object that was passed to bind.
     */
    private ChatGroup targetGroup;

    /**
     * Both ids are captured in bind and read later by the click listeners.
     */
    private long myId;

    private long targetId;

    public CusLianyiGroupInfoViewInSettingPage(Context context) {
        super(context);
        init(context);
    }

    public CusLianyiGroupInfoViewInSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusLianyiGroupInfoViewInSettingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Throws ClassCastException unless the view is created with an Activity context.
        activity = (Activity) context;
        // Inflating with this view as the root attaches the layout's children, so the findViewById
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.cus_lianyi_group_info_view, this);

        myGroupLogo = (RoundRectImage) findViewById(R.id.my_group_logo);
        targetGroupLogo = (RoundRectImage) findViewById(R.id.target_group_logo);

        myGroupInfo = (CusItemGroupInfoView) findViewById(R.id.my_group_info);
        targetGroupInfo = (CusItemGroupInfoView) findViewById(R.id.target_group_info);

        myGroupMemberFrame = findViewById(R.id.my_group_member_frame);
        targetGroupMemberFrame = findViewById(R.id.target_group_member_frame);

        myGroupMemberLogo = (TwoLinesLogoView) findViewById(R.id.my_group_member_logo);
        targetGroupMemberLogo = (TwoLinesLogoView) findViewById(R.id.target_group_member_logo);

        cancelLianyiButton = findViewById(R.id.cancel_lianyi);

        groupRelationTimeFrame = findViewById(R.id.group_relation_time_frame);

        restRelationTimeText = (TextView) findViewById(R.id.text_rest_relation_time);
        restTimeIndicator = findViewById(R.id.rest_time_indecator);
    }

    public void bind(final ChatGroup group) {
        chatGroup = group;

        // The own group is looked up by id rather than taken from the bound group, which is used
        // as the target side.
        myId = group.getOriMyIdWhenLianyi();
        myGroup = ChatGroupManager.getInstance().getGroupById(myId);

        targetId = group.getOriTargetIdWhenLianyi();
        targetGroup = group;

        // 我的群聊base信息
        if (myGroup != null) {
            // Opens the member list with the own-group members held by the bound group, passing 0
            // where the target side passes the link id.
            myGroupMemberFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BitmapUtils.openMemberList(activity, myId, 0
                            , null, "群成员", false, group.getMembersLianyiMyGroup(), 0, 0, 0);
                }
            });
            ImageLoader.getInstance().display(activity, myGroupLogo, myGroup.getLogo());
            myGroupInfo.bindChatGroup(myGroup);
            myGroupInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both info rows open the same apply screen with the link id and mode 2,
                    // differing only in the group id.
                    ImIntents.openApplyGroup(activity, myId, group.getLianyiId(), 2);
                }
            });

            // 当前用户是我方群的创建者时才可取消联谊
            if (group.getMemberAdminFlagOnlyMyGroupForLianyi(BaseApplication.getInstance().getAccountId()) == GroupMember.ADMIN_FLAG_CREATOR) {
                cancelLianyiButton.setVisibility(VISIBLE);
                cancelLianyiButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only confirms; the listener is read at click time, so one set
                        // after bind still receives the cancel.
                        new DialogBuilder.Builder(activity)
                                .setMessage("确定取消联谊吗？")
                                .setButtonListener(new DialogBuilder.Builder.ButtonClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, View view) {
                                        if (listener != null) {
                                            listener.onCancel();
                                        }
                                    }
                                }).create().show();
                    }
                });
                // Both branches give the time frame the same background and hide the indicator;
                // only the button visibility differs.
                groupRelationTimeFrame.setBackgroundResource(R.drawable.public_full_margin_15dp_divider_blank_normal);
                restTimeIndicator.setVisibility(INVISIBLE);
            } else {
                cancelLianyiButton.setVisibility(GONE);
                groupRelationTimeFrame.setBackgroundResource(R.drawable.public_full_margin_15dp_divider_blank_normal);
                restTimeIndicator.setVisibility(INVISIBLE);
                // Clears any click listener on the time frame.
                groupRelationTimeFrame.setOnClickListener(null);
            }

            // Text covers the span from the current time to the link expiry time, formatted by
            // DateUtil.
            restRelationTimeText.setText(DateUtil.formatRemaining(System.currentTimeMillis(), group.getLianyiExpireTime()));

            // 我的群成员
            TwoLinesLogoView myMemberLogos = myGroupMemberLogo;
            // The avatar strip is set to circular crops with no item clicks and no right button.
            myMemberLogos.enableCircleCut();
            myMemberLogos.setAllowClick(false);
            myMemberLogos.setIsRightButtonAlwaysShow(false);
            myMemberLogos.setNeedRightButton(false);

            // The badge array below runs parallel to this list: index i holds member i's badge
            // drawable, or 0 for none.
            ArrayList<GroupMember> members = group.getMembersLianyiMyGroup();
            // Example: members [creator, plain, admin] give [icon_flag_creator, 0,
            // icon_flag_manager].
            int[] adminFlagResIds = new int[members.size()];
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_CREATOR) {
                    adminFlagResIds[i] = R.drawable.icon_flag_creator;
                } else if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_ADMIN) {
                    adminFlagResIds[i] = R.drawable.icon_flag_manager;
                } else {
                    adminFlagResIds[i] = 0;
                }
            }

            ArrayList<String> urls = new ArrayList<>();
            // With no members, the current user's contact is added to this list with admin flag 2
            // and a one-entry creator badge array, so the strip never shows empty and both arrays
            // keep the same length.
            if (members.size() == 0) {
                GroupMember member = new GroupMember(BaseApplication.getInstance().getCloudContact());
                member.setAdminFlag(2);
                members.add(member);
                adminFlagResIds = new int[]{R.drawable.icon_flag_creator};
            }

            // Built after the placeholder step, so the URL list matches the badge array one to
            // one.
            for (int i = 0; i < members.size(); i++) {
                urls.add(members.get(i).getLogo());
            }
            myMemberLogos.setImagesWithOverlays(urls, null, CircularImage.class, null, null, adminFlagResIds);
        }

        // 目标群聊信息
        if (targetGroup != null) {
            // Unlike the own side, the target member list is opened with the link id as its second
            // argument.
            targetGroupMemberFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BitmapUtils.openMemberList(activity, targetId, group.getLianyiId()
                            , null, "群成员", false, group.getMembersLianyiTargetGroup(), 0, 0, 0);
                }
            });

            ImageLoader.getInstance().display(activity, targetGroupLogo, targetGroup.getLogo());
            targetGroupInfo.bindChatGroup(targetGroup);
            targetGroupInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImIntents.openApplyGroup(activity, targetId, group.getLianyiId(), 2);
                }
            });

            TwoLinesLogoView targetMemberLogos = targetGroupMemberLogo;
            targetMemberLogos.enableCircleCut();
            targetMemberLogos.setAllowClick(false);
            targetMemberLogos.setIsRightButtonAlwaysShow(false);
            targetMemberLogos.setNeedRightButton(false);

            // Unlike the own side, an empty target member list gets no placeholder, and empty
            // arrays are passed on.
            ArrayList<GroupMember> members = group.getMembersLianyiTargetGroup();
            int[] adminFlagResIds = new int[members.size()];
            for (int i = 0; i < members.size(); i++) {
                GroupMember member = members.get(i);
                if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_CREATOR) {
                    adminFlagResIds[i] = R.drawable.icon_flag_creator;
                } else if (member.getAdminFlag() == GroupMember.ADMIN_FLAG_ADMIN) {
                    adminFlagResIds[i] = R.drawable.icon_flag_manager;
                } else {
                    adminFlagResIds[i] = 0;
                }
            }

            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < members.size(); i++) {
                urls.add(members.get(i).getLogo());
            }
            targetMemberLogos.setImagesWithOverlays(urls, null, CircularImage.class, null, null, adminFlagResIds);
        }
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public interface CancelListener {
        void onCancel();
    }
}
