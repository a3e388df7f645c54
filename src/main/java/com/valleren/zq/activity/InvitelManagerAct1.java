/*
 * Shows the members fetched for a hall as a checkbox list so the user can mark which to invite.
 * initData reads the hall id and an existing member list from the intent, builds the adapter over
 * allMembers and starts loadMembers, whose callback appends the parsed rows and refreshes the
 * list. A row is ticked when it is in checkedMembers or when its aid matches an entry in
 * memberList, and tapping a row toggles its place in checkedMembers.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitelManagerAct1 extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private long roomId, hallId;
    private RecyclerView recyclerView;
    private MemberAdapter adapter;
    private SpringView springView;
    private int type;
    /**
     * Replaced in initData by the list passed in the intent; its entries only decide which rows
     * start ticked.
     */
    private List<VirtualHomeMember> memberList = new ArrayList<VirtualHomeMember>();
    private List<VirtualHomeMember> allMembers = new ArrayList<VirtualHomeMember>();
    /**
     * Holds the rows the user toggled on. Membership is tested with List.contains, so it relies on
     * VirtualHomeMember equality.
     */
    private List<VirtualHomeMember> checkedMembers = new ArrayList<VirtualHomeMember>();

    @Override
    protected void initViews(View view) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_publish;
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    /**
     * Linear scan by aid, so a passed-in member matches a row even when the two are different
     * objects.
     */
    private boolean isMember(long aid) {
        for (VirtualHomeMember member : memberList) {
            if (member.getAid() == aid) {
                return true;
            }
        }
        return false;
    }

    private void initData() {
        roomId = getIntent().getLongExtra("roomId", -1);
        hallId = getIntent().getLongExtra("hoomId", -1);
        // The cast assumes the extra was stored as an ArrayList of members.
        memberList = (ArrayList<VirtualHomeMember>) getIntent().getSerializableExtra("list");
        type = getIntent().getIntExtra("type", -1);
        topbar.setTitle("邀请现有圈董");
        topbar.setSectionsVisible(true, false, true);
        topbar.setRightText("", 4);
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

        springView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutmanager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter is built on allMembers, which stays empty until loadMembers fills it.
        adapter = new MemberAdapter(context, allMembers);
        recyclerView.setAdapter(adapter);
        loadMembers();
    }

    private class MemberAdapter extends BaseQuickAdapter {

        public MemberAdapter(Context cxt, List<VirtualHomeMember> vhmembers) {
            super(R.layout.item_invitelmanager, vhmembers);
            this.mContext = cxt;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindMember(helper, (VirtualHomeMember) item);
        }

        protected void bindMember(final BaseViewHolder holder, final VirtualHomeMember member) {
            ImageView mLogo = (ImageView) holder.getView(R.id.iv_head);
            final CheckBox mCheck = (CheckBox) holder.getView(R.id.iv_right);
            TextView mName = (TextView) holder.getView(R.id.tv_name);
            TextView mIntroduce = (TextView) holder.getView(R.id.tv_introduce);

            ImageLoader.getInstance().display(mContext, mLogo, member.getLogo());
            mName.setText(member.getName());
            mIntroduce.setText(member.getGuestInfo());
            // The tick is set on both branches every bind because RecyclerView reuses row views;
            // without the else branch, a recycled row would keep the previous member's tick.
            if (checkedMembers.contains(member) || isMember(member.getAid())) {
                mCheck.setChecked(true);
            } else {
                mCheck.setChecked(false);
            }
            mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows checkedMembers, not the box: a row ticked only because
                    // isMember matched is added to checkedMembers on the first tap and unticked on
                    // the second.
                    if (checkedMembers.contains(member)) {
                        mCheck.setChecked(false);
                        checkedMembers.remove(member);
                    } else {
                        mCheck.setChecked(true);
                        checkedMembers.add(member);
                    }
                }
            });
        }


    }

    private void loadMembers() {
        showWaiting();
        // Fetches once with fixed arguments. Each returned item is appended to allMembers, so
        // calling this again would duplicate rows.
        GroupApi.getMemberListByType(hallId, 3, 1, 30, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject resp) {
                JSONArray array = resp.optJSONArray("list");
                // A missing list array ends the loop at once; the list stays empty, but the
                // indicator is still dismissed.
                for (int i = 0; array != null && i < array.length(); i++) {
                    allMembers.add(VirtualHomeMember.homePersonJson(array.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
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
