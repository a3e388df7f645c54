/*
 * Shows a group's profile screen and lets the user join it, enter its chat, apply for a group+
 * listing or cancel one. initViews wires the views and the top bar, then shows a waiting dialog
 * and calls fetchGroupDetail. On success, that callback stores the GroupModel in group, binds it
 * to the views, caches a ChatGroup and calls loadMembers. The members callback merges the creator,
 * admin and common lists, then onMembersLoaded works out whether the current account is a member
 * and refreshes the buttons and member views. The click handlers read the shared state (group,
 * isMember, fellowshipId and joinType) to choose which screen to open or which request to send.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.location.LocationHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.DetailMemberLogoAdapter;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSearchDetail extends AbsBaseFragmentActivity implements View.OnClickListener {
    private RatingBar ratingBar;
    private LinearLayout divisionLayout;
    private TextView flagText;
    private TextView dormitoryText;
    private LinearLayout prestigeLayout;
    private TextView prestigeText;
    /**
     * Stays null until fetchGroupDetail parses a response, so every click path and bindGroupInfo
     * check it before use.
     */
    private GroupModel group;
    /**
     * Rebuilt on each successful member load, in order: creators, then admins, then common
     * members, with no account id repeated across these groups.
     */
    private ArrayList<GroupMember> allMembers;
    /**
     * Subset of allMembers whose admin flag was set to 2; drives the creator avatar row.
     */
    private ArrayList<GroupMember> creatorMembers;
    /**
     * Subset of allMembers whose admin flag was set to 1, excluding any account already listed as
     * creator.
     */
    private ArrayList<GroupMember> adminMembers;
    private Topbar topbar;
    private RoundRectImage logoView;
    private TextView countText;
    private TextView titleText;
    private TextView manageText;
    private View manageLine;
    private TextView memberText;
    private TextView descText;
    private ImageView mapImage;
    private TextView positionText;
    private TextView distanceText;
    private LinearLayout applyLayout;
    private TextView applyText;
    private ImageView applyImage;
    private LinearLayout createLayout;
    private LinearLayout createContainer;
    private LinearLayout manageLayout;
    private LinearLayout manageContainer;
    private LinearLayout descLayout;
    private RecyclerView memberRecycler;
    private DetailMemberLogoAdapter memberAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout evaluateLayout;
    private TextView evaluateCountText;
    /**
     * Read from the extras in initParams; a value of zero or less closes the screen, because every
     * request here is keyed on it.
     */
    private long imGroupId = 0;
    /**
     * A positive value selects the cancel path in the apply section and the fellowship route when
     * opening a member profile.
     */
    private long fellowshipId = 0;
    /**
     * Starts at 2 but initParams overwrites it whenever a bundle is present, and Bundle.getInt
     * yields 0 for a missing key.
     */
    private int joinType = 2;
    private int contactCount = 0;
    /**
     * Only ever set to true, in onMembersLoaded, when the logged-in account appears among the
     * loaded members.
     */
    private boolean isMember = false;

    private void requestJoinGroup() {
        // If the detail has not arrived yet, this restarts the fetch and shows a toast instead of
        // sending a join request.
        if (group == null) {
            loadData();
            LogToast.showToast(context, "群信息正在加载");
        } else {
            showWaiting();
            // Sends the join request with the joinType received in the extras.
            RoomApi.joinRoom(group.getGroupId(), joinType, "", 1, new HttpCallback() {

                @Override
                public void onSuccess(Object tag, String response) {
                    // The dialog is closed before parsing, so it disappears on every outcome,
                    // including a parse error.
                    dismissLoadingDialogIfShown();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        boolean ok = responseObj.optBoolean("ok");
                        String msg = responseObj.optString("msg");
                        if (ok) {
                            JSONObject data = responseObj.optJSONObject("data");
                            // If "data" is absent, optJSONObject returns null and this line
                            // throws; the catch below then shows the generic failure toast.
                            int code = data.optInt("code");
                            // Code 1 means the user was admitted at once: the cached group is
                            // refreshed, the chat opens, and this screen closes.
                            if (code == 1) {
                                ChatGroupManager.getInstance().refreshGroupInCache("" + group.getId());
                                ImIntents.openChat(context, group.getGroupId(), 0);
                                // Announces the change on the event bus with the
                                // update-chat-group-list action before this screen finishes.
                                eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));
                                finish();
                            } else if (code == 2) {
                                Intent intent = new Intent(context, GroupSearchApplyResult.class);
                                context.startActivity(intent);
                                finish();
                            } else if (code == -4) {
                                showToast("拒绝再次申请");
                            } else {
                                Intent intent = new Intent(context, GroupSearchApplyResult.class);
                                context.startActivity(intent);
                                finish();
                            }
                        } else {
                            // When ok is false, the server's own message is shown as is.
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("请求加入群失败");
                    }
                }

                @Override
                public void onFailure(Object tag, HTTPException e) {
                    dismissLoadingDialogIfShown();
                    showToast("请求加入群失败");
                }

            });
        }
    }

    /**
     * Cancels the relation identified by fellowshipId; onClick calls it only when fellowshipId is
     * positive and the current account is the group's creator.
     */
    private void exitGroup() {
        showWaiting();
        RoomApi.cancelRelation(fellowshipId, new HttpCallback() {

            @Override
            public void onSuccess(Object tag, String response) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    boolean ok = responseObj.optBoolean("ok");
                    String msg = responseObj.optString("msg");
                    // On success, it announces the chat list update and closes the screen;
                    // otherwise it shows the server message and stays.
                    if (ok) {
                        eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_CHAT_GROUP_LIST"));
                        finish();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("请求失败");
            }
        });
    }

    private void fetchGroupDetail() {
        // The same response JSON is parsed twice: once into a GroupModel for display, and once
        // into a ChatGroup for the shared cache.
        RoomApi.getRoom(imGroupId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialogIfShown();
                try {
                    GroupModel res = new GroupModel(response);
                    // The group must be set before bindGroupInfo runs. The ChatGroup must be
                    // cached before loadMembers, whose callback looks it up by id.
                    group = res;
                    bindGroupInfo();
                    ChatGroup g = new ChatGroup(response);
                    ChatGroupManager.getInstance().putKeyGroup("" + g.getId(), g);
                    GroupSearchDetail.this.loadMembers();
                } catch (Exception e) {
                    // A parse failure is only printed; the dialog is already closed, and the
                    // screen stays with whatever bindGroupInfo last set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, String errorMessage) {
                dismissLoadingDialogIfShown();
                showToast(errorMessage);
                // On a request failure the screen closes, because without a detail there is
                // nothing to display.
                finish();
            }
        });
    }

    //显示创建者的照片
    private void showCreatorMembers() {
        // The creator row is hidden when the list is null or empty; otherwise one inflated avatar
        // view is appended per creator.
        if (creatorMembers != null && creatorMembers.size() > 0) {
            createLayout.setVisibility(View.VISIBLE);
            View view;
            for (int i = 0; i < creatorMembers.size(); i++) {
                view = createMemberView(creatorMembers.get(i));
                createContainer.addView(view);
            }
        } else {
            createLayout.setVisibility(View.GONE);
        }
    }

    //显示管理员头像
    private void showAdminMembers() {
        // Same as the creator row, but for admins; members built in loadMembers are never null, so
        // createMemberView returns a view here.
        if (adminMembers != null && adminMembers.size() > 0) {
            manageLayout.setVisibility(View.VISIBLE);
            View view;
            for (int i = 0; i < adminMembers.size(); i++) {
                view = createMemberView(adminMembers.get(i));
                manageContainer.addView(view);
            }
        } else {
            manageLayout.setVisibility(View.GONE);
        }
    }

    private void updateMemberList() {
        // Nothing happens until loadMembers has filled allMembers, so a failed member load leaves
        // the list empty.
        if (allMembers != null) {
            // The adapter is created once; later loads reuse it by handing it the new list and
            // refreshing it.
            if (memberAdapter != null) {
                memberAdapter.setMembers(allMembers);
                memberAdapter.notifyDataSetChanged();
            } else {
                memberAdapter = new DetailMemberLogoAdapter(context, allMembers);
                memberAdapter.setOnItemClickListener(new DetailMemberLogoAdapter.OnLogoClickListener() {
                    @Override
                    public void onLogoClick(View v, int pos) {
                        // Checks the position against the current list before indexing, so a
                        // position beyond the list's size is ignored.
                        if (allMembers != null && pos < allMembers.size()) {
                            GroupMember m = allMembers.get(pos);
                            // Passes the isMember value at click time, so taps made after
                            // onMembersLoaded use the updated membership.
                            openMemberProfile(m, isMember);
                        }
                    }
                });
                memberRecycler.setAdapter(memberAdapter);
            }
        }
    }

    /**
     * Builds one avatar-and-name item for the creator and admin rows; it returns null only for a
     * null member.
     */
    private View createMemberView(final GroupMember member) {
        if (member == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item takes the container's default layout parameters
        // when added.
        View headView = inflater.inflate(R.layout.item_group_member_view, null);
        CircleImg logo = (CircleImg) headView.findViewById(R.id.logo);
        TextView name = (TextView) headView.findViewById(R.id.tv_name);
        ImageLoader.getInstance().display(context, logo, member.getLogo());
        name.setText(member.getName());

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads isMember when tapped rather than when built, matching the recycler row's
                // behaviour.
                openMemberProfile(member, isMember);
            }
        });
        return headView;
    }

    /**
     * Picks one of two profile screens: members, or any screen opened with a fellowship id, get
     * the route that also carries the group id and fellowship id; everyone else gets the personal
     * page with source "4".
     */
    private void openMemberProfile(GroupMember member, boolean isMember) {
        if (member != null) {
            if (isMember || fellowshipId > 0) {
                ActivityNavigator.startNoopTarget(context, imGroupId, member.getAccountId(), fellowshipId);
            } else {
                ActivityNavigator.startGroupPersonalFromSource(context, member.getAccountId(), "4");
            }
        }
    }

    private void setupTopbar() {
        topbar.setTitle("群资料");
        // The left button is the join or enter action, the right button closes the screen, and the
        // second right button does nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onLeftClick(View v) {
                // Members go straight to the group chat using the id from the extras.
                if (isMember) {
                    ImIntents.openChat(context, imGroupId, 0);
                } else {
                    // Join flag 2 sends the user to the application form with the group and
                    // joinType, flag 3 refuses with a toast, and anything else, including a group
                    // not yet loaded, goes to requestJoinGroup.
                    if (group != null && group.getJoinFlag() == 2) {
                        Intent intent = new Intent(context, GroupSearchApply.class);
                        intent.putExtra("groupModel", group);
                        intent.putExtra("joinType", joinType);
                        context.startActivity(intent);
                        finish();
                    } else if (group != null && group.getJoinFlag() == 3) {
                        showToast("群主不允许任何人加入该群，试试加入其他群吧！");
                    } else {
                        requestJoinGroup();
                    }
                }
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

    private void bindGroupInfo() {
        // On the first call from initViews group is still null, so this returns without binding;
        // the real bind happens in the fetch callback.
        if (group != null) {
            GroupIconLoader.loadGroupImage(context,
                    ImageUrls.resolveUrl(group.getLogo(), ServerConfig.currentDomain), group.getPrivacy(), group.getType(), logoView);
            positionText.setText(group.getAddress());
            countText.setText("" + group.getMemberCount());
            // Distance runs from the device's stored location to the group's coordinates and is
            // shown with a "KM" suffix.
            distanceText.setText(BitmapUtils.calculateDistance(LocationHelper.getLatitude(context), LocationHelper.getLongitude(context),
                    group.getLat(), group.getLng()) + "KM");
            ratingBar.setRating((float) group.getRoomScore());
            // The dormitory line is shown only when both school and number are non-empty;
            // otherwise it is cleared, so no stale text remains.
            if (group.getRelationRoomInfo() != null && StringUtil.isNotEmpty(group.getRelationRoomInfo().getSchool())
                    && StringUtil.isNotEmpty(group.getRelationRoomInfo().getNumber())) {
                dormitoryText.setText(group.getRelationRoomInfo().getSchool() + " " + group.getRelationRoomInfo().getNumber());
            } else {
                dormitoryText.setText("");
            }
            prestigeText.setText("" + group.getPrestige());
            // The flag label is shown only for groups that joined the division, the same condition
            // updateApplyButton uses for the apply button.
            if (group.isJoinDivision()) {
                flagText.setVisibility(View.VISIBLE);
            } else {
                flagText.setVisibility(View.GONE);
            }

            // bindHeader, toggleDescription and bindMap dereference group without checks, so they
            // rely on the null guard above.
            bindHeader();
            toggleDescription();
            bindMap();
        }
    }

    private void bindMap() {
        // A position of exactly 0,0 counts as "no location" and hides the map image.
        if (group.getLat() == 0 && group.getLng() == 0) {
            mapImage.setVisibility(View.GONE);
        } else {
            mapImage.setVisibility(View.VISIBLE);
            // The static map service takes longitude before latitude. For example, lng 116.4 and
            // lat 39.9 give "&center=116.4,39.9".
            String center = "&center=" + Double.toString(group.getLng()) + "," + Double.toString(group.getLat());
            String markers = "&markers=" + Double.toString(group.getLng()) + "," + Double.toString(group.getLat());
            String markerStyles = "&markerStyles=m,A,0xFF0000";
            String urlString = "http://api.map.baidu.com/staticimage?";
            String coords = "width=500*height=150&zoom=13";
            // The size and zoom part comes first after the "?", followed by the center, the marker
            // and the marker style pieces in that order.
            String parameters = coords + center + markers + markerStyles;
            String imgURL = urlString + parameters;
            // The static map is loaded like any other image, through the shared ImageLoader.
            ImageLoader.getInstance().display(context, mapImage, imgURL);
        }
    }

    private void bindHeader() {
        // The title is built from the group's type label, tinted with the menu colour, followed by
        // the plain group name.
        descText.setText(group.getDescription());
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder();
        String typeName = group.getType_b();
        SpannableString typeNameSpan = new SpannableString(typeName);
        // The colour span covers the whole type label and is exclusive at both ends, so the
        // appended name stays uncoloured.
        typeNameSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_bottom_menu)), 0,
                typeName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameBuilder.append(typeNameSpan);

        String platform = "";
        SpannableString typePlatformSpan = new SpannableString(platform);
        typePlatformSpan.setSpan(new ForegroundColorSpan(0xffb2b1b1), 0, platform.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameBuilder.append(typePlatformSpan);

        String groupName = group.getName();
        nameBuilder.append(groupName);
        titleText.setText(nameBuilder);
    }

    // 群描述
    private void toggleDescription() {
        // The description section is hidden when the text is empty and shown otherwise; the text
        // is set in both cases.
        if (StringUtil.isEmpty(group.getDescription())) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
        }
        descText.setText(group.getDescription());
    }

    private void onMembersLoaded() {
        // Loads the current account's contacts keyed by account id, for the contact count below.
        HashMap<Long, CloudContact> cacheFriends = ContactController.loadGroupContacts(context, BaseApplication.getInstance().getAccountId());

        // One pass over allMembers counts members who are contacts and detects whether the current
        // account is among them.
        for (GroupMember m : allMembers) {
            if (cacheFriends.containsKey(m.getAccountId())) {
                // 联系人数量
                contactCount++;
            }
            if (BaseApplication.getInstance().getAccountId() == m.getAccountId()) {
                // 当前用户是群成员
                isMember = true;
            }
        }
        // isMember must be final before these calls, because updateTopbarButton reads it to pick
        // the button label.
        updateApplyButton();
        updateTopbarButton();
        showCreatorMembers();
        showAdminMembers();
        updateMemberList();
    }

    /**
     * Without a fellowship id, the apply entry shows only for division groups, labelled as an
     * application; with one, it shows only to the creator, labelled as a cancel.
     */
    private void updateApplyButton() {
        applyImage.setVisibility(View.VISIBLE);
        // Mirrors the branches of the ll_apply click handler, so the visible label matches the
        // action a tap performs.
        if (fellowshipId > 0) {
            if (group.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
                applyText.setText("取消群+");
                applyLayout.setVisibility(View.VISIBLE);
            } else {
                applyLayout.setVisibility(View.GONE);
            }
        } else {
            if (group.isJoinDivision()) {
                applyText.setText("申请群+");
                applyLayout.setVisibility(View.VISIBLE);
            } else {
                applyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the button text from membership: "进入" (enter) for members, "加入" (join) for everyone
     * else; the left-click handler acts on the same isMember value.
     */
    private void updateTopbarButton() {
        if (isMember) {
            topbar.setTexts("", "", "进入");
        } else {
            topbar.setTexts("", "", "加入");
        }
    }

    @Override
    protected void initParams(Bundle paramBundle) {
        // With a bundle present, any missing key reads as 0, so a missing imGroupId fails the
        // check below.
        if (paramBundle != null) {
            imGroupId = paramBundle.getLong("imGroupId");
            fellowshipId = paramBundle.getLong("fellowshipId");
            joinType = paramBundle.getInt("joinType");
        }
        // Shows an error toast and finishes when no usable group id was passed.
        if (imGroupId <= 0) {
            showToast("参数异常");
            finish();
        }
    }

    @Override
    protected void initViews(View paramView) {
        topbar = (Topbar) findView(R.id.topbar);
        logoView = (RoundRectImage) findView(R.id.logoView);
        countText = (TextView) findView(R.id.tv_count);
        titleText = (TextView) findView(R.id.tv_title);
        manageText = (TextView) findView(R.id.tv_manage);
        manageLine = findView(R.id.line_manage);
        descText = (TextView) findView(R.id.tv_des_content);
        mapImage = (ImageView) findView(R.id.iv_map);
        positionText = (TextView) findView(R.id.tv_position);
        distanceText = (TextView) findView(R.id.tv_distance);
        applyLayout = (LinearLayout) findView(R.id.ll_apply);
        applyText = (TextView) findView(R.id.tv_apply);
        applyImage = (ImageView) findView(R.id.iv_apply);
        memberText = (TextView) findView(R.id.tv_member);
        createLayout = (LinearLayout) findView(R.id.ll_create);
        createContainer = (LinearLayout) findView(R.id.layout_create);
        manageLayout = (LinearLayout) findView(R.id.ll_manage);
        manageContainer = (LinearLayout) findView(R.id.layout_manage);
        descLayout = (LinearLayout) findView(R.id.ll_desc);
        evaluateLayout = (LinearLayout) findView(R.id.ll_evaluate);
        evaluateCountText = (TextView) findView(R.id.tv_evaluate_count);
        ratingBar = (RatingBar) findView(R.id.ratingbar);
        divisionLayout = (LinearLayout) findView(R.id.ll_division);
        flagText = (TextView) findView(R.id.tv_flag);
        dormitoryText = (TextView) findView(R.id.tv_dormitory);
        prestigeLayout = (LinearLayout) findView(R.id.ll_prestige);
        prestigeText = (TextView) findView(R.id.tv_prestige);

        memberText.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        divisionLayout.setOnClickListener(this);
        prestigeLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);

        memberRecycler = (RecyclerView) findView(R.id.recyclerview);
        // A horizontal layout manager makes the member avatars scroll in a single row.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRecycler.setLayoutManager(layoutManager);

        // The top bar listener is set before any data arrives, and its handlers check group for
        // null themselves.
        setupTopbar();
        bindGroupInfo();
        // The waiting dialog shown here is closed in both fetchGroupDetail callbacks.
        showWaiting();
        loadData();
    }

    /**
     * Shared by initViews and requestJoinGroup; either call repeats the detail fetch, which then
     * reloads the members too.
     */
    private void loadData() {
        fetchGroupDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_search_detail;
    }

    protected void loadMembers() {
        // Called only from the detail callback, after the ChatGroup has been cached under its id.
        RoomApi.getRoomPersonList(imGroupId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Fresh lists replace the old ones on every load, so the adapter and rows get a
                // new list each time.
                allMembers = new ArrayList<GroupMember>();
                creatorMembers = new ArrayList<GroupMember>();
                adminMembers = new ArrayList<GroupMember>();
                ArrayList<Long> ids = new ArrayList<Long>();
                // Creators are added without a duplicate check, so each creator entry, and its
                // account id, is always kept.
                JSONArray creatorArray = JsonUtils.getTypedJsonValue(data, "creator", JSONArray.class);
                if (creatorArray != null && creatorArray.length() > 0) {
                    for (int i = 0; i < creatorArray.length(); i++) {
                        try {
                            JSONObject object1 = creatorArray.getJSONObject(i);
                            GroupMember m = new GroupMember(object1);
                            // Admin flags set here are 2 for creator, 1 for admin, and 0 for
                            // common members.
                            m.setAdminFlag(2);
                            allMembers.add(m);
                            creatorMembers.add(m);
                            ids.add(m.getAccountId());
                        } catch (Exception e) {
                        }
                    }
                }

                JSONArray adminArray = JsonUtils.getTypedJsonValue(data, "admin", JSONArray.class);
                if (adminArray != null && adminArray.length() > 0) {
                    for (int i = 0; i < adminArray.length(); i++) {
                        try {
                            JSONObject object1 = adminArray.getJSONObject(i);
                            GroupMember m = new GroupMember(object1);
                            // The shared ids list gives creators priority over admins, and admins
                            // over common members. For example, creator [A], admin [A,B] and
                            // common [B,C] yield allMembers A(2), B(1), C(0), with adminMembers
                            // holding only B.
                            if (!ids.contains(m.getAccountId())) {
                                m.setAdminFlag(1);
                                allMembers.add(m);
                                adminMembers.add(m);
                                ids.add(m.getAccountId());
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                JSONArray commonArray = JsonUtils.getTypedJsonValue(data, "common", JSONArray.class);
                if (commonArray != null && commonArray.length() > 0) {
                    for (int i = 0; i < commonArray.length(); i++) {
                        try {
                            JSONObject object1 = commonArray.getJSONObject(i);
                            GroupMember m = new GroupMember(object1);
                            // Common members are added only to allMembers, because there is no
                            // separate row for them.
                            if (!ids.contains(m.getAccountId())) {
                                m.setAdminFlag(0);
                                allMembers.add(m);
                                ids.add(m.getAccountId());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Attaches the merged list to the ChatGroup cached by fetchGroupDetail, looked up
                // by the id from the extras.
                ChatGroup g = ChatGroupManager.getInstance().getGroupById(imGroupId);
                if (g != null) {
                    g.setMembers(allMembers);
                }
                // Stores the group again under the imGroupId string key, whether or not the lookup
                // found it.
                ChatGroupManager.getInstance().putKeyGroup("" + imGroupId, g);

                // Runs only after all three arrays are merged, so membership and the contact count
                // see the complete list.
                GroupSearchDetail.this.onMembersLoaded();
            }

            @Override
            public void onFailure(Object tag, String response) {
                // A failure is only logged, so the member rows, buttons and isMember keep their
                // earlier state.
                LogToast.logError("获取群成员信息", response + "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The member text and division layout have listeners but do nothing when tapped.
            case R.id.tv_member:
                break;
            case R.id.ll_evaluate:
                // The comment list opens only after the detail has loaded, since it needs the
                // group's name, logo and score.
                if (group != null) {
                    ActivityNavigator.startGroupCommentList(context, imGroupId, group.getName(), group.getLogo(), (float) group.getRoomScore());
                }
                break;
            case R.id.ll_division:
                break;
            case R.id.ll_prestige:
                showToast("群威望");
                break;
            case R.id.ll_apply:
                // Repeats the visibility rules from updateApplyButton; a fellowship id held by
                // someone other than the creator makes the tap do nothing.
                if (group == null) break;
                if (fellowshipId > 0) {
                    if (group.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
                        exitGroup();
                    }
                } else {
                    if (group.isJoinDivision()) {
                        // Groups in the division go to the application screen with the group
                        // model, and this screen closes.
                        Intent intent = new Intent(context, GroupApplyInteraction.class);
                        intent.putExtra("groupModel", group);
                        context.startActivity(intent);
                        finish();
                    } else {
                        // Groups outside the division get a toast explaining that they cannot
                        // apply.
                        showToast("该群没加入专区，不能申请群+");
                    }
                }
                break;
        }
    }
}
