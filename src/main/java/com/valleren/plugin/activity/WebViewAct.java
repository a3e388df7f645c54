/*
 * Shows a web page inside this screen, with an optional top bar and progress bar, a row of toolbar
 * buttons and a bottom menu for sharing or copying the link. initParams fills url, title, content,
 * imageUrl and showHeader from the launch bundle, and setupWebView depends on those values when
 * initViews calls it. setupWebView builds the menu items, finds the views, starts loading the
 * page, applies the settings and attaches the listeners. The share dialog is created on the first
 * share and reused after that. onDestroy destroys the WebView before the superclass teardown runs.
 */
package com.valleren.plugin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.R;
import com.valleren.plugin.model.FunItem;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.widget.view.BottomMenuDialog;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

/**
 * webview 的使用
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewAct extends AbsBaseFragmentActivity {
    private ProgressBar progressBar;
    private Topbar topbar;
    private WebView webView;
    private ImageView refreshButton;
    private ImageView goBackButton;
    private ImageView goForwardButton;
    private String url;
    private String title;
    private String content;
    private String imageUrl;
    private long accountId;
    private LinearLayout toolbarLayout;
    /**
     * Becomes true when the bundle lacks the key, but stays at the Java default of false when
     * initParams receives a null bundle.
     */
    private boolean showHeader;
    /**
     * Entries for the bottom menu in display order. They are built at the start of setupWebView,
     * so showMenu always gets a filled list.
     */
    private ArrayList<FunItem> funItems;
    /**
     * Null until the first share() call. After that the same dialog, bound to the url at that
     * moment, is reused.
     */
    private ShareMenuDialog shareHelper;

    /**
     * Builds funItems before any listener can open the menu. It then starts loading url and
     * applies the WebView settings just after.
     */
    private void setupWebView() {
        initFunItems();
        webView = (WebView) this.findView(R.id.webView);
        toolbarLayout = (LinearLayout) findView(R.id.linearLayout1);
        goBackButton = (ImageView) findView(R.id.goback);
        refreshButton = (ImageView) findView(R.id.refresh);
        goForwardButton = (ImageView) findView(R.id.goforward);

        webView.loadUrl(url);
        initWebSettings();

        progressBar = (ProgressBar) findView(R.id.progressBar1);
        // WebView reports progress as 0 to 100, which maps straight onto the progress bar's value.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.postInvalidate();
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
            }

            @Override
            public void onReceivedTitle(WebView view, String aTitle) {
                // The top bar always shows the page's title. The title field is filled only when
                // the bundle gave none, so a title from the caller wins. topbar is assigned
                // further below, and this callback needs that assignment to have happened before a
                // title arrives.
                topbar.setTitle(aTitle);
                if (StringUtil.isEmpty(title)) {
                    title = aTitle;
                }
                super.onReceivedTitle(view, aTitle);
            }
        });
        topbar = (Topbar) this.findView(R.id.topbar);
        // With showHeader false, the top bar and progress bar are both hidden. Loading and the
        // bottom toolbar still work.
        if (!showHeader) {
            topbar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            topbar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        topbar.setTitleFlags("网页", true, false, true);
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        topbar.setTexts("", "", "");
        // The right button closes the screen, the left button opens the share/copy menu, and the
        // second right button does nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                WebViewAct.this.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                showMenu(v);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
    }

    /**
     * Turns on JavaScript, lets scripts open windows without a user gesture, and appends "
     * lianxi_browser" to the default user agent, giving "<default UA> lianxi_browser". Any
     * exception is printed and the remaining settings keep their defaults.
     */
    private void initWebSettings() {
        try {
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                String ua = webSettings.getUserAgentString();
                webSettings.setUserAgentString(ua + " lianxi_browser");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list on each call. The copy item reads url when it is tapped, not when the item
     * is built.
     */
    private void initFunItems() {
        this.funItems = new ArrayList<FunItem>();
        FunItem iShare = new FunItem("分享", new FunItem.ActionListener() {

            @Override
            public void onAction() {
                share();
            }
        });
        funItems.add(iShare);

        FunItem iCopy = new FunItem("复制链接", new FunItem.ActionListener() {

            @Override
            public void onAction() {
                AndroidSysUtil.copyToClipboard(context, url);
            }
        });
        funItems.add(iCopy);
    }

    @Override
    protected void initParams(Bundle parms) {
        // With a null bundle, every field keeps its default: url and title stay null and
        // showHeader stays false.
        if (parms != null) {
            url = parms.getString("url");
            title = parms.getString("title");
            content = parms.getString("cotent");
            imageUrl = parms.getString("imgstr");
            showHeader = parms.getBoolean("showHeader", true);
        }
    }

    @Override
    protected void initViews(View v) {
        accountId = BaseApplication.getInstance().getAccountId();
        setupWebView();
    }

    /**
     * Creates a fresh dialog on each tap, sharing the same funItems list.
     */
    protected void showMenu(View v) {
        BottomMenuDialog dialog = new BottomMenuDialog(context, funItems);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    public void onDestroy() {
        // The try block keeps super.onDestroy running even if webView was never set or destroy
        // throws.
        try {
            webView.destroy();
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Lazily creates the share dialog on the first call and shows it at the bottom each time.
     */
    public void share() {
        if (shareHelper == null) {
            shareHelper = new ShareMenuDialog(context, url);
        }
        shareHelper.showAtBottom();
    }
}
