/*
 * Shows three MonthChat charts for one list of StatisticData taken from the launching intent's
 * extras under the key list. Each chart gets the same list and differs only by the index 0, 1 or 2
 * passed to setData.
 */
package com.valleren.zq.activity;

import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.model.StatisticData;
import com.valleren.zq.view.MonthChat;

import java.util.ArrayList;

public class GroupStatisticDataContentAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private ArrayList<StatisticData> statisticList;
    private MonthChat contentChat;
    private MonthChat photoChat;
    private MonthChat voteChat;

    /**
     * 初始化加载视图
     */
    private void findViews() {
        this.topbar = (Topbar) findView(R.id.topbar);
        this.contentChat = (MonthChat) findView(R.id.content_chat);
        this.photoChat = (MonthChat) findView(R.id.photo_chat);
        this.voteChat = (MonthChat) findView(R.id.vote_chat);
    }

    private void initData() {
        topbar.setTitle("");
        // Requires the intent to carry extras holding a parcelable ArrayList named list. The
        // charts must already be found, so initViews calls findViews before initData.
        statisticList = getIntent().getExtras().getParcelableArrayList("list");
        contentChat.setData(statisticList, 0);
        photoChat.setData(statisticList, 1);
        voteChat.setData(statisticList, 2);
    }

    @Override
    protected void initViews(View view) {
        findViews();
        initData();

    }

    @Override
    protected int getLayoutId() {

        return R.layout.act_group_statisticdata_content;
    }
}
