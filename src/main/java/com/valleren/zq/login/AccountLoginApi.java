/*
 * Wraps the server's account endpoints and the local record of who is logged in. Most methods fill
 * an HttpParams with form fields, often adding the device id and brand, and send it asynchronously
 * to one of the URL constants, passing the reply to the caller's callback. Local login state is
 * kept in two places that the save and logout paths update together: rows of the LoginInfoContract
 * provider, each flagged current or not, and the just_login_info preferences that the getters read
 * back. After a login is saved, the account is installed in BaseApplication and the follow list is
 * fetched and stored in the background.
 */
package com.valleren.zq.login;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.valleren.core.config.AppInfo;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.ContactController;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpBase;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpCallbackAdapter;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AccountInfo;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.HashUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.PreferenceUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.activity.MainActivity;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.auth.AuthType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: AccountLoginApi
 */
public class AccountLoginApi {

    /**
     * Each URL is built once, when the class loads, from ServerConfig.baseUrlWithSlash, so a later
     * change to that base value does not reach these constants.
     */
    public static final String LOGIN_URL = ServerConfig.baseUrlWithSlash + "account/login";

    public static final String BIND_ACCOUNT_URL = ServerConfig.baseUrlWithSlash + "account/bindAccount";
    public static final String CHANGE_PASSWORD_URL = ServerConfig.baseUrlWithSlash + "account/changePassword";
    public static final String OAUTH_LOGIN_URL = ServerConfig.baseUrlWithSlash + "account/oauthLogin";
    public static final String BIND_THIRD_PART_URL = ServerConfig.baseUrlWithSlash + "account/bindThridPartAccount";
    public static final String UNBIND_THIRD_PART_URL = ServerConfig.baseUrlWithSlash + "account/unbindThridPartAccount";

    public static final String CONFIRM_BIND_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/confirmBindSafeCode";
    public static final String MODIFY_MOBILE_URL = ServerConfig.baseUrlWithSlash + "account/modifyMobileNum";
    public static final String SEND_BIND_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/sendBindSafeCode";
    public static final String SEND_MODIFY_BIND_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/sendModifyBindSafeCode";
    public static final String LOGOUT_URL = ServerConfig.baseUrlWithSlash + "account/logout";
    public static final String CONFIRM_RESET_PWD_URL = ServerConfig.baseUrlWithSlash + "account/confirmRestPwdSafeCode";
    public static final String RESET_PASSWORD_URL = ServerConfig.baseUrlWithSlash + "account/resetPassword";
    private static final String SEND_RESET_PWD_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/sendResetPwdSafeCode";

    private static final String SEND_REGISTER_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/sendRegisterSafeCode";
    private static final String CONFIRM_REGISTER_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/confirmRegistorSafeCode";
    private static final String REG_MOBILE_URL = ServerConfig.baseUrlWithSlash + "account/regMobile";

    public static boolean sLoginAllowed = true;
    public static String identityExpiredMessage = "您的身份认证已过期，请重新登录";
    public static boolean sLoginInProgress = false;

    private static final String CHECK_FRIEND_URL = ServerConfig.baseUrlWithSlash + "account/checkFriend";
    private static final String CHECK_FRIEND_DO_URL = ServerConfig.baseUrlWithSlash + "account/checkFriendDo";
    private static final String SEND_DEPEND_LOGIN_SAFE_CODE_URL = ServerConfig.baseUrlWithSlash + "account/sendDependLoginSafeCode";
    private static final String DEFEND_CONFIRM_URL = ServerConfig.baseUrlWithSlash + "account/defendConfirm";
    private static final String GET_CHILD_INTEREST_URL = ServerConfig.baseUrlWithSlash + "interest/getChildInterest";

    /**
     * Delegates with noXixin set to false and returns whatever the full save returns, which is
     * always 1.
     */
    public static int saveLoginAccount(Context context, String username, String password, JSONObject acctInfo, int mAuthType) {
        return saveLoginAccountDb(context, username, password, acctInfo, mAuthType, false);
    }

    // 保存登录信息
    public static int saveLoginAccountDb(Context context, String username, String password, JSONObject acctInfo, int mAuthType,
                                         boolean noXixin) {
        // Any exception in the provider or account steps is printed and swallowed. The method
        // still starts the contact sync and returns 1, so callers cannot detect a failed save from
        // the result.
        Cursor cursor = null;
        try {
            // 1.先将表中所有账户设置为非当前账户
            ContentValues values2 = new ContentValues(1);
            // Clearing every current flag first means that, after switching accounts, the row
            // written below is the only one marked current.
            values2.put("current", 0);
            context.getContentResolver().update(LoginInfoContract.buildUri(context), values2, "current =1 ",
                    null);
            // 2.然后判断,与自己相关的账户是否存在
            cursor = context.getContentResolver().query(LoginInfoContract.buildUri(context), null,
                    "username=? ", new String[]{username}, null);
            // 3.储存账户,设置为已登录.
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("autologin", 1);
            values.put("savepass", 1);
            // acctInfo must not be null: toString would throw here, after step 1 already cleared
            // the current flags, leaving no row marked current and no account installed.
            values.put("info", acctInfo.toString());
            values.put("current", 1);
            values.put("authType", mAuthType);

            // 4.进行添加或更新操作.
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(LoginInfoContract.buildUri(context), values);
            } else {
                context.getContentResolver().update(LoginInfoContract.buildUri(context), values, "username=? ",
                        new String[]{username});
            }
            // 5.保存上一次登录账户信息
            saveJustLoginInfo(context, mAuthType, username, username, "");

            // 6.创建账户信息:账号,密码,账户信息,并将其设置为登录后的账户.
            AccountInfo accountInfo = new AccountInfo(context, username, password, acctInfo);

            BaseApplication.getInstance().setAccountInfo(accountInfo, "LoginHandler.loginDB");
            // getAccountId is read after setAccountInfo, so the analytics sign-in carries the new
            // account's id under the provider name derived from the auth type.
            MobclickAgent.onProfileSignIn(AuthType.getProviderName(mAuthType), BaseApplication.getInstance().getAccountId() + "");

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 7.同步云录.
        syncCloudContacts(context);

        return 1;
    }

    // 构建登录参数.
    private static HttpParams buildLoginParams(String mobileOrEmail, String password, String random) {
        // random is passed through unchanged, and loginByMobile sends it as an empty string.
        HttpParams params = new HttpParams();
        params.putString("mobileOrEmail", mobileOrEmail);
        params.putString("random", random);
        params.putInt("branch", 2);
        // The plain password is sent only when the hash below throws; a device lookup that throws
        // after it keeps the hashed one.
        params.putString("password", password);
        try {
            // 加密用户输入的密码
            params.putString("password", HashUtils.hash(password));
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            // deviceName falls back to the fixed text when the brand is empty; getOsBrand is
            // called twice, once for the test and once for the value.
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void logoutFromNet(long accountId, HttpCallback hc) {
        // A zero or negative id returns before any request is made, so hc is never called in that
        // case.
        if (accountId <= 0L) {
            LogToast.logError("login", "logoutFromNet args invalid!!!");
            return;
        }
        HttpParams params = new HttpParams();
        params.putLong("accountId", accountId);
        params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
        HttpRequest.postAsync(LOGOUT_URL, params, hc);
    }

    public static void logout(Context context) {
        // 用户没有登录,就不用提交数据.
        if (!BaseApplication.getInstance().isLoggedIn()) {
            LogToast.logError("login", "LoginHandler logOut is already logout return!!!");
            return;
        }

        // All steps share one try, so an exception in any step logs its message and skips every
        // later step. For example, a throw while cancelling notifications leaves the account
        // installed and its row still marked current.
        try {
            // 1.删除通知
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted.
            manager.cancelAll();

            String userName = "";
            int authType = 0;
            // Reads the username and auth type of the current row before step 4 clears its flag;
            // if no row is current, they stay empty and 0.
            Cursor cursor = context.getContentResolver().query(LoginInfoContract.buildUri(context), null, "current=?",
                    new String[]{"1"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                userName = cursor.getString(cursor.getColumnIndex("username"));
                authType = cursor.getInt(cursor.getColumnIndex("authType"));
            }
            cursor.close();


            // 2.保存设置信息
            saveJustLoginInfo(context, authType, userName, BaseApplication.getInstance().getAccountName(), BaseApplication.getInstance().getAccountLogo());
            // 3.设置为未登录状态
            BaseApplication.getInstance().clearAccountInfo();

            // 4.清除上次自动登录账户信息.
            ContentValues values = new ContentValues(1);
            values.put("current", 0);
            // Unlike a new login, this keeps the row and only drops its current flag, so
            // afterwards no row is marked current.
            context.getContentResolver().update(LoginInfoContract.buildUri(context), values, "current = 1", null);

            // 5.发送关闭主界面及注销成功的广播.
            BitmapUtils.sendBroadcasts(context, new Intent[]{new Intent("com.valleren.action.finish.main.act"),
                    new Intent("com.valleren.action.logout.success")});
            // 6.清楚本地缓存图片
            ImageLoader.getInstance().clearCache(context);
            // Clears both the image loader's disk cache and its in-memory cache.
            ImageLoader.getInstance().clearMemory(context);
            // 7.友盟统计
            MobclickAgent.onProfileSignOff();
        } catch (Exception e) {
            LogToast.logError("login", e.getMessage());
        }
    }

    /**
     * 保存当前登录用户信息
     */
    public static void saveJustLoginInfo(Context context, int authType, String userName, String account, String password) {
        // Writes four keys in the just_login_info preference file. The getters below read the same
        // key strings, so the strings must change together. Note that account goes to the name key
        // and userName goes to the passport key.
        PreferenceUtil.putString(context, "just_login_info", "just_login_user_name", account);
        PreferenceUtil.putString(context, "just_login_info", "just_login_user_logp", password);
        PreferenceUtil.putInt(context, "just_login_info", "just_login_user_auth_type", authType);
        PreferenceUtil.putString(context, "just_login_info", "just_login_user_passport", userName);
    }

    /**
     * 进入主界面
     */
    public static void enterMainAct(final Context context, Intent endIntent) {
        // A null context only logs and returns, so no activity is finished or started.
        if (context == null) {
            Log.e("lx", "enterMainAct context is null !!!");
            return;
        }
        // 1.销毁所有的切入的界面
        ActivityStack.getInstance().finishAllActivities();
        // 2.刷新Push状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupApplication.getInstance().refreshPushStatus();
            }
        }).start();
        // 3.启动主界面
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is not set, so context needs to be an Activity;
        // goLoginActAndShowErrorMsg sets NEW_TASK and can therefore start from other contexts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void goLoginAct(Context ctx) {
        // Opens the login list with an empty message.
        goLoginActAndShowErrorMsg(ctx, "");
    }

    /**
     * Clears the whole activity stack, then opens LoginDlgList with message in the msg extra;
     * NEW_TASK allows a non-activity context, such as the application, to start it.
     */
    public static void goLoginActAndShowErrorMsg(Context ctx, String message) {
        if (ctx == null) {
            LogToast.logError("login", "goLoginActAndShowErroMsg context is null!!!");
            return;
        }
        // 1.销毁所有界面
        ActivityStack.getInstance().finishAllActivities();
        // 2.初始化Intent
        Intent jumpIntent = new Intent();
        jumpIntent.setClass(ctx, LoginDlgList.class);
        jumpIntent.putExtra("msg", message);
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(jumpIntent);
    }

    // 以默认方式进入主界面.
    public static void enterMainActDefault(Context context) {
        enterMainAct(context, null);
    }

    public static void goLoginDlgList(Context context) {
        // Unlike goLoginActAndShowErrorMsg, this sets no flags and keeps the existing activities
        // on the stack.
        Intent jumpIntent = new Intent();
        jumpIntent.setClass(context, LoginDlgList.class);
        context.startActivity(jumpIntent);
    }

    public static void goRegQC1(Context context) {
        context.startActivity(new Intent(context, RegQC1.class));
    }

    public static String getLoginUserName(Context context) {
        // Returns the value that saveJustLoginInfo last stored; this is the account name after a
        // save and the display name after logout.
        return PreferenceUtil.getString(context, "just_login_info", "just_login_user_name");
    }

    public static String getLoginPassword(Context context) {
        // After logout this key holds the account logo passed by logout, and after a save it holds
        // the empty string.
        return PreferenceUtil.getString(context, "just_login_info", "just_login_user_logp");
    }

    public static String getLoginPassport(Context context) {
        return PreferenceUtil.getString(context, "just_login_info", "just_login_user_passport");
    }

    public static int getLoginAuthType(Context context) {
        return PreferenceUtil.getInt(context, "just_login_info", "just_login_user_auth_type");
    }

    /**
     * 同步云联系人
     *
     * @param context
     */
    private static void syncCloudContacts(final Context context) {
        // Requests the follow list of the account now installed in BaseApplication. When the
        // reply's ok field is true, each list entry becomes a CloudContact keyed by account id,
        // and a later entry with the same id replaces an earlier one. Failures and unparsable
        // replies are ignored, so a login never waits on this sync or fails because of it.
        ContactController.requestFollowList(context, BaseApplication.getInstance().getAccountId(), new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String json) {
                try {
                    final JSONObject jsonOBj = new JSONObject(json);
                    long code = jsonOBj.optLong("code");
                    boolean ok = jsonOBj.optBoolean("ok");
                    if (ok) {
                        HashMap<Long, Contact> allCSPeopleInOneCS = new HashMap<Long, Contact>();
                        HashMap<Long, CloudContact> followMap = new HashMap<Long, CloudContact>();
                        String msg = jsonOBj.optString("msg");

                        JSONArray followList = JsonUtils.getJsonValueFromString(json, "list", JSONArray.class);
                        if (followList != null && followList.length() >= 0) {
                            for (int i = 0; i < followList.length(); i++) {
                                CloudContact cc = CloudContact.toCloudContact(followList.optJSONObject(i));
                                Contact cf = new Contact(cc, null);
                                allCSPeopleInOneCS.put(cf.getAccountId(), cf);
                                followMap.put(cf.getAccountId(), cc);
                            }
                        }
                        // Saving runs on a new thread, away from the callback. It reads the
                        // account id again at that point, so the value can differ if the account
                        // changed in the meantime.
                        new Thread() {
                            @Override
                            public void run() {
                                // 保存该云联系人.
                                ContactController.saveGroupContacts(context, BaseApplication.getInstance().getAccountId(), followMap);
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException error) {
            }
        });
    }

    public static void regMobile(String mobile, String password, String name, int gender,
                                 String year, String monthday, String logo, String inviteCode,
                                 String safeCode, boolean isHasPortrait, HttpCallbackAdapter callback) {
        // Unlike login, the password is sent as given, with no HashUtils step. clientType and
        // batchId are fixed values, and the device fields are left out if the device lookup
        // throws.
        HttpParams params = new HttpParams();
        params.putString("name", name);
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("year", year);
        params.putString("monthday", monthday);
        params.putString("logo", logo);
        params.putInt("gender", gender);
        params.putString("inviteCode", inviteCode);
        params.putInt("clientType", 1);
        try {
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.putString("safeCode", safeCode);
        params.putString("channelId", AppInfo.getChannelId());
        params.putString("batchId", "B1001");
        HttpRequest.postAsync(REG_MOBILE_URL, params, callback);
    }

    public static void loginByMobile(String mobile, String password, HttpCallback callback) {
        // Same as login with an empty random value.
        login(mobile, password, "", callback);
    }

    public static void login(String mobileOrEmail, String password, String random, HttpCallback callback) {
        HttpParams params = AccountLoginApi.buildLoginParams(mobileOrEmail, password, random);
        HttpRequest.postAsync(LOGIN_URL, params, callback);
    }

    public static void bindThirdPartAccount(String oauthId, String oauthToken, String type, String name, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putString("oauthId", oauthId);
        params.putString("oauthToken", oauthToken);
        params.putString("accountType", type);
        params.putString("name", name);
        HttpRequest.postAsync(BIND_THIRD_PART_URL, params, callback);
    }

    public static void sendRegisterSafeCode(String mobile, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
        // Sent with getAsync rather than postAsync, as is confirmRegisterSafeCode.
        HttpRequest.getAsync(SEND_REGISTER_SAFE_CODE_URL, params, cb);
    }

    public static boolean isValidMobile(String mobiles) {
        // Matches exactly 11 digits, where the first is 1 and the second is 3 to 8. For example,
        // 13812345678 matches, while 12812345678 (second digit 2) and 1381234567 (10 digits) do
        // not. A null argument throws from matcher.
        Pattern p = Pattern.compile("^[1][345678][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static boolean isValidPassword(String password) {
        // Matches 6 to 18 characters taken from letters, digits and @!#$%^&*.~ only. For example,
        // abc123 matches, while abc12 (5 characters) and abc 123 (contains a space) do not.
        Pattern p = Pattern.compile("^[\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,18}$");
        Matcher m = p.matcher(password);
        return m.matches();

    }

    public static void oauthLogin(String oauthId, int oauthType, String oauthToken, String accountType,
                                  String logo, String name, int gender, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("oauthId", oauthId);
        params.putInt("oauthType", oauthType);
        params.putString("oauthToken", oauthToken);
        params.putString("accountType", accountType);
        try {
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other device lookups in this class, a throw here still sets deviceName to
            // the fallback text, so that field is always sent.
            params.putString("deviceName", "未知设备");
        }
        params.putString("channelId", AppInfo.getChannelId());
        params.putString("batchId", "B1001");
        params.putString("name", name);
        params.putString("logo", logo);
        params.putInt("gender", gender);
        HttpRequest.postAsync(OAUTH_LOGIN_URL, params, cb);
    }

    public static void sendDependLoginSafeCode(HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        // Sends a form with no fields of its own.
        HttpRequest.postAsync(SEND_DEPEND_LOGIN_SAFE_CODE_URL, params, cb);
    }

    public static void bindAccount(Context ctx, String mobile, String password, String confirmPwd,
                                   String safeCode, int defendFlag, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("password", password);
        params.putString("confirmPwd", confirmPwd);
        params.putString("safeCode", safeCode);
        // When no account is installed (id 0), the request carries getApiCode2 under
        // HttpBase.apiCodeKey.
        if (BaseApplication.getInstance().getAccountId() == 0) {
            params.putString(HttpBase.apiCodeKey, BaseApplication.getInstance().getApiCode2());
        }
        try {
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // defendFlag is sent as an int, unlike the string fields above.
        params.putInt("defendFlag", defendFlag);
        HttpRequest.postAsync(BIND_ACCOUNT_URL, params, cb);
    }

    public static void confirmRegisterSafeCode(Context ctx, String mobile, String safeCode, HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        // Uses ctx for the device id, where most methods here use BaseApplication.
        params.putString("mobileId", AndroidSysUtil.getMobileId(ctx));
        HttpRequest.getAsync(CONFIRM_REGISTER_SAFE_CODE_URL, params, cb);
    }

    public static void checkFriendDo(Context ctx, String mobile,
                                     String mobiles, HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        // The mobiles argument is sent under the key accountIds.
        params.putString("accountIds", mobiles);
        try {
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.postAsync(CHECK_FRIEND_DO_URL, params, cb);
    }

    public static void getChildInterest(String code, HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        params.putString("code", code);
        HttpRequest.postAsync(GET_CHILD_INTEREST_URL, params, cb);
    }

    public static void requestDefendConfirm(Context cxt, String confirm, HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        params.putString("code", confirm);
        try {
            params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
            params.putString("deviceName", StringUtil.isNotEmpty(AndroidSysUtil.getOsBrand(BaseApplication.getInstance())) ? AndroidSysUtil.getOsBrand(BaseApplication.getInstance()) : "未知设备");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest.postAsync(DEFEND_CONFIRM_URL, params, cb);
    }

    public static void unbindThirdPartAccount(String oauthId, String oauthToken, String accountType, HttpCallback callback) {
        HttpParams params = new HttpParams();
        params.putString("accountType", accountType);
        params.putString("oauthId", oauthId);
        params.putString("oauthToken", oauthToken);
        HttpRequest.postAsync(UNBIND_THIRD_PART_URL, params, callback);
    }

    public static void changePassword(String password, String confirmPwd, String safeCode, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("password", password);
        params.putString("confirmPwd", confirmPwd);
        params.putString("safeCode", safeCode);
        HttpRequest.postAsync(CHANGE_PASSWORD_URL, params, cb);
    }

    public static void checkFriend(String mobile, HttpCallbackAdapter cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        HttpRequest.postAsync(CHECK_FRIEND_URL, params, cb);
    }

    public static void sendBindSafeCode(String mobile, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
        HttpRequest.postAsync(SEND_BIND_SAFE_CODE_URL, params, cb);
    }

    public static void modifyMobileNum(String mobileNum, String safeCode, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobileNum);
        params.putString("code", safeCode);
        HttpRequest.postAsync(MODIFY_MOBILE_URL, params, cb);
    }

    public static void sendModifyBindSafeCode(String mobileNum, String type, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobileNum);
        // The type argument is sent under the key safeCode.
        params.putString("safeCode", type);
        HttpRequest.postAsync(SEND_MODIFY_BIND_SAFE_CODE_URL, params, cb);
    }

    public static void confirmBindSafeCode(String mobile, String safeCode, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        HttpRequest.postAsync(CONFIRM_BIND_SAFE_CODE_URL, params, cb);
    }

    public static void sendResetPwdSafeCode(String mobile, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
        HttpRequest.postAsync(SEND_RESET_PWD_SAFE_CODE_URL, params, cb);
    }

    public static void confirmRestPwdSafeCode(String mobile, String safeCode, HttpCallback cb) {
        HttpParams params = new HttpParams();
        params.putString("mobile", mobile);
        params.putString("code", safeCode);
        HttpRequest.postAsync(CONFIRM_RESET_PWD_URL, params, cb);
    }

    public static void resetPassword(String mobile, String safeCode, String password, HttpCallback cb) {
        HttpParams params = new HttpParams();
        // Appending an empty string turns a null argument into the four-character text null, so
        // every field always has a value.
        params.putString("mobile", mobile + "");
        params.putString("safeCode", safeCode + "");
        params.putString("password", password + "");
        params.putString("mobileId", AndroidSysUtil.getMobileId(BaseApplication.getInstance()));
        HttpRequest.postAsync(RESET_PASSWORD_URL, params, cb);
    }
}
