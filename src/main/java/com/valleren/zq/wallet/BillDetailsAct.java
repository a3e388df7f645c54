/*
 * Shows the details screen for one wallet bill. initParams reads a serialized WalletBill from the
 * launch bundle. initViews then looks up the title bar, the amount text and five
 * WalletBillDetailView rows, and calls showBillDetails. showBillDetails gives each row a title and
 * fixed literal content.
 */
package com.valleren.zq.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class BillDetailsAct extends AbsBaseFragmentActivity {

    private Topbar titleBar;
    private TextView numText;
    private WalletBillDetailView typeView;
    private WalletBillDetailView timeView;
    private WalletBillDetailView orderIdView;
    private WalletBillDetailView balanceView;
    private WalletBillDetailView detailsView;

    private WalletBill walletBill;

    /**
     * Dereferences every view field, so it must run after all the findView lookups; initViews
     * calls it last for that reason. Of the title-bar callbacks, only the right button does
     * anything: it closes the screen.
     */
    private void showBillDetails() {
        titleBar.setTitle("明细");
        titleBar.setupButtons(0, 0, 0);
        titleBar.setTexts("", "", "");
        titleBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        // The newline puts the amount and its label on two lines of the same TextView.
        numText.setText("+ 20\n文章打赏");

        typeView.setTitle("类型");
        typeView.setContent("入账");

        timeView.setTitle("时间");
        timeView.setContent("2017-05-10 13:14:00");

        orderIdView.setTitle("交易单号");
        orderIdView.setContent("237958739831566348902967130");

        balanceView.setTitle("钱包余额");
        balanceView.setContent("7000");

        detailsView.setTitle("详情");
        detailsView.setContent("收到 Mike 给你的文章《高玩技能分享》打赏");
    }

    @Override
    protected void initParams(Bundle params) {
        // When no bundle is given, walletBill stays null.
        if (params != null) {
            walletBill = (WalletBill) params.getSerializable("walletBill");
        }
    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (Topbar) findView(R.id.topbar);
        numText = (TextView) findView(R.id.tv_num);
        typeView = (WalletBillDetailView) findView(R.id.view_type);
        timeView = (WalletBillDetailView) findView(R.id.view_time);
        orderIdView = (WalletBillDetailView) findView(R.id.view_order_id);
        balanceView = (WalletBillDetailView) findView(R.id.view_remaining_balance);
        detailsView = (WalletBillDetailView) findView(R.id.view_details);
        showBillDetails();
    }

    @Override
    protected int getLayoutId() {
        // initViews casts the views found by their ids, so this layout must provide each id with a
        // matching view type.
        return R.layout.act_wallet_bill_details;
    }

}
