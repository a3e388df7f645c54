package com.valleren.zq.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to join the home before an action that needs membership. Confirming calls the
 * listener; cancelling only closes the dialog.
 */
public class VillageJoinDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private Context context;
    private ConfirmListener listener;
    private AlertDialog dialog;

    public VillageJoinDialog(Context context) {
        this.context = context;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setMessage("加入后才能参与，是否加入？")
                .setPositiveButton("加入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }
}
