/*
 * Shows a fixed-text alert about the administrator role, built anew on each show call with the
 * context given at construction.
 */
package com.valleren.zq.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Explains what an administrator of a home may do.
 */
public class AdminDescDialog {

    private Context context;

    public AdminDescDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("管理员说明")
                .setMessage("管理员可以协助主人管理家园：审核加入申请、管理成员、管理话题与帖子。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
