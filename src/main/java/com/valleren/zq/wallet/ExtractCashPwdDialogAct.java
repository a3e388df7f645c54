/*
 * Collects the transaction password with an in-app virtual keyboard instead of the system one.
 * initViews binds the password field and keyboard, and gives the field the stored deal password
 * from WalletPrefs to compare against, with toasts on match or mismatch. It then calls
 * initLoadingView, which suppresses the system keyboard and links the virtual keyboard to the
 * field. The keyboard's back area closes the activity.
 */
package com.valleren.zq.wallet;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.widget.view.PayPsdInputView;
import com.valleren.plugin.widget.view.VirtualKeyboardView;
import com.valleren.zq.R;

import java.lang.reflect.Method;

public class ExtractCashPwdDialogAct extends AbsBaseFragmentActivity{

    private PayPsdInputView psdView;
    private VirtualKeyboardView keyboardView;

    private void initLoadingView(){
        // On API 10 and below, TYPE_NULL keeps the soft keyboard away. Later versions hide it at
        // window level and turn off show-on-focus, so the field can keep focus without the system
        // keyboard.
        if (Build.VERSION.SDK_INT <= 10) {
            psdView.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // hide the system keyboard while keeping focus on the input
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                // getMethod throws on platforms that lack this method; the catch prints the
                // exception, and the system keyboard may then still appear on focus.
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(psdView, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        keyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        psdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardView.show();
            }
        });
        // Each key event replaces the whole field text with the key string, then moves the cursor
        // to the end.
        keyboardView.setInputView(psdView);
        keyboardView.setListener(new VirtualKeyboardView.KeyInputListener() {
            @Override
            public void onKeyInput(String key) {
                psdView.setText(key);
                Editable etext = psdView.getText();
                psdView.setSelection(etext.length());
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        psdView = (PayPsdInputView) findView(R.id.psdView);
        keyboardView = (VirtualKeyboardView) findView(R.id.virtualKeyboardView);
        // The stored password is read once, at setup. onInputFinished is empty, so only the match
        // and mismatch callbacks produce feedback.
        psdView.setComparePassword(WalletPrefs.getDealPwd(context), new PayPsdInputView.PasswordListener() {
            @Override
            public void onMatch(String psd) {
                showToast("密码相同");
            }

            @Override
            public void onInputFinished(String psd) {
            }

            @Override
            public void onMismatch() {
                showToast("两次密码输入不同");
            }
        });
        initLoadingView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_extract_cash_pwd_dialog;
    }

}
