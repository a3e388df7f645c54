/*
 * Add-friend screen. It shows the current account id with a QR code generated from it, and offers
 * search by numeric account id, a local-contacts list behind a permission check, a QR scanner and
 * two share actions. The keyboard's search action and the search icon both call searchUser.
 * searchUser hides the keyboard, rejects empty or non-numeric input with a toast, queries the
 * server and opens the personal page of the first match with source "2".
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.log.LogToast;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.qrcode.CaptureActivity;
import com.valleren.plugin.share.ShareHelper;
import com.valleren.plugin.share.myShare.ShareData;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.PermissionHelper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.ContactUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAddFriendActivity extends AbsBaseFragmentActivity {

    private ImageView qrCodeImage;
    private TextView myIdText;

    private PermissionHelper permissionHelper;
    private Topbar topbar;

    private void showQrCode() {
        // Encodes the account id in a square bitmap 200dp wide, converted to pixels for this
        // screen.
        Bitmap qrCode = CaptureActivity.generateQrBitmap(BaseApplication.getInstance().getAccountId(), DensityUtil.dip2px(activity, 200.f), false);
        qrCodeImage.setImageBitmap(qrCode);
    }

    private void setupSearchInput() {
        final EditText editText = (EditText) findView(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search, but true is returned for every action, so
                // the field consumes all editor actions.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    searchUser(editText.getText().toString());
                }
                return true;
            }
        });

        findView(R.id.img_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser(editText.getText().toString());
            }
        });
    }

    @Override
    protected void initViews(View view) {
    	permissionHelper = new PermissionHelper(activity);
        // Initial focus goes to the root view rather than a child such as the search field.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        findView(R.id.select_local_contact).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// The local-contacts list opens only once permission is granted; a denial does
            	// nothing.
            	permissionHelper.check(new PermissionHelper.Callback() {
					@Override
					public void onGranted() {
						 ActivityNavigator.startActivity(activity,new Intent(activity,GroupLocalContactActivity.class)); //进入列表
					}
					
					@Override
					public void onDenied() {
						
					}
				});
                
            }
        });

        findView(R.id.qrcode).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                AppManager.getInstance().onSwitchAccount(activity, "clk_qrcode_scanner");
                ContactUtil.openQrScanner(activity);
            }
        });

        findView(R.id.share_to_weixin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyName = "com.tencent.mm";
                // Shares only when the package named by keyName is installed; otherwise a toast
                // built from the weixin_uninstall string is shown.
                if (AndroidSysUtil.isPackageInstalled(activity, keyName)) {
                    String url = "http://share.example";
                    ShareData data = ShareHelper.createContent(url);
                    // The page URL field carries the channel name here, and share receives it as
                    // its second argument.
                    data.setPageUrl("Wechat");
                    ShareHelper.share(activity, data.getPageUrl(), false, data);
                } else {
                    LogToast.showToast(activity, activity.getString(R.string.weixin_uninstall));
                }
            }
        });

        findView(R.id.share_to_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { //分享到QQ
                String url = "http://share.example";
                ShareData data = ShareHelper.createContent(url);
                // Same share flow with the "QQ" channel name, without the installed-package check.
                data.setPageUrl("QQ");
                ShareHelper.share(activity, data.getPageUrl(), false, data);
            }
        });

        qrCodeImage = (ImageView) findView(R.id.qrcode_img);
        myIdText = (TextView) findView(R.id.my_id);
        myIdText.setText("我的ID：" + BaseApplication.getInstance().getAccountId());

        showQrCode();
        setupSearchInput();


        topbar = (Topbar)findViewById(R.id.topbar);
        // The title reads "Add friends".
        topbar.setTitleFlags("添加朋友" , true, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_calendar_add_friend;
    }

    protected void searchUser(String text){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        // Empty input gets the "input cannot be empty" toast and sends no request.
        if(StringUtil.isEmpty(text)){
            LogToast.showToast3(this, "输入内容不能为空", Toast.LENGTH_SHORT);
            return;
        }

        long aid = 0;
        try{
            // For example, "12345" parses to 12345, while "12a" fails and shows the "input
            // invalid" toast without any request.
            aid = Long.parseLong(text);
        }catch (Exception ee){
            LogToast.showToast3(this,"输入内容非法", Toast.LENGTH_SHORT);
            return;
        }

        // The loading dialog is dismissed on every later path: zero results, after the first match
        // is opened or skipped, and failure.
        showLoadingDialog("正在搜索");
        GroupApi.searchAccount(aid, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                Integer size = JsonUtils.getTypedJsonValue(object, "size", Integer.class);
                // A size of 0 means no match, so a "no matching results" toast is shown.
                if(size.intValue() == 0){
                    LogToast.showToast(activity, "没有匹配的搜索结果");
                    dismissLoadingDialog();
                    return;
                }
                JSONArray list = JsonUtils.getTypedJsonValue(object, "list", JSONArray.class);

                ///搜索的好友信息
                try {
                    // Only the first entry is used; if it can't be read, the stack trace is
                    // printed and no page opens.
                    JSONObject acc = list.getJSONObject(0);
                    long aid = JsonUtils.getTypedJsonValue(acc, "aid", Long.class);
                    ActivityNavigator.startGroupPersonalFromSource(activity, aid, "2");
                }catch (Exception ee){
                    ee.printStackTrace();
                }

                dismissLoadingDialog();
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                dismissLoadingDialog();
                LogToast.showToast(activity, errorMsg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
