/*
 * Lets the user write an introduction of up to 200 characters and send it as a guest application
 * for the circle in homeInfo. initViews builds a topbar whose left button submits and right button
 * closes, prefills the text and keeps a live character counter. submitIntroduction posts the
 * trimmed text through VirtualHomeApi.applyGuest; a positive code counts as success, triggers
 * HomeInfoHelper.notifyApplySuccess and closes the page, while any other code shows the server
 * message and also closes it.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.HomeInfoHelper;

import org.json.JSONObject;

/**
 * 圈子信息——成为圈子粉丝
 */
public class QJInfoFansApplyGuests extends AbsBaseFragmentActivity {

    private Topbar mTopbar;
    private EditText introduceInput;
    private TextView introCounter;

    private VirtualHomeInfo homeInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qj_info_fans_apply_guests;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        // homeInfo is read only from the saved-state bundle under "homeInfo"; with a null bundle
        // it stays null.
        if (savedInstanceState != null) {
            homeInfo = (VirtualHomeInfo) savedInstanceState.getSerializable("homeInfo");
        }
        if (homeInfo == null) {
            showToast("");
            return;
        }
    }

    @Override
    protected void initViews(View view) {
        mTopbar = (Topbar) findView(R.id.topbar);
        introduceInput = (EditText) findView(R.id.et_introduce);
        introCounter = (TextView) findView(R.id.tv_introduce_num);
        setupViews();
    }

    /**
     * 设置视图
     */
    private void setupViews() {
        mTopbar.setTitle("");

        mTopbar.setButtons("", "", "");
        mTopbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onMiddleClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                submitIntroduction();
            }
        });

        // The filter caps input at 200 characters, the same limit the counter shows.
        introduceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        introduceInput.setText("我想成为本圈子的精英，让我来带动全场～～");
        introduceInput.setSelection(introduceInput.getText().toString().length());// 将光标移至文字末尾
        // The starting count uses the untrimmed prefilled text, unlike the watcher below.
        introCounter.setText(introduceInput.getText().toString().length() + "/200");
        introduceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts trimmed text, so "  ab " shows "2/200" and whitespace alone
                // shows "0/200".
                String input = s.toString().trim();
                if (StringUtil.isEmpty(input)) {
                    introCounter.setText("0/200");
                } else {
                    introCounter.setText(input.length() + "/200");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 提交介绍
     */
    private void submitIntroduction() {
        // Surrounding whitespace is stripped before sending, matching what the counter counted.
        final String introduceStr = introduceInput.getText().toString().trim();
        showLoadingDialog();
        VirtualHomeApi.applyGuest(homeInfo.getId(), introduceStr, new HttpCallback() {
            @Override
            public void onFailure(Object t, HTTPException e) {
                dismissLoadingDialog();
                showToast("");
            }

            @Override
            public void onSuccess(Object t, String ret) {
                dismissLoadingDialog();
                try {
                    JSONObject jb = new JSONObject(ret);
                    boolean isOk = jb.optBoolean("ok");
                    String msg = jb.optString("msg");
                    int code = jb.optInt("code");
                    // Success is decided by "code" being above zero; a code of 0 or below shows
                    // the server's "msg" and closes the page.
                    if (code > 0) {
                        HomeInfoHelper.notifyApplySuccess(context, homeInfo.getId());
                        showToast("");
                        finish();
                    } else {
                        showToast(msg);
                        finish();

                    }
                } catch (Exception e2) {
                    // A reply that cannot be parsed only shows a toast and keeps the page open, so
                    // the user can submit again.
                    showToast("");
                }
            }
        });
    }

}
