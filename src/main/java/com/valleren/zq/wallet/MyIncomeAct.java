/*
 * Shows the user's income summary page and sends its two view buttons to the by-date and
 * by-commodity income lists. initViews finds the views, registers this activity as their click
 * handler, sets up the top bar and then starts the data load.
 */
package com.valleren.zq.wallet;

import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class MyIncomeAct extends AbsBaseFragmentActivity implements
		View.OnClickListener {

	private Topbar topbar;
	private TextView incomeTodayView;
	private TextView incomeAllView;
	private TextView byDateView;
	private TextView byCommodityView;

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		incomeTodayView = (TextView) findView(R.id.tv_income_today);
		incomeAllView = (TextView) findView(R.id.tv_income_all);
		byDateView = (TextView) findView(R.id.tv_by_date);
		byCommodityView = (TextView) findView(R.id.tv_by_commodity);
		byDateView.setOnClickListener(this);
		byCommodityView.setOnClickListener(this);
		initTopbar();
		initData();
	}

	private void initTopbar() {
		topbar.setTitle("我的收入");
		topbar.setupButtons(0, 0, 0);
		topbar.setTexts("", "", "");
		// Only the right button acts, closing the page; the other two callbacks do nothing.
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

			}
		});
	}

	private void initData() {
		loadData();
	}

	private void loadData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_income;
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, so the clicked view's id picks which list to open;
		// clicks from any other view are ignored.
		int id = v.getId();
		if (id == R.id.tv_by_date) {
			WalletNavigator.openMyIncomeByDate(this.context);
		} else if (id == R.id.tv_by_commodity) {
			WalletNavigator.openMyIncomeByCommodity(this.context);
		}
	}

}
