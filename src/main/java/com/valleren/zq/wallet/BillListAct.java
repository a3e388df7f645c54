/*
 * Lists wallet bills in a pull-to-refresh list and opens BillDetailsAct for a tapped row.
 * initViews binds the views and calls setupViews, which configures the title bar, creates the
 * empty bills list and registers the refresh listener. initViews then calls onRefresh for the
 * first load. Each refresh goes through loadTestData, which appends to the shared bills list and
 * rebinds the single BillAdapter through refreshAdapter. onItemClick reads the same bills list, so
 * a tap indexes into what is displayed.
 */
package com.valleren.zq.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

public class BillListAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar titleBar;

    private PullToRefreshListView listView;

    private ArrayList<WalletBill> bills;
    private BillAdapter adapter;

    private void setupViews() {
        titleBar.setTitle("明细");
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

        // Only a pull down from the top triggers a refresh; onPullUpToRefresh is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDivider(null);
        // bills must exist before refreshAdapter and the first onRefresh, which both use it.
        bills = new ArrayList<>();
        refreshAdapter();

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls reuse it. Both
     * branches pass the current bills and notify, so the ListView redraws.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BillAdapter(context);
            adapter.setItems(bills);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(bills);
            adapter.notifyDataSetChanged();
        }
    }

    private void onRefresh() {
        loadTestData();
    }

    private void loadTestData() {

        // Appends without clearing, so each refresh adds another 20 bills with ids 0 to 19.
        // createTime is now minus i squared milliseconds; for example, i=3 is 9 ms earlier.
        for (int i = 0; i < 20; i++) {
            WalletBill walletBill = new WalletBill();
            walletBill.setId(i);
            walletBill.setDetails("银行卡提现" + i);
            walletBill.setCreateTime(System.currentTimeMillis() - i * i);
            bills.add(walletBill);
        }

        refreshAdapter();
        // Ends the pull-to-refresh state. Until this is called, the list keeps showing its
        // refreshing indicator.
        listView.onRefreshComplete();
    }

    @Override
    protected void initViews(View rootView) {
        titleBar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
        setupViews();
        onRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_bill_list;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            // The refreshable ListView can hold header views, so the click position is shifted by
            // the header count. With one header, position 1 maps to bills index 0, and position 0
            // (the header) gives -1, which the range check ignores.
            int current = position - listView.getRefreshableView().getHeaderViewsCount();
            if (current >= 0 && current < bills.size()) {
                Intent intent = new Intent(context, BillDetailsAct.class);
                // Uses the same "walletBill" key that BillDetailsAct reads with getSerializable.
                intent.putExtra("walletBill", bills.get(current));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
