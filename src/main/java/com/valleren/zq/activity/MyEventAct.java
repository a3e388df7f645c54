/*
 * Menu screen for the user's events. initData reads homeId, creatorAid and the personTitle list
 * from the launching intent, and onClick uses them to open the created, joined or collected lists
 * through ActivityNavigator. The joined and collected entries open the same list screen, selected
 * by 0 or 1, and the create entry opens GroupCreateEventsActivity directly.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;

/**
 * 我的活动菜单列表页
 */
public class MyEventAct extends AbsBaseFragmentActivity implements View.OnClickListener{

    private Topbar topbar;
    private LinearLayout createEventsLayout,signLayout,joinLayout,collectLayout;
    private TextView createEventText;
    private long homeId;
    private long creatorAid;
    private ArrayList<String> personTitles;

    private void findViews() {

        topbar = (Topbar) findView(R.id.topbar);
        createEventsLayout = (LinearLayout) findView(R.id.ll_my_create);
        signLayout = (LinearLayout) findView(R.id.ll_event_sign);
        joinLayout = (LinearLayout) findView(R.id.ll_my_join);
        collectLayout = (LinearLayout) findView(R.id.ll_my_collect);
        createEventText = (TextView) findView(R.id.tv_create_event);

    }

    /**
     * 加载数据
     */
    private void initData() {
        // getLongExtra gives 0 when the extra is absent; getStringArrayListExtra gives null in
        // that case.
        homeId = getIntent().getLongExtra("homeId", 0);
        creatorAid = getIntent().getLongExtra("creatorAid", 0);
        personTitles = getIntent().getStringArrayListExtra("personTitle");

        topbar.setTitle("我的活动");
        // Only the first top-bar section is made visible.
        topbar.setSectionsVisible(true,false,false);

        createEventsLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        createEventText.setOnClickListener(this);

    }

    @Override
    protected void initViews(View rootView) {
        findViews();
        initData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_event;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_my_create: //我创建的
                //跳转到我创建的活动列表
                ActivityNavigator.startMyCreateEvent(context, homeId, personTitles, creatorAid);
                break;
            case R.id.ll_my_join: //我参与的
                // 0 opens the joined list and 1 the collected list; MyEventListAct reads this
                // value as its flag.
                ActivityNavigator.startMyEventList(context, homeId, 0);

                break;
            case R.id.ll_my_collect: //我收藏的
                ActivityNavigator.startMyEventList(context, homeId, 1);

                break;
            case R.id.tv_create_event: //创建活动
                // The create screen opens only when isDeviceSupported returns false; otherwise the
                // tap does nothing.
                if (!BaseApplication.getInstance().isDeviceSupported(context)) {
                    Intent intent = new Intent(this, GroupCreateEventsActivity.class);
                    intent.putExtra("homeId", homeId);
                    startActivity(intent);
                }

                break;
        }
    }

}
