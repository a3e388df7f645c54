/*
 * Stores the intent's invite URI on GroupApplication and closes at once. Before closing it opens
 * login for a logged-out user and the default main activity otherwise; nothing in this class reads
 * the stored URI back.
 */
package com.valleren.zq.activity;

import android.net.Uri;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.R;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;

public class AcceptInViteEmptyAct extends AbsBaseFragmentActivity {
    private Uri inviteUri;

    @Override
    protected void initViews(View vContent) {
        inviteUri = getIntent().getData();
        GroupApplication.getInstance().setUri(inviteUri);
        if (!BaseApplication.getInstance().isLoggedIn()) {
            AccountLoginApi.goLoginAct(context);
        } else {
            AccountLoginApi.enterMainActDefault(context);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_accept_invite;
    }
}
