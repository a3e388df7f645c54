package com.valleren.zq.view;

import android.content.Context;

import com.valleren.zq.model.VirtualHomeMember;

/**
 * Shows for three seconds that a guest (a member with a role up to 3) has come into the home.
 */
public class VirtualHomeGuestIncomingView extends VirtualHomeIncomingView {

    public VirtualHomeGuestIncomingView(Context context) {
        super(context);
    }

    public void bindMember(VirtualHomeMember member) {
        showMember(member, " 来了");
    }
}
