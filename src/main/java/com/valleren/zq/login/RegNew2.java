/*
 * Second registration screen: it shows the mobile passed from RegNew1, runs a resend countdown,
 * and verifies the SMS code that is typed or arrives through onCodeReceived. A confirmed code
 * yields a safeCode that is cached in a field. The button that was tapped then decides the next
 * step: continue registers at once with regMobile, and the perfect-info link opens
 * RegPerfectInformationAct with mobile, password and safeCode. Registration chains into a mobile
 * login. A successful login saves the account and enters the main screen, a failed registration
 * calls goRegQC1, and a rejected or unreadable login reply calls LoginDlg.showLoginError.
 * Countdown and send plumbing come from BaseSmsAuthCodeAct, whose hooks this class fills.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入注册验证码
 */
@SuppressWarnings("unchecked")
public class RegNew2 extends BaseSmsAuthCodeAct {

    /**
     * 注册手机号
     */
    private String mobile;
    /**
     * 注册密码
     */
    private String password;
    private Topbar topbar;
    private TextView phoneText;
    private EditText codeEdit;
    private Button regGoonButton;
    private TextView resendText;
    private TextView perfectText;
    //是否跳转到完善信息页面
    private boolean jumpToPerfectInfo = false;
    /**
     * Empty until the server confirms the entered code. Both buttons reuse a non-empty value to
     * skip re-verification, and it is cleared on resend or on a rejected code.
     */
    private String safeCode = "";

    @Override
    protected void initParams(Bundle parms) {
        // These values come from RegNew1 under the same keys and stay null if an extra is absent.
        mobile = getIntent().getStringExtra("intent_arg_reg_mobile");
        password = getIntent().getStringExtra("intent_arg_reg_password");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_login_reg_new_2;
    }

    @Override
    protected void initViews(View rootView) {

        topbar = findView(R.id.topbar);
        phoneText = findView(R.id.tv_phone);
        codeEdit = findView(R.id.ed_code);
        regGoonButton = findView(R.id.regGoon);
        resendText = findView(R.id.tv_code);
        perfectText = findView(R.id.tv_perfect);


        // resetCountdown needs phoneText found above. It shows the mobile and starts the countdown
        // as soon as the screen is built.
        resetCountdown();
        setupListeners();
        tickCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置监听器
     */
    public void setupListeners() {

        topbar.setTitle("");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }
        });

        regGoonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag records which button started verification, so onVerifyResult knows
                // where to go once the code is confirmed.
                jumpToPerfectInfo = false;
                // With no cached safeCode, the typed code is verified first. With one, the
                // countdown stops and registration proceeds directly.
                if(StringUtil.isEmpty(safeCode)){
                    submitWithCode(mobile, codeEdit);
                }else{
                    stopCountdown();
                    registerWithCode(safeCode);
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a fresh request and drops any earlier verification, so the next tap
                // re-verifies the newly sent code.
                codeRequested = true;
                safeCode = "";
                codeEdit.setText("");
                sendCodeToMobile(mobile);
            }
        });

        perfectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToPerfectInfo = true;
                if(StringUtil.isEmpty(safeCode)){
                    submitWithCode(mobile, codeEdit);
                }else{
                    stopCountdown();
                    goToPerfectInfo(safeCode);
                }
            }
        });
    }

    @Override
    public void resetSendButton() {
        // Restores the send label and re-enables the text so the user can request a new code.
        resendText.setText(R.string.send_authcode);
        resendText.setEnabled(true);
    }

    public void tickCountdown() {

    }

    @Override
    public void sendAuthCode(HttpCallbackAdapter callback) {
        AccountLoginApi.sendRegisterSafeCode(mobile, callback);
    }

    @Override
    public void showCountdown(int count) {
        // Inserts the remaining count into the resource format and keeps the resend text disabled
        // while counting.
        resendText.setText(String.format(getString(R.string.resend_authcode_not_line), count));
        resendText.setEnabled(false);
    }

    @Override
    public void onCountdownReset() {

    }

    public void resetCountdown() {
        phoneText.setText(mobile);
        startCountdown();
    }

    @Override
    public void onSendSuccess(String response) {
        // Dismissed first, so the loading dialog closes on every branch below.
        dismissLoadingDialogIfShown();
        try {
            JSONObject resp = new JSONObject(response);

            boolean result = resp.optBoolean("ok");
            long code = resp.optLong("code");
            String msg = resp.optString("msg");

            if (result) {
                // On ok, the resend text is made visible, blank and disabled, and then the
                // inherited countdown restarts.
                startResendCountdown();
                startCountdown();
                showToastRes(R.string.authcode_sended);
            } else {
                // On a rejected request or an unreadable reply, the countdown stops alongside the
                // error toast.
                stopCountdown();
                showToast(msg);
            }

        } catch (JSONException e) {
            showToastRes(R.string.reg_info_error);
            stopCountdown();
        }
    }

    @Override
    public void submitRequest(HttpCallbackAdapter callback) {
        String captcha = codeEdit.getText().toString();
        // Confirms the typed code against the mobile received from the intent.
        AccountLoginApi.confirmRegisterSafeCode(context, mobile, captcha, callback);
    }

    @Override
    public void onVerifyResult(String response) {
        dismissLoadingDialogIfShown();

        try {
            JSONObject resp = new JSONObject(response);

            boolean result = resp.optBoolean("ok");
            String msg = resp.optString("msg");

            if (result) {
                stopCountdown();
                JSONObject data = resp.optJSONObject("data");
                // The cached safeCode comes from the reply's data object and is what regMobile and
                // the perfect-info page receive.
                safeCode = data.optString("safeCode");
                if(jumpToPerfectInfo){
                    goToPerfectInfo(safeCode);
                }else{
                    registerWithCode(safeCode);
                }
            } else {
                showToast(msg);
                // A rejected code clears the field, the cached safeCode and codeRequested, so the
                // next attempt starts from scratch.
                codeEdit.setText("");
                safeCode = "";
                codeRequested = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showToastRes(R.string.reg_info_error);
        }
    }

    @Override
    public void onCodeReceived(String code) {
        // Fills in the received code, places the cursor at its end and verifies it without a
        // button tap. jumpToPerfectInfo keeps its last value.
        codeEdit.setText(code);
        codeEdit.setSelection(code.length());
        submitWithCode(mobile, codeEdit);
    }

    /**
     * 完成注册并关闭当前页面
     */
    private void finishRegister(Context context) {
        // Leaves the registration flow by opening the main screen and closing this one.
        AccountLoginApi.enterMainActDefault(context);
        finish();
    }

    /**
     * 跳转到完善信息页面
     */
    private void goToPerfectInfo(String safecode){
        Intent iRegPerfectInformationAct = new Intent(context, RegPerfectInformationAct.class);
        // RegPerfectInformationAct receives the mobile and password from RegNew1 plus the verified
        // safeCode under the authcode key.
        iRegPerfectInformationAct.putExtra("intent_arg_reg_mobile", mobile);
        iRegPerfectInformationAct.putExtra("intent_arg_reg_password", password);
        iRegPerfectInformationAct.putExtra("intent_arg_reg_authcode", safecode);
        startActivity(iRegPerfectInformationAct);
    }

    private void registerWithCode(final String code){
        showWaiting();
        // Only mobile, password and the verified code carry data here. The remaining arguments are
        // sent empty, zero or false.
        AccountLoginApi.regMobile(mobile, password, "", 0, "",
                "", "", "", code, false,
                new HttpCallbackAdapter() {
                    @Override
                    public void onFailure(Object obj, HTTPException arg1) {
                        // A network failure only shows an error, and the user stays on this screen
                        // with safeCode still cached.
                        dismissLoadingDialogIfShown();
                        LogToast.showNetError(context);
                    }

                    @Override
                    public void onSuccess(Object obj, String response) {
                        dismissLoadingDialogIfShown();
                        handleRegisterResult(response);
                    }
                });
    }

    /**
     * An ok reply chains into a login with the same mobile and password. A reply that is not ok,
     * or cannot be parsed, shows a toast and then calls goRegQC1.
     */
    private void handleRegisterResult(String response) {
        boolean registerOk = false;

        try {
            JSONObject json = new JSONObject(response);
            boolean registry = json.optBoolean("ok");
            String msg = json.optString("msg");

            if (registry) {
                verifyMobile(context);
                registerOk = true;
            } else {
                LogToast.showToast(context, msg);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            LogToast.showToast(context, "");
        }

        if (!registerOk) {
            AccountLoginApi.goRegQC1(context);
        }
    }

    /**
     * 尝试进行登录
     */
    protected void verifyMobile(final Context context) {
        AccountLoginApi.loginByMobile(mobile, password, new HttpCallbackAdapter() {

            @Override
            public void onFailure(Object obj, HTTPException arg1) {
                // A network failure at login only shows an error. showLoginError is not reached on
                // this path.
                LogToast.showNetError(context);
            }

            @Override
            public void onSuccess(Object obj, String response) {
                handleLoginResult(response);
            }
        });
    }

    /**
     * errCode stays 0 when the reply cannot be parsed or has no code. On ok, the account is saved
     * with an old uid of 0 and the front-login flag set, and then the main screen opens. Any other
     * outcome, including an exception thrown while saving, ends in showLoginError with the mobile,
     * password and errCode.
     */
    private void handleLoginResult(String response) {

        boolean loginOk = false;
        int errCode = 0;

        try {
            JSONObject json = new JSONObject(response);
            errCode = json.optInt("code");
            boolean serverRet = json.optBoolean("ok");
            String msg = json.optString("msg");

            if (serverRet) {
                int nOldUid = 0;
                boolean bIsFrontLogin = true;

                AccountLoginApi.saveLoginAccountDb(context, mobile, password,
                        json, nOldUid, bIsFrontLogin);
                finishRegister(context);
                loginOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!loginOk) {
            LoginDlg.showLoginError(context, mobile, password, errCode, "");
        }
    }

    /**
     * Shows the resend text blank and disabled until showCountdown writes the remaining count into
     * it.
     */
    private void startResendCountdown() {
        resendText.setVisibility(View.VISIBLE);
        resendText.setText("");
        resendText.setEnabled(false);
    }
}
