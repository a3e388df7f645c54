/*
 * Shows the notice for resetting the transaction password and sends the user on to password setup.
 * initViews binds the title bar, description and continue button, then calls setupViews.
 * setupViews puts the current contact's mobile number into the description. Continue opens the
 * password-setting screen with mode 2 through WalletNavigator and finishes this screen, so going
 * back does not return here.
 */
package com.valleren.zq.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class ForgetDealPwd extends AbsBaseFragmentActivity {

    private Topbar titleBar;

    private TextView descText;

    private Button goonButton;

    private void setupViews() {
        titleBar.setTitle("忘记交易密码");
        titleBar.setupButtons(0, 0, 0);
        titleBar.setTexts("", "", "");
        titleBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        // The %s placeholder takes getMobile()'s value as returned; String.format prints a null
        // value as "null".
        descText.setText(String.format("重置交易密码需要验证身份，验证码已发送至手机：%s，请按提示操作。", BaseApplication.getInstance().getCloudContact().getMobile()));
        goonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletNavigator.openSetPayPwd(context, 2);
                // Finishing right after launching takes this screen off the back stack.
                finish();
            }

        });
    }

    @Override
    protected void initParams(Bundle params) {

    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (Topbar) findView(R.id.topbar);
        descText = (TextView) findView(R.id.tv_num);
        goonButton = (Button) findView(R.id.btn_goon);
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_forget_deal_pwd;
    }

}
