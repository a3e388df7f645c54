/*
 * Shows the message hub with three entries: assistant notices, praise and replies, each with an
 * unread badge and a preview of its first item. initViews finds the views first, then sets up the
 * top bar, click handlers and badges, since setupListeners uses the views found. A tap opens the
 * matching list screen, and a type 101 event re-reads all badges and previews. Registration on the
 * event bus is paired between initWidgetsAfter and onRelease.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.controller.ReplyMeController;

/**
 * 消息页
 */
public class GroupMyMsgAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    private Topbar topbar;
    private RelativeLayout assisterItem;
    private TextView assisterText;
    private CusRedPointView assisterPoint;
    private RelativeLayout praiseItem;
    private RelativeLayout replyMeItem;
    private TextView replyMeText;
    private CusRedPointView replyMePoint;
    private CusRedPointView praisePoint;
    private TextView praiseText;

    private void findViews() {
        topbar = findView(R.id.topbar);
        assisterItem = findView(R.id.rl_assister);
        assisterText = findView(R.id.tv_assister);
        assisterPoint = findView(R.id.red_point_assister);
        praiseItem = findView(R.id.rl_praise);
        praiseText = findView(R.id.tv_praise);
        praisePoint = findView(R.id.red_point_praise);
        replyMeItem = findView(R.id.rl_reply_me);
        replyMeText = findView(R.id.tv_reply_me);
        replyMePoint = findView(R.id.red_point_reply_me);
    }

    private void setupListeners() {
        topbar.setTitle("消息");
        topbar.setSectionsVisible(true, false, false);
        assisterItem.setOnClickListener(this);
        praiseItem.setOnClickListener(this);
        replyMeItem.setOnClickListener(this);

        refreshBadges();
    }

    /**
     * Reads counts and previews for the current account: the assistant controller feeds the first
     * entry, and reply categories 1 and 0 feed praise and replies. A preview is only set when its
     * list has at least one node, so an empty list keeps whatever text the view already had.
     */
    private void refreshBadges() {
        assisterPoint.setCurrentCount(QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getUnreadCount());
        praisePoint.setCurrentCount(ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getUnreadCountByCategory(1));
        replyMePoint.setCurrentCount(ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getUnreadCountByCategory(0));

        if (QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getNodeList().size() > 0) {
            assisterText.setText(QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getNodeList().get(0).getContent());
        }

        if (ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getNodesByCategory(1).size() > 0) {
            praiseText.setText(ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getNodesByCategory(1).get(0).getOriContent());
        }

        if (ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getNodesByCategory(0).size() > 0) {
            replyMeText.setText(ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId()).getNodesByCategory(0).get(0).getOriContent());
        }
    }

    @Override
    protected void initViews(View viewRoot) {
        findViews();
        setupListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_mymsg;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_assister:
                // intent is declared in the first case and reassigned in the others, which Java
                // allows because a switch body is one scope.
                Intent intent = new Intent(context, QuanAssistantListAct.class);
                ActivityNavigator.startIntent(context, intent);
                break;
            case R.id.rl_praise:
                intent = new Intent(context, ReplyMeListAct.class);
                // KEY_TYPE carries the same category number used for this entry's badge: 1 for
                // praise, 0 for replies.
                intent.putExtra("KEY_TYPE", 1);
                ActivityNavigator.startIntent(context, intent);
                break;
            case R.id.rl_reply_me:
                intent = new Intent(context, ReplyMeListAct.class);
                intent.putExtra("KEY_TYPE", 0);
                ActivityNavigator.startIntent(context, intent);
                break;
        }
    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        // Only type 101 events refresh; other types leave the badges as they are.
        if (event.getType() == 101) {
            refreshBadges();
        }

    }

    @Override
    public void initWidgetsAfter() {
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

}
