/*
 * Shows the balance page of the wallet pager. The balance label is filled from the rounded
 * WalletModel balance passed in the arguments, with the unit "大米". A recharge-success or
 * pay-success event replaces that text with the rounded getLatitude value from the application.
 * Clicks open the recharge dialog or the bill list.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.R;

public class WalleltRechargeFrag extends AbsBaseFragment implements View
        .OnClickListener {
    private TextView balanceView;
    private TextView rechargeView;
    private TextView spendDescView;
    private WalletModel walletModel;

    /**
     * Rounds half up to a long, so 99.5 shows "100大米". With no model, the label keeps its layout
     * text.
     */
    private void showBalance() {
        if (walletModel != null) {
            long total = Math.round(walletModel.getBalance());
            balanceView.setText(total + "大米");
        }

    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            walletModel = (WalletModel) bundle.getSerializable("walletModel");
        }
    }


    @Override
    protected void initView(View view) {
        balanceView = (TextView) findView(R.id.tv_remaining_balance);
        rechargeView = (TextView) findView(R.id.tv_recharge);
        spendDescView = (TextView) findView(R.id.tv_spend_desc);
        rechargeView.setOnClickListener(this);
        spendDescView.setOnClickListener(this);

        showBalance();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.frag_wallet_recharge;
    }

    @Override
    public void onViewReady() {
        // Paired with onPreDestroy, so events only arrive while balanceView exists.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recharge:
                WalletNavigator.openRechargeDialog(mActivity);
                break;
            case R.id.tv_spend_desc:
                WalletNavigator.openBillList(mActivity);
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            if ("com.valleren.action.updata.racharge.success".equals(intent.getAction())
                    || "com.valleren.action.updata.pay.success".equals(intent.getAction())) {

                // The refresh reads the application's getLatitude value rather than walletModel,
                // so the label and the model can differ after an event.
                balanceView.setText(Math.round(BaseApplication.getInstance().getLatitude()) + "大米");
            }
        }
    }
}
