/*
 * Drives the cash-withdrawal screen. initViews binds the account row, amount input, balance text
 * and withdraw button, sets up the title bar, and then calls setupBalanceText. That builds the
 * balance line with a clickable span over its final phrase, which copies the balance amount into
 * the amount input. Tapping the withdraw button opens ExtractCashPwdDialogAct for password entry.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

/**
 * 提现
 */
public class ExtractCashAct extends AbsBaseFragmentActivity implements View.OnClickListener{

    private Topbar titleBar;

    private LinearLayout llAccount;
    private TextView accountTitle;

    private EditText withdrawEdit;

    private TextView balanceText;

    private TextView withdrawButton;

    /**
     * Must run after withdrawEdit and balanceText are bound. The balance shown in the text and the
     * amount the span writes into the input are separate literals, so a change to one needs the
     * same change to the other.
     */
    public void setupBalanceText() {
        String balanceDesc = "钱包余额\u00a53200，";
        String withdrawAll = "全部提现";
        String totalStr = balanceDesc + withdrawAll;
        SpannableString sp = null;
        try {
            sp = new SpannableString(totalStr);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Colors only the clickable phrase and removes the link underline. The super
                    // call first keeps the rest of the default link styling.
                    ds.setColor(getResources().getColor(R.color.public_bg_color_24c6d1));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Moves the cursor to the end so further typing continues after the filled
                    // amount.
                    withdrawEdit.setText("3200");
                    Editable etext = withdrawEdit.getText();
                    withdrawEdit.setSelection(etext.length());
                }

            };
            // withdrawAll is the suffix, so start equals balanceDesc.length() and end equals
            // totalStr.length(). SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out
            // of the span.
            int start = totalStr.indexOf(withdrawAll);
            int end = totalStr.indexOf(withdrawAll) + withdrawAll.length();
            sp.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The transparent highlight hides the press background shown when the link is tapped.
            // Without LinkMovementMethod, the span would receive no clicks.
            balanceText.setHighlightColor(getResources().getColor(R.color.transparent));
            balanceText.setMovementMethod(LinkMovementMethod.getInstance());
            balanceText.setText(sp);
        } catch (Exception e) {
            // On any failure, the plain text is shown without the clickable part.
            e.printStackTrace();
            balanceText.setText(totalStr);
        }
    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (Topbar) findView(R.id.topbar);
        llAccount = (LinearLayout) findView(R.id.ll_account);
        accountTitle = (TextView) findView(R.id.tv_account_title);
        withdrawEdit = (EditText) findView(R.id.et_withdraw);
        balanceText = (TextView) findView(R.id.tv_remaining_balance);
        withdrawButton = (TextView) findView(R.id.tv_withdraw);
        withdrawButton.setOnClickListener(this);

        titleBar.setTitle("提现");
        titleBar.setupButtons(0, 0, 0);
        titleBar.setTexts("", "", "");
        titleBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        setupBalanceText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_extract_cash;
    }

    @Override
    public void onClick(View v) {
        // Only the withdraw button is registered with this listener; any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_withdraw:
                startActivity(new Intent(context, ExtractCashPwdDialogAct.class));
                break;

            default:
                break;
        }
    }
}
