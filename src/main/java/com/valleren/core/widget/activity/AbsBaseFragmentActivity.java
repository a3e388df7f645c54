/*
 * Base FragmentActivity that runs a guarded creation sequence and provides shared page helpers: a
 * lazily built loading dialog, an in-layout loading view, toasts, permission requests and a
 * background-thread runner. onCreate fills several aliases of this and of the default EventBus,
 * registers the activity with ActivityStack, passes intent extras to initParams, inflates the
 * layout when getLayoutId() is positive, then runs the onInit chain, onAfterCreate and
 * ActivityUtil.setup. onInit and onRelease fan out to paired register and unregister hooks.
 * Permission results reach an optional PermissionCallback, and pause and resume report to
 * MobclickAgent when getPageName() is non-empty.
 */
package com.valleren.core.widget.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.statusbar.util.StatusBarUtil;
import com.valleren.core.AppResources;
import com.valleren.core.controller.ActivityStack;
import com.valleren.core.controller.DialogHelper;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.controller.PermissionHelper;
import com.valleren.core.controller.PermissionResultListener;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusLoadingView;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.util.ActivityUtil;
import com.valleren.util.SceneController;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsBaseFragmentActivity extends FragmentActivity implements PermissionResultListener {
    //权限
    private PermissionCallback permissionCallback;

    /**
     * Four names for this and two for the default EventBus, all assigned in onCreate; each pair
     * holds the same object, so any of the names can be used.
     */
    protected AbsBaseFragmentActivity activity;
    protected AbsBaseFragmentActivity context;
    protected AbsBaseFragmentActivity mActivity;
    protected AbsBaseFragmentActivity mContext;
    protected EventBus mEventBus;
    protected EventBus eventBus;

    private CusLoadingView loadingView;
    private void initLoadingView() {
        loadingView = findView(AppResources.Id.cus_loading_view);
        // Touch blocking is turned on only when a subclass returns true from hasLoadingView and
        // the layout contains cus_loading_view.
        if (hasLoadingView() && loadingView != null) {
            loadingView.blockTouch();
        }
    }

    /**
     * 执行操作之前调用的回调方法
     * 此方法中应该做一些参数初始化之类的动作
     */
    protected void beforeCreate() {
    }

    /**
     * 默认控件初始化
     */
    protected void initWidgets() {
        // initWidgets runs right after setContentView; an override that does not call super drops
        // the status bar coloring.
        initStatusBar();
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
        StatusBarUtil.setColor(this, getResources().getColor(AppResources.Color.status_bar_color), 0);
    }

    /**
     * 请在此处注册EventBus
     */
    public void onInit() {
        // The three hooks run in this order on every onInit; a subclass that overrides onInit
        // without calling super skips all of them.
        initWidgetsAfter();
        registerEventBus();
        registerEvents();
    }

    /** Subclasses register for EventBus here (or in registerEventBus / registerEvents). */
    public void initWidgetsAfter() {
    }

    public void registerEventBus() {
    }

    public void registerEvents() {
    }

    /**
     * 请在此处注销EventBus
     */
    public void onRelease() {
        // Counterpart of onInit, called from onDestroy after super.onDestroy and the loading
        // dialog cleanup.
        unregisterEventBus();
        unregisterEvents();
    }

    public void unregisterEventBus() {
    }

    public void unregisterEvents() {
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
        // While the application's dialog is showing, finish only dismisses it; otherwise the
        // loading dialog is closed and dropped before the activity finishes.
        if (BaseApplication.getInstance().isDialogShowing()) {
            BaseApplication.getInstance().dismissDialog();
        } else {
            dismissLoadingDialogIfShown();
            super.finish();
        }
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

    public void showToast(String msg) {
        // Uses the activity field, so before onCreate assigns it the toast is given null as its
        // context.
        LogToast.showToast(activity, msg);
    }

    public void showToastRes(int msgId) {
        showToast(getString(msgId));
    }

    //如果需要loadingView的时候在return true
    protected boolean hasLoadingView() {
        // Off by default; return true so initLoadingView makes cus_loading_view block touches.
        return false;
    }

    public void setLoadingVisible(boolean show) {
        // Does nothing when the layout has no cus_loading_view.
        if (loadingView != null) {
            loadingView.showLoading(show);
        }
    }

    public void hideLoadingView() {
        setLoadingVisible(false);
    }

    /** Shows the loading view of the layout. */
    public void showLoading() {
        setLoadingVisible(true);
    }

    public void dismissLoadingView() {
        hideLoadingView();
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /** Loads the page's data; isReload is true for a refresh, else the loading view is shown. */
    protected void loadData(boolean isReload) {
        // A first load (isReload false) shows the in-layout loading view; a reload leaves its
        // state unchanged.
        if (!isReload) {
            showLoading();
        }
    }

    public void showWaiting() {
        // Same path as showLoadingMessage, using the shared wait string.
        showLoadingMessage(AppResources.Strings.wait);
    }

    /**
     * 权限结果监听器
     */
    public interface PermissionCallback {
        /**
         * @return true: 跳过事件响应; false: 不跳过事件响应
         */
        boolean onPermissionResult(int requestCode, PERMISSION[] permissions, boolean[] granteds);
    }

    /**
     * 设置事件监听器
     */
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        // Replaces any earlier callback; passing null stops the forwarding.
        this.permissionCallback = permissionCallback;
    }

    /**
     * 当申请权限的结果回调时，进行事件处理的回调方法
     */
    @Override
    public boolean handlePermissionResult(int requestCode, PERMISSION[] permissions, boolean[] granteds) {
        // Returns the callback's answer, where true means the event response is skipped; without a
        // callback nothing is skipped.
        if (permissionCallback != null) {
            return permissionCallback.onPermissionResult(requestCode, permissions, granteds);
        }
        return false;
    }

    public boolean hasPermission(PERMISSION permissionCode) {
        return PermissionHelper.hasPermission(this, permissionCode);
    }

    /**
     * 检测权限
     */
    protected boolean checkPermissions(boolean[] granteds) {
        return PermissionHelper.allGranted(granteds);
    }

    public String getStringRes(int id) {
        return getResources().getString(id);
    }

    //loadingDialog
    private ProgressDialog2 loadingDialog;

    public void showLoadingMessage(int id) {
        String msg = getString(id);
        // Precondition: onCreate must have set activity, since getLoadingDialog returns null
        // before that and this call would then throw a NullPointerException.
        getLoadingDialog().setLoadingText(msg);
        DialogHelper.showDialog(getLoadingDialog());
    }

    /** Shows the loading dialog without a message. */
    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String msg) {
       getLoadingDialog().setLoadingText(msg);
        DialogHelper.showDialog(this.getLoadingDialog());
    }

    public void dismissLoadingDialog() {
        // Unlike dismissLoadingDialogIfShown, this keeps the instance and goes through
        // getLoadingDialog, which builds a dialog if none exists yet.
        DialogHelper.dismissSafely(getLoadingDialog());
    }

    public void dismissLoadingDialogIfShown() {
        // Acts only on a showing dialog and then drops the reference, so the next getLoadingDialog
        // builds a fresh one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            DialogHelper.dismissQuietly(getLoadingDialog());
            loadingDialog = null;
        }
    }

    /**
     * Called from the loading dialog's cancel listener; empty by default.
     */
    public void onLoadingCancel() {

    }

    /**
     * @param requestCode 以后没有需求就为0
     */
    public void requestPermissions(int requestCode, PERMISSION... permissions) {
        PermissionHelper.requestPermissions(this, null, requestCode, permissions);
    }

    public void requestPermissionsDefault(PERMISSION... permissions) {
        // Uses request code 0, the value named for callers that need no code of their own.
        requestPermissions(0, permissions);
    }


    public ProgressDialog2 getLoadingDialog() {
        // Built once activity is set in onCreate and reused after that; outside touches do not
        // cancel it, and a cancel is routed to onLoadingCancel.
        if (loadingDialog == null && activity != null) {
            loadingDialog = new ProgressDialog2(activity, null, true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadingCancel();
                }
            });
        }
        return loadingDialog;
    }

    public void runInBackground(final Runnable runnable) {
        // Starts a new thread on each call; the runnable must not touch views, and nothing here
        // stops it when the activity is destroyed.
        new Thread(runnable).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // beforeCreate runs ahead of super.onCreate, so it cannot rely on the window or on the
        // fields assigned below.
        beforeCreate();
        super.onCreate(savedInstanceState);
        boolean isInited = false;
        try {
            activity = this;
            context = this;
            mActivity = this;
            mContext = this;
            eventBus = EventBus.getDefault();
            mEventBus = eventBus;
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
                // For a non-positive getLayoutId() none of the view steps run, yet onInit and
                // onAfterCreate still do; initWidgets and initLoadingView come before initViews,
                // so subclasses find the status bar and loading view already set up.
                setContentView(root);
                initWidgets();
                initLoadingView();
                //初始化View
                initViews(root);
            }
            onInit();
            // Set after onInit here, yet onAfterCreate is still reached only with true, since a
            // throw skips it.
            isInited = true;
            //加载之后
            onAfterCreate(isInited);
            // Runs last, and only when nothing above threw.
            ActivityUtil.setup(this);
        } catch (Exception e) {
            // Any exception from the hooks lands here: it is logged with its stack trace and shown
            // as a toast, the rest of the sequence is skipped and the activity stays open.
            LogToast.logError("FATAL_ERROR", "页面走神儿了~");
            e.printStackTrace();
            LogToast.showToast(activity, "页面走神儿了~");
        }
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first here, followed by stack removal, loading dialog cleanup and
        // onRelease.
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        dismissLoadingDialogIfShown();
        onRelease();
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
        // Null by default, so only the session calls below are made, with no page start or end.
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
        // Unchecked cast: a mismatched View subtype fails with ClassCastException where the result
        // is assigned.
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
