/*
 * Shows a splash layout and, after a 1.5 second delay, sends the user to the main screen if
 * already logged in or to the login screen otherwise, then finishes itself.
 */
package com.valleren.zq.login;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.BitmapUtils;
import com.valleren.zq.R;

public class PreLogin extends AbsBaseFragmentActivity {

    @Override
    protected void initViews(View rootView) {
        // The Handler is bound to the calling thread's looper, so the callback runs on that thread
        // after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSuplashComplete(getIntent());
            }
        }, 1500);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.login_pre_login;
    }

    private void initBitmapUtils() {
        BitmapUtils.init(context, true);
    }

    /**
     * 业务逻辑
     */
    private void onSuplashComplete(Intent intent) {
        if (BaseApplication.getInstance().isLoggedIn()) {
            // The launching Intent is passed on; bitmap utilities are initialised only on the
            // logged-in path.
            AccountLoginApi.enterMainAct(context, intent);
            initBitmapUtils();
        } else {
            //首页登录
            AccountLoginApi.goLoginAct(context);
        }
        finish();
    }


    @Override
    protected void initStatusBar() {
        com.statusbar.util.StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar_color), 0);
    }
}
