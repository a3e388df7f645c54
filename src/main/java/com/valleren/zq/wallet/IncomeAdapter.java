package com.valleren.zq.wallet;

import android.content.Context;

/**
 * Rows of the income list: what the income came from and when.
 */
public class IncomeAdapter extends WalletRowAdapter<MyIncome> {

    public IncomeAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDetails(MyIncome item) {
        return item.getDetails();
    }

    @Override
    protected long getCreateTime(MyIncome item) {
        return item.getCreateTime();
    }
}
