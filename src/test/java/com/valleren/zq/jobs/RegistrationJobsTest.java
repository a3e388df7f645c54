/*
 * Drives the login, registration, third-party sign-in, mobile rebinding, password change, logout
 * and token-expiry screens under Robolectric, checking the requests that reach FakeServer and the
 * activity started next. Each test first scripts FakeServer replies with answer, then drives the
 * UI through AppHost helpers, and then calls await, which blocks for the matching RecordedRequest
 * so its path or form body can be read. The tests share the Application from setUp, an account
 * stored through AccountLoginApi by logIn, and the login state read back from the GroupApplication
 * or BaseApplication singletons. tearDown clears the Weibo SDK answers that two tests set at class
 * level.
 */
package com.valleren.zq.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.valleren.core.AppResources;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.activity.QQCallBackAct;
import com.valleren.plugin.share.myShare.WeiboTokenStore;
import com.valleren.zq.AppHost;
import com.valleren.zq.FakeServer;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupSetting;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.login.BindOauthMobileAct0;
import com.valleren.zq.login.BindOauthMobileAct1;
import com.valleren.zq.login.PwdAuthCodeAct;
import com.valleren.zq.login.LoginDlgList;
import com.valleren.zq.login.LoginEditLayout;
import com.valleren.zq.login.LoginVerificationAct;
import com.valleren.zq.login.LoginVerificationFriend;
import com.valleren.zq.login.ModifyPwd;
import com.valleren.zq.login.RegPerfectInformationAct;
import com.valleren.zq.login.RegQC1;
import com.valleren.zq.login.RegQC2;
import com.valleren.zq.login.WBAuthActivity;
import com.valleren.zq.model.GroupSetItem;
import com.valleren.zq.util.LoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Verify a protected login, register, third-party login stand-ins, change the
 * password, log out / re-login on token expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * Login reply data that logIn saves and that the verification and binding screens receive as
     * their "json" extra. Its aid of 7 is why several tests expect account id 7, or accountId=7 in
     * a request body, when the server reply itself carries no data. It has no "ok" field, so the
     * saved-token Weibo test adds one before using it as a server reply.
     */
    private static final String ACCOUNT = "{\"data\":{\"apiCode\":\"c\",\"aid\":7,\"profile\":{\"aid\":7,\"name\":\"Tester\"}}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh Application and server, so replies scripted in one test do not
        // reach the next.
        app = AppHost.start();
        FakeServer.start();
    }

    @After
    public void tearDown() {
        // The Weibo answers are set through static methods on the SDK classes, so they outlive the
        // test that set them. Resetting them to null stops a later Weibo path from silently
        // reusing an earlier sign-in or user-info reply.
        SsoHandler.setAuthorizeAnswer(null);
        AsyncWeiboRunner.setAnswer(null);
    }

    private void logIn() throws Exception {
        // Stores the ACCOUNT reply as the logged-in account without going through the login
        // screen, so tests can start on screens that need a session.
        AccountLoginApi.saveLoginAccount(app, "13800000000", "secret", new JSONObject(ACCOUNT), 0);
    }

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // in order. A test that reads it once cannot read the same start again.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Returns null when nothing was started, which lets callers compare the result against a
        // class name without a separate null check.
        return next == null ? null : next.getComponent().getClassName();
    }

    private LoginVerificationAct openVerification() {
        // Builds the intent with the extras the login screen passes after a protected login reply:
        // the number, the password and the raw reply JSON. setup() runs the activity through
        // create, start and resume.
        Intent intent = new Intent(app, LoginVerificationAct.class);
        intent.putExtra("mobile", "13800000000");
        intent.putExtra("password", "secret");
        intent.putExtra("json", ACCOUNT);
        return Robolectric.buildActivity(LoginVerificationAct.class, intent).setup().get();
    }

    // Verify a protected login with the SMS code
    @Test
    public void protectedAnswerOpensTheVerificationAndARightCodeOpensMain() throws Exception {
        // defendFlag 1 in the reply is what makes the login screen stop short of storing the
        // account and open the verification step instead.
        FakeServer.answer("/account/login", "{\"ok\":true,\"data\":{\"apiCode\":\"c1\",\"aid\":42,\"defendFlag\":1,\"profile\":{\"aid\":42}}}");
        FakeServer.answer("/account/defendConfirm", "{\"ok\":true}");
        Activity login = AppHost.launch(app);
        List<EditText> edits = AppHost.views(login, EditText.class);
        edits.get(0).setText("13800000000");
        edits.get(1).setText("secret");
        AppHost.tap(AppHost.withText(login, Button.class, "登录"));
        FakeServer.await("/account/login");
        // The account is not stored yet, so a protected reply leaves the user logged out until the
        // code is confirmed.
        assertFalse(GroupApplication.getInstance().isLoggedIn());

        Activity act = AppHost.next(app);
        assertTrue(act instanceof LoginVerificationAct);
        // The verification screen must show the number it received from the login form.
        assertTrue(AppHost.visibleTexts(act).contains("13800000000"));
        AppHost.views(act, EditText.class).get(0).setText("4321");
        AppHost.tap(AppHost.withText(act, Button.class, "验证"));
        // The typed code travels in the form body of defendConfirm.
        assertTrue(FakeServer.await("/account/defendConfirm").getBody().readUtf8().contains("code=4321"));
        // Account id 42 comes from the earlier login reply, because the defendConfirm reply has no
        // data. The verification screen therefore keeps and stores the reply it was opened with.
        assertEquals(42, GroupApplication.getInstance().getAccountId());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void friendCheckWithThreeChosenFriendsStoresTheAccountAndOpensMain() throws Exception {
        // Three friends are offered, so the submit body below is expected to list ids 1, 2 and 3.
        FakeServer.answer("/account/checkFriend", "{\"ok\":true,\"data\":{\"personList\":[{\"aid\":1,\"name\":\"甲\"},"
                + "{\"aid\":2,\"name\":\"乙\"},{\"aid\":3,\"name\":\"丙\"}]}}");
        FakeServer.answer("/account/checkFriendDo", "{\"ok\":true}");
        AppHost.tap(AppHost.withText(openVerification(), TextView.class, "好友验证"));
        Activity friends = AppHost.next(app);
        assertTrue(friends instanceof LoginVerificationFriend);
        // The list request is awaited before tapping names, so the friend rows exist when withText
        // searches for them.
        FakeServer.await("/account/checkFriend");
        for (String name : new String[]{"甲", "乙", "丙"}) {
            AppHost.tap(AppHost.withText(friends, TextView.class, name));
        }
        assertTrue(AppHost.visibleTexts(friends).containsAll(java.util.Arrays.asList("甲", "乙", "丙")));
        AppHost.tap(AppHost.withText(friends, Button.class, "提交"));

        String body = FakeServer.await("/account/checkFriendDo").getBody().readUtf8();
        // The chosen ids are joined with commas and URL-encoded, so "1,2,3" appears as 1%2C2%2C3,
        // alongside the number from the opening intent.
        assertTrue(body, body.contains("accountIds=1%2C2%2C3") && body.contains("mobile=13800000000"));
        // checkFriendDo returns no data, so id 7 can only come from the ACCOUNT JSON passed to the
        // verification screen.
        assertEquals(7, GroupApplication.getInstance().getAccountId());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void aFriendTakenOutByItsAvatarIsNotSubmitted() throws Exception {
        FakeServer.answer("/account/checkFriend", "{\"ok\":true,\"data\":{\"personList\":[{\"aid\":1,\"name\":\"甲\"},"
                + "{\"aid\":2,\"name\":\"乙\"},{\"aid\":3,\"name\":\"丙\"},{\"aid\":4,\"name\":\"丁\"}]}}");
        AppHost.tap(AppHost.withText(openVerification(), TextView.class, "好友验证"));
        LoginVerificationFriend friends = (LoginVerificationFriend) AppHost.next(app);
        FakeServer.await("/account/checkFriend");
        for (String name : new String[]{"甲", "乙", "丙"}) {
            AppHost.tap(AppHost.withText(friends, TextView.class, name));
        }
        // The second child of selectContainer is the avatar of the second friend chosen. Tapping
        // it removes that friend from the selection.
        AppHost.tap(friends.selectContainer.getChildAt(1)); // 乙's avatar
        AppHost.tap(AppHost.withText(friends, TextView.class, "丁"));
        AppHost.tap(AppHost.withText(friends, Button.class, "提交"));
        String body = FakeServer.await("/account/checkFriendDo").getBody().readUtf8();
        // After 乙 is removed and 丁 is added, the ids read 1,3,4. The remaining picks keep their
        // order, and a new pick is appended at the end.
        assertTrue(body, body.contains("accountIds=1%2C3%2C4"));
    }

    @Test
    public void refusedVerificationCodeShowsTheMessageAndStoresNoAccount() throws Exception {
        FakeServer.answer("/account/defendConfirm", "{\"ok\":false,\"msg\":\"验证码错误\"}");
        LoginVerificationAct act = openVerification();
        AppHost.tap(act.submitButton);
        // The first tap happens with an empty field, so it only shows the empty-code toast and
        // sends no request.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        act.editLayout.getEditText().setText("0000");
        AppHost.tap(act.submitButton);
        FakeServer.await("/account/defendConfirm");
        // On refusal, the server's msg text is shown as the toast.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code must not store the account, even though the account JSON was already on
        // hand.
        assertFalse(GroupApplication.getInstance().isLoggedIn());
    }

    @Test
    public void smsCodeIsTakenOnlyAfterACodeWasRequestedAndIsSubmittedAtOnce() throws Exception {
        FakeServer.answer("/account/sendDependLoginSafeCode", "{\"ok\":true}");
        FakeServer.answer("/account/defendConfirm", "{\"ok\":true}");
        LoginVerificationAct act = openVerification();
        // The message is built around the app_name resource, so it matches whatever name the build
        // uses.
        String sms = "【" + app.getString(R.string.app_name) + "】验证码246810，10分钟内有效";
        act.extractSmsCode(sms);
        // Before any code has been requested, an incoming message is ignored and the field stays
        // empty.
        assertEquals("", act.editLayout.getEditText().getText().toString());

        // Tapping the field's right-hand text requests a code, which enables extraction from
        // messages.
        AppHost.tap(act.editLayout.getRightText());
        FakeServer.await("/account/sendDependLoginSafeCode");
        act.extractSmsCode(sms);
        assertEquals("246810", act.editLayout.getEditText().getText().toString());
        // No submit tap precedes this await: extracting the code both fills the field and sends it
        // straight away.
        assertTrue(FakeServer.await("/account/defendConfirm").getBody().readUtf8().contains("code=246810"));
    }

    // Register with phone and SMS code, then a password
    @Test
    public void registrationFromTheLoginScreenVerifiesTheCodeAndOpensThePasswordStep() throws Exception {
        FakeServer.answer("/account/sendRegisterSafeCode", "{\"ok\":true}");
        FakeServer.answer("/account/confirmRegistorSafeCode", "{\"ok\":true,\"data\":{\"safeCode\":\"S1\"}}");
        // The permission is granted before the registration screens open, as openPasswordStep also
        // does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity login = AppHost.launch(app);
        AppHost.tap(AppHost.withText(login, TextView.class, "注册新账号"));
        Activity reg = AppHost.next(app);
        assertTrue(reg instanceof RegQC1);
        // The first registration step also offers the three third-party sign-ins by their labels.
        assertTrue(AppHost.visibleTexts(reg).containsAll(java.util.Arrays.asList("微信", "QQ", "微博")));

        LoginEditLayout mobile = (LoginEditLayout) reg.findViewById(R.id.cv_single_mobile);
        LoginEditLayout code = (LoginEditLayout) reg.findViewById(R.id.cv_single_authcode);
        mobile.getEditText().setText("13900000000");
        AppHost.tap(code.getRightText());
        RecordedRequest send = FakeServer.await("/account/sendRegisterSafeCode");
        // For this request the number is read from the path's query string, not from a form body.
        assertTrue(send.getPath(), send.getPath().contains("mobile=13900000000"));
        assertEquals(app.getString(R.string.authcode_sended), ShadowToast.getTextOfLatestToast());

        // The agreement checkbox is ticked before continuing.
        AppHost.tap(reg.findViewById(R.id.cb_agree));
        code.getEditText().setText("1234");
        AppHost.tap(reg.findViewById(R.id.regGoon));
        RecordedRequest confirm = FakeServer.await("/account/confirmRegistorSafeCode");
        assertTrue(confirm.getPath(), confirm.getPath().contains("code=1234"));
        // The next intent is read here rather than through nextStarted, because its extras are
        // checked too.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegQC2.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000000", next.getStringExtra("intent_arg_reg_mobile"));
        // The safeCode from the confirm reply ("S1") is what goes forward as the authcode extra,
        // not the typed "1234".
        assertEquals("S1", next.getStringExtra("intent_arg_reg_authcode"));
    }

    @Test
    public void registrationStepOneRefusesABadNumberAndAWrongCode() throws Exception {
        FakeServer.answer("/account/confirmRegistorSafeCode", "{\"ok\":false,\"msg\":\"验证码错误\"}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppHost.tap(AppHost.withText(AppHost.launch(app), TextView.class, "注册新账号"));
        Activity reg = AppHost.next(app);
        LoginEditLayout mobile = (LoginEditLayout) reg.findViewById(R.id.cv_single_mobile);
        LoginEditLayout code = (LoginEditLayout) reg.findViewById(R.id.cv_single_authcode);
        mobile.getEditText().setText("12800000000");
        AppHost.tap(code.getRightText());
        // This number is rejected on the device with the moible_noncompliant toast, and no send
        // request is made.
        assertEquals(app.getString(R.string.moible_noncompliant), ShadowToast.getTextOfLatestToast());

        mobile.getEditText().setText("13900000000");
        code.getEditText().setText("9999");
        AppHost.tap(reg.findViewById(R.id.cb_agree));
        AppHost.tap(reg.findViewById(R.id.regGoon));
        FakeServer.await("/account/confirmRegistorSafeCode");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refused code clears the code field, and no next step is started.
        assertEquals("", code.getEditText().getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private RegQC2 openPasswordStep() {
        // Opens the password step with the extras that step one passes after a confirmed code.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, RegQC2.class);
        intent.putExtra("intent_arg_reg_mobile", "13900000000");
        intent.putExtra("intent_arg_reg_authcode", "S1");
        return Robolectric.buildActivity(RegQC2.class, intent).setup().get();
    }

    @Test
    public void registeringWithAPasswordLogsInAndOpensProfileCompletion() throws Exception {
        FakeServer.answer("/account/regMobile", "{\"ok\":true}");
        FakeServer.answer("/account/login", "{\"ok\":true,\"data\":{\"apiCode\":\"c9\",\"aid\":9,\"profile\":{\"aid\":9,\"name\":\"New\"}}}");
        RegQC2 reg = openPasswordStep();
        ((LoginEditLayout) reg.findViewById(R.id.cv_single_authcode)).getEditText().setText("abc123");
        // The password field reuses the cv_single_authcode layout id in this step.
        AppHost.tap(reg.findViewById(R.id.regGoon));

        String body = FakeServer.await("/account/regMobile").getBody().readUtf8();
        // Registration sends the number and the safe code from step one in the form body.
        assertTrue(body, body.contains("mobile=13900000000") && body.contains("safeCode=S1"));
        // A successful registration is followed by a login request. Its reply sets account id 9
        // and leads to profile completion.
        FakeServer.await("/account/login");
        assertEquals(9, GroupApplication.getInstance().getAccountId());
        assertEquals(RegPerfectInformationAct.class.getName(), nextStarted());
    }

    @Test
    public void registrationInputChecksAndARefusalSendTheUserBack() throws Exception {
        FakeServer.answer("/account/regMobile", "{\"ok\":false,\"msg\":\"手机号已注册\"}");
        RegQC2 reg = openPasswordStep();
        EditText password = ((LoginEditLayout) reg.findViewById(R.id.cv_single_authcode)).getEditText();
        password.setText("ab 1");
        AppHost.tap(reg.findViewById(R.id.regGoon));
        // A password like "ab 1" is refused locally with the rule toast before any request is
        // made.
        assertEquals("密码不符合规范", ShadowToast.getTextOfLatestToast());

        password.setText("abc123");
        AppHost.tap(reg.findViewById(R.id.regGoon));
        FakeServer.await("/account/regMobile");
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
        // A server refusal shows its msg and sends the user back to the first step, without
        // logging in.
        assertEquals(RegQC1.class.getName(), nextStarted());
        assertFalse(GroupApplication.getInstance().isLoggedIn());
    }

    @Test
    public void completingTheProfileSavesItAndCloses() throws Exception {
        FakeServer.answer("/account/editProfile", "{\"ok\":true}");
        // The saved profile carries gender 1 and a birthday. The edit request below is expected to
        // keep gender=1, because the test never changes it.
        AccountLoginApi.saveLoginAccount(app, "13800000000", "secret", new JSONObject("{\"data\":{\"apiCode\":\"c\",\"aid\":7,"
                + "\"profile\":{\"aid\":7,\"name\":\"Tester\",\"logo\":\"/upload/a.png\",\"gender\":1,\"birthday\":\"1990-01-01\"}}}"), 0);
        RegPerfectInformationAct act = Robolectric.buildActivity(RegPerfectInformationAct.class).setup().get();
        ((EditText) act.findViewById(R.id.et_name)).setText("小李");
        AppHost.tap(act.findViewById(R.id.sl_birthday));
        // The main looper is idled so the date dialog is actually shown before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.NumberPicker year = (android.widget.NumberPicker) picker.findViewById(R.id.numberPicker_year);
        // Both the year picker and the confirm button must be on screen, not just present in the
        // layout.
        assertTrue(AppHost.onScreen(year) && AppHost.onScreen(picker.findViewById(R.id.date_select_button_right)));
        year.setValue(1995);
        AppHost.tap(picker.findViewById(R.id.date_select_button_right));
        AppHost.tap(act.findViewById(R.id.regGoon));

        String body = FakeServer.await("/account/editProfile").getBody().readUtf8();
        // The typed name appears percent-encoded as UTF-8, and the year chosen in the picker is
        // sent as yy.
        assertTrue(body, body.contains("name=%E5%B0%8F%E6%9D%8E") && body.contains("gender=1") && body.contains("yy=1995"));
        // A successful save finishes the profile screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void theSexAndBirthdayRowsShowTheirNamesAndNoCheckbox() throws Exception {
        RegPerfectInformationAct act = Robolectric.buildActivity(RegPerfectInformationAct.class).setup().get();
        // The looper is idled so any posted layout work has run before the rows are checked.
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.sl_sex, R.id.sl_birthday}) {
            com.valleren.zq.view.SingleLineView row = (com.valleren.zq.view.SingleLineView) act.findViewById(id);
            assertTrue(AppHost.onScreen(row.getTvTitle()));
            // Both rows must show their title and keep the checkbox hidden.
            assertFalse(AppHost.onScreen(row.getCb()));
        }
        assertTrue(AppHost.visibleTexts(act).toString(), AppHost.visibleTexts(act).containsAll(java.util.Arrays.asList("性别", "生日")));
    }

    // Third-party login; the SDK stand-ins report their clients as not installed
    @Test
    public void qqLoginFromTheLoginScreenWithoutTheQqClientFailsAndCloses() throws Exception {
        AppHost.tap(AppHost.withText(AppHost.launch(app), TextView.class, "QQ"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QQCallBackAct.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the test builds
        // QQCallBackAct from the recorded intent.
        QQCallBackAct qq = Robolectric.buildActivity(QQCallBackAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The callback screen reports the failed sign-in with a toast and finishes without storing
        // an account.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());
        assertFalse(GroupApplication.getInstance().isLoggedIn());
    }

    @Test
    public void weiboLoginWithoutTheWeiboClientCloses() throws Exception {
        Intent intent = new Intent(app, WBAuthActivity.class);
        // The extra tells the auth screen which sign-in type to run.
        intent.putExtra("com.valleren.plugin.activity.WBAuthActivity_RESPONSE_TYPE", "com.valleren.plugin.login.thirdLogin_Sina");
        WBAuthActivity wb = Robolectric.buildActivity(WBAuthActivity.class, intent).setup().get();
        // The auth screen finishes during setup itself, and no account is stored.
        assertTrue(wb.isFinishing());
        assertFalse(GroupApplication.getInstance().isLoggedIn());
    }

    @Test
    public void weiboLoginFromTheLoginScreenSendsTheTokenItGotToOauthLogin() throws Exception {
        Bundle signIn = new Bundle();
        signIn.putString("uid", "5100");
        signIn.putString("access_token", "2.00wbTOKEN");
        signIn.putString("expires_in", "3600");
        // The bundle is the sign-in result handed to the SDK's authorize callback. The runner
        // answer is the user info fetched afterwards.
        SsoHandler.setAuthorizeAnswer(signIn);
        AsyncWeiboRunner.setAnswer("{\"id\":5100,\"screen_name\":\"微博用户\",\"gender\":\"f\"}");
        AppHost.tap(AppHost.withText(AppHost.launch(app), TextView.class, "微博"));
        // Moves to the screen started by the Weibo tap so the sign-in flow runs.
        AppHost.next(app);

        String body = FakeServer.await("/account/oauthLogin").getBody().readUtf8();
        // The uid from the sign-in bundle is sent as oauthId, and this path sends oauthType=1.
        assertTrue(body, body.contains("oauthId=5100") && body.contains("oauthType=1"));
        // The token sent is exactly the access_token from the sign-in bundle.
        assertTrue(body, body.contains("oauthToken=2.00wbTOKEN"));
    }

    /** Opens the bind-mobile screen as the account-binding list does, and confirms the password. */
    private BindOauthMobileAct0 confirmPasswordToRebind() throws Exception {
        // Rebinding is reached from a logged-in session, so an account is stored first.
        logIn();
        Intent intent = new Intent(app, BindOauthMobileAct0.class);
        intent.putExtra("phone", "13800000000");
        intent.putExtra("defendFlag", 0);
        BindOauthMobileAct0 act = Robolectric.buildActivity(BindOauthMobileAct0.class, intent).setup().get();
        // Tapping continue opens a password dialog. Its edit field and button1 come from the
        // shared AppResources ids.
        AppHost.tap(act.findViewById(R.id.btn_goon));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(AppResources.Id.message_edit)).setText("secret");
        AppHost.tap(dialog.findViewById(AppResources.Id.button1));
        return act;
    }

    @Test
    public void rebindingTheMobileChecksThePasswordAndPassesTheSafeCodeOn() throws Exception {
        FakeServer.answer("/account/verityPassword", "{\"ok\":true,\"data\":{\"safeCode\":\"SC9\"}}");
        BindOauthMobileAct0 act = confirmPasswordToRebind();
        // Only the presence of the password field is checked here, not its value.
        assertTrue(FakeServer.await("/account/verityPassword").getBody().readUtf8().contains("password="));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BindOauthMobileAct1.class.getName(), next.getComponent().getClassName());
        // The safe code from the reply and the current number are passed on to the second bind
        // step.
        assertEquals("SC9", next.getStringExtra("safeCode"));
        assertEquals("13800000000", next.getStringExtra("phone"));
        // On success the first step finishes, so back does not return to it.
        assertTrue(act.isFinishing());
    }

    @Test
    public void passwordCheckNeedingAnSmsCodeOpensTheCodeScreen() throws Exception {
        FakeServer.answer("/account/verityPassword", "{\"ok\":false,\"code\":-2,\"msg\":\"需要短信验证\"}");
        BindOauthMobileAct0 act = confirmPasswordToRebind();
        FakeServer.await("/account/verityPassword");
        Intent next = shadowOf(app).getNextStartedActivity();
        // A refusal carrying code -2 opens the SMS code screen with the entered password, instead
        // of failing outright.
        assertEquals(PwdAuthCodeAct.class.getName(), next.getComponent().getClassName());
        assertEquals("secret", next.getStringExtra("password"));
        assertEquals("需要短信验证", ShadowToast.getTextOfLatestToast());
        // Unlike the success path, the first step stays open here.
        assertFalse(act.isFinishing());
    }

    @Test
    public void bindingAMobileAfterAThirdPartySignInSendsTheNumberAndCodeAndStoresTheAccount() throws Exception {
        FakeServer.answer("/account/sendBindSafeCode", "{\"ok\":true}");
        FakeServer.answer("/account/confirmBindSafeCode", "{\"ok\":true,\"data\":{\"safeCode\":\"B1\"}}");
        FakeServer.answer("/account/modifyMobileNum", "{\"ok\":true}");
        Intent intent = new Intent(app, BindOauthMobileAct0.class);
        intent.putExtra("oauthId", "openid9");
        intent.putExtra("oauthType", 2);
        intent.putExtra("json", ACCOUNT);
        // Opened with oauth extras and no phone, the first step starts the second step at once,
        // without asking for a password.
        Robolectric.buildActivity(BindOauthMobileAct0.class, intent).setup();
        Activity bind = AppHost.next(app);
        assertTrue(bind instanceof BindOauthMobileAct1);

        List<EditText> edits = AppHost.views(bind, EditText.class);
        edits.get(0).setText("13900000000");
        AppHost.tap(AppHost.withText(bind, TextView.class, "获取验证码"));
        // The code request carries the number typed into the first field.
        assertTrue(FakeServer.await("/account/sendBindSafeCode").getBody().readUtf8().contains("mobile=13900000000"));
        edits.get(1).setText("5678");
        AppHost.tap(AppHost.withText(bind, Button.class, "确定"));

        String confirm = FakeServer.await("/account/confirmBindSafeCode").getBody().readUtf8();
        assertTrue(confirm, confirm.contains("mobile=13900000000") && confirm.contains("code=5678"));
        String modify = FakeServer.await("/account/modifyMobileNum").getBody().readUtf8();
        // The modify request sends B1 from the confirm reply as its code, not the typed 5678,
        // together with apiCode c from ACCOUNT.
        assertTrue(modify, modify.contains("mobile=13900000000") && modify.contains("code=B1") && modify.contains("apiCode=c"));
        // The account stored after binding comes from the ACCOUNT JSON passed in the intent.
        assertEquals(7, GroupApplication.getInstance().getAccountId());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    // Change the password
    private ModifyPwd openModifyPwd() throws Exception {
        logIn();
        // The password change screen takes the safe code from an earlier verification as an extra,
        // and needs a logged-in session.
        Intent intent = new Intent(app, ModifyPwd.class);
        intent.putExtra("safeCode", "SC");
        return Robolectric.buildActivity(ModifyPwd.class, intent).setup().get();
    }

    @Test
    public void changingThePasswordSendsItWithTheSafeCodeAndCloses() throws Exception {
        FakeServer.answer("/account/changePassword", "{\"ok\":true}");
        ModifyPwd act = openModifyPwd();
        List<EditText> edits = AppHost.views(act, EditText.class);
        edits.get(0).setText("newpass1");
        edits.get(1).setText("newpass1");
        AppHost.tap(AppHost.withText(act, Button.class, "确定"));

        String body = FakeServer.await("/account/changePassword").getBody().readUtf8();
        // The new password, its confirmation and the safe code all travel in the form body.
        assertTrue(body, body.contains("password=newpass1") && body.contains("confirmPwd=newpass1") && body.contains("safeCode=SC"));
        // Success shows the find_pwd_success message and finishes the screen.
        assertEquals(app.getString(R.string.find_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }

    @Test
    public void mismatchedPasswordsAreClearedAndARefusalKeepsTheScreen() throws Exception {
        FakeServer.answer("/account/changePassword", "{\"ok\":false,\"msg\":\"safeCode expired\"}");
        ModifyPwd act = openModifyPwd();
        List<EditText> edits = AppHost.views(act, EditText.class);
        edits.get(0).setText("newpass1");
        edits.get(1).setText("newpass2");
        AppHost.tap(AppHost.withText(act, Button.class, "确定"));
        // Mismatched entries are caught locally, and no request is sent.
        assertEquals("两次输入的密码不一样请重新输入！", ShadowToast.getTextOfLatestToast());
        // The mismatch clears the first field.
        assertEquals("", edits.get(0).getText().toString());

        edits.get(0).setText("newpass1");
        edits.get(1).setText("newpass1");
        AppHost.tap(AppHost.withText(act, Button.class, "确定"));
        FakeServer.await("/account/changePassword");
        // A server refusal shows the update_pwd_fail resource, not the server's msg, and the
        // screen stays open.
        assertEquals(app.getString(R.string.update_pwd_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    // Log out, and re-login when the token expires
    @Test
    public void logoutFromSettingsTellsTheServerClearsTheAccountAndOpensLoginWithTheNumber() throws Exception {
        logIn();
        GroupSetting settings = Robolectric.buildActivity(GroupSetting.class).setup().get();
        ListView list = AppHost.views(settings, ListView.class).get(0);
        // Stays -1 if no row carries the logout text. Items that are not GroupSetItem are skipped.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupSetItem && "退出当前账号".equals(((GroupSetItem) item).getText())) {
                position = i;
            }
        }
        AppHost.tapRow(list, position);
        // Taps button1 of the confirmation dialog that the logout row opens.
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(AppResources.Id.button1));

        String body = FakeServer.await("/account/logout").getBody().readUtf8();
        // The logout request names the stored account id from ACCOUNT.
        assertTrue(body, body.contains("accountId=7"));
        assertFalse(GroupApplication.getInstance().isLoggedIn());
        Activity login = AppHost.next(app);
        assertTrue(login instanceof LoginDlgList);
        // The login screen that opens after logout has the last number filled into its first
        // field.
        assertEquals("13800000000", AppHost.views(login, EditText.class).get(0).getText().toString());
    }

    @Test
    public void tokenExpiryLogsOutUnlessTheLoginScreenIsOnTop() throws Exception {
        Activity login = AppHost.launch(app);
        logIn();
        // With the login screen in front, reLogin leaves the session alone.
        LoginHelper.reLogin(login, "Token失效，请重新登录！");
        assertTrue(BaseApplication.getInstance().isLoggedIn());

        // The login screen is finished so that MainActivity becomes the screen reLogin is called
        // from.
        login.finish();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginHelper.reLogin(main, "Token失效，请重新登录！");
        assertFalse(BaseApplication.getInstance().isLoggedIn());
        // From any other screen, reLogin clears the session and finishes the calling activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void weiboLoginWithAStillValidSavedTokenLogsInWithoutAskingWeiboAgain() throws Exception {
        Bundle earlier = new Bundle();
        earlier.putString("uid", "5100");
        earlier.putString("access_token", "2.00wbSAVED");
        earlier.putString("expires_in", "3600");
        // Saves a token parsed from the same bundle shape the sign-in returns, so the Weibo login
        // finds it already stored.
        WeiboTokenStore.saveToken(app, Oauth2AccessToken.parseAccessToken(earlier));
        AsyncWeiboRunner.setAnswer("{\"id\":5100,\"screen_name\":\"微博用户\",\"gender\":\"f\"}");
        // Prefixing ACCOUNT with "ok":true turns it into a successful oauthLogin reply.
        FakeServer.answer("/account/oauthLogin", ACCOUNT.replace("{\"data\"", "{\"ok\":true,\"data\""));
        AppHost.tap(AppHost.withText(AppHost.launch(app), TextView.class, "微博"));
        AppHost.next(app);

        String body = FakeServer.await("/account/oauthLogin").getBody().readUtf8();
        // The token sent is the saved one ("2.00wbSAVED"), and the uid comes from that saved
        // token.
        assertTrue(body, body.contains("oauthId=5100") && body.contains("oauthToken=2.00wbSAVED"));
        assertTrue(GroupApplication.getInstance().isLoggedIn());
        // No toast at all is shown on this path.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interestsTheServerRefusesToSaveKeepTheirPage() throws Exception {
        // Interests are saved for a logged-in account, so AppHost logs in first.
        AppHost.login(app);
        // One parent interest with one child, so the only selectable row is the child's name.
        FakeServer.answer("/interest/getChildInterest", "{\"ok\":true,\"data\":{\"list\":[{\"code\":\"1\",\"name\":\"运动\",\"children\":[{\"code\":\"11\",\"name\":\"爬山\"}]}]}}");
        FakeServer.answer("/account/editAllInterest", "{\"ok\":false,\"msg\":\"保存失败\"}");
        Activity interests = Robolectric.buildActivity(com.valleren.zq.login.RegInterestAct.class).setup().get();
        // The list is awaited before tapping, so the child row exists.
        FakeServer.await("/interest/getChildInterest");
        AppHost.tap(AppHost.withText(interests, TextView.class, "爬山"));
        AppHost.tap(interests.findViewById(R.id.tv_go));

        FakeServer.await("/account/editAllInterest");
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // When the save is refused, its msg is shown and the interest page stays open.
        assertFalse(interests.isFinishing());
    }
}
