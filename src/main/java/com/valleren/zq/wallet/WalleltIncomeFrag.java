/*
 * Shows the income page of the wallet pager from the WalletModel in its arguments. The income
 * label first shows the application's getLongitude value with the unit "粮票". When a model was
 * passed in, showIncome then replaces that with the rounded model income and the unit "零钱". After
 * a recharge-success or pay-success event, the label goes back to the getLongitude value. Clicks
 * open withdraw, exchange or the income list through WalletNavigator.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.R;

public class WalleltIncomeFrag extends AbsBaseFragment implements View
        .OnClickListener {
    private TextView incomeView;
    private TextView withdrawView;
    private TextView exchangeView;
    private TextView incomeDescView;
    private WalletModel walletModel;

    /**
     * Math.round rounds half up to a long: an income of 12.5 shows "13零钱", and 12.4 shows "12零钱".
     * When no model was passed, the label is left unchanged.
     */
    private void showIncome() {
        if (walletModel != null) {
            long total = Math.round(walletModel.getIncome());
            incomeView.setText(total + "零钱");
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
        incomeView = (TextView) findView(R.id.tv_income);
        withdrawView = (TextView) findView(R.id.tv_withdraw);
        exchangeView = (TextView) findView(R.id.tv_exchange);
        incomeDescView = (TextView) findView(R.id.tv_income_desc);
        withdrawView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);
        incomeDescView.setOnClickListener(this);

        // This text stays only when walletModel is null, because showIncome overwrites it
        // otherwise.
        incomeView.setText(Math.round(BaseApplication.getInstance().getLongitude()) + "粮票");
        showIncome();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.frag_wallet_income;
    }

    @Override
    public void onViewReady() {
        // Registered once the view is ready and unregistered in onPreDestroy, so events only
        // arrive while incomeView exists.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_withdraw:
                WalletNavigator.showWithdrawDialog(mActivity);
                break;
            case R.id.tv_exchange:
                WalletNavigator.showExchangeDialog(mActivity);
                break;
            case R.id.tv_income_desc:
                WalletNavigator.openMyIncome(mActivity);
                break;
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            if ("com.valleren.action.updata.racharge.success".equals(intent.getAction())
                    || "com.valleren.action.updata.pay.success".equals(intent.getAction())) {

                // Both actions refresh the label from the application value, not from walletModel.
                incomeView.setText(Math.round(BaseApplication.getInstance().getLongitude()) + "粮票");
            }
        }
    }
}
