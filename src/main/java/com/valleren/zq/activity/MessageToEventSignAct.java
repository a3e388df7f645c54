/*
 * Shows one event's details and its list of sign-ups, and lets each listed member be rejected.
 * initViews reads eventId, binds the adapter to the shared members list and calls loadEvent. On
 * success, loadEvent fills the header through showEventInfo, which then calls loadMembers(1). On
 * failure it calls loadMembers(1) directly. loadMembers requests step 1 and then step 2 through
 * finishStep, adding both results to members. Only after step 2 does it close the waiting dialog,
 * show the count and refresh the list.
 */
package com.valleren.zq.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Event;
import com.valleren.zq.model.EventMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动报名成员列表
 */

public class MessageToEventSignAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvTag;
    private TextView tvAddress;
    private TextView tvCost;
    private TextView tvMemberCount;
    private LinearLayout llAddress;
    private SpringView swipeRefresh;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Set from the eventId extra and 0 when that extra is missing. Every GroupApi call sends it.
     */
    private long eventId;
    /**
     * The same list object is handed to MyAdapter, so appending here and calling
     * notifyDataSetChanged is how the list shows new rows.
     */
    private List<EventMember> members = new ArrayList<>();

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        tvName = (TextView) findView(R.id.tv_name);
        tvTime = (TextView) findView(R.id.tv_time);
        tvAddress = (TextView) findView(R.id.tv_address);
        tvCost = (TextView) findView(R.id.tv_cost);
        tvTag = (TextView) findView(R.id.tv);
        llAddress = (LinearLayout) findView(R.id.ll_address);
        tvMemberCount = (TextView) findView(R.id.tv_member_count);
        swipeRefresh = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
    }

    private void showEventInfo(Event event) {
        tvName.setText(event.getTitle());
        tvTime.setText(DateUtil.format(event.getStartTime(), "MM-dd HH:mm:ss") + " 开始");
        // An empty address hides both the address row and its tag view.
        if (StringUtil.isEmpty(event.getAddress())) {
            llAddress.setVisibility(View.GONE);
            tvTag.setVisibility(View.GONE);
        } else {
            tvAddress.setText(event.getAddress());
        }
        // Pay types 1 to 4 map to fixed labels. Any other value leaves tvCost as the layout set
        // it.
        if (event.getPayType() == 1) {
            tvCost.setText("免费");
        } else if (event.getPayType() == 2) {
            tvCost.setText("现场支付");
        } else if (event.getPayType() == 3) {
            tvCost.setText("活动后AA");
        } else if (event.getPayType() == 4) {
            tvCost.setText("线上");
        }
        // Members load after the event arrives; a failed loadEvent loads them directly.
        loadMembers(1);
    }

    private void rejectMember(final EventMember eventMember) {
        // The dialog closes in either callback of rejectEvent.
        showWaiting();
        GroupApi.rejectEvent(eventId, eventMember.getUserId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject info) {
                dismissLoadingDialog();
                showToast("拒绝成功");
                // The match is by userId in the activity's list, and only the first match is
                // flagged.
                for (EventMember member : members) {
                    if (member.getUserId() == eventMember.getUserId()) {
                        member.setRejectFlag(true);
                        break;
                    }
                }
                // The refresh redraws that row as already rejected, and the click guard in
                // convertMember then ignores further taps.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialog();
                showToast("拒绝失败,请重新拒绝");
            }
        });
    }

    private void initViews() {
        eventId = getIntent().getLongExtra("eventId", 0);
        topbar.setTitle("活动报名");
        topbar.setSectionsVisible(true, false, false);

        swipeRefresh.setType(SpringView.Type.FOLLOW);
        swipeRefresh.setHeader(new DefaultHeader(context));

        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        //解决局部刷新的时候闪动问题
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MyAdapter(members);
        recyclerView.setAdapter(adapter);
        loadEvent();
    }

    private void loadEvent() {
        // This dialog stays up across the event request and both member requests. It closes only
        // in finishStep for step 2, and loadEvent's callbacks never close it.
        showWaiting();
        GroupApi.getEvent(eventId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject info) {
                Event event = new Event(info);
                showEventInfo(event);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                showToast("活动加载失败");
                loadMembers(1);
            }
        });
    }

    /**
     * step is forwarded to getEventPersonList. The code only ever passes 1 and then 2.
     */
    private void loadMembers(final int step) {
        GroupApi.getEventPersonList(eventId, step, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject info) {
                // A missing or empty "list" adds nothing but still moves on to the next step.
                JSONArray array = info.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        EventMember em = new EventMember(array.optJSONObject(i));
                        members.add(em);
                    }
                }
                finishStep(step);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // A failure moves on just like a success, so a failed step 1 still requests step 2
                // and the dialog still closes.
                finishStep(step);
            }
        });
    }

    /**
     * Trace: loadMembers(1), then finishStep(1), then loadMembers(2), then finishStep(2), which
     * closes the dialog, shows the count and refreshes. members ends up holding both responses.
     */
    private void finishStep(int step) {
        if (step == 1) {
            loadMembers(2);
        } else {
            dismissLoadingDialog();
            // The count is the combined size after both steps, and it includes rejected members.
            tvMemberCount.setText("" + members.size());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews(View parentView) {
        findViews();
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_message_to_eventsign;
    }

    public class MyAdapter extends BaseQuickAdapter {

        /**
         * The same reference as the activity's members list.
         */
        private List<EventMember> members;

        public MyAdapter(List<EventMember> members) {
            super(R.layout.item_event_member, members);
            this.members = members;
        }

        protected void convertMember(BaseViewHolder holder, final EventMember eventMember) {
            final ImageView headImg = (ImageView) holder.getView(R.id.user_head);
            final TextView nameText = (TextView) holder.getView(R.id.tv_username);
            final ImageView genderImg = (ImageView) holder.getView(R.id.genderImg);
            final TextView adminText = (TextView) holder.getView(R.id.tv_admin);
            final TextView signInfo = (TextView) holder.getView(R.id.tv_event_type);
            final ImageView right = (ImageView) holder.getView(R.id.iv_right);

            ImageLoader.getInstance().display(context, headImg, ImageUrls.resolveUrl(eventMember.getLogo(), ServerConfig.currentDomain));
            nameText.setText(eventMember.getUserName());
            // Gender 1 shows the boy icon and 2 the girl icon. Any other value hides the icon.
            if (eventMember.getGender() == 1) {
                genderImg.setImageResource(R.drawable.icon_public_gender_boy);
            } else if (eventMember.getGender() == 2) {
                genderImg.setImageResource(R.drawable.icon_public_gender_girl);
            } else {
                genderImg.setVisibility(View.GONE);
            }
            adminText.setVisibility(View.GONE);
            // The label toggles between a red rejected state and a green tappable reject action,
            // based on the member's flag.
            if (eventMember.isRejectFlag()) {
                signInfo.setVisibility(View.VISIBLE);
                signInfo.setBackgroundResource(R.drawable.cus_red_corners_bg);
                signInfo.setText("已拒绝");
                signInfo.setTextColor(Color.parseColor("#ff0000"));
            } else {
                signInfo.setVisibility(View.VISIBLE);
                signInfo.setBackgroundResource(R.drawable.cus_cyan_corners_bg);
                signInfo.setText("拒绝");
                signInfo.setTextColor(Color.parseColor("#4CF05B"));
            }

            right.setVisibility(View.GONE);
            signInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Members already flagged are ignored, so a second request for them is never
                    // sent.
                    if (!eventMember.isRejectFlag()) {
                        rejectMember(eventMember);
                    }
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // The adapter is raw, so each item is cast to EventMember here.
            convertMember(helper, (EventMember) item);
        }
    }
}
