/*
 * Shows one account's reputation in a group: a list header with the group name, logo and three
 * fame titles, and two tabs listing good (type 1) and bad (type 2) rates. onAfterCreate, which
 * pull-to-refresh also calls, requests both lists. onSuccess stores each reply by its flag and
 * redisplays the current tab's list. Tab clicks change currentTab, restyle the tabs through
 * switchTab and rebind the adapter. isSelf (viewer id equals showAccountId) chooses the tab texts
 * and the top-bar icon, and decides whether the left action opens the option dialog.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.adapter.AppraiseDetailAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupRate;
import com.valleren.zq.model.RoomReputation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评详情页
 */
public class GroupAppraiseDetailAct extends AbsBaseFragmentActivity implements
		View.OnClickListener, HttpCallback, ListDialog.OnOptionSelectedListener {
	private Topbar topbar;

	// 是否是本人声望
	private boolean isSelf;

	private ListDialog optionDialog;

	private PullToRefreshListView listView;
	private RelativeLayout tipLayout;
	private TextView tipText;
	private View tipFooter;

	private AppraiseDetailAdapter rateAdapter;

	private RoundRectImage logoImage;
	private TextView groupNameText;

	private TextView fameText, fameLowText, fameHighText;

	private View upDivider, downDivider;

	private RelativeLayout upLayout, downLayout;
	private TextView upText, downText;

	/**
	 * Each list stays null until its response arrives; currentRates then returns null.
	 */
	private List<GroupRate> goodRates, badRates;

	private long roomId;
	private long showAccountId;

	private RoomReputation reputation;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private final String[] selfRateLabels = { "崇拜过我的人", "鄙视过我的人" };
	private final String[] otherRateLabels = { "崇拜过Ta的人", "鄙视过Ta的人" };

	/**
	 * Fame titles indexed by level minus one through getFameName.
	 */
	private final String[] fameNames = { "地痞", "混混", "小赖", "活跃", "新星", "明星",
			"巨星", "头目", };

	/**
	 * 1 selects goodRates and 2 selects badRates in currentRates.
	 */
	private int currentTab = 1;// 默认赞

	/**
	 * The list of the current tab, null while that list has not loaded.
	 */
	private List<GroupRate> currentRates() {
		return currentTab == 1 ? goodRates : badRates;
	}

	private void bindReputation() {
		if (reputation != null) {
			groupNameText.setText(reputation.getName());
			ImageLoader.getInstance().display(context, logoImage,
					reputation.getLogo());
			// The neighbouring levels are shown on either side; getFameName clamps them, so level
			// 1 shows the first title as its lower neighbour.
			fameLowText.setText(getFameName(reputation.getReputationLevel() - 1));
			fameHighText
					.setText(getFameName(reputation.getReputationLevel() + 1));
			fameText.setText(getFameName(reputation.getReputationLevel()));
		}

	}

	private void bindViews(View root) {
		logoImage = (RoundRectImage) root.findViewById(R.id.img_logo);
		groupNameText = (TextView) root.findViewById(R.id.tv_group_name);
		fameLowText = (TextView) root.findViewById(R.id.tv_fame1);
		fameHighText = (TextView) root.findViewById(R.id.tv_fame2);
		fameText = (TextView) root.findViewById(R.id.tv_fame3);
		upDivider = root.findViewById(R.id.divider1);
		downDivider = root.findViewById(R.id.divider2);

		upLayout = (RelativeLayout) root.findViewById(R.id.rl_up);
		downLayout = (RelativeLayout) root.findViewById(R.id.rl_down);
		upText = (TextView) root.findViewById(R.id.tv_up);
		downText = (TextView) root.findViewById(R.id.tv_down);

		setTabTexts();

		upLayout.setOnClickListener(this);
		downLayout.setOnClickListener(this);
	}

	/**
	 * Level n maps to index n-1, clamped: level 3 gives fameNames[2], level 0 or less gives the
	 * first title, level 9 or more gives the last.
	 */
	private String getFameName(int fameLevel) {
		fameLevel--;
		return fameLevel < 0 ? fameNames[0]
				: (fameLevel >= fameNames.length ? fameNames[fameNames.length - 1]
						: fameNames[fameLevel]);
	}

	public void setTabTexts() {

		if (isSelf) {
			upText.setText("崇拜我的");
			downText.setText("鄙视我的");
		} else {
			upText.setText("崇拜Ta的");
			downText.setText("鄙视Ta的");
		}
	}

	@Override
	protected void initParams(Bundle bundle) {
		roomId = getIntent().getLongExtra("roomId", 0L);
		showAccountId = getIntent().getLongExtra("showAccountId", 0L);
		reputation = (RoomReputation) getIntent().getSerializableExtra(
				"reputation");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_personal;
	}

	@Override
	protected void initViews(View view) {

		// Must be set before bindViews, whose setTabTexts call reads isSelf.
		isSelf = BaseApplication.getInstance().getAccountId() == showAccountId;

		topbar = (Topbar) findView(R.id.topbar);
		topbar.setTopBarStyle(1);

		topbar.setSectionsVisible(true, false, true);// 第二个图标不显示
		topbar.setTitleWithAction("本群声望", isSelf ? R.drawable.top_menu_white_icon
				: R.drawable.icon_history, new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				if (isSelf) {
					optionDialog = new ListDialog(GroupAppraiseDetailAct.this,
							R.array.group_appraise_names, null);
					optionDialog.setOnOptionSelectedListener(GroupAppraiseDetailAct.this);
					optionDialog.show();
				}
			}
		});

		listView = (PullToRefreshListView) findView(R.id.listview);

		tipLayout = (RelativeLayout) findView(R.id.rl_tip);
		tipText = (TextView) findView(R.id.tv_tip);

		View header = View.inflate(this, R.layout.act_appraise_detail_header,
				null);

		// The header is added before setAdapter, as older ListView versions require.
		listView.getRefreshableView().addHeaderView(header);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh re-requests both lists; each callback ends the refresh spinner.
				onAfterCreate(true);
			}
		});

		rateAdapter = new AppraiseDetailAdapter(this);

		listView.setAdapter(rateAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts the header count so the position indexes the rate list.
				position -= listView.getRefreshableView()
						.getHeaderViewsCount();

				List<GroupRate> rates = currentRates();
				if (rates != null && rates.size() > 0 && position >= 0
						&& position < rates.size()) {
					if (rates.get(position).getAid() > 0) {
					}
				}
			}
		});

		bindViews(header);

		bindReputation();
	}

	@Override
	public void onOptionSelected(BaseAdapter adapter, int paramInt) {

	}

	@Override
	public void onFailure(Object flag, HTTPException e) {
		// On failure the spinner stops and a toast appears; the stored lists are left unchanged.
		showLoadingView();
		listView.onRefreshComplete();
		showToast(getString(R.string.net_error));
	}

	@Override
	public void onSuccess(Object flag, String response) {
		showLoadingView();
		listView.onRefreshComplete();

		JSONObject result = null;
		try {
			result = new JSONObject(response);
			String msg = result.optString("msg");
			boolean isSuccess = result.optBoolean("ok");
			int code = result.optInt("code");
			if (isSuccess) {
				JSONObject data = result.optJSONObject("data");
				// When "ok" is true, "data" is read without a null check.
				JSONArray array = data.optJSONArray("rates");

				if (flag.equals("badRate")) {
					badRates = GroupRate.getRateList(array);
				} else if (flag.equals("goodRate")) {
					goodRates = GroupRate.getRateList(array);
				}
				// Either reply rebinds the current tab's list. An empty list adds the tip footer;
				// a list not yet loaded (null) removes it.
				List<GroupRate> currentRates = currentRates();
				if (currentRates != null && currentRates.size() == 0) {
					showTipFooter(true);
				} else {
					showTipFooter(false);
				}
				rateAdapter.setItems(currentRates);
				rateAdapter.notifyDataSetChanged();
			} else {
				Log.e("TAG", "errorcode" + code + "msg" + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onAfterCreate(boolean fromCache) {
		// Both requests go out together and may return in either order; the flag strings route
		// each reply in onSuccess.
		GroupApi.getReputationRate(roomId, showAccountId, 1,
				"goodRate", this);

		GroupApi.getReputationRate(roomId, showAccountId, 2,
				"badRate", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_up:
			currentTab = 1;
			switchTab(1);
			break;
		case R.id.rl_down:
			currentTab = 2;
			switchTab(2);
			break;
		default:
			break;
		}
		// Tab switches show the empty state through tipLayout, while load replies use the footer.
		List<GroupRate> currentRates = currentRates();
		if (currentRates != null && currentRates.size() == 0) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}

		rateAdapter.setItems(currentRates);
		rateAdapter.notifyDataSetChanged();

	}

	public void showTipFooter(boolean show) {
		// Inflated once and reused, so removeFooterView later gets the same instance that was
		// added.
		if (tipFooter == null)
			tipFooter = View.inflate(this, R.layout.act_bottom_tipview, null);
		if (show) {
			// 避免重复添加footer
			if (listView.getRefreshableView()
					.getFooterViewsCount() == 1)
				listView.getRefreshableView().addFooterView(tipFooter);
		} else {
			listView.getRefreshableView().removeFooterView(tipFooter);
		}

	}

	/**
	 * The parameter shadows the field of the same name and is the only one read here.
	 */
	public void switchTab(int currentTab) {
		if (currentTab == 1) {
			upDivider.setVisibility(View.VISIBLE);
			downDivider.setVisibility(View.GONE);
		} else {
			upDivider.setVisibility(View.GONE);
			downDivider.setVisibility(View.VISIBLE);
		}
		upText.setSelected(currentTab == 1);
		downText.setSelected(currentTab == 1 ? false : true);

	}

}
