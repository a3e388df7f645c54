/*
 * Shows one assistant notification and lets the user accept or refuse it. initParams looks up the
 * node by the id in the arguments, and initViews closes the screen when no node is found;
 * otherwise it binds the views and shows at most one of three frames, chosen by the node's type
 * and state. Accept and refuse send a request chosen by the same type and, on success, record the
 * reply in the controller under the same id. The activity listens on the event bus between
 * initWidgetsAfter and onRelease and rebinds when an event of type 102 arrives.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.controller.LittleAssistantController;

import org.json.JSONObject;

public class LittleAssistantDetailAct extends AbsBaseFragmentActivity {
    private long noticeId;

    private View msgFrame;
    private View choiceFrame;
    private View msgNoBgFrame;

    private CircularImage logoView;
    private TextView nameView;
    private ImageView genderView;
    private TextView contentView;
    private TextView homeNameView;
    private TextView msgView;
    private TextView refuseView;
    private TextView acceptView;
    private TextView msgNoBgView;

    /**
     * Fetched for the current account; initParams looks the node up through getInstance with the
     * same account id.
     */
    private LittleAssistantController controller = LittleAssistantController.getInstance(BaseApplication.getInstance().getAccountId());
    private LittleAssistantController.LittleAssistantNode notification;

    @Override
    protected void initParams(Bundle args) {
        // The same id is later passed to controller.updateState by ReplyCallback.
        noticeId = args.getLong("KEY_NOTIFICATION_ID");
        notification = LittleAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).findNode(noticeId);
    }

    @Override
    protected void initViews(View view) {
        // Depends on initParams having run first; if the controller has no node for the id, the
        // screen ends before any view is bound.
        if (notification == null) {
            LogToast.showToast(context, "");
            finish();
            return;
        }
        msgFrame = findView(R.id.frame_msg);
        choiceFrame = findView(R.id.frame_choice);
        msgNoBgFrame = findView(R.id.frame_msg_no_bg);

        logoView = (CircularImage) findView(R.id.logo);
        nameView = (TextView) findView(R.id.name);
        genderView = (ImageView) findView(R.id.gender_img);
        contentView = (TextView) findView(R.id.content);
        homeNameView = (TextView) findView(R.id.home_name);
        msgView = (TextView) findView(R.id.msg);
        refuseView = (TextView) findView(R.id.choice_refuse);
        acceptView = (TextView) findView(R.id.choice_accept);
        msgNoBgView = (TextView) findView(R.id.msg_no_bg);

        initTopbar();
        bindNotification();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_little_assistant_detail;
    }

    private void bindNotification() {
        // All three frames are hidden first, so a rebind after a state change starts clean. Types
        // other than the three handled below leave every frame hidden.
        msgFrame.setVisibility(View.GONE);
        choiceFrame.setVisibility(View.GONE);
        msgNoBgFrame.setVisibility(View.GONE);

        ImageLoader.getInstance().display(context, logoView, notification.getPerson().getLogo());
        nameView.setText(notification.getPerson().getName());
        // Gender 1 picks the boy icon; every other value gets the girl icon.
        genderView.setImageResource(notification.getPerson().getGender() == 1 ? R.drawable.icon_public_gender_boy : R.drawable.icon_public_gender_girl);
        homeNameView.setText("" + notification.getHomeInfo().getName());

        CharSequence content = notification.getContent();
        int type = notification.getType();

        // State 0 offers the accept and refuse buttons; any other state shows the stored
        // description instead.
        if (type == 510008) {
            if (notification.getState() == 0) {
                choiceFrame.setVisibility(View.VISIBLE);
                acceptView.setText("");
            } else {
                msgFrame.setVisibility(View.VISIBLE);
                msgView.setText(notification.getSpecialDesc());
            }
        }
        if (type == 510011) {
            // Only this type runs the content through makeNameHighLight with the sender's name
            // before it is displayed.
            content = notification.makeNameHighLight(content, "", notification.getPerson().getName());
            if (notification.getState() == 0) {
                choiceFrame.setVisibility(View.VISIBLE);
                acceptView.setText("");
            } else {
                msgFrame.setVisibility(View.VISIBLE);
                msgView.setText(notification.getSpecialDesc());
            }
        }
        // This type has no buttons and shows only the description in the frame without a
        // background.
        if (type == 510012) {
            msgNoBgFrame.setVisibility(View.VISIBLE);
            msgNoBgView.setText(notification.getSpecialDesc());
        }

        contentView.setText(content);

        // setOnClickListener replaces any earlier listener, so rebinding does not stack handlers.
        acceptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAcceptClick();
            }

        });
        refuseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRefuseClick();
            }

        });
    }

    /**
     * Picks the request by type: 510008 also sends the sender's account id, while 510011 sends
     * only the home and title. Both use ReplyCallback(1).
     */
    private void onAcceptClick() {
        showWaiting();
        if (notification.getType() == 510008) {
            GroupApi.agreeTitleApply(notification.getHomeInfo().getId(), notification.getPerson().getAccountId(), notification.getTitleInt(), new ReplyCallback(1));
        }
        if (notification.getType() == 510011) {
            GroupApi.agreeTitle(notification.getHomeInfo().getId(), notification.getTitleInt(), new ReplyCallback(1));
        }
    }

    /**
     * Mirrors accept but uses ReplyCallback(2); the 510008 request here sends no title.
     */
    private void onRefuseClick() {
        showWaiting();
        if (notification.getType() == 510008) {
            GroupApi.refuseTitleApply(notification.getHomeInfo().getId(), notification.getPerson().getAccountId(), new ReplyCallback(2));
        }
        if (notification.getType() == 510011) {
            GroupApi.refuseTitle(notification.getHomeInfo().getId(), notification.getTitleInt(), new ReplyCallback(2));
        }
    }

    /**
     * requestType is the reply code written to the controller: 1 after accept, 2 after refuse.
     */
    private class ReplyCallback extends RoomApi.ResponseCallback {
        int requestType = 0;

        ReplyCallback(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onSuccess(Object tag, JSONObject json) {
            dismissLoadingDialog();
            // The indicator is dismissed first, then the state for noticeId is set to the reply
            // code.
            controller.updateState(noticeId, requestType);
        }

        @Override
        public void onFailure(Object tag, String msg) {
            dismissLoadingDialog();
            LogToast.showToast(context, msg);
        }
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle(notification.getSpecialTitle());
        topbar.setSectionsVisible(true, false, false);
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
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with unregister in onRelease, so events arrive only while the screen is alive.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        // Only type 102 triggers a rebind, which reads the node's current state, so the buttons
        // can give way to the description.
        if (event.getType() == 102) {
            bindNotification();
        }
    }

}
