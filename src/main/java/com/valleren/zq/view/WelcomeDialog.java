/*
 * Welcome card shown once per home to a member who is not its creator, listing up to six randomly
 * picked other members. The constructor builds a full-width window around a QuanWelcomeView that
 * is given this dialog. showWelcome checks the visit conditions and fetches the guest list. Only
 * on success does it bind the view, show the dialog and record that the welcome was shown. A
 * failed fetch shows nothing and leaves markWelcomeShown uncalled.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.QuanWelcomeUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeDialog extends Dialog {

    private Context context;
    private QuanWelcomeView welcomeView;

    public WelcomeDialog(Context context) {
        super(context, R.style.DialogMenu_STYLE);
        this.context = context;

        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_quan_welcome_dialog, null);
        welcomeView = (QuanWelcomeView) view.findViewById(R.id.main_view);
        welcomeView.setDialog(this);

        setContentView(view);

        // dialog个高度宽度
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.alpha_in_menu_animstyle);

        // 设置窗口的关键属性
        WindowManager.LayoutParams params = window.getAttributes();
        // x and y of -1 are plain pixel offsets here, not layout size constants.
        params.x = -1;
        params.y = -1;
        // 设置窗口宽度为充满全屏
        params.width = -1;
        // 设置窗口高度为包裹内容
        params.height = -2;

        // 通过window将属性设置回去
        window.setAttributes(params);

        this.setCanceledOnTouchOutside(true);
        onWindowAttributesChanged(params);
    }

    /**
     * Does nothing unless all three conditions hold: the user is in this home, is not its creator,
     * and is on a first visit by QuanWelcomeUtils. info must be non-null.
     */
    public void showWelcome(final VirtualHomeInfo info) {
        if (info.isInThisHome() && info.getCreatorAid() != BaseApplication.getInstance()
                .getAccountId() && QuanWelcomeUtils.isFirstVisit(info.getId())) {
            GroupApi.getHomeGuestList(info.getId(), new ResponseCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject jresult) {
                    ArrayList<VirtualHomeMember> temps = new ArrayList<>();
                    // A missing or empty list yields no members, and each entry that fails to
                    // parse is skipped.
                    JSONArray array = jresult.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                temps.add(VirtualHomeMember.homePersonJson(array.getJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // pick at most 6 random members, skipping the current account
                    ArrayList<VirtualHomeMember> infos = new ArrayList<>();
                    Random random = new Random();
                    // Each pass removes one random entry, so every member is examined at most
                    // once. For example, 10 guests including the current account give 6 picks,
                    // while 4 guests including it give 3.
                    while (infos.size() < 6 && !temps.isEmpty()) {
                        VirtualHomeMember mem = temps.remove(random.nextInt(temps.size()));
                        if (mem.getAccountId() != BaseApplication.getInstance()
                                .getAccountId()) {
                            infos.add(mem);
                        }
                    }

                    // The dialog shows even when no other member was found. The view then gets an
                    // empty list.
                    welcomeView.bindData(info, infos);
                    WelcomeDialog.this.show();
                    QuanWelcomeUtils.markWelcomeShown(info.getId());
                }

                // A failed fetch is ignored, so there is no dialog and no mark.
                @Override
                public void onFailure(Object tag, String errorMsg) {
                }
            });
        }
    }
}
