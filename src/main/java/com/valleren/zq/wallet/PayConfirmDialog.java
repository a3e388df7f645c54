package com.valleren.zq.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valleren.core.widget.session.BaseApplication;

/**
 * Asks to confirm a payment of a value for a named item. On confirm the listener learns whether
 * the wallet balance covers it (true) or must be recharged first (false).
 */
public class PayConfirmDialog {

    public interface OnPayListener {
        void onPay(double value, boolean payType);
    }

    private Context context;
    private double payValue;
    private String name;
    private OnPayListener listener;

    public PayConfirmDialog(Context context, double payValue, String name) {
        this.context = context;
        this.payValue = payValue;
        this.name = name;
    }

    public void setOnPayListener(OnPayListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The wallet keeps its balance in BaseApplication's latitude field, as WalletNavigator does.
        final boolean enough = BaseApplication.getInstance().getLatitude() >= payValue;
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage("需支付：" + payValue + (enough ? "" : "\n余额不足，请先充值"))
                .setPositiveButton(enough ? "支付" : "去充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPay(payValue, enough);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
