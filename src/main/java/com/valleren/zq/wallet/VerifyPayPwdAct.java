/*
 * Asks for the saved transaction password before a follow-up action, which is chosen by an integer
 * type taken from the launch bundle. initParams reads type and loads the saved password from
 * WalletPrefs. initViews sets the title and hint from type, then gives the saved password to
 * PayPsdInputView for comparison. Entry goes through VirtualKeyboardView rather than the system
 * keyboard. On a match, onMatch opens the screen that fits type and then finishes. On a mismatch
 * the field is cleared for another try.
 */
package com.valleren.zq.wallet;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.PayPsdInputView;
import com.valleren.plugin.widget.view.VirtualKeyboardView;
import com.valleren.zq.R;

import java.lang.reflect.Method;

public class VerifyPayPwdAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar;
    private TextView descView;
    private PayPsdInputView psdInputView;
    private VirtualKeyboardView keyboardView;
    private String title = "";
    private String hint = "";
    /**
     * Selects the title, the hint and the onMatch destination. It stays 0 when no bundle arrives.
     */
    private int type = 0;
    private String savedPwd = "";

    /**
     * SDK 10 and below blocks system input by removing the input type. Newer versions hide the
     * soft keyboard and call setShowSoftInputOnFocus(false) by reflection. If that call fails, the
     * exception is only printed and setup goes on.
     */
    private void initLoadingView() {
        if (Build.VERSION.SDK_INT <= 10) {
            psdInputView.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(psdInputView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        psdInputView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyboardView.show();
            }
        });
        keyboardView.setInputView(psdInputView);
        keyboardView.setListener(new VirtualKeyboardView.KeyInputListener() {

            @Override
            public void onKeyInput(String item) {
                // Replaces the whole field text with the key listener's string rather than
                // appending, then moves the cursor to the end of that text.
                psdInputView.setText(item);
                Editable ea = psdInputView.getText();
                psdInputView.setSelection(ea.length());
            }
        });
    }

    /**
     * Maps types 0 to 6 to titles. Any other value leaves title as it was, which is the empty
     * string on first use.
     */
    private String buildTitle() {
        if (type == 0) {
            title = "设置交易密码";
        } else if (type == 1) {
            title = "修改交易密码";
        } else if (type == 2) {
            title = "忘记密码";
        } else if (type == 3) {
            title = "开启手势密码";
        } else if (type == 4) {
            title = "修改手势密码";
        } else if (type == 5) {
            title = "忘记手势密码";
        } else if (type == 6) {
            title = "开启指纹支付";
        }
        return title;
    }

    /**
     * Only type 1 asks for the original password. Every other type uses the identity-verification
     * hint.
     */
    private String buildHint() {
        if (type != 1) {
            hint = "请输入交易密码，以验证身份";
        } else {
            hint = "请输入原密码";
        }
        return hint;
    }

    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so an empty bundle behaves like no bundle.
            type = bundle.getInt("type");
        }

        // Loaded here because initViews passes savedPwd to the input view's comparison.
        this.savedPwd = WalletPrefs.getDealPwd(activity);
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        descView = (TextView) findView(R.id.tv_desc);
        psdInputView = (PayPsdInputView) findView(R.id.psdView);
        keyboardView = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);
        descView.setText(buildHint());
        topbar.setTitle(buildTitle());
        topbar.setupButtons(0, 0, 0);
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                finish();
            }
            @Override
            public void onRight2Click(View v) {
            }
            @Override
            public void onLeftClick(View v) {

            }
        });
        // The input view compares what is typed against savedPwd and calls back onMismatch or
        // onMatch.
        psdInputView.setComparePassword(savedPwd, new PayPsdInputView.PasswordListener() {
            @Override
            public void onMismatch() {
                showToast("密码不正确");
                // Clears the field and restores the hint so the user can enter the password again.
                psdInputView.setText("");
                descView.setText(buildHint());
            }

            @Override
            public void onMatch(String pwd) {
                // Types 1, 3, 4 and 5 open a follow-up screen. Type 2, 0, 6 and any other value
                // only finish. Every branch reaches finish, so this screen closes after a
                // successful match.
                switch (type) {
                    case 1: {
                        WalletNavigator.openSetPayPwd(activity, 1);
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: {
                        WalletNavigator.openGestureEdit(activity, 3);
                        break;
                    }
                    case 4: {
                        WalletNavigator.openGestureVerify(activity, 4);
                        break;
                    }
                    case 5: {
                        WalletNavigator.openGestureEdit(activity, 5);
                        break;
                    }
                }
                finish();
            }

            @Override
            public void onInputFinished(String pwd) {

            }
        });

        initLoadingView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_set_pay_pwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psdView: {
                break;
            }
            default:
                break;
        }

    }
}
