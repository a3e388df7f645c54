/*
 * Shows a full-screen PopupWindow below the status bar describing one summon room: its topic, the
 * home name, the sender's avatar, name and profile labels, and a button that tries to enter the
 * room. Views are inflated once in the constructor from the application context and reused for
 * every show. The host activity is supplied per show and cleared on dismiss. showPending together
 * with isShowing makes isSelected report the popup as active from the start of show until
 * dismissal, so a second show is ignored.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.normal.SelectionListener;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.SummonRoomPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SummonRoomPopup implements SelectionListener {

    /**
     * The current window. It is replaced when null or already showing, and set to null if showing
     * throws.
     */
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * The application context, used for inflation and image loading. The activity is used only to
     * anchor the window and enter the room.
     */
    private Context context = BaseApplication.getInstance();

    /**
     * True from the start of show until dismissal or failure. It covers the gap before isShowing
     * turns true.
     */
    private boolean showPending = false;
    /**
     * Starts true and is not changed here, so a background tap on the content closes the popup.
     */
    private boolean cancelable = true;

    /**
     * Anchors the window and supplies the context for entering the room. It is null outside a
     * show.
     */
    private Activity activity;

    private CircularImage logo;
    private TextView nameText;
    private TextView topicText;
    private CustomLabelLayout labelLayout;
    private View actionButton;
    private TextView virtualHomeText;

    /**
     * Called from each created window's dismiss listener when non-null.
     */
    private PopupWindow.OnDismissListener dismissListener;

    public SummonRoomPopup() {
        initViews();
    }

    /**
     * Reuses the current window unless it is null or already showing, in which case it is
     * dismissed and rebuilt. The window is placed at x 0 and y equal to the status bar height,
     * e.g. 72 for a 72-pixel bar. Any exception clears the window and showPending, so the next
     * show starts fresh.
     */
    private void showPopup(View popupView) {
        try {
            if (this.popupWindow == null || this.popupWindow.isShowing()) {
                if (this.popupWindow != null)
                    this.popupWindow.dismiss();
                this.popupWindow = null;

                this.createPopupWindow();
            }

            this.popupWindow.setContentView(popupView);

            this.popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, ActivityViewUtil.getStatusBarHeight(activity));
            this.popupWindow.update();
        } catch (Exception e) {
            e.printStackTrace();
            this.popupWindow = null;
            showPending = false;
        }
    }

    /**
     * With an empty or unparsable sender profile the name stays empty, the logo is cleared, and
     * gender and age go into the labels as empty strings. Gender 1 shows 男生 and any other value
     * 女生.
     */
    private void bindData(final SummonRoom room, VirtualHomeInfo virtualHome) {
        // room and virtualHome must be non-null. Their topic and name are shown as they are.
        topicText.setText(room.getTopic());
        virtualHomeText.setText(virtualHome.getName());

        // Rebound on every show, so the tap enters the room most recently bound.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host to AbsBaseFragmentActivity, so show must receive such an activity
                // or this tap throws ClassCastException.
                SummonRoomPresenter.enterSummonRoomWithCallback((AbsBaseFragmentActivity) activity,
                        room,
                        new SummonRoomPresenter.SummonCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                // A failed entry closes the popup. Success does nothing here.
                                toggle();
                            }
                        });
            }
        });

        String senderLogoUrl = "";
        String gender = "";
        String age = "";
        String birthday = "";
        String creatorName = "";
        String profession = "";

        // Cleared first, so a previous room's avatar does not linger when this profile has no logo
        // or fails to parse.
        logo.setImageDrawable(null);
        String profileStr = room.getSenderProfileJsonStr();
        if (!TextUtils.isEmpty(profileStr)) {
            try {
                // An exception partway through keeps the fields set so far. For example, if
                // getSchoolInfo() throws, gender, age, birthday and name are kept but the logo
                // stays empty.
                CloudContact contact = CloudContact.toCloudContact(new JSONObject(profileStr), "");

                gender = contact.getGender() == 1 ? "男生" : "女生";
                age = contact.getAge() + "岁";
                birthday = DateUtil.formatBirthday(contact.getBirthday());
                creatorName = contact.getName();
                // Work takes precedence, and the school name is used only when work is empty.
                profession = TextUtils.isEmpty(contact.getWork())
                        ? contact.getSchoolInfo().getSchoolName()
                        : contact.getWork();

                senderLogoUrl = contact.getLogo();

                ImageLoader.getInstance().display(context, logo, senderLogoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        nameText.setText(creatorName);

        // Gender and age are always added, even when empty. Birthday and profession are added only
        // when non-empty, so the list holds two to four labels.
        List<String> labelData = new ArrayList<>();
        labelData.add(gender);
        labelData.add(age);
        if (!TextUtils.isEmpty(birthday))
            labelData.add(birthday);
        if (!TextUtils.isEmpty(profession))
            labelData.add(profession);

        labelLayout.setLabels(labelData);
        labelLayout.setAllowClick(false);
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setLineVerticalSpacingDp(2);
        labelLayout.setSingleCellHorizontalSpacingDp(4);
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(4);
        labelLayout.setBodyTextSizeSp(9);
        labelLayout.setCellPadding(
                DensityUtil.dip2px(context, 2.0F),
                DensityUtil.dip2px(context, 2.0F)
        );

        labelLayout.setChildGravity(Gravity.CENTER);

        labelLayout.setCellStyle(
                Color.parseColor("#ffffff"),
                Color.parseColor("#ffffff"),
                R.drawable.cus_blue_round_rect_radius_2dp,
                R.drawable.cus_blue_round_rect_radius_2dp
        );
    }

    private void bindListeners(View root) {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable)
                    toggle();
            }
        });

        // The close frame ignores cancelable and always dismisses.
        root.findViewById(R.id.close_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void initViews() {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_summon_room_popup_window, null);

        logo = (CircularImage) contentView.findViewById(R.id.logo);
        nameText = (TextView) contentView.findViewById(R.id.name);
        topicText = (TextView) contentView.findViewById(R.id.topic);
        virtualHomeText = (TextView) contentView.findViewById(R.id.virtual_home);
        actionButton = contentView.findViewById(R.id.button);
        labelLayout = (CustomLabelLayout) contentView.findViewById(R.id.label);

        // Builds an initial window, so isSelected and dismissPopup have one to act on before the
        // first show.
        createPopupWindow();
        bindListeners(contentView);
    }

    /**
     * 创建一个PopupWindow
     */
    private PopupWindow createPopupWindow() {
        // Placeholder content. showPopup sets the inflated view before each show.
        View view = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);

        // Runs on every dismissal, including the rebuild in showPopup. It clears showPending, then
        // calls the external listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showPending = false;

                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });
        // 外部可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.transparent)));
        popupWindow.setAnimationStyle(R.style.GuidePopupAnimation);

        popupWindow.update();
        return popupWindow;
    }

    /**
     * Ignored while the popup is already pending or showing. The activity is stored before
     * bindData because the action button needs it. An exception in bindData resets showPending and
     * shows nothing.
     */
    public void show(Activity mActivity, SummonRoom room, VirtualHomeInfo virtualHome) {
        if (isSelected())
            return;

        try {
            showPending = true;

            this.activity = mActivity;
            this.bindData(room, virtualHome);

            this.showPopup(contentView);
        } catch (Exception e) {
            showPending = false;
        }
    }

    @Override
    public boolean isSelected() {
        // False when no window exists. Otherwise true while a show is pending or the window is on
        // screen.
        return popupWindow != null && (showPending || popupWindow.isShowing());
    }

    /**
     * Only closes the popup and never opens it.
     */
    @Override
    public void toggle() {
        this.dismissPopup();
    }

    /**
     * Dismissal errors are swallowed, and the activity reference is dropped either way so the
     * popup does not keep it.
     */
    public void dismissPopup() {
        try {
            if (popupWindow != null)
                popupWindow.dismiss();
        } catch (Exception e) {
        }

        activity = null;
    }
}
