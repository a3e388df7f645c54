/*
 * Lists the members of one group, given by the homeId extra, and gives each row an action button
 * whose role depends on whether the current account created the group. initParams asks
 * VirtualHomeManager for the group info. initViews then builds the top bar, a RecyclerView backed
 * by MembersAdapter over the info's member list, and an invite button that only the creator sees.
 * The creator can remove other members after a confirmation dialog, while any other viewer can
 * follow or unfollow them through toggleFollow. The activity registers on the event bus in
 * initWidgetsAfter and unregisters in onRelease, and it refreshes the title count and rows when a
 * group-info update event arrives.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.controller.VirtualHomeManager;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.List;

import org.json.JSONObject;

/**
 * Talk群所有成员
 ***/
public class TalkGroupAllMembersAct extends AbsBaseFragmentActivity {
    /**
     * Group id read from the launch extras; it is used only to request the group info.
     */
    private long homeId;
    private VirtualHomeInfo homeInfo;
    private RecyclerView listView;
    /**
     * Created in initViews only when homeInfo is present, so the event handler checks it for null
     * before notifying it.
     */
    private MembersAdapter membersAdapter;
    private View inviteView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_talk_group_all_members;
    }

    @Override
    protected void initParams(Bundle params) {
        // Bundle.getLong returns 0 when the extra is absent, and that 0 is passed to getInfo
        // unchanged.
        homeId = params.getLong("homeId");

        // homeInfo is assigned only in onLoaded. initViews, initTopbar, the adapter and the
        // event handler all read it. onFailure leaves it unchanged.
        VirtualHomeManager.getInstance(
                BaseApplication.getInstance().getAccountId()).getInfo(
                homeId, new VirtualHomeManager.VirtualHomeCallback() {
                    @Override
                    public void onLoaded(VirtualHomeInfo homeInfo) {
                        TalkGroupAllMembersAct.this.homeInfo = homeInfo;
                    }

                    @Override
                    public void onFailure() {
                        // On a failed load the activity shows a toast and closes, so no member
                        // list is displayed.
                        showToast("加载失败");
                        finish();
                    }
                });

    }

    @Override
    protected void initViews(View view) {
        // Returns without building the top bar, list or invite button if onLoaded has not stored
        // homeInfo by the time the view is initialised.
        if (homeInfo == null) {
            return;
        }
        initTopbar();
        listView = (RecyclerView) findView(R.id.listview);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built over the list returned by homeInfo.getMemberList(), so rows show
        // whatever that list holds when the adapter is notified.
        membersAdapter = new MembersAdapter(
                R.layout.item_private_quan_member_list, homeInfo.getMemberList());
        listView.setAdapter(membersAdapter);
        inviteView = findView(R.id.invite);
        // Only the creator, compared by account id, gets the invite button, which opens the friend
        // picker with the group id under ARG_ROOM_ID.
        if (homeInfo.getCreatorAid() ==
                BaseApplication.getInstance().getAccountId()) {
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SelectFriendToCreateTalkGroupAct.class);
                    intent.putExtra("ARG_ROOM_ID", homeInfo.getId());
                    ActivityNavigator.startIntent(context, intent);
                }
            });
        } else {
            inviteView.setVisibility(View.GONE);
        }
    }

    private void initTopbar() {
        Topbar bar = (Topbar) findView(R.id.topbar);
        // The title carries the member count, e.g. 12 members gives "成员 (12)". It is recomputed
        // each time initTopbar runs, which is how update events refresh it.
        bar.setTitleFlags("成员 (" + homeInfo.getMemberList().size() + ")", true, false, false);
        // Only the right-hand button does anything (it closes the screen); the left and second
        // right buttons get empty handlers.
        bar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }
        });
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with the unregister in onRelease; onEventMainThread receives bus events only
        // between the two calls.
        eventBus.register(this);
    }

    @Override
    public void onEventMainThread(final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.valleren.help.action.update.group.info".equals(action)) {
                long roomId = intent.getLongExtra("roomId", 0);
                // A roomId of 0, which is also the default when the extra is missing, refreshes
                // unconditionally. Otherwise the id must match this group, e.g. roomId equal to
                // homeInfo.getId() rebuilds the top bar and redraws the rows, and any other id is
                // ignored.
                if (roomId == 0 || (homeInfo != null && roomId == homeInfo.getId())) {
                    initTopbar();
                    if (membersAdapter != null) {
                        membersAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    /**
     * Flips one member's follow state and, on success, updates the given button's text and
     * background. Flags 2 and 4 are shown as followed: unfollowing maps 2 to 1 and 4 to 3, and
     * following maps 1 to 2 and every other flag to 4. The flag changes only in the success
     * callbacks, so a failed request leaves both the model and the button unchanged.
     */
    private void toggleFollow(final VirtualHomeMember member, final TextView textView) {
        if (member.getRelationFlag() == 2 || member.getRelationFlag() == 4) {
            GroupApi.unfollowPerson(member.getAccountId(),
                    new RoomApi.ResponseCallback() {
                        @Override
                        public void onSuccess(Object source, JSONObject json) {
                            if (member.getRelationFlag() == 2) {
                                member.setRelationFlag(1);
                            } else {
                                member.setRelationFlag(3);
                            }
                            textView.setText("+关注");
                            textView.setBackgroundResource(R.drawable.round_rect_solid_orange_ffd559);
                        }

                        @Override
                        public void onFailure(Object source, String message) {
                            showToast("关注失败");
                        }
                    });
        } else {
            GroupApi.followPerson(member.getAccountId(),
                    new RoomApi.ResponseCallback() {
                        @Override
                        public void onSuccess(Object source, JSONObject json) {
                            if (member.getRelationFlag() == 1) {
                                member.setRelationFlag(2);
                            } else {
                                member.setRelationFlag(4);
                            }
                            member.setConcern(true);
                            textView.setText("已关注");
                            textView.setBackgroundResource(R.drawable.cus_grey_oval);
                        }

                        @Override
                        public void onFailure(Object source, String message) {
                            showToast(message);
                        }
                    });
        }
    }


    /**
     * Binds each VirtualHomeMember to the item layout. convert delegates to bindMember, which
     * reads homeInfo and the current account id to choose the row's action button.
     */
    private class MembersAdapter extends BaseQuickAdapter<VirtualHomeMember, BaseViewHolder> {
        public MembersAdapter(int layoutResId, List<VirtualHomeMember> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, VirtualHomeMember item) {
            bindMember(holder, item);
        }

        protected void bindMember(BaseViewHolder holder, final VirtualHomeMember member) {
            ImageView logo = (ImageView) holder.getView(R.id.logo);
            // Tapping the avatar opens that member's profile by account id.
            ImageLoader.getInstance().display(context, logo, ImageUrls.normalizeSuffix(member.getLogo()));
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonInfo(context, member.getAccountId());
                }
            });

            TextView name = (TextView) holder.getView(R.id.name);
            name.setText(member.getName());

            TextView des = (TextView) holder.getView(R.id.des);

            // TextUtils.isEmpty treats null and "" alike, so either one shows the placeholder
            // text.
            des.setText(TextUtils.isEmpty(member.getProfileSimple().getSignature()) ? "[暂无介绍]"
                    : member.getProfileSimple().getSignature());
            View divider = holder.getView(R.id.divider);
            // The divider is hidden only under the last row, e.g. with 5 items the row at adapter
            // position 4. Views are recycled, so the visible case must be set explicitly as well.
            if (holder.getAdapterPosition() == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            TextView fansCount = (TextView) holder.getView(R.id.fans_count);
            fansCount.setText(StringUtil.formatCount(member.getFansCount()));
            // isCreator is recomputed for each row from homeInfo, and the current account's own
            // row falls through to the final branch.
            boolean isCreator = homeInfo.getCreatorAid() ==
                    BaseApplication.getInstance().getAccountId();
            final TextView removeView = (TextView) holder.getView(R.id.remove);
            // When the creator views another member, the button removes that member after a
            // one-item confirmation dialog; this branch does not set the button's text.
            if (isCreator && member.getAccountId() != BaseApplication.getInstance().getAccountId()) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] itemArray = new String[]{
                                "确认移除？"
                        };
                        ListDialog listDialog = new ListDialog(context, itemArray);
                        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(BaseAdapter adapter, int position) {
                                // Position 0 is the dialog's only item, the confirmation entry.
                                if (position == 0) {
                                    GroupApi.removeRoomPerson(homeInfo.getId(),
                                            member.getAccountId(), new RoomApi.ResponseCallback() {
                                                @Override
                                                public void onSuccess(Object source, JSONObject json) {
                                                    // After the server call succeeds, the group info
                                                    // held by VirtualHomeManager is updated first and
                                                    // then the adapter is told to redraw.
                                                    VirtualHomeManager.getInstance(
                                                            BaseApplication.getInstance().getAccountId())
                                                            .removeMember(homeInfo.getId(), member.getAccountId());
                                                    membersAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(Object source, String message) {
                                                    LogToast.showToast(message);
                                                }
                                            });
                                }
                            }
                        });
                        listDialog.show();
                    }
                });
            } else if (!isCreator && member.getAccountId() != BaseApplication.getInstance().getAccountId()) {
                // When a non-creator views another member, the same button becomes a follow toggle
                // whose label and background follow the current relation flag.
                removeView.setVisibility(View.VISIBLE);
                if (member.getRelationFlag() == 2 || member.getRelationFlag() == 4) {
                    removeView.setText("已关注");
                    removeView.setBackgroundResource(R.drawable.cus_grey_oval);
                } else {
                    removeView.setText("+关注");
                    removeView.setBackgroundResource(R.drawable.round_rect_solid_orange_ffd559);
                }
                removeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        toggleFollow(member, removeView);
                    }
                });
            } else {
                // The current account's own row shows no button.
                removeView.setVisibility(View.GONE);
            }

        }
    }

}
