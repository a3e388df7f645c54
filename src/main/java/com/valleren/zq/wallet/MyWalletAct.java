/*
 * Wallet home screen with a balance label, a withdraw label and a menu in the top bar. The menu
 * opens a list dialog whose tapped position picks the next screen. Security setup first checks
 * whether a deal password is stored and opens password setup if none is. Tapping the balance opens
 * an expenses selection dialog, and its confirmation shows the selected monthly total in a toast.
 */
package com.valleren.zq.wallet;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

/**
 * @Description: 我的钱包
 */
public class MyWalletAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topbar; // 标题栏
    
    private TextView balanceView;
    private TextView withdrawView;
    
    private ListDialog menuDialog;
    
    /**
     * Array order is the position contract with handleMenuItem: 0 is transaction security, 1 is
     * the bill list.
     */
    private static String[] menuTitles = { "交易安全", "账单明细"};
    
    
    private void showMenuDialog() {
        // A new dialog is built and shown on every tap of the top bar's menu icon.
        menuDialog = new ListDialog(context, menuTitles);
        menuDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                // The raw list position is forwarded unchanged; positions other than 0 and 1 do
                // nothing in handleMenuItem.
                handleMenuItem(position);
            }
        });
        menuDialog.show();
    }
    
    private void handleMenuItem(int pos) {
        if (pos == 0) {
            // An empty stored deal password sends the user to set one first (mode 0); otherwise
            // the transaction security screen opens directly.
            if (StringUtil.isEmpty(WalletPrefs.getDealPwd(context))) {
                WalletNavigator.openSetPayPwd(context, 0);
            } else {
                WalletNavigator.openTransactionSafety(context);
            }
        } else if (pos == 1) {
            WalletNavigator.openBillList(context);
        }
    }

    @Override
    protected void initViews(View view) {
        balanceView = (TextView)findView(R.id.tv_remaining_balance);
        withdrawView = (TextView)findView(R.id.tv_withdraw);
        
        balanceView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("我的钱包");// 标题栏标题
        // The menu drawable is passed as the third argument; the top bar's onLeftClick callback
        // below is the one that opens the menu.
        topbar.setupButtons(0, 0, R.drawable.top_point_menu); // 设置按钮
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
                showMenuDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_my_wallet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_remaining_balance:
            // Declared final so the anonymous confirm listener can read the selection from this
            // dialog instance; 10.0 is passed to its constructor.
            final ExpensesSelectDialog selectDialog = new ExpensesSelectDialog(context,10.0);
            selectDialog.setOnConfirmListener(new ExpensesSelectDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    showToast("支付:" + selectDialog.getSelected().getAllExpensesBymonth());
                }
            });
            selectDialog.show();
            break;
        case R.id.tv_withdraw:// 提取现金
            // Withdrawal opens its own screen; no balance check happens here.
            WalletNavigator.openExtractCash(context);
            break;
        }
    }

}
