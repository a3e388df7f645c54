/*
 * Identity verification screen for the wallet, with name and ID number fields, four image slots, a
 * submit button and an audit-wait layout. initViews finds every view, sets the top bar title and
 * lets the right top bar button close the screen. Tapping submit runs a field check that shows a
 * toast for the first empty text field. Only the submit view gets a click listener; the image
 * views and scroll view are looked up but given no behavior here.
 */
package com.valleren.zq.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

/**
 * @Description: 钱包实名认证
 */
public class RealCertificationAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar; // 标题栏

    private ScrollView scrollView;

    private EditText nameInput;
    private EditText numberInput;

    private ImageView frontImage;
    private ImageView backImage;
    private ImageView handImage;
    private ImageView specimenImage;

    private TextView submitView;
    
    private LinearLayout auditWaitLayout;

    /**
     * Name is checked before ID number, so with both empty only the name prompt appears; when both
     * are filled nothing happens.
     */
    private void initLoadingView() {
        if (StringUtil.isEmpty(nameInput.getText().toString())) {
            showToast("请输入名字");
        } else if (StringUtil.isEmpty(numberInput.getText().toString())) {
            showToast("请输身份证号");
        }

    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        scrollView = (ScrollView) findView(R.id.sv_view);
        nameInput = (EditText) findView(R.id.et_name);
        numberInput = (EditText) findView(R.id.et_number);
        frontImage = (ImageView) findView(R.id.iv_front);
        backImage = (ImageView) findView(R.id.iv_back);
        handImage = (ImageView) findView(R.id.iv_hand);
        specimenImage = (ImageView) findView(R.id.iv_specimen_sheet);
        submitView = (TextView) findView(R.id.tv_go);
        auditWaitLayout=(LinearLayout)findView(R.id.ll_audit_wait);
        // The submit view is the only view here wired to onClick.
        submitView.setOnClickListener(this);

        topbar.setTitle("身份认证");// 标题栏标题
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onRight2Click(View view) {
                
            }

            @Override
            public void onLeftClick(View v) {
                
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_real_certification;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_go:
            // Submitting only runs the field check; nothing is sent.
            initLoadingView();
            break;
        }
    }
}
