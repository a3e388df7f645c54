package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.zq.model.VirtualHomeInfo;

/**
 * Management permissions of a home: which titles (1 村长, 2 管理员) may manage it, picked in
 * QCSelectPermissionTitleAct. The code offers no server call to store the choice, so it lives
 * only as long as this screen.
 */
public class QCInformationManagePermissionAct extends AbsBaseFragmentActivity {

    private static final int REQUEST_TITLES = 1001;

    private VirtualHomeInfo homeInfo;
    private String selectStr = "1";
    private TextView titlesView;

    @Override
    protected void initParams(Bundle bundle) {
        homeInfo = (VirtualHomeInfo) getIntent().getSerializableExtra("homeInfo");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, homeInfo != null ? homeInfo.getName() : "管理权限");

        titlesView = new TextView(this);
        titlesView.setPadding(pad, pad, pad, pad);
        titlesView.setTextSize(16);
        titlesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, QCSelectPermissionTitleAct.class);
                intent.putExtra("selectStr", selectStr);
                startActivityForResult(intent, REQUEST_TITLES);
            }
        });
        layout.addView(titlesView);
        setContentView(layout);
        showTitles();
    }

    private void showTitles() {
        String names = "";
        if (selectStr.contains("1")) {
            names += "村长";
        }
        if (selectStr.contains("2")) {
            names += names.length() > 0 ? "、管理员" : "管理员";
        }
        titlesView.setText("管理权限：" + names);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TITLES && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("selectStr");
            selectStr = result == null ? "" : result;
            showTitles();
        }
    }
}
