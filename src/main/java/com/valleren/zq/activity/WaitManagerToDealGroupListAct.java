/*
 * Lists groups awaiting review, loaded by RoomApi.getJoinRoomList into a pull-to-refresh list.
 * Each row has a swipe button that ignores that group, and the top bar action ignores every listed
 * group. Both paths go through removeGroups, which calls loadGroups on success, so the list is
 * redrawn from the server rather than edited locally. groups backs the adapter and is cleared and
 * refilled on each successful load.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待管理圈子列表界面
 */
public class WaitManagerToDealGroupListAct extends AbsBaseFragmentActivity {

	private Topbar topbar;

	private PullToRefreshListView groupListView;
	private TouchBlockableRelativeLayout touchRoot;
	private WaitManagerToDealGroupListAct.GroupListAdapter adapter;
	/**
	 * Given to the adapter through setItems; loadGroups refills it and then notifies the adapter.
	 */
	private ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>();

	@Override
	protected int getLayoutId() {
		return R.layout.act_wait_manager_to_deal_group_list;
	}

	@Override
	protected void initViews(View parent) {
		groupListView = (PullToRefreshListView) this.findView(R.id.pull_to_refresh_list);
		groupListView.setVisibility(View.VISIBLE);
		// Only pull-down refresh is enabled; there is no paging.
		groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		groupListView.getRefreshableView().setDivider(null);
		groupListView.getRefreshableView().setSelector(R.color.transparent);
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGroups();
			}
		});

		touchRoot = (TouchBlockableRelativeLayout) this.findView(R.id.block_touch_root);
		adapter = new GroupListAdapter(context);
		adapter.setItems(groups);
		// The adapter gets the touch-blocking root for its swipe rows; a row's button calls
		// unblockTouch before acting.
		adapter.setTouchLayout(touchRoot);
		groupListView.setAdapter(adapter);

		initTopbar();
		hideLoadingView();
		// Loads the list once on open, and again on every pull-down.
		loadGroups();
	}

	private void initTopbar() {

		topbar = (Topbar) this.findView(R.id.topbar);
		topbar.setTitleFlags("待审核的群", true, false, true);
		topbar.setRightText("全部清空", 4);
		// 全部清空 ignores every listed group.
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
				removeAllGroups();
			}
		});
	}

	private void loadGroups() {
		RoomApi.getJoinRoomList(new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object ex, JSONObject data) {
				dismissLoadingDialog();
				showLoadingView();
				// Cleared before parsing, so a reload replaces the list instead of appending to
				// it.
				groups.clear();
				JSONArray arr = JsonUtils.getTypedJsonValue(data, "list", JSONArray.class);
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						// An entry that fails to parse is logged and skipped, and the rest still
						// load.
						try {
							JSONObject json = arr.getJSONObject(i);
							ChatGroup group = new ChatGroup(json);
							groups.add(group);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Ends the pull animation once the adapter has the new data.
				groupListView.onRefreshComplete();
			}

			@Override
			public void onFailure(Object ex, String reason) {
				dismissLoadingDialog();
				showLoadingView();
				groupListView.onRefreshComplete();
				LogToast.showToast(context, reason);
			}
		});
	}

	/**
	 * Joins every listed group id with commas, for example 12 and 15 give "12,15,", and passes the
	 * result through StringUtil.removeTrailingComma; with no groups nothing is sent.
	 */
	private void removeAllGroups() {
		String id = "";
		for (int i = 0; i < groups.size(); i++) {
			id += (groups.get(i).getId() + ",");
		}
		if (!TextUtils.isEmpty(id)) {
			removeGroups(StringUtil.removeTrailingComma(id));
		}
	}

	private void removeGroups(String id) {
		// The waiting dialog is dismissed in the failure branch here, or in loadGroups after a
		// successful ignore.
		showWaiting();
		RoomApi.ignoreJoinRoomList(id, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object ex, JSONObject data) {
				loadGroups();
			}

			@Override
			public void onFailure(Object ex, String reason) {
				dismissLoadingDialog();
				LogToast.showToast(context, reason);
			}
		});
	}

	public class GroupListAdapter extends SwipeListAdapter {

		public GroupListAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_wait_manager_to_deal_group_list;
		}

		@Override
		public void bindItemView(ViewHolder holder, Object item) {
			convertGroup(holder, (ChatGroup) item);
		}

		public void convertGroup(ViewHolder holder, final ChatGroup group) {

			RoundRectImage logoView = (RoundRectImage) holder.findView(R.id.logoView);
			ImageLoader.getInstance().display(context, logoView, group.getLogo());
			String title = group.getName();
			// The title is the group's type text followed by its name, and the second line reads
			// online / members.
			holder.setText2(R.id.title, group.getTypeB() + title);
			holder.setText2(R.id.contentView, group.getOnlineCount() + " / " + group.getMemberCount());
			View swipeButton_cross = holder.findView(R.id.swipe_bottom_view);
			swipeButton_cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Releases the touch block held by the swiped row before ignoring this single
					// group.
					unblockTouch();
					removeGroups("" + group.getId());
				}
			});
		}

	}
}
