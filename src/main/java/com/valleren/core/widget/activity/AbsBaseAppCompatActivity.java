/*
 * Base AppCompat activity that runs a fixed, guarded creation sequence for its subclasses: status
 * bar color, ActivityStack registration, intent extras, optional layout inflation and view setup,
 * then the onInit and onAfterCreate hooks. Any exception in that sequence is caught, logged and
 * shown as a toast instead of ending the page. onDestroy removes the stack entry and calls
 * onRelease, finish first closes the application's dialog if one is showing, and pause and resume
 * report to MobclickAgent. The empty @Subscribe methods receive Intent, TypedValue2, VariantHolder
 * and Scene events on the main thread for subclasses that register with the shared EventBus.
 */
package com.valleren.core.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.statusbar.util.StatusBarUtil;
import com.valleren.core.AppResources;
import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.PermissionHelper;
import com.valleren.core.controller.PermissionResultListener;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusLoadingView;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.util.SceneController;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsBaseAppCompatActivity extends AppCompatActivity implements PermissionResultListener {

    /**
     * Set to this as the first step of onCreate's try block, so it is already set when the error
     * toast uses it.
     */
    protected AbsBaseAppCompatActivity activity;
    /**
     * The default EventBus, set in onCreate; registering and unregistering it is left to onInit
     * and onRelease.
     */
    protected EventBus eventBus;

    private CusLoadingView loadingView;
    private void initLoadingView() {
        loadingView = findView(AppResources.Id.cus_loading_view);
    }

    /**
     * 初始化所有View
     *
     * @param root 最外层父节点
     */
    protected abstract void initViews(View root);


    /**
     * 处理导航栏颜色
     */
    protected void initStatusBar() {
        setStatusBarColor();
    }

    /**
     * 请在此处注册EventBus
     */
    public void onInit() {

    }

    /**
     * 请在此处注销EventBus
     */
    public void onRelease() {

    }

    /**
     * 最后一步
     */
    protected void onAfterCreate(boolean isInited) {

    }

    /**
     * 初始化参数
     *
     * @param bundle 带过来的参数
     */
    protected void initParams(Bundle bundle) {
    }

    @Override
    public void finish() {
        // While the application's dialog is showing, a finish call or back press only dismisses
        // that dialog; the activity closes on the next call once no dialog shows.
        if (BaseApplication.getInstance().isDialogShowing()) {
            BaseApplication.getInstance().dismissDialog();
        } else {
            super.finish();
        }
    }

    protected void setStatusBarColor(){
        // Reached through initStatusBar, which onCreate calls before super.onCreate; override
        // either method to change or skip the coloring.
        StatusBarUtil.setColor(this, getResources().getColor(AppResources.Color.status_bar_color), 0);
    }

    /**
     * 是否支持右划返回，默认支持
     *
     * @return true为支持，false为不支持
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * @return 本Activity对应的layout id
     */
    protected abstract int getLayoutId();

    //loadingDialog
    private ProgressDialog2 loadingDialog;

    public void dismissLoading() {
        // Dismisses only an existing, showing dialog, so the call from onDestroy does nothing when
        // none was opened.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order: status bar, super.onCreate, fields, ActivityStack, initParams, then layout and
        // views only for a positive getLayoutId(), then onInit and onAfterCreate. On any exception
        // the remaining steps are skipped, a toast is shown and the activity stays open.
        initStatusBar();
        super.onCreate(savedInstanceState);
        boolean isInited = false;
        try {
            activity = this;
            eventBus = EventBus.getDefault();
            ActivityStack.getInstance().addActivity(this);
            //初始化参数
            Bundle bundle = getIntent().getExtras();
            // getExtras() is null when the intent carries no extras, so initParams must accept a
            // null bundle.
            initParams(bundle);
            //是否加载布局文件
            if (getLayoutId() > 0) {
                //布局
                View root = LayoutInflater.from(this).inflate(getLayoutId(), null);
                setContentView(root);
                initLoadingView();
                //初始化View
                initViews(root);
            }
            // Set before onInit, so onAfterCreate always receives true; if an earlier step throws,
            // neither hook runs.
            isInited = true;
            onInit();
            //加载之后
            onAfterCreate(isInited);
        } catch (Exception e) {
            LogToast.logError("FATAL_ERROR", "页面走神儿了~");
            e.printStackTrace();
            LogToast.showToast(activity, "页面走神儿了~");
        }
    }

    @Override
    protected void onDestroy() {
        // Stack removal and dialog cleanup come before onRelease, and super.onDestroy runs last.
        ActivityStack.getInstance().removeActivity(this);
        dismissLoading();
        onRelease();
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent eventInfo) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedValue2 eventInfo) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VariantHolder eventInfo) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SceneController.Scene eventInfo) {

    }

    public String getPageName() {
        // Null by default, so onResume and onPause skip page-level tracking and make only the
        // session calls; return a non-empty name to track this page.
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageEnd(getPageName());
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            MobclickAgent.onPageStart(getPageName());
        }
        MobclickAgent.onResume(this);
    }


    @SuppressWarnings("unchecked")
    protected final <T extends View> T findView(int id) {
        // The unchecked cast lets callers assign the result to any View subtype; a mismatched type
        // fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result also goes to PermissionHelper, after the framework call, with this activity
        // as its first argument.
        PermissionHelper.handlePermissionResult(this, null, requestCode, permissions, grantResults);
        return;
    }


}
