/*
 * Lists income entries per commodity in a pull-to-refresh list with a sort menu. setupViews builds
 * the empty incomes list and its adapter before loadData fills it, since generateData adds to
 * incomes and then refreshes through updateAdapter. Pulling down runs loadData again, and the top
 * bar's left button opens a dialog of the two sort options.
 */
package com.valleren.zq.wallet;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

public class MyIncomeByCommodityAct extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared by the sort dialog and onSortSelected, whose position indexes this array.
	 */
	private static String[] sortOptions = new String[] { "发布时间顺序", "发布时间倒序" };

	private Topbar topbar;

	private PullToRefreshListView listView;

	private ArrayList<MyIncome> incomes;
	private IncomeAdapter adapter;

	private ListDialog sortDialog;

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		listView = (PullToRefreshListView) findView(R.id.list);
		setupViews();
		loadData();
	}

	private void setupViews() {
		topbar.setTitle("按商品查看");
		topbar.setupButtons(0, 0, 0);
		topbar.setTexts("", "", "排序");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				showSortDialog();
			}
		});
		// Only pull-down refresh is enabled, so onPullUpToRefresh is not reached by the gesture.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRefreshableView().setDivider(null);
		incomes = new ArrayList<MyIncome>();
		updateAdapter();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * The first call creates the adapter and attaches it to the list; later calls reuse it and
	 * only refresh its contents.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new IncomeAdapter(this.context);
			adapter.setItems(incomes);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(incomes);
			adapter.notifyDataSetChanged();
		}
	}

	private void showSortDialog() {
		sortDialog = new ListDialog(this.context, sortOptions);
		sortDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				onSortSelected(position);
			}
		});
		sortDialog.show();
	}

	private void loadData() {
		generateData();
	}

	/**
	 * Appends 20 sample entries without clearing the list, so each refresh grows it by 20.
	 * Creation times go back by i squared milliseconds, e.g. i = 3 gives now minus 9.
	 */
	private void generateData() {
		for (int i = 0; i < 20; i++) {
			MyIncome income = new MyIncome();
			income.setId(i);
			income.setDetails("Xxx人购买，共收入xxxx元" + i);
			income.setCreateTime(System.currentTimeMillis() - i * i);
			incomes.add(income);
		}
		updateAdapter();
		// Ends the pull indicator that a refresh started.
		listView.onRefreshComplete();
	}

	private void onSortSelected(int position) {
		if (position == 0) {
			showToast(sortOptions[position]);
		} else if (position == 1) {
			showToast(sortOptions[position]);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_income_by_commodity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Row positions count the list's header views first, e.g. with one header the first
			// entry is at position 1 and maps to index 0.
			int index = position - listView.getRefreshableView()
					.getHeaderViewsCount();
			if (index >= 0 && index < incomes.size()) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
