/*
 * Sets up a screen with a top bar and a pull-to-refresh list. The bar's right action closes the
 * screen, and its left and second-right actions do nothing.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.widget.ListView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

public class GroupCircleActivity extends AbsBaseFragmentActivity {

	private Topbar topbar;
	private PullToRefreshListView refreshList;

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_circle;
	}

	@Override
	protected void initViews(View contentView) {
		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTitleWithAction("", R.drawable.top_menu_white_icon, new Topbar.TopbarListener() {

			@Override
			public void onLeftClick(View view) {

			}

			@Override
			public void onRightClick(View view) {
				finish();
			}

			@Override
			public void onRight2Click(View view) {
				
			}
		});
		refreshList = (PullToRefreshListView) findView(R.id.pull_refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull gesture reruns the inherited onAfterCreate hook with true as its refresh.
				onAfterCreate(true);
			}
		});
	}
}
