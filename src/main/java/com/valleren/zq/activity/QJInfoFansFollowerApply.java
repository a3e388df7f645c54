/*
 * Reuses one introduction form for two kinds of circle application, chosen by applyType: 0 goes
 * through HomeApplyPresenter.applyJoin and any other value through applyMember. Both homeInfo and
 * applyType are read from the saved-state bundle in initParams, and applyType also picks the title
 * branch in setupViews. The text box is capped at 200 characters with a live counter of the
 * trimmed text. submit hands the trimmed text to the presenter, and every callback outcome,
 * whether joined, applied or failed, closes the page.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.HomeApplyPresenter;

/**
 * 圈子信息——成为圈子粉丝或者圈民
 */
public class QJInfoFansFollowerApply extends AbsBaseFragmentActivity {

    private Topbar mTopbar;
    private EditText introduceInput;
    private TextView introCounter;


    private VirtualHomeInfo homeInfo;
    /**
     * Defaults to 0, the applyJoin route, when the bundle has no "type".
     */
    private int applyType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qj_info_fans_follower_apply;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Both values come only from the saved-state bundle, under "homeInfo" and "type".
            homeInfo = (VirtualHomeInfo) savedInstanceState.getSerializable("homeInfo");
            applyType = savedInstanceState.getInt("type");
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
        // The title branch follows the same split as submit: 0 against any other value.
        if (applyType == 0) {
            mTopbar.setTitle("");
        }else {
            mTopbar.setTitle("");
        }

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
                submit();
            }
        });

        introduceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // The box starts empty, so the counter starts at "0/200".
        introduceInput.setText("");
        introduceInput.setSelection(introduceInput.getText().toString().length());// 将光标移至文字末尾
        introCounter.setText(introduceInput.getText().toString().length() + "/200");
        introduceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts trimmed text, so whitespace alone shows "0/200".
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
    private void submit() {
        // Trimmed text is sent, matching the counter.
        final String introduceStr = introduceInput.getText().toString().trim();
        if (applyType == 0) {
                // The presenter decides the outcome; all three callbacks finish the page, so it
                // closes whether the user joined, applied or failed.
                HomeApplyPresenter.applyJoin(context, homeInfo, introduceStr, new HomeApplyPresenter.ApplyCallback() {
                    @Override
                    public void onFail() {
                        finish();
                    }

                    @Override
                    public void onJoined(VirtualHomeInfo homeInfo) {
                        finish();
                    }

                    @Override
                    public void onApplied(VirtualHomeInfo homeInfo) {
                        finish();
                    }
                });
        } else {
                // Any applyType other than 0, for example 1, sends a member application instead.
                HomeApplyPresenter.applyMember(context, homeInfo, introduceStr, new HomeApplyPresenter.ApplyCallback() {
                    @Override
                    public void onFail() {
                        finish();
                    }

                    @Override
                    public void onJoined(VirtualHomeInfo homeInfo) {
                        finish();
                    }

                    @Override
                    public void onApplied(VirtualHomeInfo homeInfo) {
                        finish();
                    }
                });
        }
    }


}
