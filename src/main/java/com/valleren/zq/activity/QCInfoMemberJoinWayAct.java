/*
 * Lets the user choose free or paid joining for members and returns the chosen price. The price
 * starts from the caller's "price" extra. A tap on the free row sets it to 0, and a tap on the
 * paid row opens QCInfoMemberPaySetPriceAct with request code 1001, whose returned price replaces
 * it. updatePriceView keeps both checkboxes and the price label in line with price, and 保存 hands
 * price back with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

/**
 * 村民加入方式
 */

public class QCInfoMemberJoinWayAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar;
    private LinearLayout freeLayout;
    private CheckBox freeCheck;
    private LinearLayout payLayout;
    private CheckBox payCheck;
    private TextView payText;

    /**
     * 金额
     */
    private double price = 0;


    /**
     * 初始数据
     *
     * @param bundle bundle数据
     */
    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            // getDouble yields 0 when the key is absent, which shows as free.
            price = bundle.getDouble("price");
        }
    }


    /**
     * 初始化
     */
    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        freeLayout = (LinearLayout) findView(R.id.ll_free);
        freeCheck = (CheckBox) findView(R.id.cb_free);
        payLayout = (LinearLayout) findView(R.id.ll_pay);
        payCheck = (CheckBox) findView(R.id.cb_pay);
        payText = (TextView) findView(R.id.tv_pay_num);
        freeLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        initTopbar();
        updatePriceView(price);
    }


    /***
     * 初始化标题栏
     *
     */
    private void initTopbar() {
        topbar.setTitle("村民加入方式");
        topbar.setupButtons(0, 0, 0);
        topbar.setTexts("", "", "保存");
        // Only 保存 returns the price with RESULT_OK. The back arrow finishes without
        // setting a result, so the caller gets RESULT_CANCELED.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("price", price);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onRight2Click(View view) {

            }
        });
    }

    private void updatePriceView(double price) {
        if (price > 0) {
            freeCheck.setChecked(false);
            payCheck.setChecked(true);
            // Math.round turns the double into a whole number for display only. For example, 12.6
            // shows as 13大米/月 while price keeps 12.6.
            payText.setText(Math.round(price) + "大米/月");
        } else {
            freeCheck.setChecked(true);
            payCheck.setChecked(false);
            payText.setText("");
        }
    }

    /**
     * 获取内容视图
     */
    @Override
    protected int getLayoutId() {
        return R.layout.act_qc_info_member_join_way;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if (data != null) {
                        // A returned price of 0 or less switches the screen back to free. A
                        // cancelled price screen leaves price and both checkboxes as they were.
                        price = data.getDoubleExtra("price", 0);
                        updatePriceView(price);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ll_free) {
            freeCheck.setChecked(true);
            payCheck.setChecked(false);
            price = 0;
            payText.setText("");

        } else if (vId == R.id.ll_pay) {
            // The paid checkbox is not set here. It changes only when the price screen returns
            // RESULT_OK with a positive price.
            Intent intent = new Intent(activity, QCInfoMemberPaySetPriceAct.class);
            intent.putExtra("price", price);
            startActivityForResult(intent, 1001);
        }
    }
}
