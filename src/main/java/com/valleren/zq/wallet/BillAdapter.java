package com.valleren.zq.wallet;

import android.content.Context;

/**
 * Rows of the bill list: what the bill was for and when.
 */
public class BillAdapter extends WalletRowAdapter<WalletBill> {

    public BillAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDetails(WalletBill item) {
        return item.getDetails();
    }

    @Override
    protected long getCreateTime(WalletBill item) {
        return item.getCreateTime();
    }
}
