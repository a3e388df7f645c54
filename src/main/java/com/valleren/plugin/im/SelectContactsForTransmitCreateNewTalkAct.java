/*
 * Contact picker used when forwarding to a new chat. It reads an optional filter from the extras
 * before the parent loads contacts, and removes matching contacts before sorting. Picking a
 * contact asks for confirmation, then prepares ImStateManager to send to that account and closes
 * with RESULT_OK.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.util.AndroidSysUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 转发时，选择联系人来创建新聊天
 */
public class SelectContactsForTransmitCreateNewTalkAct extends
        SelectContactsForIM {
    private AbsFilter filter;

    @Override
    protected void initParams(Bundle extras) {
        // Read before super.initParams so the filter exists before the list is sorted and shown.
        if (extras != null)
            filter = (AbsFilter) extras.getSerializable("ARG_FILTER");
        super.initParams(extras);
    }

    @Override
    protected void onContactSelected(final CloudContact c) {
        AndroidSysUtil.hideKeyboard(activity, controller.findView(9002));
        new DialogBuilder.Builder(activity).setTitle("确定发送给 " + c.getName()).setPositiveButton(
                new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        transmitToContact(c);
                    }
                }).create().show();
    }

    protected void transmitToContact(CloudContact contact) {
        // 发送转发的信息
        try {
            // Group id 0 marks a one-to-one target, the same convention SelectTransmitTargetAct
            // uses for contact entries.
            ImStateManager.getInstance().prepareForSend(activity, contact.getAccountId(), 0);
            ImStateManager.getInstance().setSendEnabled(true);
            setResult(Activity.RESULT_OK, null);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LogToast.showToast(activity, "转发数据异常");
        }
    }

    @Override
    public boolean interceptDataChange(ArrayList<CloudContact> list) {
        // Filtering happens before sorting, so removed contacts never reach the adapter.
        if (filter != null)
            filter.doFilter(list);
        Collections.sort(list, comparator);
        return true;
    }
}
