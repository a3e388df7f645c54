/*
 * Shows the transaction-security settings list and reacts to taps and to the gesture-password
 * result event. buildItems creates a fresh items list from WalletPrefs, and initViews hands that
 * list to a GroupSetItemAdapter. A tap reaches onItemClick, which runs the tapped item's listener.
 * When the gesture-password state changes, whether from a toggle or from the
 * "com.valleren.zq.set.gesture.success" event with type 3, the handler's message 1001 rebuilds the
 * list so that its contents match the saved preference. The event bus registration in
 * initWidgetsAfter is paired with unregistration in onRelease.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

/**
 * 交易安全
 */
public class TransactionSafetyAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private GroupSetItemAdapter adapter;
    private ArrayList<GroupSetItem> items;
    /**
     * Kept in a field because both its own listener and onEventMainThread flip its checked state
     * after buildItems has run; each rebuild replaces it.
     */
    private GroupSetItem gestureItem;


    @Override
    protected void initParams(Bundle bundle) {
    }

    /**
     * Message 1001 rebuilds the list, so rows that depend on the gesture preference appear or
     * disappear after a change. Example: enabling the gesture adds the "修改手势密码" row and clears the
     * bottom text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    buildItems();
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initViews(View view) {
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitleWithAction("交易安全", 0, null);
        listView = (ListView) findView(R.id.set_list);
        listView.setOnItemClickListener(this);
        buildItems();
        adapter = new GroupSetItemAdapter(TransactionSafetyAct.this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Each call replaces items with a new list in this order: boolean entry, change password,
     * forget password, boolean entry, gesture toggle, the gesture-edit row only when the gesture
     * is enabled, then two boolean entries. onItemClick indexes this list by the ListView
     * position, so the order must match what the adapter displays.
     */
    private void buildItems() {
        items = new ArrayList<GroupSetItem>();
        GroupSetItem item1 = new GroupSetItem(true);
        items.add(item1);
        GroupSetItem editPasswordItem = new GroupSetItem("修改交易密码", new GroupSetItem.OnItemActionListener() {
            @Override
            public void onAction() {
                WalletNavigator.openVerifyPayPwd(activity, 1);
            }
        });
        editPasswordItem.setType(2);
        items.add(editPasswordItem);

        GroupSetItem forgetItem = new GroupSetItem("忘记交易密码", new GroupSetItem.OnItemActionListener() {
            @Override
            public void onAction() {
                WalletNavigator.openForgetDealPwd(activity);
            }
        });
        forgetItem.setType(2);
        items.add(forgetItem);

        GroupSetItem item2 = new GroupSetItem(true);
        items.add(item2);

        gestureItem = new GroupSetItem("手势密码", new GroupSetItem.OnItemActionListener() {
            @Override
            public void onAction() {
                // With gesture details stored, the tap flips the switch, saves the new state and
                // clears the stored details. Without them, it opens password verification with 3.
                // That path comes back through onEventMainThread's type-3 branch.
                boolean isEnable = WalletPrefs.hasGestureDetails(activity);
                if (isEnable) {
                    gestureItem.setChecked(!gestureItem.isChecked());
                    WalletPrefs.saveGestureEnabled(activity, gestureItem.isChecked());
                    WalletPrefs.clearGestureDetails(activity);
                    adapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(1001);
                } else {
                    WalletNavigator.openVerifyPayPwd(activity, 3);
                }

            }
        });
        // The hint text under the toggle is shown only while the gesture is disabled.
        gestureItem.setBottomText(WalletPrefs.isGestureEnabled(activity) ? "" : "开启后，进入钱包时需验证手势密码。");
        gestureItem.setType(1);
        gestureItem.setChecked(WalletPrefs.isGestureEnabled(activity));
        items.add(gestureItem);

        GroupSetItem gestureEditItem = new GroupSetItem("修改手势密码", new GroupSetItem.OnItemActionListener() {
            @Override
            public void onAction() {
                WalletNavigator.openVerifyPayPwd(activity, 4);
            }
        });
        gestureEditItem.setType(2);

        // Added only when the gesture is enabled, which shifts the positions of the two trailing
        // entries by one.
        if (WalletPrefs.isGestureEnabled(activity))
            items.add(gestureEditItem);

        GroupSetItem item3 = new GroupSetItem(true);
        items.add(item3);

        GroupSetItem item4 = new GroupSetItem(true);
        items.add(item4);
    }

    @Override
    protected void onAfterCreate(boolean isFirstCreate) {

    }

    @Override
    protected int getLayoutId() {

        return R.layout.act_wallet_transaction_safety;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 当添加完成手势密码以后，修改界面
     */
    @Override
    public void onEventMainThread(Intent intent) {
        // Only the gesture-success action with type 3 changes state. The null checks cover an
        // event that arrives before initViews has created the item and the adapter. The flip is
        // then saved, and message 1001 rebuilds the list.
        if (intent != null && "com.valleren.zq.set.gesture.success".equals(intent.getAction())) {
            int openType = intent.getIntExtra("type", 0);
            if (openType == 3) {
                if (gestureItem != null) {
                    gestureItem.setChecked(!gestureItem.isChecked());
                    WalletPrefs.saveGestureEnabled(activity, gestureItem.isChecked());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                handler.sendEmptyMessage(1001);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // pos is used directly as an index into items, which holds only because the adapter was
        // given this same list.
        items.get(pos).getListener().onAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here, and the key event still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void initWidgetsAfter() {
        // Paired with onRelease, so events stop arriving once the screen is released.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
