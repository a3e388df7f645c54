package com.valleren.zq.view;

import android.content.Context;

import com.valleren.zq.model.VirtualHomeMember;

/**
 * Shows for three seconds that a new fan has joined the home.
 */
public class VirtualHomeFansIncomingView extends VirtualHomeIncomingView {

    public VirtualHomeFansIncomingView(Context context) {
        super(context);
    }

    public void showMember(VirtualHomeMember member) {
        showMember(member, " 成为了粉丝");
    }
}
