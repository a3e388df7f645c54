/*
 * Confirms a finished event sign-up by showing the event's cover, title, start time and location.
 * setupViews binds the views and topbar, and bindData fills them from the Event restored in
 * initParams. The button under the details opens the event's proof screen and closes this one.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.Event;

import java.util.Date;

/**
 * event is only taken from the saved-instance bundle; when it is null bindData leaves the views as
 * the layout defines them.
 */
public class EventApplySuccessAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    private Topbar topbar;
    private ImageView ivCover;
    protected TextView tvTitle;
    protected TextView tvTime;
    protected TextView tvPosition;
    protected TextView tvGo;
    private Event event;

    /**
     * Only onRightClick acts, closing the screen; the left and second-right callbacks are empty.
     */
    private void setupViews() {
        topbar = findView(R.id.topbar);
        ivCover = findView(R.id.iv_cover);
        tvTitle = findView(R.id.tv_title);
        tvTime = findView(R.id.tv_time);
        tvPosition = findView(R.id.tv_position);
        tvGo = findView(R.id.tv_go);
        tvGo.setOnClickListener(this);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTitle("报名成功");
        topbar.setRightText("分享", 4);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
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

    /**
     * The cover view is hidden when the logo is empty, so no blank image area is left.
     */
    private void bindData() {
        if (event != null) {
            if (StringUtil.isNotEmpty(event.getLogo())) {
                ivCover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, ivCover, event.getLogo());
            } else {
                ivCover.setVisibility(View.GONE);
            }
            tvTitle.setText(event.getTitle());
            // getStartTime is treated as epoch milliseconds and shown as "yyyy年MM月dd日 HH:mm"
            // followed by "开始".
            tvTime.setText(DateUtil.formatDate(new Date(event.getStartTime()), "yyyy年MM月dd日 HH:mm") + "开始");
            // An onlineType of 1 shows the online label instead of an address; any other value
            // shows the event address.
            if (event.getOnlineType() == 1) {
                tvPosition.setText("线上活动");
            } else {
                tvPosition.setText(event.getAddress());
            }
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        // On a fresh start the bundle is null, so event stays null until a state restore provides
        // it.
        if (savedInstanceState != null) {
            event = (Event) savedInstanceState.getSerializable("event");
        }
    }

    @Override
    protected void initViews(View v) {
        setupViews();
        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_event_apply_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go:
                // Needs a non-null event for its id. The screen finishes right after starting the
                // proof screen.
                ActivityNavigator.startEventProof(context, event.getId());
                finish();
                break;
        }
    }
}
