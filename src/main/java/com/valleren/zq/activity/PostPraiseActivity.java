/*
 * Lists the members passed in by the caller and opens a tapped member's profile within the home
 * identified by homeId. initViews builds the adapter from the members and allowPraise fields, so
 * initParams must have filled them first.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.adapter.PraiseListAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collection;

public class PostPraiseActivity extends AbsBaseFragmentActivity {
    private RecyclerView recyclerView;
    private PraiseListAdapter adapter;
    private Topbar topbar;
    private ArrayList<VirtualHomeMember> members;
    private long homeId;
    private long creatorAid;
    private String homeName;
    private int homeType;
    private boolean allowPraise;

    /**
     * Called at the start of initViews, when members and allowPraise already hold the extras.
     */
    private void initAdapter() { adapter = new PraiseListAdapter(this.context, this.members, this.allowPraise); }

    @Override
    protected void initParams(Bundle params){
        super.initParams(params);
        if(params != null){
            // Without params, members stays null and the adapter receives null.
            members = new ArrayList<>();
            homeId = params.getLong("homeId");
            creatorAid = params.getLong("creatorAid");
            homeName = params.getString("homeName");
            homeType = params.getInt("homeType");
            // The "member" extra must be present and must be a collection of VirtualHomeMember;
            // addAll throws if it is null.
            members.addAll((Collection<? extends VirtualHomeMember>) params.getSerializable("member"));
            // The flag read from "isPaa" is handed to the adapter.
            allowPraise = params.getBoolean("isPaa");
        }
    }

    @Override
    protected void initViews(View contentView) {
        initAdapter();
        topbar = (Topbar)contentView.findViewById(R.id.topbar);
        topbar.setTitle("收藏的人");
        topbar.setSectionsVisible(true, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right-hand topbar action closes the screen.
                PostPraiseActivity.this.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tap is ignored unless the position falls inside members. With 3 members,
                // position 3 gives 2 >= 3, which is false, so nothing opens.
                if (members.size() - 1 >= position) {
                    ActivityNavigator.startPersonInfoInHome(PostPraiseActivity.this.context,
                            PostPraiseActivity.this.members.get(position).getAid(),
                            PostPraiseActivity.this.homeId, 0);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() { return R.layout.activity_post_praise; }
}
