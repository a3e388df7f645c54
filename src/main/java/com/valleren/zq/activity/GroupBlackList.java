/*
 * Lists the group's blacklisted contacts with pull-to-refresh, a letter side bar and a button on
 * each row that removes that person. requestBlackList calls GroupApi.getBlackList. parseContacts
 * turns the promissions array into CloudContact objects and refills contacts, the one list the
 * base class reads through getDataList. The base class calls the intercept hooks while binding
 * rows, and each hook casts its data and delegates to a typed bind method. A removal, like a pull
 * gesture, ends in another requestBlackList.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DensityUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群黑名单列表
 */
public class GroupBlackList extends AbsPersonListUsePullToRefreshListActivity {

	private PullToRefreshListView refreshList;

	private ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reloadContacts();
	}

	private void reloadContacts() {
		// An existing adapter is pointed at the shared contacts list before the fetch refills it.
		if (adapter != null) {
			adapter.setDataList(contacts);
		}
		requestBlackList();
	}

	private void requestBlackList() {
		GroupApi.getBlackList(new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				parseContacts(result);
				// Both callbacks end the pull-to-refresh state, so a failed fetch does not leave
				// the indicator running.
				refreshList.onRefreshComplete();
			}

			@Override
			public void onFailure(Object tag, String msg) {
				LogToast.showToast(context, msg);
				refreshList.onRefreshComplete();
			}
		});
	}

	private void parseContacts(JSONObject result) {
		try {
			// A missing or empty promissions array leaves conValues empty, which clears the list.
			JSONArray arr = result.optJSONArray("promissions");
			ArrayList<CloudContact> conValues = new ArrayList<CloudContact>();
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					conValues.add(CloudContact.toCloudContact(
							arr.optJSONObject(i), "profileSimple"));
				}
			}

			// Cleared and refilled instead of replaced, so an adapter holding this list sees the
			// new contents. The swap happens only after every entry has been parsed.
			contacts.clear();
			contacts.addAll(conValues);
			refreshList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected AbsListView getListView() {
		AbsListView lv = super.getListView();
		// 下拉刷新
		refreshList = controller.findViewOfType(
				9009, PullToRefreshListView.class);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						requestBlackList();
					}
				});
		return lv;
	}

	@Override
	protected int getHeaderCount() {
		return 0;
	}

	@Override
	protected void onItemSelected(AbsModel item) {
		openContact((CloudContact) item);
	}

	protected void openContact(CloudContact item) {
		ActivityNavigator.startPersonInfo(context, item.getAccountId());
	}

	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setTitleFlags("", true, false, false);
		
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
			public void onRightClick(View view) {
				// Hides the soft keyboard tied to view 9002's window before closing.
				inputMethodManager.hideSoftInputFromWindow(controller
						.findView(9002).getWindowToken(), 0);
				GroupBlackList.this.finish();
			}

			@Override
			public void onLeftClick(View view) {

			}

			@Override
			public void onRight2Click(View view) {

			}
		});
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {
		// Sorts contacts in place each time the base class asks for data. interceptDataChange
		// always returns false.
		interceptDataChange(contacts);
		return contacts;
	}

	@Override
	public boolean interceptDataChange(ArrayList datas) {
		ContactController.sortContacts(contacts);
		return false;
	}

	@Override
	protected void initData() {
		// The side bar index is built from contacts as they are at this call.
		getSideBar().setVisibility(View.VISIBLE);
		getSideBar().setLetterIndex(
				null,
				PinyinUtil.getLetterIndexMap(contacts));
	}

	@Override
	public ArrayList<String> getReputationTags() {
		return null;
	}

	public boolean bindImageRow(ViewHolder holder, CloudContact item,
			ImageView image) {
		
		return false;
	}

	@Override
	public boolean interceptImage(ViewHolder holder, Object data,
			ImageView image) {
		return bindImageRow(holder, (CloudContact) data, image);
	}

	public boolean bindCheckBoxRow(ViewHolder holder, CloudContact item,
			CheckBox checkBox) {
		return false;
	}

	@Override
	public boolean interceptCheckBox(ViewHolder holder, Object data,
			CheckBox checkBox) {
		return bindCheckBoxRow(holder, (CloudContact) data, checkBox);
	}

	public boolean bindTopCharHeader(ViewHolder holder, CloudContact item,
			CloudContact lastItem, TextView topchar) {
		
		topchar.setVisibility(View.VISIBLE);
		// The section letter shows on the first row and wherever the top char differs from the
		// previous row's; rows A, A, B show A, hidden, B.
		if (holder.getPosition() != 0 && lastItem.getTopChar() == item.getTopChar()) {
			topchar.setVisibility(View.GONE);
		} else {
			topchar.setText("" + item.getTopChar());
		}
		return true;
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, Object data,
			Object lastData, TextView topchar) {
		return bindTopCharHeader(holder, (CloudContact) data,
				(CloudContact) lastData, topchar);
	}

	public boolean bindExtraImage(ViewHolder holder, CloudContact item,
			ImageView image) {
		return false;
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, Object data,
			ImageView image) {
		return bindExtraImage(holder, (CloudContact) data, image);
	}

	public boolean bindReverseButton(ViewHolder holder,
			final CloudContact item, TextView button) {
		// The button is created once per row view and found by id when the view is reused. The
		// name frame is then laid out to its left so the two do not overlap.
		TextView btn = (TextView) holder.getView(R.id.reverse_text);
		if (btn == null) {
			RelativeLayout contentFrame = (RelativeLayout) holder
					.findView(R.id.content_frame);
			btn = new TextView(context);
			btn.setId(R.id.reverse_text);
			btn.setText("");
			btn.setGravity(Gravity.CENTER);
			btn.setTextColor(context.getResources()
					.getColor(R.color.blackzi));
			btn.setTextSize(12);
			btn.setBackgroundResource(R.drawable.cus_gray_circle_solid_bg_dadada);
			// A 60 by 24 dp button, centred vertically against the right edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context, 60),
					DensityUtil.dip2px(context, 24));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.leftMargin = (DensityUtil.dip2px(context, 10));
			btn.setLayoutParams(params);
			contentFrame.addView(btn);
			View nameFrame = holder
					.findView(R.id.name_frame);
			RelativeLayout.LayoutParams nfParams = (RelativeLayout.LayoutParams) nameFrame
					.getLayoutParams();
			nfParams.addRule(RelativeLayout.LEFT_OF, R.id.reverse_text);
			nameFrame.setLayoutParams(nfParams);
		}
		// The listener is set on every bind so it always acts on the item currently shown in the
		// reused row.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupApi.removeFromBlackList(item.getAccountId(), new RoomApi.ResponseCallback() {
					
					@Override
					public void onSuccess(Object tag, JSONObject result) {
						// A successful removal fetches the whole list again; a failure shows the
						// server message.
						requestBlackList();
					}
					
					@Override
					public void onFailure(Object tag, String msg) {
						LogToast.showToast(GroupBlackList.this.context, msg);
					}
				});
			}
		});
		return false;
	}

	@Override
	public boolean interceptHighlight(ViewHolder holder, Object data,
			TextView reverseButton) {
		return bindReverseButton(holder, (CloudContact) data, reverseButton);
	}

}
