/*
 * Each `show()` builds and displays a new confirmation `AlertDialog` with a fixed Chinese prompt
 * and OK/Cancel buttons. The listener is read when a button is pressed, so setting it after
 * `show()` still takes effect. With no listener, both buttons just close the dialog.
 */
package com.valleren.zq.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks to confirm an action on a post; reports the answer to the OnActionListener.
 */
public class PostActionDialog {

    public interface OnActionListener {
        void onCancel();

        void onConfirm();
    }

    private Context context;
    private OnActionListener listener;

    public PostActionDialog(Context context) {
        this.context = context;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissing with back or an outside tap calls neither `onCancel` nor `onConfirm`, since only
     * the two button listeners report.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("确定执行该操作吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }
}
